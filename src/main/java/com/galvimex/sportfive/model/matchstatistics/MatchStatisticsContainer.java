package com.galvimex.sportfive.model.matchstatistics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of a match: the home team's entry first, then the away team's.
 */
public class MatchStatisticsContainer {

    @SerializedName("statistics")
    private List<MatchStatisticsModel> statistics = new ArrayList<>();

    public List<MatchStatisticsModel> getRankingModelList() {
        return statistics;
    }
}
