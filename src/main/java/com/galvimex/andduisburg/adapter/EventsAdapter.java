/*
 * Shows a match's live-ticker events as RecyclerView rows, each built from one shared base layout
 * with a kind-specific inner layout inflated into it. getItemViewType sorts every MatchEvent into
 * one of 26 view-type constants, and splits most kinds in two by whether the event's club equals
 * the current club (the BMG variants). onCreateViewHolder uses that type to pick the inner layout
 * and the holder subclass, and onBindViewHolder derives the type again to fill the row. Each bind
 * also requests a Smart AdServer banner whose format and target come from the same type, with at
 * most one fallback request if loading fails. Until setData supplies a list, getItemCount reports
 * zero rows.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.Player;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.GlideUtils;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.BaseEventHolder> {
    private static final int TYPE_GENERIC = 0;
    private static final int TYPE_SUBSTITUTION = 1;
    private static final int TYPE_GOAL = 2;
    private static final int TYPE_GAME_END = 3;
    private static final int TYPE_CARD = 4;
    private static final int TYPE_GOAL_COMMENT = 5;
    private static final int TYPE_CARD_COMMENT = 6;
    private static final int TYPE_SUBSTITUTION_COMMENT = 7;
    private static final int TYPE_GOAL_BMG = 8;
    private static final int TYPE_SUBSTITUTION_BMG = 9;
    private static final int TYPE_CARD_BMG = 10;
    private static final int TYPE_GOAL_COMMENT_BMG = 11;
    private static final int TYPE_CARD_COMMENT_BMG = 12;
    private static final int TYPE_SUBSTITUTION_COMMENT_BMG = 13;
    private static final int TYPE_TIME_TABLE = 14;
    private static final int TYPE_TIME_TABLE_COMMENT = 15;
    private static final int TYPE_COMMENT = 16;
    private static final int TYPE_LINEUP = 17;
    private static final int TYPE_CORNER = 18;
    private static final int TYPE_CORNER_COMMENT = 19;
    private static final int TYPE_CORNER_BMG = 20;
    private static final int TYPE_CORNER_COMMENT_BMG = 21;
    private static final int TYPE_ATTENDANCE_FIGURE_EVENT = 22;
    private static final int TYPE_ATTENDANCE_FIGURE_COMMENT_EVENT = 23;
    private static final int TYPE_INJURY_TIME_EVENT = 24;
    private static final int TYPE_INJURY_TIME_COMMENT_EVENT = 25;
    /**
     * Match the whole list belongs to; it supplies the ad page id (cup or league), the home club
     * id used to order goal scores, and both team logos for lineup rows.
     */
    private final Match mMatch;
    /**
     * Stays null until setData runs; getItemCount and getItemViewType treat null as an empty list.
     */
    private List<MatchEvent> mEvents;

    /**
     * The match must be non-null, because getPageId and the goal and lineup binds dereference it
     * without a check.
     */
    public EventsAdapter(Match match) {
        this.mMatch = match;
    }

    /**
     * Stores the caller's list reference and redraws every row; passing null empties the list
     * because getItemCount then returns 0.
     */
    public void setData(List<MatchEvent> data) {
        this.mEvents = data;
        notifyDataSetChanged();
    }

    @Override
    public BaseEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base row is inflated without attaching, since RecyclerView attaches item views
        // itself.
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_match_event_base, parent, false);
        final ViewGroup insideContainer = (ViewGroup) view
                .findViewById(R.id.inside_container);
        // The inner layout is attached into inside_container, so each holder's findViewById on the
        // item view finds views from both the base and the inner layout.
        LayoutInflater.from(insideContainer.getContext())
                .inflate(getInsideLayout(viewType), insideContainer, true);
        // Only substitution, goal, card and lineup types get a subclass; game end, corner, time
        // table, comment, attendance, injury time and generic rows use BaseEventHolder, and
        // getInsideLayout must give each type a layout that holds the ids its holder looks up.
        if (viewType == TYPE_SUBSTITUTION || viewType == TYPE_SUBSTITUTION_BMG || viewType == TYPE_SUBSTITUTION_COMMENT || viewType == TYPE_SUBSTITUTION_COMMENT_BMG) {
            return new SustitutionEventHolder(view);
        } else if (viewType == TYPE_GOAL || viewType == TYPE_GOAL_COMMENT || viewType == TYPE_GOAL_BMG || viewType == TYPE_GOAL_COMMENT_BMG) {
            return new GoalEventHolder(view);
        } else if (viewType == TYPE_CARD || viewType == TYPE_CARD_COMMENT || viewType == TYPE_CARD_BMG || viewType == TYPE_CARD_COMMENT_BMG) {
            return new CardEventHolder(view);
        } else if (viewType == TYPE_LINEUP) {
            return new LineUpEventHolder(view);
        }
        return new BaseEventHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position also maps to TYPE_GENERIC, so a call with RecyclerView's NO_POSITION
        // (-1), as the ad retry can make, never indexes the list.
        if (mEvents == null || mEvents.isEmpty()) {
            return TYPE_GENERIC;
        }
        if (position < 0) {
            return TYPE_GENERIC;
        }
        final MatchEvent item = mEvents.get(position);
        // Checks run in this order and the first match wins, so an event for which several
        // predicates are true gets the earliest type in the chain.
        if (item.isSubstitution()) {
            if (isOurTeam(item))
                return TYPE_SUBSTITUTION_BMG;
            else
                return TYPE_SUBSTITUTION;
        } else if (item.isSubstitutionComment()) {
            if (isOurTeam(item))
                return TYPE_SUBSTITUTION_COMMENT_BMG;
            else
                return TYPE_SUBSTITUTION_COMMENT;
        } else if (item.isCornerEvent()) {
            if (isOurTeam(item))
                return TYPE_CORNER_BMG;
            else
                return TYPE_CORNER;
        } else if (item.isCornerEventComment()) {
            if (isOurTeam(item))
                return TYPE_CORNER_COMMENT_BMG;
            else
                return TYPE_CORNER_COMMENT;
        } else if (item.isGoal()) {
            if (isOurTeam(item)) {
                return TYPE_GOAL_BMG;
            } else {
                return TYPE_GOAL;
            }
        } else if (item.isGoalComment()) {
            if (isOurTeam(item)) {
                return TYPE_GOAL_COMMENT_BMG;
            } else {
                return TYPE_GOAL_COMMENT;
            }
        } else if (item.isPeriodEnd() && item.event_period == 2) {
            return TYPE_GAME_END;
        } else if (item.isCard()) {
            if (isOurTeam(item)) {
                return TYPE_CARD_BMG;
            } else {
                return TYPE_CARD;
            }
        } else if (item.isCardComment()) {
            if (isOurTeam(item)) {
                return TYPE_CARD_COMMENT_BMG;
            } else {
                return TYPE_CARD_COMMENT;
            }
        } else if (item.isTimeTableCommentEvent()) {
            return TYPE_TIME_TABLE_COMMENT;
        } else if (item.isTimeTableEvent()) {
            return TYPE_TIME_TABLE;
        } else if (item.isCommentEvent()) {
            return TYPE_COMMENT;
        } else if (item.isLineUp()) {
            return TYPE_LINEUP;
        } else if (item.isAttendanceFigureEvent()) {
            return TYPE_ATTENDANCE_FIGURE_EVENT;
        } else if (item.isAttendanceFigureCommentEvent()) {
            return TYPE_ATTENDANCE_FIGURE_COMMENT_EVENT;
        } else if (item.isInjuryTimeEvent()) {
            return TYPE_INJURY_TIME_EVENT;
        } else if (item.isInjuryTimeCommentEvent()) {
            return TYPE_INJURY_TIME_COMMENT_EVENT;
        } else {
            // Everything unrecognised becomes TYPE_GENERIC, which has no ad format case and gets
            // the default layout.
            return TYPE_GENERIC;
        }
    }

    /**
     * Compares the event's club with AppHelper's current club id; true selects the BMG variant of
     * a type and, through it, the home ad target.
     */
    private boolean isOurTeam(MatchEvent event) {
        return event.fk_club_id == AppHelper.getCurrentClubIdInt();
    }

    /**
     * Picks the cup ad page when the match reports itself as a cup match, otherwise the league
     * page.
     */
    private String getPageId(Context context) {
        if (mMatch.isPokal(context)) {
            return context.getString(R.string.ad_page_id_pokal_live_ticker);
        }
        return context.getString(R.string.ad_page_id_bundesliga_live_ticker);
    }

    private void loadAdBanner(final Context context, final BaseEventHolder holder, int position) {
        final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds one ad placement from the site id resource, the page id, and the format and target
     * for this row's type, installs a new listener, then starts the load. The listener is replaced
     * on every bind, so a recycled holder only reacts to the request made by its latest bind.
     */
    private void loadBanner(final Context context, final BaseEventHolder holder, final int position) {
        final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;

        int siteId = context.getResources().getInteger(R.integer.ad_site_id);
        String pageId = getPageId(context);
        int formatId = getAdFormat(getItemViewType(position));
        String target = getAdTarget(getItemViewType(position));

        SASAdPlacement sasAdPlacement = new SASAdPlacement(siteId, pageId, formatId, target);

        holder.banner.setBannerListener(new SASBannerView.BannerListener() {
            // Belongs to this listener alone, so each bind allows at most one fallback load; it is
            // cleared on success so a later failure does not retry, and cleared before the retry
            // so a second failure stops there.
            boolean needReserve = true;

            @Override
            public void onBannerAdLoaded(SASBannerView sasBannerView, final SASAdElement sasAdElement) {
                Log.d("kek", " onBannerAdLoaded eventItem " + getAdTarget(getItemViewType(position)));
                needReserve = false;
                // The layout change is posted through executeOnUIThread so the view is changed on
                // the UI thread.
                holder.banner.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.banner != null) {
                            holder.banner.setVisibility(View.VISIBLE);
                            // Sizes the banner height to the creative's aspect ratio at the
                            // banner's width, for example a 320 by 50 creative in a
                            // 1080-pixel-wide banner gives 50 / 320 = 0.15625, times 1080 =
                            // 168.75, rounded up to 169 pixels.
                            int w = sasAdElement.getPortraitWidth();
                            int h = sasAdElement.getPortraitHeight();
                            double propotion = h / (double) w;
                            int bw = holder.banner.getMeasuredWidth();
                            // A banner not yet measured reports width 0, so the screen width
                            // stands in for it.
                            if (bw <= 0)
                                bw = displayWidth;
                            int bh = (int) Math.ceil(propotion * bw);
                            // New FrameLayout params fill the parent's width, use the computed
                            // height and centre the banner.
                            holder.banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bh, Gravity.CENTER));
                        }
                    }
                });
            }

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView sasBannerView, Exception e) {
                Log.d("kek", " onBannerAdFailedToLoad eventItem " + getAdTarget(getItemViewType(position)));
                holder.banner.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry once with the fallback target
                        if (needReserve) {
                            needReserve = false;
                            // The retry reads the type from the holder's current adapter position,
                            // not the captured one, and keeps site, page and format; only the
                            // target changes to getReserveAdTarget's value.
                            SASAdPlacement sasAdPlacement1 = new SASAdPlacement(context.getResources().getInteger(R.integer.ad_site_id),
                                    getPageId(context), getAdFormat(getItemViewType(holder.getAdapterPosition())),
                                    getReserveAdTarget(getItemViewType(holder.getAdapterPosition())));
                            holder.banner.loadAd(sasAdPlacement1);
                        }
                    }
                });

            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int videoEvent) {

            }
        });
        holder.banner.loadAd(sasAdPlacement);
    }

    @Override
    public void onBindViewHolder(BaseEventHolder holder, int position) {
        // The position must be within mEvents; there is no null or range guard here.
        final MatchEvent event = mEvents.get(position);

        final Context context = holder.itemView.getContext();

        // The club id resource is parsed as an int on every bind, and a non-numeric value throws
        // NumberFormatException.
        final int clubId = Integer.parseInt(context.getString(R.string.club_id));

        final String timeToDisplay = event.getTimeToDisplay();
        holder.minute.setText(timeToDisplay);
        // The minute label is hidden when the display time is null or empty, so rows without a
        // time take no space for it.
        holder.minute.setVisibility(TextUtils.isEmpty(timeToDisplay) ? View.GONE : View.VISIBLE);
        // The banner is requested on every bind, including when a recycled holder is bound again.
        loadBanner(context, holder, position);

        // Only layouts with a share view get a click handler; the handler captures this bind's
        // event, so reuse of the holder binds a new one.
        if (holder.shareContainer != null) {
            holder.shareContainer.setTag(event);
            holder.shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share title and the analytics label both come from event_comment.
                    final ShareData shareData = new ShareData.Builder()
                            .setTitle(event.event_comment).build();
                    // The view's context must resolve through AppHelper.getActivity to a
                    // FragmentActivity, or the cast throws.
                    ShareDialogFragment.newInstance(shareData)
                            .show(((FragmentActivity) AppHelper.getActivity(v.getContext())).getSupportFragmentManager(),
                                    "ShareDialogFragment");
                    FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction",
                            "Share",
                            String.format(Locale.ENGLISH, "News:_%s", event.event_comment));
                }
            });
        }

        // The type is derived again from the position and must equal the type the holder was
        // created with, or the casts below throw ClassCastException.
        switch (getItemViewType(position)) {
            case TYPE_GAME_END:
            case TYPE_GENERIC:
                holder.comment.setText(event.event_comment);
                break;
            case TYPE_CARD:
            case TYPE_CARD_BMG:
            case TYPE_CARD_COMMENT:
            case TYPE_CARD_COMMENT_BMG:
                CardEventHolder cardEventHolder = (CardEventHolder) holder;
                // The card view gets the comment text and the title view the event title;
                // getTypeCard picks the icon.
                cardEventHolder.card.setText(event.event_comment);
                cardEventHolder.title.setText(event.event_title);
                cardEventHolder.cardIcon.setImageResource(getTypeCard(event));
                break;
            case TYPE_GOAL:
            case TYPE_GOAL_BMG:
            case TYPE_GOAL_COMMENT:
            case TYPE_GOAL_COMMENT_BMG:
                int home_score;
                int away_score;
                // Whether the event's club is the home team of mMatch: scores are then shown
                // home-first. For a home-club event with final_score 2 and opponent_final_score 1
                // the text is "2 : 1"; the same numbers on an away-club event give "1 : 2".
                boolean isHomeTeamEvent = (int) event.fk_club_id == mMatch.homeTeam.clubId;
                home_score = isHomeTeamEvent ? event.final_score : event.opponent_final_score;
                away_score = isHomeTeamEvent ? event.opponent_final_score : event.final_score;


                // The goal holder's comment view receives event_title and its title view receives
                // event_comment.
                GoalEventHolder goalHolder = (GoalEventHolder) holder;
                goalHolder.score.setText(String.format(Locale.ENGLISH, "%s : %s", home_score, away_score));
                goalHolder.comment.setText(event.event_title);
                goalHolder.title.setText(event.event_comment);
                break;
            case TYPE_SUBSTITUTION:
            case TYPE_SUBSTITUTION_BMG:
            case TYPE_SUBSTITUTION_COMMENT:
            case TYPE_SUBSTITUTION_COMMENT_BMG:
                SustitutionEventHolder sustitutionEventHolder = ((SustitutionEventHolder) holder);
                //active player
                Player in = event.substitutionInPlayer;
                // Both substitution players must be non-null, since their names are read without a
                // check.
                sustitutionEventHolder.textIn.setText(in.getFullName());
                //passing player
                Player out = event.substitutionOutPlayer;
                sustitutionEventHolder.textOut.setText(out.getFullName());
                sustitutionEventHolder.comment.setText(event.event_comment);
                //player images, only for the own club
                String outUrl = null;
                String inUrl = null;

                // The club id from resources, not AppHelper's current club, decides whether player
                // photos are loaded; for other clubs both URLs stay null.
                if (clubId == event.fk_club_id) {
                    outUrl = out.imageUrl;
                    inUrl = in.imageUrl;
                }
                // Both images are loaded on every bind, with the player placeholder drawable
                // passed to GlideUtils.
                GlideUtils.loadCircleCrop(sustitutionEventHolder.imageOut, outUrl, R.drawable.placeholder_player, true);
                GlideUtils.loadCircleCrop(sustitutionEventHolder.imageIn, inUrl, R.drawable.placeholder_player, true);
                break;
            case TYPE_LINEUP:
                final LineUpEventHolder lineUpEventHolder = (LineUpEventHolder) holder;
                // Parses event.time with the device's default locale and time zone; the pattern
                // has no zone or fraction part.
                SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date publishedDate = null;
                try {
                    publishedDate = inputParser.parse(event.time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (publishedDate != null) {
                    // Elapsed milliseconds from publication to now, which AppHelper turns into
                    // relative-time text.
                    final long diff = new Date().getTime() - publishedDate.getTime();
                    lineUpEventHolder.date.setText(AppHelper.getTimeAgoText(context, diff));
                }
                lineUpEventHolder.date.setVisibility(View.GONE);

                // Logos come from the match's teams, not from the event, so every lineup row shows
                // the same pair.
                Glide.with(context).load(mMatch.homeTeam.logoMedium)
                        .fitCenter()
                        .into(lineUpEventHolder.home);
                Glide.with(context).load(mMatch.awayTeam.logoMedium)
                        .fitCenter()
                        .into(lineUpEventHolder.away);

                // Each bind creates fresh vertical layout managers for all four nested lists.
                lineUpEventHolder.recyclerViewAway.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                lineUpEventHolder.recyclerViewHome.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                lineUpEventHolder.recyclerViewAwayAdd.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                lineUpEventHolder.recyclerViewHomeAdd.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                // event_teams must hold at least two entries; index 0 fills the home lists and
                // index 1 the away lists, each split by isStarter into starters and the rest.
                final List<Player> home_line = new ArrayList<>();
                final List<Player> home_line_other = new ArrayList<>();
                for (Player player : event.event_teams.get(0).players) {
                    if (player.isStarter()) {
                        home_line.add(player);
                    } else {
                        home_line_other.add(player);
                    }
                }

                final List<Player> away_line = new ArrayList<>();
                final List<Player> away_line_other = new ArrayList<>();
                for (Player player : event.event_teams.get(1).players) {
                    if (player.isStarter()) {
                        away_line.add(player);
                    } else {
                        away_line_other.add(player);
                    }
                }

                // Starters are drawn in app_black and the other players in app_gray_light_ultra;
                // the boolean marks the home side's adapters.
                lineUpEventHolder.recyclerViewHome.setAdapter(
                        new LiveTickerItemLineupAdapter(
                                home_line, true, ContextCompat.getColor(context, R.color.app_black)));
                lineUpEventHolder.recyclerViewAway.setAdapter(
                        new LiveTickerItemLineupAdapter(
                                away_line, false, ContextCompat.getColor(context, R.color.app_black)));
                lineUpEventHolder.recyclerViewHomeAdd.setAdapter(
                        new LiveTickerItemLineupAdapter(
                                home_line_other, true, ContextCompat.getColor(context, R.color.app_gray_light_ultra)));
                lineUpEventHolder.recyclerViewAwayAdd.setAdapter(
                        new LiveTickerItemLineupAdapter(
                                away_line_other, false, ContextCompat.getColor(context, R.color.app_gray_light_ultra)));
                break;
            default:
                // Corner, time table, comment, attendance and injury-time rows reach this default
                // and only show the event comment.
                holder.comment.setText(event.event_comment);
        }
    }

    /**
     * Red is checked before yellow-red; any other event, card or not, gets the yellow card icon.
     */
    private int getTypeCard(MatchEvent event) {
        if (event.isRedCard()) {
            return R.drawable.ic_red_card;
        } else if (event.isYellowRedCard()) {
            return R.drawable.event_yellow_red_card;
        } else {
            return R.drawable.ic_yellow_card;
        }
    }

    @Override
    public int getItemCount() {
        return mEvents != null ? mEvents.size() : 0;
    }

    /**
     * Maps view types to ad format ids by group, home and away variants sharing one id;
     * TYPE_GENERIC falls to the default of 0.
     */
    private int getAdFormat(int type) {
        switch (type) {
            case TYPE_SUBSTITUTION:
            case TYPE_SUBSTITUTION_BMG:
            case TYPE_SUBSTITUTION_COMMENT:
            case TYPE_SUBSTITUTION_COMMENT_BMG:
                return 53963;
            case TYPE_GAME_END:
                return 53976;
            case TYPE_CARD:
            case TYPE_CARD_COMMENT:
            case TYPE_CARD_BMG:
            case TYPE_CARD_COMMENT_BMG:
                return 53973;
            case TYPE_GOAL:
            case TYPE_GOAL_BMG:
            case TYPE_GOAL_COMMENT:
            case TYPE_GOAL_COMMENT_BMG:
                return 53310;
            case TYPE_TIME_TABLE:
            case TYPE_TIME_TABLE_COMMENT:
                return 54093;
            case TYPE_LINEUP:
                return 54097;
            case TYPE_CORNER:
            case TYPE_CORNER_COMMENT:
            case TYPE_CORNER_BMG:
            case TYPE_CORNER_COMMENT_BMG:
                return 64619;
            case TYPE_COMMENT:
                return 54466;
            case TYPE_ATTENDANCE_FIGURE_EVENT:
            case TYPE_ATTENDANCE_FIGURE_COMMENT_EVENT:
                return 65852;
            case TYPE_INJURY_TIME_EVENT:
            case TYPE_INJURY_TIME_COMMENT_EVENT:
                return 64618;
            default:
                return 0;
        }
    }

    /**
     * Target string for the first banner request; each BMG variant returns the same key with a
     * _home suffix, and TYPE_GENERIC falls to the default.
     */
    private String getAdTarget(int type) {
        switch (type) {
            case TYPE_GAME_END:
                return "type=event-end";
            case TYPE_SUBSTITUTION:
                return "type=substitution_event";
            case TYPE_GOAL:
                return "type=goal_event";
            case TYPE_TIME_TABLE:
                return "type=timetable_action_event";
            case TYPE_TIME_TABLE_COMMENT:
                return "type=timetable_action_comment_event";
            case TYPE_CARD:
                return "type=card_event";
            case TYPE_CARD_COMMENT:
                return "type=card_comment_event";
            case TYPE_SUBSTITUTION_COMMENT:
                return "type=substitution_comment_event";
            case TYPE_GOAL_BMG:
                return "type=goal_event_home";
            case TYPE_SUBSTITUTION_BMG:
                return "type=substitution_event_home";
            case TYPE_CARD_BMG:
                return "type=card_event_home";
            case TYPE_GOAL_COMMENT:
                return "type=goal_comment_event";
            case TYPE_GOAL_COMMENT_BMG:
                return "type=goal_comment_event_home";
            case TYPE_CARD_COMMENT_BMG:
                return "type=card_comment_event_home";
            case TYPE_LINEUP:
                return "type=lineup_complete_event";
            case TYPE_COMMENT:
                return "type=comment_event";
            case TYPE_SUBSTITUTION_COMMENT_BMG:
                return "type=substitution_comment_event_home";
            case TYPE_CORNER:
                return "type=corner_event";
            case TYPE_CORNER_COMMENT:
                return "type=corner_comment_event";
            case TYPE_CORNER_BMG:
                return "type=corner_event_home";
            case TYPE_CORNER_COMMENT_BMG:
                return "type=corner_comment_event_home";
            case TYPE_ATTENDANCE_FIGURE_EVENT:
                return "type=attendance_figure_event";
            case TYPE_ATTENDANCE_FIGURE_COMMENT_EVENT:
                return "type=attendance_figure_comment_event";
            case TYPE_INJURY_TIME_EVENT:
                return "type=injury_time_announcement_event";
            case TYPE_INJURY_TIME_COMMENT_EVENT:
                return "type=injury_time_announcement_comment_event";
            default:
                return "";
        }
    }

    /**
     * Inner layout per view type; the ids in each layout must match those read by the holder that
     * onCreateViewHolder builds for the same type.
     */
    private int getInsideLayout(int viewType) {
        switch (viewType) {
            case TYPE_SUBSTITUTION:
            case TYPE_SUBSTITUTION_BMG:
            case TYPE_SUBSTITUTION_COMMENT:
            case TYPE_SUBSTITUTION_COMMENT_BMG:
                return R.layout.list_item_match_event_substitution;
            case TYPE_CARD:
            case TYPE_CARD_BMG:
            case TYPE_CARD_COMMENT:
            case TYPE_CARD_COMMENT_BMG:
                return R.layout.list_item_match_event_card;
            case TYPE_GOAL:
            case TYPE_GOAL_BMG:
            case TYPE_GOAL_COMMENT:
            case TYPE_GOAL_COMMENT_BMG:
                return R.layout.list_item_match_event_goal;
            case TYPE_LINEUP:
                return R.layout.list_item_match_event_lineup;
            case TYPE_GAME_END:
                return R.layout.list_item_match_event_game_end;
            default:
                return R.layout.list_item_match_event;
        }
    }

    /**
     * Fallback target used once after a failed load; BMG types map to their non-home target, while
     * time table, lineup, comment, attendance and injury-time types fall to the default.
     */
    private String getReserveAdTarget(int type) {
        switch (type) {
            case TYPE_GAME_END:
                return "type=event-end";
            case TYPE_SUBSTITUTION:
                return "type=substitution_event";
            case TYPE_GOAL:
                return "type=goal_event";
            case TYPE_CARD:
                return "type=card_event";
            case TYPE_CARD_COMMENT:
                return "type=card_comment_event";
            case TYPE_SUBSTITUTION_COMMENT:
                return "type=substitution_comment_event";
            case TYPE_GOAL_BMG:
                return "type=goal_event";
            case TYPE_SUBSTITUTION_BMG:
                return "type=substitution_event";
            case TYPE_CARD_BMG:
                return "type=card_event";
            case TYPE_GOAL_COMMENT:
                return "type=goal_comment_event";
            case TYPE_GOAL_COMMENT_BMG:
                return "type=goal_comment_event";
            case TYPE_CARD_COMMENT_BMG:
                return "type=card_comment_event";
            case TYPE_SUBSTITUTION_COMMENT_BMG:
                return "type=substitution_comment_event";
            case TYPE_CORNER:
                return "type=corner_event";
            case TYPE_CORNER_COMMENT:
                return "type=corner_comment_event";
            case TYPE_CORNER_BMG:
                return "type=corner_event";
            case TYPE_CORNER_COMMENT_BMG:
                return "type=corner_comment_event";
            default:
                return "";
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the adapter; it holds the date
     * label, the four player lists and the two team logos of the lineup layout.
     */
    private class LineUpEventHolder extends BaseEventHolder {
        public final TextView date;
        public final RecyclerView recyclerViewHome;
        public final RecyclerView recyclerViewHomeAdd;
        public final RecyclerView recyclerViewAway;
        public final RecyclerView recyclerViewAwayAdd;
        public final ImageView home;
        public final ImageView away;

        public LineUpEventHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            recyclerViewHome = itemView.findViewById(R.id.recycler_view_home);
            recyclerViewHomeAdd = itemView.findViewById(R.id.recycler_view_home_add);
            recyclerViewAway = itemView.findViewById(R.id.recycler_view_away);
            recyclerViewAwayAdd = itemView.findViewById(R.id.recycler_view_away_add);
            home = itemView.findViewById(R.id.home);
            away = itemView.findViewById(R.id.away);
        }
    }

    static class SustitutionEventHolder extends BaseEventHolder {
        public final TextView textIn;
        public final TextView textOut;
        public final ImageView imageIn;
        public final ImageView imageOut;
        /**
         * Looks up the same comment id as BaseEventHolder and hides the base field, so both fields
         * point at one view.
         */
        private final TextView comment;

        public SustitutionEventHolder(View itemView) {
            super(itemView);
            textIn = itemView.findViewById(R.id.text_in);
            textOut = itemView.findViewById(R.id.text_out);
            imageIn = itemView.findViewById(R.id.image_in);
            imageOut = itemView.findViewById(R.id.image_out);
            comment = itemView.findViewById(R.id.comment);
        }
    }

    static class CardEventHolder extends BaseEventHolder {
        public final TextView card;
        public final TextView title;
        public final ImageView cardIcon;

        public CardEventHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_text);
            title = itemView.findViewById(R.id.card_title);
            cardIcon = itemView.findViewById(R.id.ic_card);
        }
    }

    static class GoalEventHolder extends BaseEventHolder {

        /**
         * Hides BaseEventHolder's comment field with a lookup of the same id, so both refer to the
         * same view.
         */
        public final TextView comment;
        public final TextView score;
        public final TextView title;

        public GoalEventHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.comment);
            score = itemView.findViewById(R.id.text_score);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Fields stay null when the inflated layouts lack the id; the share view is null-checked in
     * onBindViewHolder, but minute and banner are used without a check.
     */
    static class BaseEventHolder extends RecyclerView.ViewHolder {
        public final TextView minute;
        public final View shareContainer;
        private final TextView comment;
        private final SASBannerView banner;

        public BaseEventHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.comment);
            minute = itemView.findViewById(R.id.text_time_minutes);
            shareContainer = itemView.findViewById(R.id.share);
            banner = itemView.findViewById(R.id.item_banner);
        }
    }
}
