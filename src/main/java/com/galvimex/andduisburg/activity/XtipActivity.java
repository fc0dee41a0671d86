/*
 * Opens a fixed address in a custom tab through AppHelper and finishes immediately, so the
 * activity itself never stays on screen. On creation it also unlocks push notifications and in-app
 * display through A4S.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ad4screen.sdk.A4S;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;

public class XtipActivity extends BaseDuisburgActivity {

    public static final String XTIP_URL = "https://ssl.connextra.com/XTip/selector/click?client=XTip&placement=MSV_XTiP_Tracking_0x0";

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, XtipActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both locks are cleared after super.onCreate, on every creation of this activity.
        A4S.get(this).setPushNotificationLocked(false);
        A4S.get(this).setInAppDisplayLocked(false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        AppHelper.openCustomTab(this, XTIP_URL);
        // Finishing right after launching the tab removes this activity from the back stack.
        finish();
    }
}
