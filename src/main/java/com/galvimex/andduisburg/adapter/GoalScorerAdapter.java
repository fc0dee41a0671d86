/*
 * Fills a paged goal-scorer list from PlayerStatsModel items. The club id read once in the
 * constructor decides both each row's display name and whether the row is marked activated.
 * onCreateViewHolder inflates list_item_goal_scorer into a GoalHolder that caches its four views.
 * onBindViewHolder writes rank, name, goals and mini logo for each position.
 */
package com.galvimex.andduisburg.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.sportfive.model.playerstats.PlayerStatsModel;

public class GoalScorerAdapter extends BasePaginationAdapter<PlayerStatsModel, GoalScorerAdapter.GoalHolder> {
    private long mClubId;

    public GoalScorerAdapter() {
        super();
        // Same precondition as other club-aware adapters: the current club id string must parse as
        // a long, or construction throws NumberFormatException.
        mClubId = Long.parseLong(AppHelper.getCurrentClubId());
    }

    @Override
    public GoalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoalHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goal_scorer, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(GoalHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PlayerStatsModel model = getItem(position);
        // Name for the current club's players, nickname for others, with the name as fallback when
        // the nickname is empty. Example: an opponent with an empty nickname still shows the name.
        String displayName = model.getClubId() == mClubId ? model.getName() : model.getNickname();
        displayName = TextUtils.isEmpty(model.getNickname()) ? model.getName() : displayName;
        // Set on every bind, true or false, so a recycled row never keeps the activated look of
        // the row it showed before.
        holder.itemView.setActivated(mClubId == model.getClubId());
        holder.playerName.setText(displayName);
        holder.rank.setText(String.valueOf(model.getRank()));
        holder.goals.setText(String.valueOf(model.getGoals()));
        AppHelper.loadLogo(holder.image, model.getLogoUrlMini());
    }

    @Override
    protected int getLimit() {
        // Page size given to the base pagination adapter, written here as a literal 25.
        return 25;
    }

    /**
     * Static, so it holds no reference to the adapter; its views are looked up once per inflated
     * row.
     */
    public static class GoalHolder extends RecyclerView.ViewHolder {
        TextView rank;
        TextView playerName;
        TextView goals;
        ImageView image;

        public GoalHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.player_place);
            playerName = itemView.findViewById(R.id.player_name);
            goals = itemView.findViewById(R.id.player_goals);
            image = itemView.findViewById(R.id.team_logo);
        }
    }
}
