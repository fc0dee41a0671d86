/*
 * Holds the club's albums from the galleries key; a response lacking that key keeps the empty
 * list.
 */
package com.galvimex.sportfive.model.gallery;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The club's photo albums.
 */
public class GalleryListContainer {

    @SerializedName("galleries")
    private List<Gallery> galleries = new ArrayList<>();

    public List<Gallery> getGalleries() {
        return galleries;
    }
}
