// Stand-in for the YouTube player API's YouTubeStandalonePlayer: the video intent is a plain view
// intent on the video's watch link, opened by the YouTube app or a browser.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /** apiKey, autoplay and lightbox only concern the real embedded player and are not used. */
    public static Intent createVideoIntent(Activity activity, String apiKey, String videoId, int startTimeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon().appendQueryParameter("v", videoId);
        if (startTimeMillis > 0) {
            uri.appendQueryParameter("t", (startTimeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
