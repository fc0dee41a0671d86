/*
 * Base for match-center screens that puts ad fragments into whichever ad containers the subclass
 * layout provides. showBannerAndToaster is the entry point: it resolves an ad page string
 * resource, then either fills the banner and toaster containers and requests a full-screen
 * interstitial, or removes both child fragments when there is no page or no connection. Subclasses
 * supply the page through getAdPageResourceId, plus getMatch and getPageName. Every placement goes
 * through the child fragment manager, so the ads are tied to this fragment.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.helpers.Util;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.AdPhoneFragment;
import com.galvimex.andduisburg.fragment.ad.AdToasterFragment;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.fragment.match.BaseEventsFragment;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

public abstract class BaseMatchCenterFragment extends BaseEventsFragment {
    /**
     * One listener is shared by every interstitial manager created in showInterstitial; it shows
     * the loaded ad and logs each event.
     */
    SASInterstitialManager.InterstitialListener interstitialListener = new SASInterstitialManager.InterstitialListener() {
        // This callback is invoked when an interstitial ad has been loaded
        @Override
        public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
            Log.d("kek", "Interstitial loading completed");
            // Shows the ad as soon as it has loaded, so every successful load leads straight to a
            // display attempt; failures are only logged.
            sasInterstitialManager.show();
        }

        // This callback is invoked when an interstitial has failed to load
        @Override
        public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek", "Interstitial loading failed (" + e.getMessage() + ")");
        }

        // This callback is invoked when an interstitial is shown
        @Override
        public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was shown");
        }

        // This callback is invoked when an interstitial has failed to show
        @Override
        public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek", "Interstitial failed to show (" + e.getMessage() + ")");
        }

        // This callback is invoked when an interstitial captures a click
        @Override
        public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was clicked");
        }

        // This callback is invoked when an interstitial is dismissed
        @Override
        public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was dismissed");
        }

        // This callback is invoked when a video event occurs
        @Override
        public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int videoEvent) {
            Log.d("kek", "Video event " + videoEvent + " was triggered on Interstitial");
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is optional, so layouts without it skip the toolbar ad instead of failing
        // on replace.
        if (view.findViewById(R.id.toolbar_ad_container) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container,
                            AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        // Default for subclasses that supply no layout of their own; FairplayFragment overrides
        // it.
        return 0;
    }

    protected void showBannerAndToaster() {
        // -1 is below 1, so the overload falls back to getAdPageResourceId().
        showBannerAndToaster(-1);
    }

    protected abstract Match getMatch();

    protected abstract String getPageName();

    public void showAdToaster(int adPageRes) {
        if (findViewById(R.id.ad_toaster) != null) {
            final AdToasterFragment adToasterFragment = (AdToasterFragment) getChildFragmentManager().findFragmentById(R.id.ad_toaster);
            // A resumed toaster is reused and only reloaded with the new page string; a missing or
            // not yet resumed one is replaced by a fresh instance built with that page.
            if (adToasterFragment != null && adToasterFragment.isResumed()) {
                adToasterFragment.loadAd(getString(adPageRes));
            } else {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.ad_toaster,
                                AdToasterFragment.newInstance(getString(adPageRes)))
                        .commit();
            }
        }
    }

    public void showAdBanner(int adPageRes) {
        // Nothing happens, not even the interstitial request, when the layout has no banner
        // container.
        if (findViewById(R.id.ad_container) != null) {
            final AdPhoneFragment adPhoneFragment = (AdPhoneFragment) getChildFragmentManager().findFragmentById(R.id.ad_container);
            if (adPhoneFragment != null && adPhoneFragment.isResumed()) {
                adPhoneFragment.loadAd(getString(adPageRes));
            } else {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.ad_container,
                                AdPhoneFragment.newInstance(getString(adPageRes)))
                        .commit();
            }
            // The interstitial is requested on each banner refresh, whether the banner fragment
            // was reused or replaced.
            showInterstitial(adPageRes);
        }
    }

    private void showInterstitial(int adPageRes) {
        // The placement combines the site id, the page string and the rich media format id from
        // resources, with an empty fourth argument.
        final SASAdPlacement adPlacement = new SASAdPlacement(getResources().getInteger(R.integer.ad_site_id),
                getString(adPageRes),
                getResources().getInteger(R.integer.ad_richmedia_format_id), "");
        // A new manager is made per call and not kept in a field; the shared listener receives it
        // as the callback argument, which is how the loaded ad gets shown.
        SASInterstitialManager sasInterstitialManager = new SASInterstitialManager(getContext(), adPlacement);
        sasInterstitialManager.setInterstitialListener(interstitialListener);
        sasInterstitialManager.loadAd();

    }

    public void removeAdToaster() {
        // Removing is a no-op when no toaster fragment is attached, and removeAdBanner follows the
        // same pattern, so showBannerAndToaster can call both on every pass.
        final Fragment adToasterFragment = getChildFragmentManager().findFragmentById(R.id.ad_toaster);
        if (adToasterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(adToasterFragment)
                    .commit();
        }
    }

    public void removeAdBanner() {
        final Fragment adPhoneFragment = getChildFragmentManager().findFragmentById(R.id.ad_container);
        if (adPhoneFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(adPhoneFragment)
                    .commit();
        }
    }

    public abstract int getAdPageResourceId();

    public void showBannerAndToaster(int adPageRes) {
        // Values below 1, such as the -1 from the no-argument overload, mean the subclass default
        // page is used.
        if (adPageRes < 1) adPageRes = getAdPageResourceId();
        // Ads are shown only for a positive resource id with a connection; e.g. a subclass
        // returning 0, or a device without a connection, takes the else branch and both ad
        // fragments are removed.
        if (adPageRes > 0 && Util.hasConnection(getActivity())) {
            showAdBanner(adPageRes);
            showAdToaster(adPageRes);
        } else {
            removeAdBanner();
            removeAdToaster();
        }
    }
}
