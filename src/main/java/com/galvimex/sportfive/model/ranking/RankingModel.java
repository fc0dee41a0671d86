/*
 * Holds one row of a tournament table as Gson reads it from JSON and derives the goal difference
 * from the two goal counts; Gson fills the group field from the JSON value as a Group.
 */
package com.galvimex.sportfive.model.ranking;

import com.galvimex.andsportfive.bo.ranking.Group;
import com.google.gson.annotations.SerializedName;

/**
 * A row of a table. team_id holds the club id of the team.
 */
public class RankingModel {

    @SerializedName("team_id")
    private int teamId;
    @SerializedName("name")
    private String name;
    @SerializedName("club_emblem_medium")
    private String clubEmblemMedium;
    @SerializedName("rank")
    private int rank;
    @SerializedName("matches")
    private int matches;
    @SerializedName("wins")
    private int wins;
    @SerializedName("ties")
    private int ties;
    @SerializedName("losses")
    private int losses;
    @SerializedName("scored_for")
    private int scoredFor;
    @SerializedName("scored_against")
    private int scoredAgainst;
    @SerializedName("points")
    private int points;
    /**
     * Stays null when the JSON has no group key.
     */
    @SerializedName("group")
    private Group group;

    public int getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getClubEmblemMedium() {
        return clubEmblemMedium;
    }

    public int getRank() {
        return rank;
    }

    public int getMatches() {
        return matches;
    }

    public int getWins() {
        return wins;
    }

    public int getTies() {
        return ties;
    }

    public int getLosses() {
        return losses;
    }

    public int getScoredFor() {
        return scoredFor;
    }

    public int getScoredAgainst() {
        return scoredAgainst;
    }

    /**
     * Goal difference.
     */
    public int getPointDiff() {
        // Computed on each call rather than read from JSON, and it can be negative: for example,
        // 12 scored for and 17 against gives -5.
        return scoredFor - scoredAgainst;
    }

    /**
     * Table points as delivered; they are not derived from wins and ties.
     */
    public int getPoints() {
        return points;
    }

    public Group getGroup() {
        return group;
    }
}
