package com.galvimex.andsportfive.bo.match;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One team's players in a line-up event.
 */
public class EventTeam {

    @SerializedName("players")
    public List<Player> players = new ArrayList<>();
}
