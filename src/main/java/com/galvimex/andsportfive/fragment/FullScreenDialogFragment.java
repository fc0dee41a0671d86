package com.galvimex.andsportfive.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that covers the whole screen: it inflates {@link #getLayoutId()} and lays it over a
 * background of {@link #getColorBackgroundRes()} (which may be translucent).
 */
public abstract class FullScreenDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    /**
     * Colour resource of the background behind the layout.
     */
    protected abstract int getColorBackgroundRes();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), getColorBackgroundRes()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        final Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // The window itself stays clear, so a translucent background shows the screen below.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
