package com.galvimex.andsportfive.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change in depth: the leaving page fades and shrinks in place while the next one slides
 * over it.
 */
public class DepthTransformation implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page sliding in from the left, or the current one: the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right: held in place, fading and shrinking as it goes.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            final float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
