/*
 * Holds one club's row of the fair play table, filled by Gson from the SerializedName keys and
 * exposed through getters; keys missing from the JSON leave numbers at 0 and strings null.
 */
package com.galvimex.sportfive.model.fairplay;

import com.google.gson.annotations.SerializedName;

/**
 * A club's row in the fair play table.
 */
public class FairplayModel {

    @SerializedName("club_id")
    private long clubId;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("club_logo_medium")
    private String clubLogoMedium;
    /**
     * The backend supplies the rank as is; nothing here derives it from the card counts or points.
     */
    @SerializedName("rank")
    private int rank;
    @SerializedName("yellow_cards")
    private int yellowCards;
    @SerializedName("yellow_red_cards")
    private int yellowRedCards;
    @SerializedName("red_cards")
    private int redCards;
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

    public String getClubLogoMedium() {
        return clubLogoMedium;
    }

    public int getRank() {
        return rank;
    }

    public int getYellowCards() {
        return yellowCards;
    }

    public int getYellowRedCards() {
        return yellowRedCards;
    }

    public int getRedCards() {
        return redCards;
    }

    public int getPoints() {
        return points;
    }
}
