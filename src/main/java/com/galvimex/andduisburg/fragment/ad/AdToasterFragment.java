/*
 * Shows a toaster ad. It keeps the phone fragment's page-id handling but inflates a transparent
 * layout, takes its format id and height from toaster-specific resources, and changes the banner's
 * expand policy after the base init. Load failures are logged with the page id and then handed to
 * the parent.
 */
package com.galvimex.andduisburg.fragment.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galvimex.andduisburg.R;
import com.smartadserver.android.library.ui.SASBannerView;

public class AdToasterFragment extends AdPhoneFragment {

    /**
     * The parent's factory returns a plain AdPhoneFragment, so this one builds its own instance.
     * It uses the same PARAM_PAGE_ID key so that the inherited onCreate fills mPageId.
     */
    public static AdToasterFragment newInstance(String pageId) {
        final Bundle arguments = new Bundle();
        arguments.putString(PARAM_PAGE_ID, pageId);
        final AdToasterFragment fragment = new AdToasterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_ad_phone_transparent, container, false);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // This runs after super.init(view), so the expand policy is applied to the banner as the
        // parent has set it up.
        mBanner.setExpandPolicy(1);
    }

    @Override
    protected int getFormatId() {
        // Only the format id differs from the phone banner; the site id still comes from the
        // parent's getSiteId.
        if (mResources != null) {
            return mResources.getInteger(R.integer.ad_toaster_format_id);
        }
        return 0;
    }

    @Override
    protected int getHeightId() {
        return R.dimen.height_ad_toaster;
    }


    @Override
    public void onBannerAdFailedToLoad(SASBannerView instance, Exception e) {
        Log.d("kek", " onBannerAdFailedToLoad toaster " + getPageId());
        super.onBannerAdFailedToLoad(instance, e);
    }
}
