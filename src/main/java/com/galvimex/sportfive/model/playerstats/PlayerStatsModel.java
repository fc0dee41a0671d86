/*
 * Carries one row of a player statistics list as Gson fills it from JSON; it only stores and
 * returns the delivered values and computes nothing.
 */
package com.galvimex.sportfive.model.playerstats;

import com.google.gson.annotations.SerializedName;

/**
 * A player in a goal getter or scorer list; points are goals plus assists.
 */
public class PlayerStatsModel {

    @SerializedName("club_id")
    private long clubId;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("logo_url_mini")
    private String logoUrlMini;
    /**
     * The numeric fields stay 0 when their key is missing or null in the JSON.
     */
    @SerializedName("rank")
    private int rank;
    @SerializedName("goals")
    private int goals;
    @SerializedName("assists")
    private int assists;
    @SerializedName("points")
    private int points;

    public long getClubId() {
        return clubId;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogoUrlMini() {
        return logoUrlMini;
    }

    public int getRank() {
        return rank;
    }

    public int getGoals() {
        return goals;
    }

    public int getAssists() {
        return assists;
    }

    /**
     * Returns the points as delivered, not a sum of goals and assists, so they can differ from
     * that sum if the feed's figures do.
     */
    public int getPoints() {
        return points;
    }
}
