/*
 * Glide transformation that crops the largest square from a bitmap, aligned to the top and centred
 * horizontally, and clips it to a circle. circleCrop first fills a white anti-aliased oval as a
 * mask, then draws the source into a layer composited with SRC_ATOP, so only pixels over the mask
 * survive. Every instance is equal and shares one fixed cache key, so cached results are reused
 * across instances.
 */
package com.galvimex.andduisburg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Round image for glide lib
 */

public class TopRoundImageTransform extends BitmapTransformation {

    private static final Paint XFER_PAINT = new Paint();
    private static final Paint MASK_PAINT;

    static {
        // SRC_ATOP keeps source pixels only where the mask already drew, which cuts away the
        // corners outside the oval.
        XFER_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        MASK_PAINT = new Paint();
        MASK_PAINT.setColor(Color.WHITE);
        MASK_PAINT.setStyle(Paint.Style.FILL);
        MASK_PAINT.setAntiAlias(true);

    }

    public TopRoundImageTransform(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // outWidth and outHeight do not affect the result, whose side is always the shorter source
        // side.
        return circleCrop(pool, toTransform);
    }

    /**
     * Takes a square from the top, centred horizontally. For 300x200: size 200, x 50. The source
     * stays Glide's, which pools or recycles it. The pool is not used for the result.
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {

        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The anti-aliased mask edge becomes the circle's edge once the layer is composited.
        canvas.drawOval(new RectF(0, 0, size, size), MASK_PAINT);

        // horizontally centred, aligned to the top
        Rect src = new Rect(x,0,x+size,size);
        RectF dst = new RectF(0, 0, size, size);

        // The layer is merged back with XFER_PAINT on restore, so the SRC_ATOP clipping is applied
        // at that point.
        canvas.saveLayer(dst, XFER_PAINT, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(source, src, dst, null);
        canvas.restore();

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Without any parameters, the key is the same for all instances.
        messageDigest.update(TopRoundImageTransform.class.getName().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TopRoundImageTransform;
    }

    @Override
    public int hashCode() {
        return TopRoundImageTransform.class.getName().hashCode();
    }
}
