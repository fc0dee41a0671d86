/*
 * Holds one team's match statistics, filled by Gson from the SerializedName keys, with doubles for
 * rate-like values and ints for counts. Nothing here computes or checks the values, and absent
 * keys leave 0.
 */
package com.galvimex.sportfive.model.matchstatistics;

import com.google.gson.annotations.SerializedName;

/**
 * One team's statistics in a match. Possession, duels won and pass accuracies are percentages
 * (0 to 100), the rest are counts.
 */
public class MatchStatisticsModel {

    /**
     * A double, so the possession values may carry fractions; nothing here checks that both teams
     * add up to 100.
     */
    @SerializedName("possession")
    private double possession;
    @SerializedName("duels_won")
    private double duelsWon;
    @SerializedName("accuracy_passes")
    private double accuracyPasses;
    /**
     * Forward and backward pass accuracies are read as given, not derived from accuracyPasses.
     */
    @SerializedName("accuracy_passes_fwd")
    private double accuracyPassesFwd;
    @SerializedName("accuracy_passes_back")
    private double accuracyPassesBack;
    @SerializedName("corners")
    private int corners;
    @SerializedName("offsides")
    private int offsides;
    /**
     * shots and shotsOnGoal are separate counts; no relation between them is checked here.
     */
    @SerializedName("shots")
    private int shots;
    @SerializedName("shots_on_goal")
    private int shotsOnGoal;
    @SerializedName("ball_recovery")
    private int ballRecovery;
    /**
     * The total number of duels is read independently of the duelsWon percentage.
     */
    @SerializedName("duels")
    private int duels;
    @SerializedName("woodwork_hits")
    private int woodworkHits;
    @SerializedName("fouls")
    private int fouls;
    /**
     * The three card kinds are kept in separate fields, exactly as the JSON counts them.
     */
    @SerializedName("yellow")
    private int yellow;
    @SerializedName("yellow_red")
    private int yellowRed;
    @SerializedName("red")
    private int red;
    @SerializedName("passes")
    private int passes;
    @SerializedName("crosses")
    private int crosses;

    public double getPossession() {
        return possession;
    }

    public double getDuelsWon() {
        return duelsWon;
    }

    public double getAccuracyPasses() {
        return accuracyPasses;
    }

    public double getAccuracyPassesFwd() {
        return accuracyPassesFwd;
    }

    public double getAccuracyPassesBack() {
        return accuracyPassesBack;
    }

    public int getCorners() {
        return corners;
    }

    public int getOffsides() {
        return offsides;
    }

    public int getShots() {
        return shots;
    }

    public int getShotsOnGoal() {
        return shotsOnGoal;
    }

    public int getBallRecovery() {
        return ballRecovery;
    }

    public int getDuels() {
        return duels;
    }

    public int getWoodworkHits() {
        return woodworkHits;
    }

    public int getFouls() {
        return fouls;
    }

    public int getYellow() {
        return yellow;
    }

    public int getYellowRed() {
        return yellowRed;
    }

    public int getRed() {
        return red;
    }

    public int getPasses() {
        return passes;
    }

    public int getCrosses() {
        return crosses;
    }
}
