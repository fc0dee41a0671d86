/*
 * Provides a portrait-locked base activity that connects Accengage lifecycle calls, banner,
 * toaster and interstitial ads, and a chain of back-press observers. onCreate fixes the
 * orientation, lets the subclass build its layout through initViews, then sends the launch intent
 * through onNewIntent, so every intent, first or later, reaches A4S and refreshes the ads. Ads
 * load only when an ad page resource id is positive and the device has a connection; otherwise any
 * banner and toaster fragments are removed. Registered observers get the chance to consume a back
 * press before the default handling runs.
 */
package com.galvimex.andduisburg.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ad4screen.sdk.A4S;
import com.foxykeep.datadroid.helpers.Util;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.AdPhoneFragment;
import com.galvimex.andduisburg.fragment.ad.AdToasterFragment;
import com.galvimex.andsportfive.phone.NetcoDataActivity;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDuisburgActivity extends NetcoDataActivity {


    /**
     * Listener shared by every interstitial manager that showInterstitial creates; apart from
     * logging, its only action is to display the ad once it has loaded, so each successful load is
     * followed by a show attempt.
     */
    SASInterstitialManager.InterstitialListener interstitialListener = new SASInterstitialManager.InterstitialListener() {

        @Override
        public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
            Log.d("kek", "Interstitial loading completed");
            // Showing from the load callback means the activity never needs to keep its own
            // reference to the manager.
            sasInterstitialManager.show();
        }

        @Override
        public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek", "Interstitial loading failed (" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was shown");
        }

        @Override
        public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {
            Log.d("kek", "Interstitial failed to show (" + e.getMessage() + ")");
        }

        @Override
        public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was clicked");
        }

        @Override
        public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
            Log.d("kek", "Interstitial was dismissed");
        }

        @Override
        public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int videoEvent) {
            Log.d("kek", "Video event " + videoEvent + " was triggered on Interstitial");
        }
    };


    /**
     * Callback for views that want first claim on the back key; returning true consumes the press
     * and stops the remaining observers and the default handling.
     */
    public interface BackPressObserver {
        boolean onBackPressed();
    }

    /**
     * Observers are asked in registration order; duplicates are not prevented, so an observer
     * added twice is asked twice.
     */
    private List<BackPressObserver> mObservers = new ArrayList<BackPressObserver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the portrait lock is in place before
        // any content is built.
        requestOrientation();
        super.onCreate(savedInstanceState);

        // The layout must exist before onNewIntent below, because the ad methods look up the
        // ad_container and ad_toaster views and do nothing when they are missing.
        initViews();

        // The launch intent goes through the same path as later intents, so A4S sees it and ads
        // are loaded once at creation.
        onNewIntent(getIntent());
    }

    protected abstract void initViews();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A4S receives the intent first; setIntent then makes getIntent return this newest intent
        // instead of the launch one.
        A4S.get(this).setIntent(intent);
        setIntent(intent);
        showBannerAndToaster();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startActivity here and stopActivity in onPause bracket the period in which the activity
        // is visible to A4S.
        A4S.get(this).startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        A4S.get(this).stopActivity(this);
    }

    private void requestOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Does nothing when no fragment is attached to the container, so it can be called even when no
     * toaster was ever shown.
     */
    private void removeAdToaster() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.ad_toaster);
        if (fragmentById != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentById).commit();
        }
    }

    private void removeAdBanner() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.ad_container);
        if (fragmentById != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentById).commit();
        }
    }

    private void showAdToaster(int adPageResourceId) {
        if (findViewById(R.id.ad_toaster) != null) {
            AdToasterFragment fragment = (AdToasterFragment) getSupportFragmentManager().findFragmentById(R.id.ad_toaster);
            // A resumed fragment is reused and only asked to load the new page; otherwise a fresh
            // fragment carrying the page string replaces whatever the container holds.
            if (fragment != null && fragment.isResumed()) {
                fragment.loadAd(getString(adPageResourceId));
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_toaster, AdToasterFragment.newInstance(getString(adPageResourceId))).commit();
            }
        }
    }

    private void showAdBanner(int adPageResourceId) {
        if (findViewById(R.id.ad_container) != null) {
            AdPhoneFragment fragment = (AdPhoneFragment) getSupportFragmentManager().findFragmentById(R.id.ad_container);
            if (fragment != null && fragment.isResumed()) {
                fragment.loadAd(getString(adPageResourceId));
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_container, AdPhoneFragment.newInstance(getString(adPageResourceId))).commit();
            }

            // Only reached when the banner container exists, and a new interstitial is loaded,
            // and shown once loaded, every time the banner is shown.
            showInterstitial();
        }
    }

    private void showInterstitial() {
        // The placement takes the site and rich-media format ids from integer resources and the
        // page from getAdPageResourceId, not the id passed to showAdBanner, so the interstitial
        // targets the activity's default page.
        SASAdPlacement adPlacement = new SASAdPlacement(getResources().getInteger(R.integer.ad_site_id), getString(getAdPageResourceId()), getResources().getInteger(R.integer.ad_richmedia_format_id), "");

        // A new manager is built on each call, and nothing but the listener callbacks holds on to
        // it.
        SASInterstitialManager sasInterstitialManager = new SASInterstitialManager(this, adPlacement);
        sasInterstitialManager.setInterstitialListener(interstitialListener);
        sasInterstitialManager.loadAd();
    }

    private void showBannerAndToaster(int adResourceId) {
        // Values below 1 mean "use the default": showBannerAndToaster() passes -1, which becomes
        // getAdPageResourceId(); if that default is 0 as well, the else branch clears both ads.
        if (adResourceId < 1) {
            adResourceId = getAdPageResourceId();
        }
        if (adResourceId > 0 && Util.hasConnection(this)) {
            showAdBanner(adResourceId);
            showAdToaster(adResourceId);
        } else {
            removeAdBanner();
            removeAdToaster();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive while the activity is finishing or already destroyed are
        // dropped; isDestroyed exists only from API 17, which is why the version check guards it.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // The first observer that returns true ends the loop, and super.onBackPressed is then
        // skipped.
        for (BackPressObserver observer : mObservers) {
            if (observer.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void showBannerAndToaster() {
        showBannerAndToaster(-1);
    }

    public void addBackPressObserver(BackPressObserver newObserver) {
        mObservers.add(newObserver);
    }

    public void removeBackPressObserver(BackPressObserver observer) {
        mObservers.remove(observer);
    }

}
