package com.galvimex.andsportfive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A statistic row: its title in the middle over a bar split between the home share (left) and
 * the away share (right), with each side's value at its end.
 */
public class StatsTextView extends AppCompatTextView {
    private static final int MAX_PROGRESS = 100;

    private final Paint mBarPaint = new Paint();
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLeftColor;
    private int mRightColor;
    private int mLeftBgColor;
    private int mRightBgColor;
    private int mProgress = MAX_PROGRESS / 2;
    private String mLeftText = "";
    private String mRightText = "";

    public StatsTextView(Context context) {
        this(context, null);
    }

    public StatsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Text colours of the left and right values and the colours of the two bar parts.
     */
    public void setColors(int leftColor, int rightColor, int leftBgColor, int rightBgColor) {
        mLeftColor = leftColor;
        mRightColor = rightColor;
        mLeftBgColor = leftBgColor;
        mRightBgColor = rightBgColor;
        invalidate();
    }

    /**
     * @param progress  the left (home) share of the bar, 0 to 100
     * @param leftText  the home value
     * @param rightText the away value
     */
    public void setProgress(int progress, String leftText, String rightText) {
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        mLeftText = leftText != null ? leftText : "";
        mRightText = rightText != null ? rightText : "";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int split = width * mProgress / MAX_PROGRESS;
        mBarPaint.setColor(mLeftBgColor);
        canvas.drawRect(0, 0, split, height, mBarPaint);
        mBarPaint.setColor(mRightBgColor);
        canvas.drawRect(split, 0, width, height, mBarPaint);

        super.onDraw(canvas);

        mValuePaint.setTextSize(getTextSize());
        mValuePaint.setTypeface(getTypeface());
        final float baseline = height / 2f - (mValuePaint.descent() + mValuePaint.ascent()) / 2f;
        mValuePaint.setColor(mLeftColor);
        mValuePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(mLeftText, getPaddingLeft(), baseline, mValuePaint);
        mValuePaint.setColor(mRightColor);
        mValuePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mRightText, width - getPaddingRight(), baseline, mValuePaint);
    }
}
