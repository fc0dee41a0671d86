package com.galvimex.sportfive.model.ranking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a tournament, in rank order (all groups).
 */
public class RankingContainer {

    @SerializedName("ranking")
    private List<RankingModel> rankingModelList = new ArrayList<>();

    public List<RankingModel> getRankingModelList() {
        return rankingModelList;
    }
}
