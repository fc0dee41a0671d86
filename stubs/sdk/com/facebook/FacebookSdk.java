// Stand-in for the Facebook SDK's FacebookSdk: logs the automatic app-event switch; no events are sent.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.d("FacebookSdk", "auto log app events: " + enabled);
    }
}
