// Stand-in for the YouTube player API's YouTubeInitializationResult: whether videos can be opened.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING;

    /** The stand-in cannot install a player, so no error can be fixed by the user here. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("No app can play YouTube videos.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
