// Stand-in for Smart AdServer's SASBannerView: a plain coloured view that answers a load, on the main
// looper and without network, with a 320x50 ad or, for a placement lacking site, page or format, a failure.
// Like a network answer, it comes once the banner has been laid out. Each request is logged (tag SAS).
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView banner, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView banner, Exception e);

        void onBannerAdClicked(SASBannerView banner);

        void onBannerAdExpanded(SASBannerView banner);

        void onBannerAdCollapsed(SASBannerView banner);

        void onBannerAdResized(SASBannerView banner);

        void onBannerAdClosed(SASBannerView banner);

        void onBannerAdVideoEvent(SASBannerView banner, int videoEvent);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BannerListener mListener;
    private SASAdElement mAdElement;
    private Runnable mPendingLoad;
    private int mExpandPolicy;

    public SASBannerView(Context context) {
        this(context, null);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mAdElement != null) {
                    mListener.onBannerAdClicked(SASBannerView.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    public void setExpandPolicy(int expandPolicy) {
        mExpandPolicy = expandPolicy;
    }

    /** Answers on the main looper after the banner's first layout; a newer load replaces an unanswered one. */
    public void loadAd(final SASAdPlacement placement) {
        Log.d("SAS", "banner load: " + placement);
        if (mPendingLoad != null) {
            mHandler.removeCallbacks(mPendingLoad);
        }
        mPendingLoad = new Runnable() {
            @Override
            public void run() {
                mPendingLoad = null;
                if (placement.isServable()) {
                    mAdElement = new SASAdElement(320, 50);
                    requestLayout();
                    if (mListener != null) {
                        mListener.onBannerAdLoaded(SASBannerView.this, mAdElement);
                    }
                } else {
                    mAdElement = null;
                    requestLayout();
                    if (mListener != null) {
                        mListener.onBannerAdFailedToLoad(SASBannerView.this, new Exception("No ad for " + placement));
                    }
                }
            }
        };
        if (isLaidOut()) {
            mHandler.post(mPendingLoad);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPendingLoad != null) {
            mHandler.removeCallbacks(mPendingLoad);
            mHandler.post(mPendingLoad);
        }
    }

    /** Runs r at once on the main thread, otherwise posts it there. */
    public void executeOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** Without an exact height, a loaded banner is as high as its ad's aspect ratio gives for its width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAdElement != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            int height = width * mAdElement.getPortraitHeight() / mAdElement.getPortraitWidth();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }
    }
}
