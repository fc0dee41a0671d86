package com.galvimex.andsportfive.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The content of one share: title, body, image URLs and the store link, built with {@link Builder}.
 */
public class ShareData implements Serializable {

    private final TypeSharing mTypeSharing;
    private final String mTitle;
    private final String mBody;
    private final List<String> mImageUrls;
    private final String mLinkMarket;
    private final boolean mDefaultLinkMarket;

    private ShareData(Builder builder) {
        mTypeSharing = builder.mTypeSharing;
        mTitle = builder.mTitle;
        mBody = builder.mBody;
        mImageUrls = Collections.unmodifiableList(new ArrayList<>(builder.mImageUrls));
        mLinkMarket = builder.mLinkMarket;
        mDefaultLinkMarket = builder.mDefaultLinkMarket;
    }

    public TypeSharing getTypeSharing() {
        return mTypeSharing;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public List<String> getImageUrls() {
        return mImageUrls;
    }

    /**
     * The store link text given to {@link Builder#addLinkMarket(String)}, or null.
     */
    public String getLinkMarket() {
        return mLinkMarket;
    }

    /**
     * True when {@link Builder#addLinkMarket()} asked for the app's own store page.
     */
    public boolean hasDefaultLinkMarket() {
        return mDefaultLinkMarket;
    }

    public static class Builder {
        private TypeSharing mTypeSharing;
        private String mTitle;
        private String mBody;
        private final List<String> mImageUrls = new ArrayList<>();
        private String mLinkMarket;
        private boolean mDefaultLinkMarket;

        /**
         * Content sharing.
         */
        public Builder() {
            this(TypeSharing.CONTENT);
        }

        public Builder(TypeSharing typeSharing) {
            mTypeSharing = typeSharing;
        }

        public Builder setTypeSharing(TypeSharing typeSharing) {
            mTypeSharing = typeSharing;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        /**
         * Replaces the image URLs.
         */
        public Builder setImageUrls(String... imageUrls) {
            mImageUrls.clear();
            mImageUrls.addAll(Arrays.asList(imageUrls));
            return this;
        }

        /**
         * Adds the given store link text, as it is.
         */
        public Builder addLinkMarket(String linkMarket) {
            mLinkMarket = linkMarket;
            mDefaultLinkMarket = false;
            return this;
        }

        /**
         * Adds a link to the app's page in the Play Store.
         */
        public Builder addLinkMarket() {
            mLinkMarket = null;
            mDefaultLinkMarket = true;
            return this;
        }

        public ShareData build() {
            return new ShareData(this);
        }
    }
}
