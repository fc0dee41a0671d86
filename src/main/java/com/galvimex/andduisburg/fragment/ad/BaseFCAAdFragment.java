/*
 * Base for ad-carrying screens. Once the view exists it puts a toolbar ad into
 * toolbar_ad_container when that slot is present. showBannerAndToaster then fills ad_container and
 * ad_toaster with a page id resolved from a string resource. For each slot, a resumed fragment
 * already there is reloaded in place; otherwise the slot is replaced with a new fragment. The
 * banner path also requests an interstitial, which the shared listener shows as soon as it loads.
 * Without a usable page resource or a connection, both slots are cleared.
 */
package com.galvimex.andduisburg.fragment.ad;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.helpers.Util;
import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

public abstract class BaseFCAAdFragment extends NetcoDataFragment {


    @Override
    protected int getLayoutId() {
        // This returns no layout id; concrete screens such as VideoListFragment supply their own.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without the slot get no toolbar ad. Using replace means that re-creating the
        // view swaps the child fragment instead of stacking a second one.
        if (view.findViewById(R.id.toolbar_ad_container) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id))).commit();
        }
    }

    protected void showBannerAndToaster() {
        // -1 is below 1, so the subclass's getAdPageResourceId decides the page.
        showBannerAndToaster(-1);
    }

    public void showAdToaster(int adPageResourceId) {
        // Nothing happens when the layout has no toaster slot.
        if (findViewById(R.id.ad_toaster) != null) {
            final AdToasterFragment fragmentById = (AdToasterFragment) getChildFragmentManager().findFragmentById(R.id.ad_toaster);
            // The fragment in this slot must be an AdToasterFragment for the cast to hold. If it
            // is missing or not resumed, it is replaced by a new instance that carries the page id
            // as an argument.
            if (fragmentById != null && fragmentById.isResumed()) {
                fragmentById.loadAd(getString(adPageResourceId));
            } else {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.ad_toaster, AdToasterFragment.newInstance(getString(adPageResourceId))).commit();
            }
        }
    }

    public void showAdBanner(int adPageResourceId) {
        // The interstitial is requested only when the layout has ad_container.
        if (findViewById(R.id.ad_container) != null) {
            // The cast also accepts AdToasterFragment and AdToolbarFragment, since both extend
            // AdPhoneFragment.
            final AdPhoneFragment fragmentById = (AdPhoneFragment) getChildFragmentManager().findFragmentById(R.id.ad_container);
            if (fragmentById != null && fragmentById.isResumed()) {
                fragmentById.loadAd(getString(adPageResourceId));
            } else {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.ad_container, AdPhoneFragment.newInstance(getString(adPageResourceId))).commit();
            }
            // The interstitial is requested on every call, including when an existing banner only
            // reloads.
            showInterstitial(adPageResourceId);
        }
    }

    private void showInterstitial(int adPageResourceId) {
        // A new manager is built on every call, with an empty last argument. The shared listener
        // shows the loaded ad and logs the results.
        final SASAdPlacement adPlacement = new SASAdPlacement(
                getResources().getInteger(R.integer.ad_site_id),
                getString(adPageResourceId),
                getResources().getInteger(R.integer.ad_richmedia_format_id),
                "");
        SASInterstitialManager interstitialManager = new SASInterstitialManager(getContext(), adPlacement);
        // The listener is attached before loadAd so that the load callbacks reach it.
        interstitialManager.setInterstitialListener(interstitialListener);
        interstitialManager.loadAd();
    }

    public void removeAdToaster() {
        final Fragment fragmentById = getChildFragmentManager().findFragmentById(R.id.ad_toaster);
        if (fragmentById != null) {
            // Commit is asynchronous, so the fragment leaves the slot once the transaction runs,
            // not on return from this method.
            getChildFragmentManager().beginTransaction().remove(fragmentById).commit();
        }
    }

    public void removeAdBanner() {
        final Fragment fragmentById = getChildFragmentManager().findFragmentById(R.id.ad_container);
        if (fragmentById != null) {
            getChildFragmentManager().beginTransaction().remove(fragmentById).commit();
        }
    }

    public void showBannerAndToaster(int adPageResourceId) {

        // Any value below 1, including 0 and -1, falls back to the subclass. For example,
        // showBannerAndToaster() passes -1, and if getAdPageResourceId returns 0 the else branch
        // removes both ads.
        if (adPageResourceId < 1) {
            adPageResourceId = getAdPageResourceId();
        }

        // Both conditions are needed to show ads; failing either one clears the banner and toaster
        // slots.
        if (adPageResourceId > 0 && Util.hasConnection(getActivity())) {
            showAdBanner(adPageResourceId);
            showAdToaster(adPageResourceId);
        } else {
            removeAdBanner();
            removeAdToaster();
        }
    }

    /**
     * Subclasses return a string resource id holding the ad page id, or a value below 1 for a
     * screen without ads.
     */
    public abstract int getAdPageResourceId();

    /**
     * One listener instance is shared by every manager that showInterstitial creates.
     */
    SASInterstitialManager.InterstitialListener interstitialListener = new SASInterstitialManager.InterstitialListener() {
        @Override
        public void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement) {
            Log.d("kek", "Interstitial loading completed");
            // The interstitial is shown as soon as it has loaded, with no further condition.
            interstitialManager.show();
        }

        @Override
        public void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e) {
            Log.d("kek", "Interstitial loading failed (" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
            Log.d("kek", "Interstitial was shown");
        }

        @Override
        public void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
            Log.d("kek", "Interstitial failed to show (" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
            Log.d("kek", "Interstitial was clicked");
        }

        @Override
        public void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
            Log.d("kek", "Interstitial was dismissed");
        }

        @Override
        public void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
            Log.d("kek", "Video event " + videoEvent + " was triggered on Interstitial");
        }
    };
}
