/*
 * Holds the team picture address Gson reads from original_image; it is null when the key is
 * missing.
 */
package com.galvimex.sportfive.model.squad;

import com.google.gson.annotations.SerializedName;

/**
 * Team picture of a squad.
 */
public class SquadImage {

    @SerializedName("original_image")
    private String originalImage;

    public String getOriginalImage() {
        return originalImage;
    }
}
