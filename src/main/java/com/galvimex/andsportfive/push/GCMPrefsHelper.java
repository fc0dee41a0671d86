package com.galvimex.andsportfive.push;

import android.content.Context;

/**
 * Keeps the push token that the alert registration sends to the backend.
 */
public class GCMPrefsHelper {
    private static final String PREFS_NAME = "gcm_prefs";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static void setRegistrationId(Context context, String token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGISTRATION_ID, token).apply();
    }

    /**
     * The stored token, or null before the first one was saved.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, null);
    }
}
