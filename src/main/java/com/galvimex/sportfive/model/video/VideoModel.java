package com.galvimex.sportfive.model.video;

import com.galvimex.andsportfive.bo.IsoDateAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A video of the home stream. date is an ISO-8601 string in JSON; video_link is the video's web
 * address (e.g. a YouTube watch URL).
 */
public class VideoModel {

    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("video_link")
    private String videoLink;
    @SerializedName("date")
    @JsonAdapter(IsoDateAdapter.class)
    private Date date;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public Date getDate() {
        return date;
    }
}
