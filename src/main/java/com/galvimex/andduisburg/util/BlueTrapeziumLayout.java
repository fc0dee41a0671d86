/*
 * Paints its own background as a filled shape in the primary color: a rectangle whose right edge
 * slants from an inset top corner out to the full width at the bottom. Every constructor calls
 * setWillNotDraw(false) because FrameLayout otherwise skips onDraw. onFinishInflate sets the right
 * padding that getPath reads to place the slanted corner. Children are drawn over the shape.
 */
package com.galvimex.andduisburg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.galvimex.andduisburg.R;

public class BlueTrapeziumLayout extends FrameLayout {

    private Paint paint = new Paint();

    public BlueTrapeziumLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlueTrapeziumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlueTrapeziumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlueTrapeziumLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces all four padding values, so any XML padding is lost. This runs only for views
        // inflated from XML.
        setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.m3), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(getPath(), paint);
    }

    /**
     * Corners go (0,0), (width−paddingRight,0), (width,height), (0,height). Example: width 300
     * with padding 24 makes the top edge end at 276.
     */
    private Path getPath() {
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        path.moveTo(0, 0);
        path.lineTo(width - getPaddingRight(), 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        return path;
    }
}
