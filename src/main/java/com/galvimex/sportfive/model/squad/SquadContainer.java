/*
 * Wraps a team's squad list and team picture as Gson reads them; both fields start non-null, and
 * toString reports only the squad size.
 */
package com.galvimex.sportfive.model.squad;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A team's squad and its team picture.
 */
public class SquadContainer {

    @SerializedName("squad")
    private List<SquadModel> squadList = new ArrayList<>();
    @SerializedName("image")
    private SquadImage image = new SquadImage();

    public List<SquadModel> getSquadList() {
        return squadList;
    }

    public SquadImage getImage() {
        return image;
    }

    @Override
    public String toString() {
        // Guards against null because Gson sets the list to null when the JSON has "squad": null;
        // that case prints squad=0.
        return "SquadContainer{squad=" + (squadList != null ? squadList.size() : 0) + "}";
    }
}
