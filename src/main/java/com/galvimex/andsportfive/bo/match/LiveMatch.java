/*
 * Gson fills these public fields by their serialized names, and MatchDayItem's ItemAdapter reads a
 * feed item as this class when its object has a "match" member. The list fields start as empty
 * ArrayLists, so a key missing from the JSON leaves an empty list rather than null.
 */
package com.galvimex.andsportfive.bo.match;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a match: its events by kind and both line-ups.
 */
public class LiveMatch {

    /**
     * The match itself, read with Match's own field names and its IsoDateAdapter for match_date.
     */
    @SerializedName("match")
    public Match match;
    @SerializedName("tournament_name")
    public String tournamentName;
    @SerializedName("round_name")
    public String roundName;
    @SerializedName("goals")
    public List<MatchEvent> goals = new ArrayList<>();
    @SerializedName("substitutions")
    public List<MatchEvent> substitutions = new ArrayList<>();
    @SerializedName("cards")
    public List<MatchEvent> cards = new ArrayList<>();
    @SerializedName("time_table_actions")
    public List<MatchEvent> timeTableActions = new ArrayList<>();
    /**
     * Home players.
     */
    @SerializedName("team1_players")
    public List<Player> mTeam1Players = new ArrayList<>();
    /**
     * Away players.
     */
    @SerializedName("team2_players")
    public List<Player> mTeam2Players = new ArrayList<>();
}
