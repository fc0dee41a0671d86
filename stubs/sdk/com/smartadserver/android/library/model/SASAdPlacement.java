// Stand-in for Smart AdServer's SASAdPlacement: the site, page, format and keyword target of one ad request.
package com.smartadserver.android.library.model;

import android.text.TextUtils;

public class SASAdPlacement {

    private final long mSiteId;
    private final String mPageId;
    private final long mFormatId;
    private final String mKeywordTargeting;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
        mSiteId = siteId;
        mPageId = pageId;
        mFormatId = formatId;
        mKeywordTargeting = keywordTargeting;
    }

    /** A placement can be served only with a site, a page and a format. */
    public boolean isServable() {
        return mSiteId > 0 && !TextUtils.isEmpty(mPageId) && mFormatId > 0;
    }

    @Override
    public String toString() {
        return "site " + mSiteId + ", page " + mPageId + ", format " + mFormatId + ", target '" + mKeywordTargeting + "'";
    }
}
