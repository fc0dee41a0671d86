package com.galvimex.sportfive.model.web;

import com.google.gson.annotations.SerializedName;

/**
 * A block of a content page; type is e.g. "heading" or "text", html its markup.
 */
public class WebComponent {

    @SerializedName("type")
    private String type;
    @SerializedName("html")
    private String html;

    public String getType() {
        return type;
    }

    public String getHtml() {
        return html;
    }
}
