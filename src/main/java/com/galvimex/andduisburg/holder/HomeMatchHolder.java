/*
 * Holds the views of a home-screen match card: match day and time, both logos, half-time and final
 * scores, and a horizontal list of match events. Each holder owns its own events adapter, which is
 * created with the holder and attached to the inner list in the constructor. Binding code
 * therefore supplies events through eventsAdapter, and the list itself stays private.
 */
package com.galvimex.andduisburg.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.HomeMatchEventsAdapter;

public class HomeMatchHolder extends StreamHolder {

    public final TextView matchDay;
    public final TextView matchTime;
    public final ImageView homeLogo;
    public final ImageView awayLogo;
    public final TextView homeHalfTimeScore;
    public final TextView awayHalfTimeScore;
    public final TextView homeScore;
    public final TextView awayScore;
    /**
     * Field initializers run before the constructor body, so the adapter already exists when it is
     * attached below.
     */
    public final HomeMatchEventsAdapter eventsAdapter = new HomeMatchEventsAdapter();
    private RecyclerView eventRecyclerView;

    public HomeMatchHolder(View itemView) {
        super(itemView);
        matchDay = itemView.findViewById(R.id.match_day);
        matchTime = itemView.findViewById(R.id.match_time);
        homeLogo = itemView.findViewById(R.id.home_logo);
        awayLogo = itemView.findViewById(R.id.away_logo);
        homeHalfTimeScore = itemView.findViewById(R.id.home_half_score);
        awayHalfTimeScore = itemView.findViewById(R.id.away_half_score);
        homeScore = itemView.findViewById(R.id.home_score);
        awayScore = itemView.findViewById(R.id.away_score);
        eventRecyclerView = itemView.findViewById(R.id.events_recycler_view);
        // The item layout must contain events_recycler_view, because it is dereferenced here
        // without a check.
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        eventRecyclerView.setAdapter(eventsAdapter);
    }
}
