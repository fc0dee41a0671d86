/*
 * Holds one page of an album's photos from the images key; a response lacking that key keeps the
 * empty list.
 */
package com.galvimex.sportfive.model.gallery;

import com.galvimex.sportfive.model.news.NewsModelImage;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the photos of one album.
 */
public class GalleryContainer {

    @SerializedName("images")
    private List<NewsModelImage> images = new ArrayList<>();

    public List<NewsModelImage> getImages() {
        return images;
    }
}
