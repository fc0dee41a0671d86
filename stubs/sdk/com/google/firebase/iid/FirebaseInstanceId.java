// Stand-in for Firebase's (legacy) FirebaseInstanceId: the token is a random id made on first use and
// kept in the app's shared preferences, so it stays the same across launches.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (mToken == null) {
            SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            mToken = prefs.getString(KEY_TOKEN, null);
            if (mToken == null) {
                mToken = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, mToken).apply();
            }
        }
        return Tasks.forResult(new InstanceIdResult(mToken));
    }

    /** The real SDK finds its context through its own init provider; the stand-in asks the framework. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
