/*
 * Feeds a pager with one MatchItemFragment per match, each made fresh from the match at its
 * position. The list is kept by reference, so updateItem changes the caller's list.
 * getItemPosition returning POSITION_NONE makes a later notifyDataSetChanged recreate every page,
 * which is how replaced matches show up.
 */
package com.galvimex.andduisburg.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvimex.andduisburg.fragment.MatchItemFragment;
import com.galvimex.andsportfive.bo.match.Match;

import java.util.List;

public class MatchesAdapter extends FragmentStatePagerAdapter {
    private List<Match> matches;

    public MatchesAdapter(FragmentManager fm, List<Match> matches) {
        super(fm);
        this.matches = matches;
    }

    /**
     * Replaces every entry whose match_id equals the given one, not just the first. It does not
     * notify the pager itself.
     */
    public void updateItem(Match match) {
        if (matches != null) {
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).match_id == match.match_id) {
                    matches.set(i, match);
                }
            }
        }
    }

    @Override
    public Fragment getItem(int pos) {
        return MatchItemFragment.newInstance(matches.get(pos));
    }

    @Override
    public int getCount() {
        return matches != null ? matches.size() : 0;
    }

    public Match getMatch(int position) {
        // Returns null for a missing list or a position outside 0..size-1 instead of throwing.
        return matches != null && position >= 0 && position < matches.size() ? matches.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
