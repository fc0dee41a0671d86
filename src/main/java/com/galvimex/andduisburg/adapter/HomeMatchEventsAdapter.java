/*
 * Shows a live match's events as one row each, in minute order, followed by a single trailing
 * "more" row. setLiveMatch merges the goals, substitutions, cards and timetable actions into
 * icon-tagged items, sorts them and then refreshes the list. onBindViewHolder reads neighbouring
 * items, so each row's left padding reflects the time since the previous event. The stored
 * liveMatch is used to pick the club logo, so setLiveMatch must run before rows are bound.
 */
package com.galvimex.andduisburg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.holder.HomeMatchEventHolder;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.TeamMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeMatchEventsAdapter extends RecyclerView.Adapter<HomeMatchEventHolder> {

    public static final int TYPE_EVENT = 0;
    public static final int TYPE_MORE = 1;

    /**
     * Holds EventItem entries sorted by minute, then one plain Object as the "more" marker.
     * getItemViewType and getItem treat any entry that is not an EventItem as that marker.
     */
    private final List<Object> events = new ArrayList<>();

    private LiveMatch liveMatch;

    public void setLiveMatch(LiveMatch liveMatch) {
        events.clear();
        // A null match leaves the list empty, so the adapter shows no rows and not even the "more"
        // row.
        if (liveMatch != null) {
            this.liveMatch = liveMatch;
            List<EventItem> eventItems = new ArrayList<>();
            for (MatchEvent goal : liveMatch.goals) {
                eventItems.add(new EventItem(goal, R.drawable.ic_goal));
            }
            for (MatchEvent substitution : liveMatch.substitutions) {
                eventItems.add(new EventItem(substitution, R.drawable.ic_substitution));
            }
            for (MatchEvent card : liveMatch.cards) {
                eventItems.add(new EventItem(card, AppHelper.getEventIcon(card)));
            }
            for (MatchEvent timeTableAction : liveMatch.timeTableActions) {
                // Timetable actions with a negative elapsed minute are left out; only those at
                // minute 0 or later appear.
                if (timeTableAction.event_elapsed >= 0) {
                    eventItems.add(new EventItem(timeTableAction, R.drawable.ic_whistle));
                }
            }
            // The sort is stable, so events in the same minute keep their insertion order: goals,
            // then substitutions, cards and timetable actions.
            Collections.sort(eventItems);
            events.addAll(eventItems);
            // trailing "more" item
            events.add(new Object());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return events.get(position) instanceof EventItem ? TYPE_EVENT : TYPE_MORE;
    }

    @Override
    public HomeMatchEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layout = viewType == TYPE_EVENT ? R.layout.home_match_item_event : R.layout.home_match_item_event_more;
        return new HomeMatchEventHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeMatchEventHolder holder, int position) {
        final Object object = events.get(position);
        if (getItemViewType(position) == TYPE_EVENT) {

            final EventItem eventItem = (EventItem) object;

            // Writes the minute with a trailing apostrophe, so elapsed 23 shows as "23'".
            holder.minute.setText(String.format(Locale.GERMAN, "%s'", eventItem.event.event_elapsed));
            holder.eventIcon.setImageResource(eventItem.iconResId);

            // At position 0 this is null, because getItem rejects index -1, so the first row takes
            // the fixed padding branch below.
            final EventItem prevItem = getItem(position - 1);
            final int margin;
            // the last event sits before the trailing "more" row
            if (position == events.size() - 2) {
                margin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.m5);
            } else {
                margin = 0;
            }
            if (prevItem != null) {
                // left padding grows with the minutes elapsed since the previous event
                int diff = eventItem.event.event_elapsed - prevItem.event.event_elapsed;
                diff = diff >= 0 ? diff : 0;
                holder.externalContainer.setPadding(diff * holder.itemView.getResources().getDimensionPixelSize(R.dimen.m6), holder.externalContainer.getPaddingTop(), margin, holder.externalContainer.getPaddingBottom());
            } else {
                // The first event has no predecessor and gets a left padding of one m5.
                holder.externalContainer.setPadding(holder.itemView.getResources().getDimensionPixelSize(R.dimen.m5), holder.externalContainer.getPaddingTop(), margin, holder.externalContainer.getPaddingBottom());
            }
            // Only an exact fk_club_id match with the home club picks the home logo; any other
            // value shows the away team's logo.
            final TeamMatch team = eventItem.event.fk_club_id == liveMatch.match.homeTeam.clubId ? liveMatch.match.homeTeam : liveMatch.match.awayTeam;
            AppHelper.loadLogo(holder.clubLogo, team);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Returns null both for indices outside the list and for the trailing marker, which protects
     * the neighbour lookups in onBindViewHolder.
     */
    private EventItem getItem(int position) {
        if (position < 0 || position >= events.size()) {
            return null;
        }
        final Object o = events.get(position);
        return o instanceof EventItem ? (EventItem) o : null;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    private class EventItem implements Comparable<EventItem> {

        public final MatchEvent event;
        public final int iconResId;

        private EventItem(MatchEvent event, int iconResId) {
            this.event = event;
            this.iconResId = iconResId;
        }

        @Override
        public int compareTo(EventItem another) {
            // Orders items by elapsed minute, ascending.
            return event.event_elapsed - another.event.event_elapsed;
        }
    }

}
