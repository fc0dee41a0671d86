package com.galvimex.sportfive.model.stream;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a social post in the home stream: HTML text and hashtags (without '#').
 */
public class BaseSocialItemModel {

    @SerializedName("text")
    private String text;
    @SerializedName("hash_tags")
    private List<String> hashTags = new ArrayList<>();

    public String getText() {
        return text;
    }

    public List<String> getHashTags() {
        return hashTags;
    }
}
