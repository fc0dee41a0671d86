/*
 * Base for fragments that show ads. In onViewCreated it places a toolbar ad when the layout has a
 * container for one, and it offers show and remove helpers for a banner and a toaster.
 * showBannerAndToaster is the entry point: it takes the ad page string resource from its argument
 * or from getAdPageResourceId, then either shows both ads or removes both. Showing a banner also
 * requests an interstitial, which is displayed as soon as it loads. Every ad fragment lives in the
 * child fragment manager under its container id.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.helpers.Util;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.AdPhoneFragment;
import com.galvimex.andduisburg.fragment.ad.AdToasterFragment;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

public abstract class BaseAdFragment extends NetcoDataFragment {

    /**
     * Subclasses return the string resource id of their ad page; a value below 1 means no ads.
     */
    public abstract int getAdPageResourceId();

    @Override
    protected int getLayoutId() {
        // Returns 0 by default; subclasses return their real layout.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only layouts that contain the container get a toolbar ad. replace swaps out any ad
        // fragment already in that container instead of adding a second one.
        if (view.findViewById(R.id.toolbar_ad_container) != null) {
            getChildFragmentManager().beginTransaction().replace(
                    R.id.toolbar_ad_container,
                    AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id))
            ).commit();
        }
    }

    protected void showBannerAndToaster() {
        // -1 is below 1, so the overload falls back to getAdPageResourceId.
        showBannerAndToaster(-1);
    }

    public void showAdToaster(int resId) {
        if (findViewById(R.id.ad_toaster) != null) {
            AdToasterFragment toasterFragment = (AdToasterFragment) getChildFragmentManager().findFragmentById(R.id.ad_toaster);
            // A toaster that is present and resumed only loads the new page's ad. Otherwise a
            // fresh fragment is put in with replace, which also swaps out one that is present but
            // not resumed.
            if (toasterFragment != null && toasterFragment.isResumed()) {
                toasterFragment.loadAd(getString(resId));
            } else {
                getChildFragmentManager().beginTransaction().replace(
                        R.id.ad_toaster,
                        AdToasterFragment.newInstance(getString(resId))
                ).commit();
            }
        }
    }

    public void showAdBanner(int resId) {
        if (findViewById(R.id.ad_container) != null) {
            AdPhoneFragment fragment = (AdPhoneFragment) getChildFragmentManager().findFragmentById(R.id.ad_container);
            if (fragment != null && fragment.isResumed()) {
                fragment.loadAd(getString(resId));
            } else {
                getChildFragmentManager().beginTransaction().replace(
                        R.id.ad_container,
                        AdPhoneFragment.newInstance(getString(resId))
                ).commit();
            }
            // Every banner call also starts an interstitial request, each time with a new manager,
            // so repeated calls can show repeated interstitials.
            showInterstitial(resId);
        }
    }

    private void showInterstitial(int resId) {
        // The placement combines the site id, the page string taken from resId and the rich media
        // format id, all read from resources.
        SASAdPlacement sasAdPlacement = new SASAdPlacement(getResources().getInteger(R.integer.ad_site_id), getString(resId),
                getResources().getInteger(R.integer.ad_richmedia_format_id), "");
        SASInterstitialManager sasInterstitialManager = new SASInterstitialManager(getContext(), sasAdPlacement);
        sasInterstitialManager.setInterstitialListener(interstitialListener);
        sasInterstitialManager.loadAd();
    }

    /**
     * These callbacks log; a loaded ad is shown.
     */
    SASInterstitialManager.InterstitialListener interstitialListener = new SASInterstitialManager.InterstitialListener() {

        public void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement) {
            android.util.Log.d("kek", "Interstitial loading completed");
            // Displays the ad as soon as it finishes loading.
            interstitialManager.show();
        }

        public void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e) {
            android.util.Log.d("kek", "Interstitial loading failed (" + e.getMessage() + ")");
        }

        public void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
            android.util.Log.d("kek", "Interstitial was shown");
        }

        public void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
            android.util.Log.d("kek", "Interstitial failed to show (" + e.getMessage() + ")");
        }

        public void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
            android.util.Log.d("kek", "Interstitial was clicked");
        }

        public void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
            android.util.Log.d("kek", "Interstitial was dismissed");
        }

        public void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
            android.util.Log.d("kek", "Video event " + videoEvent + " was triggered on Interstitial");
        }
    };

    public void removeAdToaster() {
        Fragment toasterFragment = getChildFragmentManager().findFragmentById(R.id.ad_toaster);
        // The null check makes this a no-op when no toaster is shown.
        if (toasterFragment != null) {
            getChildFragmentManager().beginTransaction().remove(toasterFragment).commit();
        }
    }

    public void removeAdBanner() {
        Fragment bannerFragment = getChildFragmentManager().findFragmentById(R.id.ad_container);
        if (bannerFragment != null) {
            getChildFragmentManager().beginTransaction().remove(bannerFragment).commit();
        }
    }

    public void showBannerAndToaster(int resId) {
        // For example, 0 or -1 falls back to the subclass value; a subclass that returns 0 leaves
        // resId at 0.
        if (resId < 1) {
            resId = getAdPageResourceId();
        }
        // Ads need a positive resource id and a network connection; otherwise both ad fragments
        // are removed, so stale ads do not stay on screen.
        if (resId > 0 && Util.hasConnection(getActivity())) {
            showAdBanner(resId);
            showAdToaster(resId);
        } else {
            removeAdBanner();
            removeAdToaster();
        }
    }

}
