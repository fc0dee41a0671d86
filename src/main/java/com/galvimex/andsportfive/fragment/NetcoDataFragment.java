package com.galvimex.andsportfive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base fragment: inflates {@link #getLayoutId()} (no view when it is 0 or less) and offers
 * view lookup, the application context and a local broadcast manager.
 */
public abstract class NetcoDataFragment extends Fragment {

    /**
     * Set on attach, so it is ready before onStart.
     */
    protected LocalBroadcastManager mBroadcastManager;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        if (layoutId > 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks the id up in this fragment's own view; null while there is no view or no such child.
     */
    public View findViewById(int id) {
        final View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * The application context, or null while the fragment is not attached.
     */
    public Context getApplicationContext() {
        final Context context = getContext();
        return context != null ? context.getApplicationContext() : null;
    }
}
