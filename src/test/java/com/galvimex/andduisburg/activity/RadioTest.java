/*
 * Robolectric tests of the radio screen and MediaPlayerService, which runs on a shadow media
 * player fed the stub server's stream. setUp builds one service instance and routes the activity's
 * bindService to its binder, so the test and the screen drive the same service. A create listener
 * keeps the shadow of the newest MediaPlayer, so the tests can fire its completion and error
 * callbacks. open() waits until the probe of the stream has answered, either with the service
 * started or with the inactive title shown, before any test clicks.
 */
package com.galvimex.andduisburg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.util.MediaPlayerService;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The radio screen: status, playback through MediaPlayerService, the notification's controls. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private Application app;
    private String streamUrl;
    private MediaPlayerService service;
    /**
     * Reassigned by the create listener set in setUp, so it always holds the shadow of the most
     * recently created MediaPlayer.
     */
    private ShadowMediaPlayer player;
    /**
     * Kept so a test can run the activity further through its lifecycle, down to destroy.
     */
    private ActivityController<RadioActivity> shown;

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        streamUrl = app.getString(R.string.radio_stream_url);
        // Must come before any playback: Robolectric's player needs media info registered for a
        // data source before it can prepare it.
        describeStream();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        // Android creates the service on startService; the activity then binds to it.
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Any bindService for MediaPlayerService now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
    }

    /** Tells Robolectric's player what the media framework reads from the served stream: a WAV and its length. */
    private void describeStream() throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(streamUrl).build()).execute()) {
            // WAV stores its header fields little-endian, so the buffer's byte order is set before
            // the ints are read.
            ByteBuffer wav = ByteBuffer.wrap(response.body().bytes()).order(ByteOrder.LITTLE_ENDIAN);
            // In the canonical 44-byte WAV header, offset 40 holds the data size and offset 28 the
            // byte rate, so size divided by rate gives seconds; 88200 bytes at 44100 bytes per
            // second gives 2000 ms. The long constant keeps size times 1000 from overflowing int.
            int durationMs = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /** Starts the screen and waits until the status is shown and the stream probe has answered. */
    private RadioActivity open() {
        shown = Robolectric.buildActivity(RadioActivity.class, RadioActivity.getLaunchIntent(app)).setup();
        RadioActivity radio = shown.get();
        // The probe has two outcomes, a started service or the inactive title, and the wait ends
        // on either.
        StartTest.waitFor(() -> shadowOf(app).peekNextStartedService() != null || text(radio, R.id.title).equals(app.getString(R.string.radio_title_inactive)));
        return radio;
    }

    private static String text(RadioActivity radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private static int icon(RadioActivity radio) {
        return shadowOf(((ImageView) radio.findViewById(R.id.audio_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activeRadioShowsTheNextMatchAndOffersPlay() {
        RadioActivity radio = open();
        Match next = null;
        for (Match m : SportfiveApi.getMediaCenterApiManager().getMatches(1, 2).blockingGet()) {
            // The next == null check keeps the first live or not-yet-started match in list order;
            // if none qualifies, next stays null and the first assertion fails with a
            // NullPointerException.
            if (next == null && (m.isLive() || m.isNotStarted())) {
                next = m;
            }
        }
        assertEquals(next.homeTeam.name + " VS. " + next.awayTeam.name, text(radio, R.id.teams));
        // Formats in German with the full weekday and no space after the day's dot, the same way
        // the screen shows the date.
        assertEquals(new SimpleDateFormat("EEEE, d.MMMM", Locale.GERMAN).format(next.getDate()), text(radio, R.id.date));
        assertEquals(app.getString(R.string.radio_title_active), text(radio, R.id.title));
        assertEquals(app.getString(R.string.radio_active_text), text(radio, R.id.descriptionText));
        // the probe of the stream setting answered 200: play is offered and the service was started
        assertTrue(MediaPlayerService.isReady());
        assertEquals(R.drawable.ic_play_circle_blue, icon(radio));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());
        // getNextStartedService pops the queue, so this checks the first start request the screen
        // made.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clubWithoutRadioShowsTheInactiveTextsAndIcon() {
        // the app set up for a club whose radio the backend does not list (club 2 of the stubs' data)
        Resources res = app.getResources();
        // Only club_id is answered differently, so every other string still comes from the real
        // resources.
        Resources club2 = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.club_id ? "2" : super.getString(id);
            }
        };
        // The static context of PreferenceUtils is swapped, so code that reads the club id through
        // it sees "2" while the screen runs.
        PreferenceUtils.mContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return club2;
            }
        };
        RadioActivity radio = open();
        assertEquals(app.getString(R.string.radio_title_inactive), text(radio, R.id.title));
        assertEquals(app.getString(R.string.radio_inactive_text), text(radio, R.id.descriptionText));
        assertEquals(R.drawable.ic_radio_not_available, icon(radio));
        // performClick returns false when no click listener ran, so the container has no listener
        // for a club without radio.
        assertFalse(radio.findViewById(R.id.container_radio).performClick());
    }

    @Test
    public void playAndPauseGoThroughTheServiceAndItsNotification() {
        RadioActivity radio = open();
        FrameLayout button = radio.findViewById(R.id.container_radio);
        button.performClick();
        // preparing: the loader stands in for the button until the service reports PLAY
        assertEquals(View.VISIBLE, radio.findViewById(R.id.loader_radio).getVisibility());
        // The service prepares the stream asynchronously and only counts as playing after that.
        StartTest.waitFor(service::isPlaying);
        assertEquals(DataSource.toDataSource(streamUrl), player.getDataSource());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());
        assertEquals(R.drawable.ic_radio_playing, icon(radio));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("com.galvimex.andduisburg", notification.getChannelId());
        assertEquals(R.layout.notification_controller, notification.contentView.getLayoutId());

        // A second click on the same container pauses the stream rather than restarting it.
        button.performClick();
        StartTest.waitFor(() -> icon(radio) == R.drawable.ic_play_circle_blue);
        assertFalse(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        // another stream set on the paused service: the next play loads it instead of resuming the old one
        String other = streamUrl + "?hq";
        // Media info for this source: 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(1000, 0));
        service.setInfo(other, null);
        service.play(0);
        assertEquals(DataSource.toDataSource(other), player.getDataSource());
    }

    @Test
    public void theStreamsEndGivesThePlayButtonBackAndLeavingTheScreenUnbindsIt() {
        RadioActivity radio = open();
        radio.findViewById(R.id.container_radio).performClick();
        StartTest.waitFor(service::isPlaying);
        // Simulates the stream reaching its end, which the service passes on to the screen.
        player.invokeCompletionListener();
        StartTest.waitFor(() -> icon(radio) == R.drawable.ic_play_circle_blue);
        assertEquals(R.drawable.ic_play_circle_blue, icon(radio));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());

        shown.pause().stop().destroy();
        // The shadow application lists connections the screen has released, so a non-empty list
        // shows the screen unbound on destroy.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void aStreamErrorWhileLoadingGivesThePlayButtonBack() {
        RadioActivity radio = open();
        View button = radio.findViewById(R.id.container_radio);
        button.performClick();
        // Right after the click the play button is hidden while the loader shows preparation.
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());
        // the stream fails while the player prepares it: the service reports END
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        StartTest.waitFor(() -> radio.findViewById(R.id.audio_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.loader_radio).getVisibility());
        assertEquals(R.drawable.ic_play_circle_blue, icon(radio));

        // After the error the same button works again and playback starts normally.
        button.performClick();
        StartTest.waitFor(service::isPlaying);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_radio_playing, icon(radio));
    }

    @Test
    public void closeInTheNotificationStopsPlayback() {
        RadioActivity radio = open();
        radio.findViewById(R.id.container_radio).performClick();
        StartTest.waitFor(service::isPlaying);
        // a tap on the notification's close button: its PendingIntent starts the service with ACTION_DESTROY
        View controls = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        // Each getNextStartedService call pops one request, so this empties the queue and the next
        // read returns only what the close tap sends.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start requests made so far
        }
        controls.findViewById(R.id.close).performClick();
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.ACTION_DESTROY, close.getAction());
        // Robolectric does not deliver started-service intents, so the test hands the close intent
        // to the service itself.
        service.onStartCommand(close, 0, 2);
        StartTest.waitFor(() -> icon(radio) == R.drawable.ic_play_circle_blue);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.audio_btn).getVisibility());
    }
}
