package com.galvimex.andsportfive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal row of buttons of which one is selected, identified by the child's view id.
 * A tap selects a child and reports it; {@link #select(int)} selects without reporting.
 */
public class ButtonBar extends LinearLayout {

    public interface OnSelectedChangeListener {
        void onSelectedChange(View view, int selectedId);
    }

    private OnSelectedChangeListener mListener;
    private int mSelectedId = View.NO_ID;

    private final OnClickListener mChildClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != mSelectedId) {
                select(v.getId());
                if (mListener != null) {
                    mListener.onSelectedChange(v, mSelectedId);
                }
            }
        }
    };

    public ButtonBar(Context context) {
        this(context, null);
    }

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Marks the child with this view id selected and every other child not.
     */
    public void select(int childViewId) {
        mSelectedId = childViewId;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.setSelected(child.getId() == childViewId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(mChildClick);
        child.setSelected(child.getId() != View.NO_ID && child.getId() == mSelectedId);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mSelectedId = View.NO_ID;
    }
}
