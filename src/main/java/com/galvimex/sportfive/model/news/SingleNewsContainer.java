package com.galvimex.sportfive.model.news;

import com.google.gson.annotations.SerializedName;

/**
 * One news article, looked up by id.
 */
public class SingleNewsContainer {

    @SerializedName("news")
    private NewsModel news;

    public NewsModel getNews() {
        return news;
    }
}
