package com.galvimex.andsportfive.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the club apps; the app's own AppHelper extends this class. Members that take
 * no context read the Application context held by {@link PreferenceUtils#mContext}.
 */
public class AppHelper {

    /** Place categories of a table row, see {@link #getPlaceColor}. */
    private static final int PLACE_NONE = 0;
    public static final int PLACE_PROMOTION = 1;
    public static final int PLACE_RELEGATION_PLAYOFF = 2;
    private static final int PLACE_RELEGATION = 3;
    public static final int PLACE_PROMOTION_PLAYOFF = 4;
    public static final int PLACE_INTERNATIONAL = 5;

    /**
     * True for a debuggable (developer) build of the app.
     */
    public static boolean isDev() {
        return (PreferenceUtils.mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The club's id in the content backend (string resource club_id, numeric text).
     */
    public static String getCurrentClubId() {
        return PreferenceUtils.mContext.getString(R.string.club_id);
    }

    public static int getCurrentClubIdInt() {
        return Integer.parseInt(getCurrentClubId());
    }

    /**
     * The activity behind a context (unwrapping ContextWrappers), or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * One key per calendar day (device time zone) as yyyyMMdd, e.g. 20240504; 0 for null.
     */
    public static int getDataKey(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Category of a table place (0-based position) in the league of the match: 1 promotion or
     * Champions League, 2 relegation play-off, 3 relegation, 4 promotion play-off or Champions
     * League qualifying, 5 other European places, 0 none. Tournaments other than the
     * leagues in comp_id_bundesliga, comp_id_bundesliga_2 and comp_id_liga_3 have none.
     */
    public static int getPlaceColor(Context context, Match match, int position) {
        int place = position + 1;
        if (match == null) {
            return PLACE_NONE;
        }
        if (ClubTournament.isTournament(context, match.fk_tournament_id, "comp_id_bundesliga")) {
            if (place <= 4) {
                return PLACE_PROMOTION;
            } else if (place <= 6) {
                return PLACE_INTERNATIONAL;
            } else if (place == 16) {
                return PLACE_RELEGATION_PLAYOFF;
            } else if (place >= 17) {
                return PLACE_RELEGATION;
            }
        } else if (ClubTournament.isTournament(context, match.fk_tournament_id, "comp_id_bundesliga_2")) {
            if (place <= 2) {
                return PLACE_PROMOTION;
            } else if (place == 3) {
                return PLACE_PROMOTION_PLAYOFF;
            } else if (place == 16) {
                return PLACE_RELEGATION_PLAYOFF;
            } else if (place >= 17) {
                return PLACE_RELEGATION;
            }
        } else if (ClubTournament.isTournament(context, match.fk_tournament_id, "comp_id_liga_3")) {
            if (place <= 2) {
                return PLACE_PROMOTION;
            } else if (place == 3) {
                return PLACE_PROMOTION_PLAYOFF;
            } else if (place >= 17) {
                return PLACE_RELEGATION;
            }
        }
        return PLACE_NONE;
    }
}
