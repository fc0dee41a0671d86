/*
 * Collects static helpers shared across screens: opening web pages, styling tabs and
 * pull-to-refresh, starting YouTube playback, building match, age and relative-time labels,
 * loading images with Glide and filtering match events by configuration. No method keeps state
 * between calls, and most stand alone. A few form chains: the openCustomTab overloads reach
 * getWebIntent, both video-click methods rely on getYoutubeId, filterEvents sends each event
 * through checkEventByConfig, and the loadLogo overloads end in the three-argument version. The
 * public constants give page handles, a refresh interval and one shared date formatter.
 */
package com.galvimex.andduisburg.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.WebUpActivity;
import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.bo.match.Player;
import com.galvimex.andsportfive.bo.match.TeamMatch;
import com.galvimex.andsportfive.util.CustomTabsHelper;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.sportfive.model.video.VideoModel;
import com.galvimex.sportfive.model.web.WebComponent;
import com.galvimex.sportfive.model.web.WebPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppHelper extends com.galvimex.andsportfive.util.AppHelper {

    public static final String HANDLE_CREDITS = "impressum_msv";
    public static final String HANDLE_TICKETS = "impressum_tickets";
    public static final String HANDLE_CONFIDENTIAL = "datenschutz_msv";

    /**
     * Same as the three-argument form with translateLink set to true.
     */
    public static void openCustomTab(Activity activity, String url) {
        openCustomTab(activity, url, true);
    }

    /**
     * When no browser that supports custom tabs is found, the URL opens in WebUpActivity, with
     * translateLink and 0 passed on. Otherwise the tab intent is bound to that package before
     * launch, so the tab opens there.
     */
    public static void openCustomTab(Activity activity, String url, boolean translateLink) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            activity.startActivity(WebUpActivity.getLaunchIntent(activity, url, translateLink, 0));
        } else {
            CustomTabsIntent customTabsIntent = getWebIntent(activity);
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        }
    }

    private static CustomTabsIntent getWebIntent(Activity activity) {
        return new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .build();
    }

    /**
     * Replaces each tab's view with an inflated layout that shows the tab's current text, so tabs
     * must already exist and have titles before this call. Every tab starts unselected, and isBlue
     * picks which of the two layouts is used.
     */
    public static void setCustomTabs(Context context, TabLayout tabLayout, boolean isBlue) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                CharSequence title = tab.getText();
                View tabView = isBlue
                        ? getTabViewBlue(context, false, title)
                        : getTabView(context, false, title);
                tab.setCustomView(tabView);
            }
        }
    }

    private static View getTabViewBlue(Context context, boolean isSelected, CharSequence title) {
        // Inflating with no parent means the root's XML layout params are not applied until
        // TabLayout adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab_layout_blue, null);
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setSelected(isSelected);
        textView.setText(title);
        return view;
    }

    private static View getTabView(Context context, boolean isSelected, CharSequence title) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab_layout, null);
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setSelected(isSelected);
        textView.setText(title);
        return view;
    }

    /**
     * Does nothing for a null layout, so screens without pull-to-refresh can still call it.
     */
    public static void initSwipeRefresh(SwipeRefreshLayout swipeRefresh,
                                        SwipeRefreshLayout.OnRefreshListener listener) {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.app_green);
            swipeRefresh.setOnRefreshListener(listener);
        }
    }

    /**
     * Returns a new formatter on each call. The German locale gives full month names, and the
     * leading space is part of the output.
     */
    public static SimpleDateFormat getAppVideoSimpleDateFormat() {
        return new SimpleDateFormat(" dd.MMMM yyyy - HH:mm 'UHR'", Locale.GERMAN);
    }

    public static SimpleDateFormat getSimpleDateFormatDay() {
        return new SimpleDateFormat(" dd.MMMM yyyy ", Locale.GERMAN);
    }

    /**
     * Returns silently for a null video. If the YouTube service is available, it starts the
     * standalone player at time 0 with autoplay on and lightbox mode off. A recoverable error
     * shows the library's own dialog, and any other error shows a toast.
     */
    public static void onVideoClick(Activity activity, VideoModel video) {
        if (video == null) {
            return;
        }
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity);
        if (result.equals(YouTubeInitializationResult.SUCCESS)) {
            String id = getYoutubeId(video.getVideoLink());
            activity.startActivity(YouTubeStandalonePlayer.createVideoIntent(activity, activity.getString(R.string.google_api_key), id, 0, true, false));
        } else if (result.isUserRecoverableError()) {
            result.getErrorDialog(activity, 123).show();
        } else {
            Toast.makeText(activity, "Can't play", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like onVideoClick, but takes a raw link instead of a VideoModel.
     */
    public static void onLinkVideoClick(Activity activity, String link) {
        if (link == null) {
            return;
        }
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity);
        if (result.equals(YouTubeInitializationResult.SUCCESS)) {
            String id = getYoutubeId(link);
            activity.startActivity(YouTubeStandalonePlayer.createVideoIntent(activity, activity.getString(R.string.google_api_key), id, 0, true, false));
        } else if (result.isUserRecoverableError()) {
            result.getErrorDialog(activity, 123).show();
        } else {
            Toast.makeText(activity, "Can't play", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries the "v" query parameter first, so a watch-style link with v=abc gives "abc". If that
     * is empty, it falls back to the last path segment, so a short link ending in /abc also gives
     * "abc". A null link or a non-hierarchical URI throws inside the try and ends up returning
     * null.
     */
    public static String getYoutubeId(String link) {
        try {
            Uri uri = Uri.parse(link == null ? null : link.trim());
            String id = uri.getQueryParameter("v");
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            return uri.getLastPathSegment();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Subtracts one from the year difference when this year's birthday is still ahead. Example:
     * month 5 day 10 against today month 5 day 9, with years 24 apart, gives 23. A birthday on
     * today's date already counts.
     */
    public static int getPlayerAges(Player player) {
        Calendar birth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        birth.setTime(player.birth_date);
        int yearDiff = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (birth.get(Calendar.MONTH) > today.get(Calendar.MONTH) ||
                (birth.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birth.get(Calendar.DATE) > today.get(Calendar.DATE))) {
            yearDiff--;
        }
        return yearDiff;
    }

    /**
     * Checks are tried in order: cup, then league, then Europa League. A cup uses the division
     * name if it has one, otherwise a round-numbered string. For Europa League, division id 1
     * reuses the league matchday text, ids 2 to 6 map to the knockout-round strings, and any other
     * id falls back to match.roundName. Any other competition gets an empty string.
     */
    public static String getMatchDayName(Context context, Match match) {
        String eventRound = "" + match.match_round_id;
        if (match.isPokal(context)) {
            String name = match.division.name;
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else {
                return context.getString(R.string.match_day_name_pokal, eventRound);
            }
        } else if (match.isBundesLiga(context)) {
            return context.getString(R.string.match_day_name_bundesliga, eventRound);
        } else if (match.isEuropaLeague(context)) {
            int roundId = match.division.id;
            if (roundId == 1) {
                return context.getString(R.string.match_day_name_bundesliga, eventRound);
            } else if (roundId == 2) {
                return context.getString(R.string.match_round_32);
            } else if (roundId == 3) {
                return context.getString(R.string.match_round_16);
            } else if (roundId == 4) {
                return context.getString(R.string.match_round_quaterfinal);
            } else if (roundId == 5) {
                return context.getString(R.string.match_round_semifinal);
            } else if (roundId == 6) {
                return context.getString(R.string.match_round_final);
            } else {
                return match.roundName;
            }
        }
        return "";
    }

    // Next 19:02 (today, or tomorrow if already passed) in millis
    public static long get1902() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 2);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = new Date();
        // The check is strictly after, so at exactly 19:02:00.000 the method still returns today.
        if (date.after(calendar.getTime())) {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 19);
            calendar.set(Calendar.MINUTE, 2);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTimeInMillis();
    }

    public static void loadLogo(ImageView logo, TeamMatch team) {
        loadLogo(logo, team.logoMedium);
    }

    public static void loadLogo(ImageView logo, String logoUrl) {
        loadLogo(logo, logoUrl, false);
    }

    /**
     * Glide is bound to the view's context, so the request follows that screen's lifecycle.
     * fitCenter scales the logo to fit inside the view.
     */
    public static void loadLogo(ImageView logo, String logoUrl, boolean blackFilter) {
        Glide.with(logo.getContext())
                .load(logoUrl)
                .fitCenter()
                .into(logo);
    }

    /**
     * 30 seconds in milliseconds, computed as a long.
     */
    public static final long REFRESH_TIME = 30 * 1000L;
    /**
     * One shared instance for the whole app, using the device's default locale.
     */
    public static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

    /**
     * The first matching test wins, so an event that passes several tests gets the earlier icon.
     * Anything that matches none of them gets the generic icon.
     */
    public static int getEventIcon(MatchEvent event) {
        if (event.isGoal() || event.isGoalComment()) {
            return R.drawable.ic_goal;

        } else if (event.isSubstitution() || event.isSubstitutionComment()) {
            return R.drawable.ic_substitution;

        } else if (event.isRedCard()) {
            return R.drawable.ic_red_card;

        } else if (event.isYellowRedCard()) {
            return R.drawable.event_yellow_red_card;

        } else if (event.isYellowCard()) {
            return R.drawable.ic_yellow_card;

        } else if (event.isTimeTableCommentEvent() || event.isTimeTableEvent()) {
            return R.drawable.ic_whistle;
        }
        return R.drawable.event_generic;
    }

    /**
     * Never returns null: a null list gives an empty list, and the input list is left unchanged.
     * The club id is read once and reused for every event.
     */
    public static List<MatchEvent> filterEvents(Context context, Configuration configuration, Match match, List<MatchEvent> list) {
        List<MatchEvent> copy = new ArrayList<>();
        int clubId = getCurrentClubIdInt();
        if (list != null) {
            for (MatchEvent matchEvent : list) {
                if (checkEventByConfig(context, configuration, match, matchEvent, clubId)) {
                    copy.add(matchEvent);
                }
            }
        }
        return copy;
    }

    /**
     * Events commented by another club are dropped, while a commentingClubId of 0 or less means no
     * club restriction. Events with a null type are also dropped. Each comment/plain pair is
     * decided by one flag, so only one variant is shown: with isGoalComments true,
     * goal_comment_event is kept and goal_event is dropped. Corner, attendance and injury-time
     * events are always dropped, and unknown types are kept.
     */
    private static boolean checkEventByConfig(Context context, Configuration configuration, Match match, MatchEvent matchEvent, int clubId) {
        if (matchEvent.commentingClubId > 0  && matchEvent.commentingClubId != clubId) {
            return false;
        }
        if (matchEvent.event_type == null) {
            return false;
        }
        switch (matchEvent.event_type) {
            case "timetable_action_comment_event":
                return configuration.isTimetableComments;
            case "timetable_action_event":
                return !configuration.isTimetableComments;
            case "substitution_comment_event":
                return configuration.isSubstitutionComments;
            case "substitution_event":
                return !configuration.isSubstitutionComments;
            case "card_comment_event":
                return configuration.isCardComments;
            case "card_event":
                return !configuration.isCardComments;
            case "goal_comment_event":
                return configuration.isGoalComments;
            case "goal_event":
                return !configuration.isGoalComments;
            case "corner_event":
                return false;
            case "attendance_figure_event":
                return false;
            case "injury_time_announcement_event":
                return false;
        }
        return true;
    }

    public static final String MISSING = "missing";

    /**
     * A null image or one containing "missing" gets the placeholder straight away, with no load.
     * Any other image loads as a circle crop with the same placeholder.
     */
    public static void setPlayerImage(ImageView imageView, String image) {
        if (image == null || image.contains(MISSING)) {
            imageView.setImageResource(R.drawable.placeholder_player);
        } else {
            GlideUtils.loadCircleCrop(imageView, image, R.drawable.placeholder_player, true);
        }
    }

    /**
     * Joins the HTML of heading and text components in their list order and skips every other
     * type. A null page gives an empty string.
     */
    public static String combineHtmlPage(WebPage webPage) {
        StringBuilder builder = new StringBuilder();
        if (webPage != null) {
            List<WebComponent> components = webPage.getComponents();
            for (WebComponent component : components) {
                if (TextUtils.equals(component.getType(), "heading") || TextUtils.equals(component.getType(), "text")) {
                    builder.append(component.getHtml());
                }
            }
        }
        return builder.toString();
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The address becomes the
     * scheme-specific part.
     */
    public static Intent getMailIntent(String address, String subject) {
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    /**
     * Competition ids are read from string resources and parsed each time, so a non-numeric
     * resource would throw NumberFormatException. Unknown ids get the same icon as the
     * third-league id.
     */
    public static int getTournamentLogoResId(Context context, int headliner) {
        if (headliner == Integer.parseInt(context.getString(R.string.comp_id_pokal))) {
            return R.drawable.ic_pokal;
        } else if (headliner == Integer.parseInt(context.getString(R.string.comp_id_liga_3))) {
            return R.drawable.ic_liga_3;
        } else if (headliner == Integer.parseInt(context.getString(R.string.comp_id_bundesliga_2))) {
            return R.drawable.ic_bundesliga_white;
        } else {
            return R.drawable.ic_liga_3;
        }
    }

    /**
     * Picks the largest unit below its threshold and uses integer division. Example: 5,400,000 ms
     * is under a day, so the hours branch gives 1 with the singular unit. 45 days gives 45/30 = 1
     * with the months string, which has no singular form, and seconds never use a singular either.
     * A negative input lands in the seconds branch with a negative count.
     */
    public static String getTimeAgoText(Context context, long timeAgo) {
        long count;
        String unit;
        if (timeAgo < DateUtils.MINUTE_IN_MILLIS) {
            count = timeAgo / DateUtils.SECOND_IN_MILLIS;
            unit = context.getString(R.string.twitter_seconds);
        } else if (timeAgo < DateUtils.HOUR_IN_MILLIS) {
            count = timeAgo / DateUtils.MINUTE_IN_MILLIS;
            unit = count == 1 ? context.getString(R.string.twitter_minute) : context.getString(R.string.twitter_minutes);
        } else if (timeAgo < DateUtils.DAY_IN_MILLIS) {
            count = timeAgo / DateUtils.HOUR_IN_MILLIS;
            unit = count == 1 ? context.getString(R.string.twitter_hour) : context.getString(R.string.twitter_hours);
        } else if (timeAgo < DateUtils.DAY_IN_MILLIS * 30L) {
            count = timeAgo / DateUtils.DAY_IN_MILLIS;
            unit = count == 1 ? context.getString(R.string.twitter_day) : context.getString(R.string.twitter_days);
        } else {
            count = timeAgo / (DateUtils.DAY_IN_MILLIS * 30L);
            unit = context.getString(R.string.twitter_months);
        }
        return context.getString(R.string.social_time_ago_text, String.valueOf(count), unit);
    }
}
