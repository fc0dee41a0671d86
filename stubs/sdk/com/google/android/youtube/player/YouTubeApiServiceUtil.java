// Stand-in for the YouTube player API's YouTubeApiServiceUtil: videos can be played when some app
// (the YouTube app or a browser) opens a YouTube watch link.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch"));
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()
                ? YouTubeInitializationResult.SERVICE_MISSING : YouTubeInitializationResult.SUCCESS;
    }
}
