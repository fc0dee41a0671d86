package com.galvimex.sportfive.model.stream;

import com.galvimex.andsportfive.bo.IsoDateAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An entry of the home stream. type is "news", "video", or for social posts the network:
 * "facebook", "twitter", "instagram", "graph_instagram". source is the raw content object, read
 * later as NewsModel, VideoModel or the network's BaseSocialItemModel subclass. published_at is
 * an ISO-8601 time and doubles as the paging "until" value.
 */
public class StreamItemModel {

    @SerializedName("type")
    private String type;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("external_url")
    private String externalUrl;
    @SerializedName("published_at")
    private String publishedAt;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("account")
    private StreamAccount account = new StreamAccount();
    @SerializedName("source")
    private Object source;

    public boolean isNews() {
        return "news".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isFacebook() {
        return "facebook".equals(type);
    }

    public boolean isTwitter() {
        return "twitter".equals(type);
    }

    public boolean isInstagram() {
        return "instagram".equals(type);
    }

    public boolean isGraphInstagram() {
        return "graph_instagram".equals(type);
    }

    public boolean isSocial() {
        return isFacebook() || isTwitter() || isInstagram() || isGraphInstagram();
    }

    /**
     * Post id (Facebook) or the post's app URI (Twitter).
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Web address of the post.
     */
    public String getExtrernalUrl() {
        return externalUrl;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    /**
     * published_at as a date; null when missing or unreadable.
     */
    public Date getDate() {
        return IsoDateAdapter.parse(publishedAt);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public StreamAccount getAccount() {
        return account;
    }

    public Object getSource() {
        return source;
    }
}
