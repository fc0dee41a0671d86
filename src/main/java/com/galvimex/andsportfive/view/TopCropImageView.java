/*
 * Scales the image to cover the view while pinning it to the top. The matrix is rebuilt whenever
 * the frame or the drawable changes, because either one alters the scale. The MATRIX scale type
 * set in the constructor is what lets setImageMatrix take effect.
 */
package com.galvimex.andsportfive.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Scales its image to fill the view like centerCrop, but keeps the top edge: a portrait shows
 * the head and crops the bottom.
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // super.setFrame must run first so that getWidth and getHeight already hold the new size
        // inside updateMatrix.
        final boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        final Drawable drawable = getDrawable();
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || getScaleType() != ScaleType.MATRIX || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover both axes. For a 300x300 view and a 600x900
        // image, max(0.5, 0.333) is 0.5, so the image is shown at 300x450 and 150 px are cut from
        // the bottom.
        final float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The x offset centres the image horizontally, while a y offset of 0 keeps the top edge so
        // only the bottom is cropped.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
