package com.galvimex.andsportfive.bo.statistic;

/**
 * Web pages with the season's fair play, goal getter and scorer tables.
 */
public class SeasonLinks {

    public String season_fairness_link;
    public String season_goalgetter_link;
    public String season_scorer_link;
}
