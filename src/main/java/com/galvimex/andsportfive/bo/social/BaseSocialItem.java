package com.galvimex.andsportfive.bo.social;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Post of a social network in the social feed.
 */
public class BaseSocialItem {

    @SerializedName("text")
    private String text;
    @SerializedName("hash_tags")
    private List<String> hashTags = new ArrayList<>();
    @SerializedName("name")
    private String name;

    /**
     * Post text as HTML.
     */
    public String getText() {
        return text;
    }

    /**
     * Hashtags without '#'.
     */
    public List<String> getHashTags() {
        return hashTags;
    }

    /**
     * Display name of the posting account.
     */
    public String getName() {
        return name;
    }
}
