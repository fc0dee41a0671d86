package com.galvimex.sportfive.model.stream;

import com.google.gson.annotations.SerializedName;

/**
 * The social account that published a stream item.
 */
public class StreamAccount {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
