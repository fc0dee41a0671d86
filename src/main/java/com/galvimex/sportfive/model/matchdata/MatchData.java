package com.galvimex.sportfive.model.matchdata;

import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Live ticker of a match together with the club's ticker configuration. An empty instance (no
 * events) stands for a failed request.
 */
public class MatchData {

    @SerializedName("configuration")
    private Configuration configuration = new Configuration();
    @SerializedName("match_events")
    private List<MatchEvent> matchEvent;

    public MatchData() {
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * May be null.
     */
    public List<MatchEvent> getMatchEvent() {
        return matchEvent;
    }
}
