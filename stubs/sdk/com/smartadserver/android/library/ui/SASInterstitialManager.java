// Stand-in for Smart AdServer's SASInterstitialManager: loadAd answers on the main looper, without
// network, with a 320x480 ad or, for a placement lacking site, page or format, a failure. show draws nothing
// and reports the ad as shown. Each request and show is logged (tag SAS).
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASInterstitialManager {

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent);
    }

    private final Handler mHandler;
    private final SASAdPlacement mPlacement;
    private InterstitialListener mListener;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        mHandler = new Handler(context.getMainLooper());
        mPlacement = placement;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.d("SAS", "interstitial load: " + mPlacement);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mPlacement.isServable()) {
                    mListener.onInterstitialAdLoaded(SASInterstitialManager.this, new SASAdElement(320, 480));
                } else {
                    mListener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, new Exception("No ad for " + mPlacement));
                }
            }
        });
    }

    public void show() {
        Log.d("SAS", "interstitial show: " + mPlacement);
        if (mListener != null) {
            mListener.onInterstitialAdShown(this);
        }
    }
}
