/*
 * Builds a two-column lineup for a live match, with home players on the left and away players on
 * the right. setLiveMatch flattens the match into rows: a logo row, paired starters, a bench
 * header, and paired substitutes. Each player cell is filled with shirt, name, substitution
 * markers, goals and card by scanning the stored match's event lists. LineupDecoration paints a
 * background from the bench header downward. getSubstitutionNumber sorts the shared substitutions
 * list in place, which changes the order later seen by getSubstitutionIn and getSubstitutionOut.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These Integer values are stored directly in data as row markers, and getItemViewType returns
     * them unchanged as view types.
     */
    private static final int TYPE_PLAYERS = 0;
    private static final int TYPE_LOGO = 1;
    private static final int TYPE_BENCH = 2;

    /**
     * Layout: [TYPE_LOGO, starter pairs…, TYPE_BENCH, bench pairs…]; each pair is (home player,
     * away player), and either side may be null.
     */
    private final List<Object> data = new ArrayList<>();

    private LiveMatch liveMatch;

    public void setLiveMatch(LiveMatch liveMatch) {
        data.clear();
        this.liveMatch = liveMatch;
        if (liveMatch != null) {
            data.add(TYPE_LOGO);

            final List<Player> homePlayers = new ArrayList<>();
            final List<Player> homeBench = new ArrayList<>();
            // isStarter alone decides whether a player goes into the starting rows or onto the
            // bench.
            for (Player player : liveMatch.mTeam1Players) {
                if (player.isStarter()) {
                    homePlayers.add(player);
                } else {
                    homeBench.add(player);
                }
            }

            final List<Player> awayPlayers = new ArrayList<>();
            final List<Player> awayBench = new ArrayList<>();
            for (Player player : liveMatch.mTeam2Players) {
                if (player.isStarter()) {
                    awayPlayers.add(player);
                } else {
                    awayBench.add(player);
                }
            }

            // One row per index up to the larger side; 11 home and 10 away starters give 11 rows,
            // the last with a null away player.
            for (int i = 0; i < Math.max(homePlayers.size(), awayPlayers.size()); i++) {
                data.add(Pair.create(getPlayer(homePlayers, i), getPlayer(awayPlayers, i)));
            }

            data.add(TYPE_BENCH);

            for (int i = 0; i < Math.max(homeBench.size(), awayBench.size()); i++) {
                data.add(Pair.create(getPlayer(homeBench, i), getPlayer(awayBench, i)));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null past the end of the shorter team, so fillPlayer hides that cell.
     */
    private Player getPlayer(List<Player> players, int position) {
        if (position < 0 || position >= players.size()) {
            return null;
        }
        return players.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        final Object o = data.get(position);
        // Marker rows hold the Integer view type itself, so unboxing it gives the type directly.
        if (o instanceof Integer) {
            return (int) o;
        } else if (o instanceof Pair) {
            return TYPE_PLAYERS;
        } else {
            throw new IllegalArgumentException("Unknonw type for position: " + position + ", object: " + o);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_PLAYERS: {
                view = inflater.inflate(R.layout.list_item_lineup_players, parent, false);
                return new PlayerHolder(view);
            }
            case TYPE_LOGO:
                view = inflater.inflate(R.layout.list_item_lineup_logos, parent, false);
                return new LogoHolder(view);

            // The bench header uses PlayerHolder, but onBindViewHolder binds nothing for
            // TYPE_BENCH, so it shows its layout as inflated.
            case TYPE_BENCH:
                view = inflater.inflate(R.layout.list_item_lineup_bench, parent, false);
                return new PlayerHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_PLAYERS:
                // Only TYPE_PLAYERS rows store a Pair, as getItemViewType guarantees, so the
                // unchecked cast matches the data layout.
                fillPlayers((PlayerHolder) holder, (Pair<Player, Player>) data.get(position));
                break;

            case TYPE_LOGO:
                fillLogo((LogoHolder) holder);
                break;
        }


    }

    /**
     * Each players row has one home cell and one away cell, and fillPlayer fills each one
     * separately.
     */
    class PlayerHolder extends RecyclerView.ViewHolder {
        private View homeContainer;
        private View awayContainer;

        public PlayerHolder(View itemView) {
            super(itemView);
            homeContainer = itemView.findViewById(R.id.home_container);
            awayContainer = itemView.findViewById(R.id.away_container);
        }
    }

    private void fillPlayers(PlayerHolder holder, Pair<Player, Player> players) {
        fillPlayer(holder.homeContainer, players.first, true);
        fillPlayer(holder.awayContainer, players.second, false);
    }

    private void fillPlayer(View view, Player player, boolean isHome) {
        if (player == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the other team's cell
            // stays in its column.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            MatchEvent in, out;
            ((TextView) view.findViewById(R.id.shirt)).setText(String.valueOf(player.shirt));
            ((TextView) view.findViewById(R.id.name)).setText(String.valueOf(player.name));
            // Reset first because holders are recycled; it is shown again only when an in or out
            // substitution is found.
            view.findViewById(R.id.sub_number).setVisibility(View.GONE);
            in = getSubstitutionIn(player);
            if (in != null) {
                view.findViewById(R.id.sub_in).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sub_number).setVisibility(View.VISIBLE);
                // The index is zero-based within the team's substitutions, so index 2 shows as
                // "3".
                int subNumber = getSubstitutionNumber(in, isHome);
                if (subNumber != -1) {
                    ((TextView) view.findViewById(R.id.sub_number)).setText(String.valueOf(subNumber + 1));
                }
            } else {
                view.findViewById(R.id.sub_in).setVisibility(View.GONE);
            }
            // If a player both came on and went off, the out number is written last and replaces
            // the in number.
            out = getSubstitutionOut(player);
            if (out != null) {
                view.findViewById(R.id.sub_number).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sub_out).setVisibility(View.VISIBLE);
                int subNumber = getSubstitutionNumber(out, isHome);
                if (subNumber != -1) {
                    ((TextView) view.findViewById(R.id.sub_number)).setText(String.valueOf(subNumber + 1));
                }
            } else {
                view.findViewById(R.id.sub_out).setVisibility(View.GONE);
            }


            // getGoals returns an empty list rather than null when nothing matches, so this branch
            // hides both goal views.
            ArrayList<MatchEvent> events = getGoals(player);
            if (events != null && events.size() > 0) {
                // Each pass sets the same icon view, so the last goal in the list decides between
                // the own-goal and regular icon.
                for (MatchEvent event : events) {
                    view.findViewById(R.id.goal).setVisibility(View.VISIBLE);

                    if (event.card_type != null && event.card_type.equals("own-goal")) {
                        ((ImageView) view.findViewById(R.id.goal)).setImageResource(R.drawable.ic_goal_red);
                    } else {
                        ((ImageView) view.findViewById(R.id.goal)).setImageResource(R.drawable.ic_goal);
                    }
                }
                // Two or more goals also show the multi_goal text with the count, e.g. 2 gives
                // that string formatted with 2.
                if (events.size() > 1) {
                    ((TextView) view.findViewById(R.id.player_goal_text)).setText(view.getContext().getString(R.string.multi_goal, events.size()));
                    view.findViewById(R.id.player_goal_text).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.player_goal_text).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.goal).setVisibility(View.GONE);
                view.findViewById(R.id.player_goal_text).setVisibility(View.GONE);
            }
            // getCard picks one card per player, so at most one card icon is shown.
            MatchEvent card = getCard(player);
            ImageView cardIcon;
            if (card != null) {
                cardIcon = view.findViewById(R.id.card);
                cardIcon.setVisibility(View.VISIBLE);
                if (card.isYellowCard())
                    cardIcon.setImageResource(R.drawable.ic_yellow_card);
                else if (card.isRedCard())
                    cardIcon.setImageResource(R.drawable.ic_red_card);
                else if (card.isYellowRedCard())
                    cardIcon.setImageResource(R.drawable.event_yellow_red_card);
            } else {
                view.findViewById(R.id.card).setVisibility(View.GONE);
            }
        }
    }

    /**
     * This sorts liveMatch.substitutions in place, so later scans by getSubstitutionIn and
     * getSubstitutionOut walk it in minute order. Events are split into home and away by fk_team_id
     * against the home teamId, and isHome picks the list. The event is located by equal
     * event_comment, and the first match wins. Returns -1 when nothing matches.
     */
    private int getSubstitutionNumber(MatchEvent item, boolean isHome) {
        List<MatchEvent> substitutions = liveMatch.substitutions;
        Collections.sort(substitutions, new Comparator<MatchEvent>() {
            @Override
            public int compare(MatchEvent o1, MatchEvent o2) {
                return o1.event_elapsed - o2.event_elapsed;
            }
        });
        List<MatchEvent> homeSubstitutions = new ArrayList<>();
        List<MatchEvent> awaySubstitutions = new ArrayList<>();
        for (MatchEvent event : substitutions) {
            // Home is decided by fk_team_id against the home teamId; anything else counts as away.
            if (event.fk_team_id == liveMatch.match.homeTeam.teamId) {
                homeSubstitutions.add(event);
            } else {
                awaySubstitutions.add(event);
            }
        }
        List<MatchEvent> teamSubstitutions = isHome ? homeSubstitutions : awaySubstitutions;
        for (int i = 0; i < teamSubstitutions.size(); i++) {
            if (item.event_comment.equals(teamSubstitutions.get(i).event_comment))
                return i;
        }
        return -1;
    }

    /**
     * Collects every goal whose goal_player_id equals the player's id, in the order of
     * liveMatch.goals.
     */
    private ArrayList<MatchEvent> getGoals(Player player) {
        ArrayList<MatchEvent> events = new ArrayList<>();
        if (liveMatch != null) {
            for (MatchEvent event : liveMatch.goals) {
                if (event.goal_player_id == player.id) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Returns null when the player has no card. With one card, that card is returned. With
     * several, the first yellow-red is returned, or the first card if none is yellow-red.
     */
    private MatchEvent getCard(Player player) {
        ArrayList<MatchEvent> events = new ArrayList<>();
        if (liveMatch != null) {
            for (MatchEvent event : liveMatch.cards) {
                if (event.recipientId == player.id) {
                    events.add(event);
                }
            }
            // a yellow-red card takes precedence when a player has several cards
            if (events.size() > 1) {
                for (MatchEvent event : events) {
                    if (event.isYellowRedCard())
                        return event;
                }
            }
            if (events.size() > 0)
                return events.get(0);
        }
        return null;
    }

    /**
     * Returns the first substitution that brings this player on, so the result depends on the
     * list's current order.
     */
    private MatchEvent getSubstitutionIn(Player player) {
        if (liveMatch != null) {
            for (MatchEvent event : liveMatch.substitutions) {
                if (event.substitutionInPlayer.id == player.id) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first substitution that takes this player off, matched on
     * substitutionOutPlayer's id.
     */
    private MatchEvent getSubstitutionOut(Player player) {
        if (liveMatch != null) {
            for (MatchEvent event : liveMatch.substitutions) {
                if (event.substitutionOutPlayer.id == player.id) {
                    return event;
                }
            }
        }
        return null;
    }

    class LogoHolder extends RecyclerView.ViewHolder {
        public final ImageView home;
        public final ImageView away;

        public LogoHolder(View itemView) {
            super(itemView);
            home = itemView.findViewById(R.id.home);
            away = itemView.findViewById(R.id.away);
        }
    }

    /**
     * Loads both teams' medium logos with Glide, scaled to fit inside each ImageView.
     */
    private void fillLogo(LogoHolder holder) {
        final Context context = holder.itemView.getContext();
        Glide.with(context).load(liveMatch.match.homeTeam.logoMedium).fitCenter().into(holder.home);
        Glide.with(context).load(liveMatch.match.awayTeam.logoMedium).fitCenter().into(holder.away);
    }

    @Override
    public int getItemCount() {
        // Reports no rows while no match is set, even though data is also cleared in that case.
        return liveMatch != null ? data.size() : 0;
    }

    /**
     * Paints a solid background behind the bench section. It is drawn in onDraw, so it sits
     * beneath the item views.
     */
    public static class LineupDecoration extends RecyclerView.ItemDecoration {

        private final Paint paint;

        public LineupDecoration(int color) {
            paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // fill everything below the bench header
            final int pixels = getTop(parent);
            // getTop returns -1 when no bench header is among the attached children, and then
            // nothing is painted.
            if (pixels >= 0) {
                // Fills the full width from the header's top edge down to the bottom of the
                // RecyclerView.
                c.drawRect(0, pixels, parent.getMeasuredWidth(), parent.getMeasuredHeight(), paint);
            }
        }

        /**
         * Scans only the currently attached child views and keeps the largest top of any
         * bench-header view, starting from -1.
         */
        private int getTop(RecyclerView recyclerView) {
            int pixels = -1;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View v = recyclerView.getChildAt(i);
                if (TYPE_BENCH == recyclerView.getChildViewHolder(v).getItemViewType()) {
                    pixels = Math.max(pixels, v.getTop());
                }
            }
            return pixels;
        }
    }
}
