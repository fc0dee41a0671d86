/*
 * Stores the set of disabled social filter names in the default SharedPreferences and reads it
 * back, using mContext from PreferenceUtils, which must be set before either call. The getter
 * returns an empty set when nothing has been saved.
 */
package com.galvimex.andduisburg.util;

import android.preference.PreferenceManager;

import com.galvimex.andsportfive.util.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Extended PreferenceUtils for custom appkeys
 */
public class PrefsUtils extends PreferenceUtils {
    public static final String PREF_DISABLED_FILTERS = "pref_disabled";

    public static Set<String> getDisabledSocialFilters() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getStringSet(PREF_DISABLED_FILTERS, new HashSet<String>());
    }

    public static void setDisabledSocialFilters(Set<String> disabledFilters) {
        // The key is removed in one edit and written in a second, both applied asynchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(PREF_DISABLED_FILTERS).apply();
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putStringSet(PREF_DISABLED_FILTERS, disabledFilters).apply();
    }
}
