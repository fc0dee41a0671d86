// Stand-in for datadroid's DataUtil: null-safe reads from a JSONObject (absent object, key or JSON null
// give null, 0 or the default).
package com.foxykeep.datadroid.helpers;

import org.json.JSONObject;

public final class DataUtil {

    private DataUtil() {
    }

    public static String manageString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static long manageLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key, 0);
    }

    public static int manageInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
