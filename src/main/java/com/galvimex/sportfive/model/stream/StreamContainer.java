package com.galvimex.sportfive.model.stream;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the home stream, newest first.
 */
public class StreamContainer {

    @SerializedName("items")
    private List<StreamItemModel> streamItemModels = new ArrayList<>();

    public List<StreamItemModel> getStreamItemModels() {
        return streamItemModels;
    }
}
