package com.galvimex.andsportfive.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;

/**
 * A Smart AdServer banner. Subclasses supply site, page and format ids; the fragment loads its ad
 * once its view exists, stays invisible until an ad arrives and hides itself when none comes.
 */
public abstract class AdPhoneFragment extends Fragment implements SASBannerView.BannerListener {

    /**
     * Resources of the host; null while the fragment is not attached.
     */
    protected Resources mResources;

    protected SASBannerView mBanner;

    protected abstract String getPageId();

    protected abstract int getSiteId();

    protected abstract int getFormatId();

    /**
     * Dimen resource of the banner height; 0 lets the banner take its ad's height.
     */
    protected int getHeightId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mResources = context.getResources();
    }

    @Override
    public void onDetach() {
        mResources = null;
        super.onDetach();
    }

    /**
     * A FrameLayout holding the banner.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(new SASBannerView(inflater.getContext()));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        loadAd(getPageId());
    }

    /**
     * Finds the banner in the view (adding one when a layout brings none), sizes it and listens to
     * it. The view stays invisible, but laid out, until an ad has loaded.
     */
    protected void init(View view) {
        mBanner = findBanner(view);
        if (mBanner == null && view instanceof ViewGroup) {
            mBanner = new SASBannerView(view.getContext());
            ((ViewGroup) view).addView(mBanner);
        }
        final int height = getHeightId() != 0 && mResources != null
                ? mResources.getDimensionPixelSize(getHeightId()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        mBanner.setLayoutParams(params);
        mBanner.setBannerListener(this);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads an ad of this fragment's site and format for the given page into the banner.
     */
    public void loadAd(String pageId) {
        if (mBanner != null) {
            mBanner.loadAd(new SASAdPlacement(getSiteId(), pageId, getFormatId(), ""));
        }
    }

    @Override
    public void onDestroyView() {
        if (mBanner != null) {
            mBanner.setBannerListener(null);
            mBanner = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onBannerAdLoaded(SASBannerView banner, SASAdElement adElement) {
        setViewVisibility(banner, View.VISIBLE);
    }

    @Override
    public void onBannerAdFailedToLoad(SASBannerView banner, Exception e) {
        setViewVisibility(banner, View.GONE);
    }

    @Override
    public void onBannerAdClicked(SASBannerView banner) {
    }

    @Override
    public void onBannerAdExpanded(SASBannerView banner) {
    }

    @Override
    public void onBannerAdCollapsed(SASBannerView banner) {
    }

    @Override
    public void onBannerAdResized(SASBannerView banner) {
    }

    @Override
    public void onBannerAdClosed(SASBannerView banner) {
        setViewVisibility(banner, View.GONE);
    }

    @Override
    public void onBannerAdVideoEvent(SASBannerView banner, int videoEvent) {
    }

    /**
     * The SDK may call back off the main thread, so the change runs through the banner.
     */
    private void setViewVisibility(SASBannerView banner, final int visibility) {
        banner.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setVisibility(visibility);
                }
            }
        });
    }

    private static SASBannerView findBanner(View view) {
        if (view instanceof SASBannerView) {
            return (SASBannerView) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final SASBannerView banner = findBanner(group.getChildAt(i));
                if (banner != null) {
                    return banner;
                }
            }
        }
        return null;
    }
}
