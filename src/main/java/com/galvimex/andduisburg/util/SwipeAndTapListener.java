package com.galvimex.andduisburg.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports confirmed single taps through {@link #singleTap()}. A tap that
 * turns into a double tap or a swipe is not reported, so zoom and pan gestures of the view do not
 * trigger it.
 */
public abstract class SwipeAndTapListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;

    /**
     * The context may be null (a listener made in a fragment's field initialiser); the detector
     * then uses the default touch slop and timeouts.
     */
    public SwipeAndTapListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                singleTap();
                return true;
            }
        });
    }

    public abstract void singleTap();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
