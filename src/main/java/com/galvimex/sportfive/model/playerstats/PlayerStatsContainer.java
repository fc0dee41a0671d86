package com.galvimex.sportfive.model.playerstats;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a goal getter or scorer list.
 */
public class PlayerStatsContainer {

    @SerializedName("players")
    private List<PlayerStatsModel> squadList = new ArrayList<>();

    public List<PlayerStatsModel> getSquadList() {
        return squadList;
    }
}
