/*
 * Shows a WebFragment for an address under a toolbar whose back arrow finishes the activity, with
 * its ad page id taken from the launch intent. On finish it empties the window's view tree before
 * the normal finish runs.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.WebFragment;

public class WebUpActivity extends BaseDuisburgActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ADPAGERESOURCEID = "adPageResourceId";
    private static final String EXTRA_ENABLE_SWIPE = "extra_enable_swipe";
    private static final String EXTRA_IS_DEACTIVATION = "extra_is_deactivation";

    /**
     * Shorthand with swiping enabled.
     */
    public static Intent getLaunchIntent(Context context, String url, int adPageResourceId) {
        return WebUpActivity.getLaunchIntent(context, url, true, adPageResourceId);
    }

    public static Intent getLaunchIntent(Context context, String url, boolean enableSwipe, int adPageResourceId) {
        return new Intent(context, WebUpActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ENABLE_SWIPE, enableSwipe)
                .putExtra(EXTRA_ADPAGERESOURCEID, adPageResourceId);
    }

    /**
     * This variant stores no ad page id, so getAdPageResourceId returns 0, while the deactivation
     * flag reaches the fragment.
     */
    public static Intent getLaunchIntent(Context context, String url, boolean enableSwipe, boolean isDeactivation) {
        return new Intent(context, WebUpActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ENABLE_SWIPE, enableSwipe)
                .putExtra(EXTRA_IS_DEACTIVATION, isDeactivation);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web_up);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // The fragment always receives page id 0; the ad page id is served only through
        // getAdPageResourceId. Deactivation defaults to false when the intent lacks it.
        final WebFragment fragment = WebFragment.newInstance(getIntent().getStringExtra(EXTRA_URL), getIntent().getBooleanExtra(EXTRA_ENABLE_SWIPE, true), 0, getIntent().getBooleanExtra(EXTRA_IS_DEACTIVATION, false));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_fragment_container, fragment)
                .commit();
    }

    @Override
    protected int getAdPageResourceId() {
        return getIntent().getIntExtra(EXTRA_ADPAGERESOURCEID, 0);
    }

    @Override
    public void finish() {
        // The platform makes an activity window's decor view a ViewGroup, so the cast below holds.
        // Clearing it happens before super.finish on every exit that goes through finish,
        // including the toolbar arrow.
        View view = getWindow().getDecorView();

        // Remove all views.
        ((ViewGroup)view).removeAllViews();
        super.finish();
    }
}
