/*
 * Holds a page of news articles from the news key; toString reports only the article count.
 */
package com.galvimex.sportfive.model.news;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of news articles.
 */
public class NewsContainer {

    @SerializedName("news")
    private List<NewsModel> newsList = new ArrayList<>();

    public List<NewsModel> getNewsList() {
        return newsList;
    }

    @Override
    public String toString() {
        // The list is null when the JSON carries "news": null, which Gson sets despite the
        // default; such a list is reported as 0.
        return "NewsContainer{news=" + (newsList != null ? newsList.size() : 0) + "}";
    }
}
