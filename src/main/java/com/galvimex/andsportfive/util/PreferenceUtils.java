package com.galvimex.andsportfive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.Configuration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App settings and the club configuration, kept in the default SharedPreferences of
 * {@link #mContext} (the Application, set by SportfiveRxApplication.onCreate).
 */
public class PreferenceUtils {

    public static Context mContext;

    private static final String KEY_SETTING_1907 = "pref_setting_1907";
    private static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    private static final String KEY_VERSION_CODE = "last_version_code";
    private static final String KEY_ALLOW_CRASH = "allow_crash";
    private static final String KEY_ALLOW_GA = "allow_ga";
    private static final String KEY_ALLOW_FACEBOOK = "allow_facebook";
    private static final String KEY_ALLOW_SMART = "allow_smart";
    private static final String KEY_ALLOW_AD4S = "allow_ad4s";
    private static final String KEY_ALERT_TAG = "alert_tag_";
    private static final String KEY_USE_STAGE = "use_stage";
    private static final String KEY_TOURNAMENTS = "club_tournaments";
    private static final String KEY_CONFIGURATION = "club_configuration";
    private static final String KEY_DISABLED_NEWS_FILTERS = "disabled_news_filters";
    private static final String KEY_FONT_SIZE = "extra_font_size";

    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The daily 19:02 reminder is on. */
    public static boolean isPrefSetting1907() {
        return prefs().getBoolean(KEY_SETTING_1907, false);
    }

    public static void setPrefSetting1907(boolean enabled) {
        putBoolean(KEY_SETTING_1907, enabled);
    }

    public static boolean wasTutorialShown() {
        return prefs().getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown() {
        putBoolean(KEY_TUTORIAL_SHOWN, true);
    }

    /** Version code stored by the last consent banner, 0 before the first. */
    public static int getLastVersionCode() {
        return prefs().getInt(KEY_VERSION_CODE, 0);
    }

    public static void setVersionCode(int versionCode) {
        prefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public static boolean isCrashAllowed() {
        return prefs().getBoolean(KEY_ALLOW_CRASH, false);
    }

    public static void setCrashAllowed(boolean allowed) {
        putBoolean(KEY_ALLOW_CRASH, allowed);
    }

    public static boolean isGAAllowed() {
        return prefs().getBoolean(KEY_ALLOW_GA, false);
    }

    public static void setGAAllowed(boolean allowed) {
        putBoolean(KEY_ALLOW_GA, allowed);
    }

    public static boolean isFacebookAllowed() {
        return prefs().getBoolean(KEY_ALLOW_FACEBOOK, false);
    }

    public static void setFacebookAllowed(boolean allowed) {
        putBoolean(KEY_ALLOW_FACEBOOK, allowed);
    }

    public static boolean isSmartAllowed() {
        return prefs().getBoolean(KEY_ALLOW_SMART, false);
    }

    public static void setSmartAllowed(boolean allowed) {
        putBoolean(KEY_ALLOW_SMART, allowed);
    }

    public static boolean isAd4sAllowed() {
        return prefs().getBoolean(KEY_ALLOW_AD4S, false);
    }

    public static void setAd4sAllowed(boolean allowed) {
        putBoolean(KEY_ALLOW_AD4S, allowed);
    }

    /**
     * Stores for each of allTags whether it is among enabledTags.
     */
    public static void saveAlertsTags(List<String> allTags, List<String> enabledTags) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String tag : allTags) {
            editor.putBoolean(KEY_ALERT_TAG + tag, enabledTags.contains(tag));
        }
        editor.apply();
    }

    /**
     * The enabled ones of allTags, in their order; a tag never saved counts as enabled.
     */
    public static List<String> getAlertsTags(List<String> allTags) {
        List<String> enabled = new ArrayList<>();
        for (String tag : allTags) {
            if (prefs().getBoolean(KEY_ALERT_TAG + tag, true)) {
                enabled.add(tag);
            }
        }
        return enabled;
    }

    /** Whether the data layer talks to the staging backend. */
    public static boolean shouldUseStage() {
        return prefs().getBoolean(KEY_USE_STAGE, false);
    }

    public static void setUseStage(boolean useStage) {
        putBoolean(KEY_USE_STAGE, useStage);
    }

    /**
     * Stores the club configuration loaded from the backend.
     */
    public static void saveClubConfig(List<ClubTournament> tournaments, Configuration configuration) {
        prefs().edit()
                .putString(KEY_TOURNAMENTS, GSON.toJson(tournaments))
                .putString(KEY_CONFIGURATION, GSON.toJson(configuration))
                .apply();
    }

    /**
     * The club's tournaments from the last loaded configuration; empty before the first load.
     */
    public static List<ClubTournament> getClubTournaments() {
        String json = prefs().getString(KEY_TOURNAMENTS, null);
        List<ClubTournament> tournaments = json == null ? null
                : GSON.<List<ClubTournament>>fromJson(json, new TypeToken<List<ClubTournament>>() {
                }.getType());
        return tournaments != null ? tournaments : new ArrayList<ClubTournament>();
    }

    /** The first tournament of that type, or null. */
    public static ClubTournament getClubTournament(ClubTournament.Type type) {
        for (ClubTournament tournament : getClubTournaments()) {
            if (tournament.getType(mContext) == type) {
                return tournament;
            }
        }
        return null;
    }

    /** The tournament with that id, or null. */
    public static ClubTournament getClubTournament(int tournamentId) {
        for (ClubTournament tournament : getClubTournaments()) {
            if (tournament.tournamentId == tournamentId) {
                return tournament;
            }
        }
        return null;
    }

    /** The live ticker configuration of the last loaded configuration, or null before. */
    public static Configuration getConfiguration() {
        String json = prefs().getString(KEY_CONFIGURATION, null);
        return json == null ? null : GSON.fromJson(json, Configuration.class);
    }

    /**
     * News categories the user hid; empty when none. The returned set must not be modified.
     */
    public static Set<String> getDisabledNewsFilters() {
        return prefs().getStringSet(KEY_DISABLED_NEWS_FILTERS, new HashSet<String>());
    }

    /**
     * Text zoom of articles in percent (pref key "extra_font_size").
     */
    public static int getFontSize(int defaultPercent) {
        return prefs().getInt(KEY_FONT_SIZE, defaultPercent);
    }

    public static void addPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removereferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
