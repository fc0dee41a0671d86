/*
 * Shows a league table as an expandable list in which each team is one group row and each group
 * has exactly one child row with its wins, draws, losses and point difference. setData supplies
 * the list, whose elements are cast to RankingModel when bound. The stored Match is passed to a
 * shared helper that picks a place category, and both row kinds paint their indicator strip in the
 * matching colour. Rows whose team id equals the current club id are set activated, and
 * getCurrentClubPosition finds that team's index so the caller can scroll to it.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.sportfive.model.ranking.RankingModel;

import java.util.List;
import java.util.Locale;

import static com.galvimex.andsportfive.util.AppHelper.PLACE_INTERNATIONAL;
import static com.galvimex.andsportfive.util.AppHelper.PLACE_PROMOTION;
import static com.galvimex.andsportfive.util.AppHelper.PLACE_PROMOTION_PLAYOFF;
import static com.galvimex.andsportfive.util.AppHelper.PLACE_RELEGATION_PLAYOFF;

public class RankingListAdapter
        extends AbstractExpandableItemAdapter<RankingListAdapter.TeamPrimary, RankingListAdapter.TeamSecondary> {

    public static final int TYPE_RANKING = 0;
    /**
     * Typed as Object, but both bind methods cast each element to RankingModel, so any other
     * element throws ClassCastException when it is bound; getCurrentClubPosition instead skips
     * such elements with instanceof.
     */
    private List<Object> mTeamRankings;
    /**
     * Used only by getPlaceColor, where it decides which table positions get a coloured strip.
     */
    private Match match;

    public RankingListAdapter(Match match) {
        // Stable ids mean the ids from getGroupId and getChildId must not change for the same item
        // while the data stays the same.
        setHasStableIds(true);
        this.match = match;
    }

    public void setData(List<Object> teamRankings) {
        mTeamRankings = teamRankings;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Before the first setData the list is null and the table shows no rows.
        return mTeamRankings != null ? mTeamRankings.size() : 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Every team has exactly one detail row, so childPosition is always 0.
        return 1;
    }

    /**
     * The group id is the list index, so a team that moves in the table gets a different id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return unique value within all group items.
        return groupPosition;
    }

    /**
     * Example: group 2, child 0 gives 2 * 100 + 100 + 0 = 300.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within the group.
        return (groupPosition * 100) + 100 + childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return TYPE_RANKING;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return TYPE_RANKING;
    }

    @Override
    public TeamPrimary onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_item_ranking, parent, false);
        return new TeamPrimary(view);
    }

    @Override
    public TeamSecondary onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_item_ranking_expanded, parent, false);
        return new TeamSecondary(view);
    }

    @Override
    public void onBindGroupViewHolder(TeamPrimary holder, int groupPosition, int viewType) {
        // getGroupItemViewType always returns TYPE_RANKING, so this branch always runs.
        if (viewType == TYPE_RANKING) {
            final RankingModel teamRanking = (RankingModel) mTeamRankings.get(groupPosition);
            final int placeColor = getPlaceColor(holder.itemView.getContext(), groupPosition);
            holder.placeIndicator.setBackgroundColor(placeColor);
            holder.itemView.setClickable(true);

            holder.teamName.setText(teamRanking.getName());
            holder.teamPoints.setText(String.valueOf(teamRanking.getPoints()));
            holder.teamGames.setText(String.valueOf(teamRanking.getMatches()));
            // Goals for and against are joined with a colon, e.g. 45 and 30 become "45:30".
            holder.teamDiff.setText(String.format(Locale.GERMAN, "%s:%s", teamRanking.getScoredFor(), teamRanking.getScoredAgainst()));
            holder.placeText.setText(String.valueOf(teamRanking.getRank()));
            AppHelper.loadLogo(holder.clubLogo, teamRanking.getClubEmblemMedium());
            // The club id string is parsed on every bind; a non-numeric value throws
            // NumberFormatException.
            final int clubId = Integer.parseInt(AppHelper.getCurrentClubId());
            // Activation is set to true or false on every bind, so a recycled row never keeps the
            // highlight of the team it showed before.
            holder.itemView.setActivated(clubId == teamRanking.getTeamId());
        }

    }

    @Override
    public void onBindChildViewHolder(TeamSecondary holder, int groupPosition, int childPosition, int viewType) {
        final RankingModel teamRanking = (RankingModel) mTeamRankings.get(groupPosition);
        final int placeColor = getPlaceColor(holder.itemView.getContext(), groupPosition);
        holder.placeIndicator.setBackgroundColor(placeColor);

        holder.looses.setText(String.valueOf(teamRanking.getLosses()));
        holder.draw.setText(String.valueOf(teamRanking.getTies()));
        holder.wins.setText(String.valueOf(teamRanking.getWins()));
        int pointDiff = teamRanking.getPointDiff();
        // Only positive values get a sign prefix; negatives already carry their minus. Example: 5
        // gives "+5", -3 gives "-3", 0 gives "0".
        String diffValue = (pointDiff > 0 ? "+" : "") + pointDiff;
        holder.diff.setText(diffValue);

        final int clubId = Integer.parseInt(AppHelper.getCurrentClubId());
        holder.itemView.setActivated(clubId == teamRanking.getTeamId());
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(TeamPrimary holder, int groupPosition, int x, int y, boolean expand) {
        // Any group may be expanded or collapsed, wherever the touch lands.
        return true;
    }

    /**
     * Returns the first index whose team id matches the current club, or 0 when there is none or
     * the list is empty. In both cases that is the same value as a match in the first row.
     */
    public int getCurrentClubPosition() {
        final int currentClub = Integer.parseInt(AppHelper.getCurrentClubId());
        for (int i = 0; i < getGroupCount(); i++) {
            Object teamRanking = mTeamRankings.get(i);
            if (teamRanking instanceof RankingModel)
                if (currentClub == ((RankingModel) teamRanking).getTeamId()) {
                    return i;
                }
        }
        return 0;
    }

    /**
     * The position is the 0-based list index, not the rank stored in the model.
     */
    private int getPlaceColor(Context context, int position) {
        int color = ContextCompat.getColor(context, android.R.color.transparent);
        // Promotion, promotion play-off and international places are shown in blue, the relegation
        // play-off in yellow, the rest stays transparent
        switch (com.galvimex.andsportfive.util.AppHelper.getPlaceColor(context, match, position)) {
            case PLACE_PROMOTION:
                color = ContextCompat.getColor(context, R.color.app_blue);
                break;
            case PLACE_RELEGATION_PLAYOFF:
                color = ContextCompat.getColor(context, R.color.app_yellow);
                break;
            case PLACE_PROMOTION_PLAYOFF:
                color = ContextCompat.getColor(context, R.color.app_blue);
                break;
            case PLACE_INTERNATIONAL:
                color = ContextCompat.getColor(context, R.color.app_blue);
                break;
        }
        return color;
    }

    /**
     * Views for a group row are looked up once, when the holder is created.
     */
    static class TeamPrimary extends AbstractExpandableItemViewHolder {
        public final TextView teamName;
        public final TextView teamGames;
        public final TextView teamDiff;
        public final TextView teamPoints;
        public final TextView placeText;
        public final ImageView clubLogo;
        public final View placeIndicator;

        public TeamPrimary(View v) {
            super(v);
            teamName = v.findViewById(R.id.text_name);
            teamGames = v.findViewById(R.id.text_games);
            teamDiff = v.findViewById(R.id.text_diff);
            teamPoints = v.findViewById(R.id.text_points);
            placeText = v.findViewById(R.id.text_position);
            clubLogo = v.findViewById(R.id.image_team);
            placeIndicator = v.findViewById(R.id.place_indicator);
        }
    }

    /**
     * Carries its own place indicator, so the expanded row repeats the group's colour strip.
     */
    static class TeamSecondary extends AbstractExpandableItemViewHolder {
        public final TextView looses;
        public final TextView draw;
        public final TextView wins;
        public final TextView diff;
        public final View placeIndicator;

        public TeamSecondary(View v) {
            super(v);
            looses = v.findViewById(R.id.text_looses);
            draw = v.findViewById(R.id.text_draw);
            wins = v.findViewById(R.id.text_wins);
            diff = v.findViewById(R.id.text_goal_difference);
            placeIndicator = v.findViewById(R.id.place_indicator);
        }
    }

}
