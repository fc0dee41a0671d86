/*
 * Reserves fixed space around each RecyclerView item and can paint it. getItemOffsets pushes every
 * item in by the four sizes, and onDraw fills each gap with one Paint before the items are drawn,
 * but only when a colour was given.
 */
package com.galvimex.andsportfive.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around every item, in pixels; with a colour, the space is painted in it (a divider line
 * when only the bottom is set).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mBottom;
    private final int mTop;
    private final int mLeft;
    private final int mRight;
    private final Paint mPaint;

    /**
     * Arguments come in the order bottom, top, left, right, not Rect's left, top, right, bottom.
     */
    public DividerItemDecoration(int bottom, int top, int left, int right) {
        // With no paint, onDraw draws nothing and only the spacing applies.
        this(bottom, top, left, right, null);
    }

    public DividerItemDecoration(int bottom, int top, int left, int right, int color) {
        this(bottom, top, left, right, newPaint(color));
    }

    private DividerItemDecoration(int bottom, int top, int left, int right, Paint paint) {
        mBottom = bottom;
        mTop = top;
        mLeft = left;
        mRight = right;
        mPaint = paint;
    }

    private static Paint newPaint(int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // Top and bottom strips reach sideways by the left and right gaps, so the corners get
            // filled. For example, left 8, a child spanning x 100 to 300 and right 8 give a strip
            // from 92 to 308.
            final int left = child.getLeft() - mLeft;
            final int right = child.getRight() + mRight;
            if (mTop > 0) {
                c.drawRect(left, child.getTop() - mTop, right, child.getTop(), mPaint);
            }
            if (mBottom > 0) {
                c.drawRect(left, child.getBottom(), right, child.getBottom() + mBottom, mPaint);
            }
            // Side strips span only the child's height, so they never overlap the top and bottom
            // strips.
            if (mLeft > 0) {
                c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            }
            if (mRight > 0) {
                c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), mPaint);
            }
        }
    }
}
