package com.galvimex.andsportfive.bo;

import com.google.gson.annotations.SerializedName;

/**
 * State of the club's match radio.
 */
public class RadioData {

    @SerializedName("active")
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
