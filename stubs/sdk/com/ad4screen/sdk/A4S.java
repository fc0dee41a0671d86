// Stand-in for the Accengage A4S SDK entry point: logs the app's lock, intent, screen and tracking
// calls; it runs no push, in-app or beacon service of its own.
package com.ad4screen.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

public class A4S {

    private static final String TAG = "A4S";
    /** A process whose name ends with this suffix counts as the SDK's own process. */
    private static final String PROCESS_SUFFIX = ":a4s";

    private static A4S sInstance;

    private A4S() {
    }

    public static synchronized A4S get(Context context) {
        if (sInstance == null) {
            sInstance = new A4S();
        }
        return sInstance;
    }

    public static boolean isInAccengageProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        return name != null && name.endsWith(PROCESS_SUFFIX);
    }

    public static void disableTracking(Context context, boolean disabled) {
        Log.d(TAG, "tracking disabled: " + disabled);
    }

    public void setIntent(Intent intent) {
        Log.d(TAG, "intent: " + intent);
    }

    public void startActivity(Activity activity) {
        Log.d(TAG, "screen: " + activity.getClass().getSimpleName());
    }

    public void stopActivity(Activity activity) {
        Log.d(TAG, "screen stopped: " + activity.getClass().getSimpleName());
    }

    public void setPushNotificationLocked(boolean locked) {
        Log.d(TAG, "push notifications locked: " + locked);
    }

    public void setInAppDisplayLocked(boolean locked) {
        Log.d(TAG, "in-app display locked: " + locked);
    }
}
