/*
 * Loads a URL into an ImageView through Glide. The three public loaders share one request built by
 * request, which sets the placeholder and the fade choice, and differ only in the crop applied
 * before into.
 */
package com.galvimex.andsportfive.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Image loading into ImageViews. A null url shows the placeholder; crossFade fades the image in
 * over it.
 */
public class GlideUtils {

    public static void load(ImageView imageView, String url, int placeholderRes, boolean crossFade) {
        request(imageView, url, placeholderRes, crossFade).into(imageView);
    }

    public static void loadCenterCrop(ImageView imageView, String url, int placeholderRes, boolean crossFade) {
        request(imageView, url, placeholderRes, crossFade).centerCrop().into(imageView);
    }

    public static void loadCircleCrop(ImageView imageView, String url, int placeholderRes, boolean crossFade) {
        // circleCrop masks the scaled image to a circle.
        request(imageView, url, placeholderRes, crossFade).circleCrop().into(imageView);
    }

    private static RequestBuilder<Drawable> request(ImageView imageView, String url, int placeholderRes, boolean crossFade) {
        final RequestBuilder<Drawable> builder = Glide.with(imageView).load(url).placeholder(placeholderRes);
        // Without a cross-fade, dontAnimate turns off Glide's default transition, so the image
        // replaces the placeholder at once.
        return crossFade ? builder.transition(DrawableTransitionOptions.withCrossFade()) : builder.dontAnimate();
    }
}
