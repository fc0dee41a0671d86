package com.galvimex.andsportfive.fragment.match;

import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import java.util.List;

/**
 * Implemented by a parent that holds the statistics of the current match, [home, away].
 */
public interface MatchStatsModelListner {

    List<MatchStatisticsModel> getMatchStats();
}
