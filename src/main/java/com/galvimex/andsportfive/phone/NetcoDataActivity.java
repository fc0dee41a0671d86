package com.galvimex.andsportfive.phone;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class NetcoDataActivity extends AppCompatActivity {

    /**
     * String resource id of the screen's ad page. 0 means the screen has no ad page.
     */
    protected int getAdPageResourceId() {
        return 0;
    }
}
