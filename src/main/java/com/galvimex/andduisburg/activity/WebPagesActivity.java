/*
 * Shows a WebPagesFragment for a page handle under a toolbar whose back arrow finishes the
 * activity, with an optional toolbar ad. It records a fixed analytics screen name for the two
 * handles it recognises.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.WebPagesFragment;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

public class WebPagesActivity extends BaseDuisburgActivity {


    public static final String EXTRA_HANDLE = "extra_handle";
    private static final String EXTRA_AD_PAGE_ID = "ad_page_id";

    /**
     * The handle selects the content and the ad page id is passed to the fragment; both are read
     * back in initViews, with the id defaulting to 0.
     */
    public static Intent getLaunchIntent(Context context, String handle, int adPageResId) {
        return new Intent(context, WebPagesActivity.class)
                .putExtra(EXTRA_AD_PAGE_ID, adPageResId)
                .putExtra(EXTRA_HANDLE, handle);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web_pages);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final WebPagesFragment fragment = WebPagesFragment.newInstance(getIntent().getStringExtra(EXTRA_HANDLE), getIntent().getIntExtra(EXTRA_AD_PAGE_ID, 0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_fragment_container, fragment)
                .commit();
        // Added only when the layout has the ad container.
        if (findViewById(R.id.toolbar_ad_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }

        // Handle impressum_msv is tracked as /mehr/impressum and datenschutz_msv as
        // /mehr/datenschutz. A null or any other handle leaves the screen name empty, and
        // trackScreen is still called with it.
        String screen = "";
        final String handle = getIntent().getStringExtra(EXTRA_HANDLE);
        if (handle != null) {
            switch (handle) {
                case "impressum_msv":
                    screen = "/mehr/impressum";
                    break;
                case "datenschutz_msv":
                    screen = "/mehr/datenschutz";
                    break;
            }
        }
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(WebPagesActivity.this, screen);
    }

}
