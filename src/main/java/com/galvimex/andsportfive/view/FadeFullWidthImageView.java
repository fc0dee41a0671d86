package com.galvimex.andsportfive.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image tile as wide as its parent allows and, unless the layout fixes its height, as high as
 * wide. Each new image fades in.
 */
public class FadeFullWidthImageView extends AppCompatImageView {
    private static final long FADE_DURATION_MS = 250;

    public FadeFullWidthImageView(Context context) {
        this(context, null);
    }

    public FadeFullWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final boolean isNew = drawable != null && drawable != getDrawable();
        super.setImageDrawable(drawable);
        if (isNew && isAttachedToWindow()) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION_MS);
        }
    }
}
