/*
 * Shows a blank page whose view is an empty FrameLayout with no children.
 */
package com.galvimex.andsportfive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page with nothing on it.
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code from the inflater's context, so no layout resource is needed.
        return new FrameLayout(inflater.getContext());
    }
}
