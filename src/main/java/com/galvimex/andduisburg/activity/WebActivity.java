/*
 * Hosts a WebFragment for a given address under a toolbar whose back arrow finishes the activity.
 * It adds a toolbar ad fragment when the layout provides a container and records a screen view
 * named from an optional tag. The launch intents carry the address, swipe flag, tag and page
 * resource id as extras that initViews reads back.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.WebFragment;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;

import java.util.Locale;

public class WebActivity extends BaseDuisburgActivity {

    public static final String EXTRA_URL = "url";
    private static final String EXTRA_ENABLE_SWIPE = "extra_enable_swipe";
    private static final String EXTRA_TAG = "tag";
    private static final String EXTRA_PAGE_RESOURCE_ID = "page_resource_id";

    /**
     * Shorthand with swiping enabled.
     */
    public static Intent getLaunchIntent(Context context, String url, String tag, int pageResId) {
        return getLaunchIntent(context, url, true, tag, pageResId);
    }

    public static Intent getLaunchIntent(Context context, String url, boolean enableSwipe, String tag, int pageResId) {
        return new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ENABLE_SWIPE, enableSwipe)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_PAGE_RESOURCE_ID, pageResId);
    }

    /**
     * Leaves out the tag and page id, so initViews sees a null tag and page id 0.
     */
    public static Intent getLaunchIntent(Context context, String url, boolean enableSwipe) {
        return new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ENABLE_SWIPE, enableSwipe);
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

        final String url = getIntent().getStringExtra(EXTRA_URL);
        // Missing extras default to swipe on and page id 0; the last argument is always false
        // here.
        final WebFragment fragment = WebFragment.newInstance(url, getIntent().getBooleanExtra(EXTRA_ENABLE_SWIPE, true), getIntent().getIntExtra(EXTRA_PAGE_RESOURCE_ID, 0), false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_fragment_container, fragment)
                .commit();
        // Only layouts containing this container get the ad fragment; others skip it silently.
        if (findViewById(R.id.toolbar_ad_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }

        final String tag = getIntent().getStringExtra(EXTRA_TAG);
        if (tag != null) {
            // The tag is a format string that receives the address: tag /web/%s with address x
            // gives /web/x. Locale.ENGLISH keeps formatting independent of the device language.
            // Without a tag, the bare address is tracked.
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(WebActivity.this, String.format(Locale.ENGLISH, tag, url));
        } else {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(WebActivity.this, url);
        }
    }

}
