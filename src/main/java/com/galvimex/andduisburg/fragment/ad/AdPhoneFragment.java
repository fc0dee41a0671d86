/*
 * Adapts the shared phone ad fragment to this app. The page id travels in the fragment arguments
 * and is read back in onCreate, while the site id and banner format id come from integer
 * resources. Instances should come from newInstance so that the page id is present when onCreate
 * runs.
 */
package com.galvimex.andduisburg.fragment.ad;

import android.os.Bundle;

import com.galvimex.andduisburg.R;

public class AdPhoneFragment extends com.galvimex.andsportfive.fragment.AdPhoneFragment {

    /**
     * AdToasterFragment uses this key as well, so the onCreate inherited from here also reads a
     * toaster's page id.
     */
    protected static final String PARAM_PAGE_ID = "param_page_id";

    protected String mPageId;

    public static AdPhoneFragment newInstance(String pageId) {
        AdPhoneFragment fragment = new AdPhoneFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageId = getArguments().getString(PARAM_PAGE_ID);
        }
    }

    @Override
    protected String getPageId() {
        return mPageId;
    }

    @Override
    protected int getSiteId() {
        // mResources is inherited. While it is still null, both the site id and the format id are
        // reported as 0 instead of throwing.
        if (mResources != null) {
            return mResources.getInteger(R.integer.ad_site_id);
        }
        return 0;
    }

    @Override
    protected int getFormatId() {
        if (mResources != null) {
            return mResources.getInteger(R.integer.ad_banner_format_id);
        }
        return 0;
    }
}
