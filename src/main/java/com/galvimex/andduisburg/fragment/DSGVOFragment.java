/*
 * Privacy settings dialog with one switch per tracking or ad service. Each switch starts from its
 * stored preference and, when toggled, writes the new value back through PreferenceUtils; most
 * also pass it on to the matching SDK at once. The stored values are what the switches show the
 * next time the dialog is opened.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;

import com.ad4screen.sdk.A4S;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;

public class DSGVOFragment extends AppCompatDialogFragment {

    /**
     * Takes no arguments; all state comes from preferences when the view is created.
     */
    public static DSGVOFragment newInstance() {
        return new DSGVOFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        return inflater.inflate(R.layout.fragment_dsgvo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwitchCompat crashlytics = view.findViewById(R.id.crashlytics);
        SwitchCompat firebase = view.findViewById(R.id.firebase);
        SwitchCompat facebook = view.findViewById(R.id.facebook);
        SwitchCompat smart = view.findViewById(R.id.smart);
        SwitchCompat ad4s = view.findViewById(R.id.ad4s);

        // States are set before any listener is attached, so restoring them does not rewrite
        // preferences or call the SDKs.
        crashlytics.setChecked(PreferenceUtils.isCrashAllowed());
        firebase.setChecked(PreferenceUtils.isGAAllowed());
        facebook.setChecked(PreferenceUtils.isFacebookAllowed());
        smart.setChecked(PreferenceUtils.isSmartAllowed());
        ad4s.setChecked(PreferenceUtils.isAd4sAllowed());

        crashlytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                PreferenceUtils.setCrashAllowed(isChecked);
                // Applies the choice to Crashlytics immediately, in addition to storing it.
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isChecked);

            }
        });

        firebase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FirebaseAnalyticsUtils.INSTANCE.setAnalyticsCollectionEnabled(isChecked);
                PreferenceUtils.setGAAllowed(isChecked);
            }
        });
        facebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtils.setFacebookAllowed(isChecked);
                FacebookSdk.setAutoLogAppEventsEnabled(isChecked);
            }
        });
        smart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the stored preference changes for this switch; no SDK call is made here.
                PreferenceUtils.setSmartAllowed(isChecked);
            }
        });
        ad4s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtils.setAd4sAllowed(isChecked);
                // Passes the switch state unchanged to A4S.disableTracking, using the switch's own
                // context.
                A4S.disableTracking(compoundButton.getContext(), isChecked);
            }
        });

    }
}
