package com.galvimex.andduisburg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;

/**
 * Shows a URL in a WebView, with pull-to-refresh when enabled, and the banner and toaster ads of
 * its ad page (none for page 0).
 */
public class WebFragment extends BaseAdFragment {

    private static final String PARAM_URL = "param_url";
    private static final String PARAM_ENABLE_SWIPE = "param_enable_swipe";
    private static final String PARAM_PAGE_RES_ID = "param_page_res_id";

    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * @param pageResId an ad page string resource, or 0 for no banner and toaster
     * @param isDeactivation not used: nothing in the app gives it a meaning (only WebUpActivity
     *                       passes it on, and nothing launches that with true)
     */
    public static WebFragment newInstance(String url, boolean enableSwipe, int pageResId, boolean isDeactivation) {
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        args.putBoolean(PARAM_ENABLE_SWIPE, enableSwipe);
        args.putInt(PARAM_PAGE_RES_ID, pageResId);

        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView; the spinner stops when a page has loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        AppHelper.initSwipeRefresh(mSwipeRefreshLayout, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        mSwipeRefreshLayout.setEnabled(getArguments().getBoolean(PARAM_ENABLE_SWIPE, true));

        mWebView.loadUrl(getArguments().getString(PARAM_URL));
        showBannerAndToaster();
    }

    @Override
    public int getAdPageResourceId() {
        return getArguments().getInt(PARAM_PAGE_RES_ID, 0);
    }
}
