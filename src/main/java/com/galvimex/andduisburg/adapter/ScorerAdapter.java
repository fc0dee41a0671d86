/*
 * Shows a paged list of player statistics with rank, club logo, display name, goals, assists and
 * points. Page size comes from getLimit, which the pagination base class uses. The displayed name
 * depends on whether the player belongs to the current club.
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

public class ScorerAdapter extends BasePaginationAdapter<PlayerStatsModel, ScorerAdapter.ScorerHolder> {

    /**
     * Number of items per page, returned by getLimit.
     */
    public static final int LIMIT = 25;

    /**
     * Read once when the adapter is built; a non-numeric club id throws NumberFormatException
     * here.
     */
    private long mClubId = Long.parseLong(AppHelper.getCurrentClubId());

    @Override
    public ScorerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_score, parent, false);
        return new ScorerHolder(v);
    }

    @Override
    public void onBindViewHolder(ScorerHolder holder, int position) {
        // The base class binding runs before this adapter fills its own views.
        super.onBindViewHolder(holder, position);
        PlayerStatsModel model = getItem(position);
        // Players of the current club show their full name and all others their nickname. An empty
        // nickname then falls back to the name for everyone. Example: a player from another club
        // with nickname "" shows getName().
        String displayName = model.getClubId() == mClubId ? model.getName() : model.getNickname();
        if (TextUtils.isEmpty(model.getNickname())) {
            displayName = model.getName();
        }

        holder.place.setText(String.valueOf(model.getRank()));
        AppHelper.loadLogo(holder.logo, model.getLogoUrlMini());
        holder.name.setText(displayName);
        holder.goals.setText(String.valueOf(model.getGoals()));
        holder.assists.setText(String.valueOf(model.getAssists()));
        holder.points.setText(String.valueOf(model.getPoints()));
    }

    @Override
    protected int getLimit() {
        return LIMIT;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ScorerHolder extends RecyclerView.ViewHolder {

        TextView place;
        ImageView logo;
        TextView name;
        TextView goals;
        TextView assists;
        TextView points;

        public ScorerHolder(View v) {
            super(v);
            place = v.findViewById(R.id.text_place);
            logo = v.findViewById(R.id.image_club);
            name = v.findViewById(R.id.text_team_name);
            goals = v.findViewById(R.id.text_goals);
            assists = v.findViewById(R.id.text_assist);
            points = v.findViewById(R.id.text_points);
        }
    }
}
