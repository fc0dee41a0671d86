/*
 * Lists a team's players for a live ticker item, one text row each, with optional bold shirt
 * numbers. Alignment and text color are fixed in the constructor and applied on every bind. The
 * list passed in is used as given and read by position on each bind.
 */
package com.galvimex.andduisburg.adapter;

import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.bo.match.Player;

import java.util.List;

public class LiveTickerItemLineupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in, without copying; a null list gives zero rows.
     */
    List<Player> players;
    private final boolean gravityRight;
    private final int color;

    public LiveTickerItemLineupAdapter(List<Player> players, boolean gravityRight, int color) {
        this.players = players;
        this.gravityRight = gravityRight;
        this.color = color;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_live_lineup_players, parent, false);
        return new PlayerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayerHolder playerHolder = (PlayerHolder) holder;
        // From API 24 the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY is used; older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A shirt number below 1 is not shown, so only the name is set. Otherwise the row
            // reads like "<b>7.</b> name", with a bold number. The name is parsed as HTML in both
            // cases.
            if (players.get(position).shirt < 1) {
                playerHolder.name1.setText(Html.fromHtml(players.get(position).name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                playerHolder.name1.setText(Html.fromHtml("<b>" + String.valueOf(players.get(position).shirt) + ".</b>  " + players.get(position).name, Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            if (players.get(position).shirt < 1) {
                playerHolder.name1.setText(Html.fromHtml(players.get(position).name));
            } else {
                playerHolder.name1.setText(Html.fromHtml("<b>" + String.valueOf(players.get(position).shirt) + ".</b> " + players.get(position).name));
            }
        }
        // Alignment is set on every bind, so recycled rows always match this adapter's side.
        if (gravityRight) {
            playerHolder.name1.setGravity(Gravity.RIGHT);
        } else {
            playerHolder.name1.setGravity(Gravity.LEFT);
        }
        playerHolder.name1.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return players != null ? players.size() : 0;
    }

    class PlayerHolder extends RecyclerView.ViewHolder {


        private TextView name1;

        public PlayerHolder(View itemView) {
            super(itemView);
            name1 = itemView.findViewById(R.id.name1);
        }
    }

}
