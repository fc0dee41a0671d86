package com.galvimex.sportfive.model.web;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A content page (privacy, credits...) made of components.
 */
public class WebPage {

    @SerializedName("components")
    private List<WebComponent> components = new ArrayList<>();

    public List<WebComponent> getComponents() {
        return components;
    }
}
