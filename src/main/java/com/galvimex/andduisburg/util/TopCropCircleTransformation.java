/*
 * Glide transformation that cuts the largest square out of a bitmap and draws it as an
 * anti-aliased circle. The square is centred horizontally, and its vertical position depends on
 * mTopRatio: 0 takes the top rows and 1 centres it. The output is size by size, taken from Glide's
 * bitmap pool when possible, and the requested output size is ignored. equals, hashCode and the
 * disk cache key depend only on mTopRatio, so Glide treats instances with equal ratios as the same
 * transformation and caches each ratio separately.
 */
package com.galvimex.andduisburg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Custom crop image like a circle
 */

public class TopCropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    /**
     * 0 crops from the top. For a 200x300 image, ratio 1 moves the image up 50 px, which centres
     * the square.
     */
    private float mTopRatio = 0f;

    public TopCropCircleTransformation(BitmapPool pool) {
        this.mBitmapPool = pool;
    }

    public TopCropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public TopCropCircleTransformation(Context context, float topRatio) {
        this(Glide.get(context).getBitmapPool());
        mTopRatio = topRatio;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        int size = Math.min(source.getWidth(), source.getHeight());

        // For 200x300: size 200, offsetX 0, offsetY 50.
        int offsetX = (source.getWidth() - size) / 2;
        int offsetY = (source.getHeight() - size) / 2;

        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        // Allocates directly when the pool hands back nothing.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP repeats edge pixels if the circle would reach past the shifted source.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // A square source needs no shift, so the shader keeps its identity matrix.
        if (offsetX != 0 || offsetY != 0) {
            Matrix matrix = new Matrix();
            Log.i("zzz", "trans: " + (-offsetY) * mTopRatio);
            // The vertical shift is scaled by mTopRatio. With offsetY 50 and ratio 0.5, the image
            // moves up 25 px.
            matrix.setTranslate(-offsetX, (-offsetY) * mTopRatio);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Wrapped with the pool so Glide can recycle the result once it is released.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((TopCropCircleTransformation.class.getName() + mTopRatio).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TopCropCircleTransformation && ((TopCropCircleTransformation) o).mTopRatio == mTopRatio;
    }

    @Override
    public int hashCode() {
        return TopCropCircleTransformation.class.getName().hashCode() + Float.floatToIntBits(mTopRatio);
    }

}
