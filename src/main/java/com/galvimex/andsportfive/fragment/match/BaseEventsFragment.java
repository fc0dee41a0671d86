package com.galvimex.andsportfive.fragment.match;

import androidx.fragment.app.Fragment;

import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import java.util.List;

/**
 * Base of the match center tabs.
 */
public abstract class BaseEventsFragment extends NetcoDataFragment {

    /**
     * Reloads the tab's data. Tabs without a reload keep this empty default.
     */
    protected void refresh() {
    }

    /**
     * The statistics held by the parent fragment when it is a
     * {@link MatchStatsModelListner}; null otherwise or while none are loaded.
     */
    public List<MatchStatisticsModel> getMatchStats() {
        final Fragment parent = getParentFragment();
        if (parent instanceof MatchStatsModelListner) {
            return ((MatchStatsModelListner) parent).getMatchStats();
        }
        return null;
    }

    /**
     * Called with new match statistics; tabs that show them override it. The default ignores them.
     */
    public void onMatchStatsUpdated(List<MatchStatisticsModel> stats) {
    }
}
