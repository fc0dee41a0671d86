/*
 * Hosts the toolbar ad. The format id and an optional page id are passed as arguments, and a
 * string resource serves as the page id when none is given. When a banner loads, the fragment's
 * view is made visible and both the banner and the fragment's root view are resized on the UI
 * thread, so the ad keeps its proportions at the banner's current width. Failures are logged and
 * passed on to the parent.
 */
package com.galvimex.andduisburg.fragment.ad;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galvimex.andduisburg.R;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASBannerView;

public class AdToolbarFragment extends AdPhoneFragment {

    public static final String PARAM_FORMAT_ID = "param_format_id";
    /**
     * This has the same value as the parent's constant, so the parent's onCreate and this one read
     * the same argument.
     */
    public static final String PARAM_PAGE_ID = "param_page_id";

    private int mFormatId;
    /**
     * This hides the parent's mPageId. The parent's onCreate fills its own field, but getPageId
     * here reads only this one.
     */
    private String mPageId;

    public static AdToolbarFragment newInstance(int formatId) {
        // A null page id makes getPageId fall back to the ad_page_id_toolbar string.
        return newInstance(formatId, null);
    }

    public static AdToolbarFragment newInstance(int formatId, String pageId) {
        AdToolbarFragment fragment = new AdToolbarFragment();
        final Bundle args = new Bundle();
        args.putInt(PARAM_FORMAT_ID, formatId);
        args.putString(PARAM_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the bundle from newInstance. A bundle without the key reads the format id
        // as 0.
        mFormatId = getArguments().getInt(PARAM_FORMAT_ID);
        mPageId = getArguments().getString(PARAM_PAGE_ID, null);
    }

    @Override
    protected String getPageId() {
        // Both null and "" count as missing. If there is also no Context to resolve the resource,
        // an empty string is returned.
        if (!TextUtils.isEmpty(mPageId)) {
            return mPageId;
        }
        if (getContext() != null) {
            return getContext().getString(R.string.ad_page_id_toolbar);
        }
        return "";
    }

    @Override
    protected void init(View view) {
        super.init(view);
        view.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected int getFormatId() {
        return mFormatId;
    }

    @Override
    public void onBannerAdLoaded(SASBannerView instance, @NonNull SASAdElement sasAdElement) {
        Log.d("kek", " onBannerAdLoaded toolbar " + getPageId());
        // Layout changes must run on the UI thread, so the resizing is posted through the banner
        // rather than done in the callback directly.
        mBanner.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The fragment's view may already be gone by the time the runnable runs; in that
                // case nothing is resized.
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                    // Scale the height to the ad's aspect ratio at the banner's current width
                    int pxWidth = sasAdElement.getPortraitWidth();
                    int pxHeight = sasAdElement.getPortraitHeight();
                    // Example: a 320x50 ad on a 1080px banner gives aspectRatio = 0.15625 and
                    // prefHeight = floor(168.75) = 168. The banner becomes 1092x170 and the
                    // container MATCH_PARENT x 168.
                    double aspectRatio = (double) pxHeight / pxWidth;
                    int prefHeight = (int) Math.floor(aspectRatio * mBanner.getWidth());
                    // The banner is 12px wider and 2px taller than the computed size and is
                    // centered, while the container is capped at prefHeight. If the banner has not
                    // been laid out yet (width 0), prefHeight is 0 and both views collapse.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mBanner.getWidth() + 12, prefHeight + 2, Gravity.CENTER);
                    mBanner.setLayoutParams(params);
                    getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, prefHeight, Gravity.CENTER));
                }
            }
        });
    }


    @Override
    public void onBannerAdFailedToLoad(SASBannerView instance, Exception e) {
        Log.d("kek", " onBannerAdFailedToLoad toolbar " + getPageId());
        super.onBannerAdFailedToLoad(instance, e);
    }
}
