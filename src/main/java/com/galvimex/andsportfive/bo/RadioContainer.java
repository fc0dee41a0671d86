package com.galvimex.andsportfive.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the radio check. An empty container (no entries) marks the radio as inactive.
 */
public class RadioContainer {

    @SerializedName("radio_datas")
    private List<RadioData> radioDatas = new ArrayList<>();

    public RadioContainer() {
    }

    public List<RadioData> getRadioDatas() {
        return radioDatas;
    }
}
