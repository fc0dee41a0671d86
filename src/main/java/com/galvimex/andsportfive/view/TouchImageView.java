/*
 * Draws the drawable through an image matrix built from three parts: a scale that fits it into the
 * view, a user zoom factor, and a pan offset measured from the view centre. Every touch reaches
 * handleTouch through the listener installed in the constructor, which first passes the event to
 * any listener set from outside. The scale detector turns pinches into zoomAround calls, and
 * one-finger moves shift the offset. Each change to zoom, offset, drawable or size ends in
 * updateMatrix, which clamps the offset and rebuilds the matrix once both a drawable and a view
 * size exist.
 */
package com.galvimex.andsportfive.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms with two fingers and pans with one while zoomed. Zoom 1 fits the image into
 * the view (fitCenter); it stays between the minimum and maximum zoom. A touch listener set from
 * outside still gets every event.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * One matrix is reused by every updateMatrix call and handed to setImageMatrix after each
     * rebuild.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private OnTouchListener mUserTouchListener;
    /**
     * Multiplies the fit scale: 1 shows the whole image fitted, 2 shows it twice as large.
     */
    private float mZoom = 1f;
    /**
     * clampZoom applies these bounds to pinch zooms; setZoom stores its value unclamped.
     */
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    /** Offset of the image centre from the view centre, in pixels. */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Position of the dragging pointer at the previous event, so each move adds only the distance
     * travelled since then.
     */
    private float mLastX;
    private float mLastY;
    /**
     * INVALID_POINTER_ID while no finger drags; findPointerIndex then returns -1 and moves are
     * ignored.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is the scale type under which the ImageView draws with the matrix given to
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to its previous onScale call, so multiplying
                // accumulates the zoom, e.g. 1.5 × 1.1 gives 1.65.
                zoomAround(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Calls super so that the overridden setOnTouchListener below cannot replace this internal
        // listener.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mUserTouchListener != null) {
                    // The outside listener's return value is ignored; the view handles the event
                    // either way.
                    mUserTouchListener.onTouch(v, event);
                }
                handleTouch(event);
                // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mUserTouchListener = listener;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Shows the image centred at this zoom. The minimum and maximum bound the gestures only.
     */
    public void setZoom(float zoom) {
        mZoom = zoom;
        mOffsetX = 0;
        mOffsetY = 0;
        updateMatrix();
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void handleTouch(MotionEvent event) {
        // The detector sees every event, including ones the switch ignores, so it can track the
        // pinch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the first finger's position so the first move does not make the image
                // jump.
                startDrag(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Another finger takes over the drag.
                final int up = event.getActionIndex();
                if (event.getPointerId(up) == mActivePointerId) {
                    // With two fingers down, the remaining one takes over, and its current
                    // position becomes the start of the drag.
                    startDrag(event, up == 0 ? 1 : 0);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = event.findPointerIndex(mActivePointerId);
                // No pan during a pinch, because zoomAround already moves the offset.
                if (index >= 0 && !mScaleDetector.isInProgress()) {
                    mOffsetX += event.getX(index) - mLastX;
                    mOffsetY += event.getY(index) - mLastY;
                    updateMatrix();
                }
                // The last position is still updated during a pinch, so panning after the pinch
                // starts from where the finger is.
                if (index >= 0) {
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
    }

    private void startDrag(MotionEvent event, int index) {
        mActivePointerId = event.getPointerId(index);
        mLastX = event.getX(index);
        mLastY = event.getY(index);
    }

    /**
     * Keeps the image point under the focus where it is while the zoom changes.
     */
    private void zoomAround(float zoom, float focusX, float focusY) {
        final float newZoom = clampZoom(zoom);
        // Uses the clamped zoom, so at the maximum the ratio is 1 and the offset stays.
        final float ratio = newZoom / mZoom;
        final float fx = focusX - getWidth() / 2f;
        final float fy = focusY - getHeight() / 2f;
        // Scales the distance between image centre and focus by the ratio: with a view width of
        // 1000, focus x 700 (fx 200), offset 0 and zoom 1→2, the offset becomes -200, and the
        // point that was at 700 lies there again.
        mOffsetX = (mOffsetX - fx) * ratio + fx;
        mOffsetY = (mOffsetY - fy) * ratio + fy;
        mZoom = newZoom;
        updateMatrix();
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    /**
     * Fits the image, applies the zoom and the pan offset; an image larger than the view can be
     * panned only as far as its edges, a smaller one stays centred.
     */
    private void updateMatrix() {
        final Drawable drawable = getDrawable();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // Leaves the matrix and offset alone until there is a drawable and a size; onSizeChanged
        // and setImageDrawable call again.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits both sides: a 2000×2000 image in a 1000×500 view gives min(0.5,
        // 0.25) = 0.25.
        final float fit = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        final float scale = fit * mZoom;
        final float width = drawable.getIntrinsicWidth() * scale;
        final float height = drawable.getIntrinsicHeight() * scale;
        mOffsetX = clampOffset(mOffsetX, width, viewWidth);
        mOffsetY = clampOffset(mOffsetY, height, viewHeight);
        mMatrix.setScale(scale, scale);
        // Centres the scaled image in the view, then shifts it by the clamped offset.
        mMatrix.postTranslate((viewWidth - width) / 2f + mOffsetX, (viewHeight - height) / 2f + mOffsetY);
        setImageMatrix(mMatrix);
    }

    private static float clampOffset(float offset, float imageSize, int viewSize) {
        // Half the overhang: an image 1500 wide in a 1000 view may move 250 each way; an image
        // smaller than the view gets 0 and stays centred.
        final float max = Math.max(0f, (imageSize - viewSize) / 2f);
        return Math.max(-max, Math.min(max, offset));
    }
}
