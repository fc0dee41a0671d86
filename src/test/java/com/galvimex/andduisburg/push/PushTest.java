/*
 * Robolectric tests that feed push intents to DuisurgListenerService and check the results: the
 * stored token and what the server recorded, which notifications are posted, which activity each
 * one opens, and which repeated or tagged messages are held back. Further tests check that two
 * broadcast triggers each resolve to exactly one manifest receiver. push builds a RECEIVE intent
 * from key/value pairs, deliver runs the service until it stops itself, and tapTarget then reads a
 * posted notification's content intent. StubServer is started before each test and answers both
 * the app's requests and the ones these tests make with OkHttp.
 */
package com.galvimex.andduisburg.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.andduisburg.fragment.MatchCenterContainerFragment;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/** Push token and messages through DuisurgListenerService, and the Accengage beacon and geofence receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Template for the "u" payload, where %s is the news id. That id is also the notification id
     * the tests read back, as 511, 999 and 512 show.
     */
    private static final String NEWS_U = "{\"tag\":\"msv_news\",\"data\":{\"news_id\":\"%s\"}}";

    private Application app;
    /**
     * Shadow of the system NotificationManager, fetched anew in setUp; the tests use it to look up
     * posted notifications by id and to count them.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts the service with the intent as FCM does and waits until it has handled it. */
    private void deliver(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1. The message counts as handled once the
        // service calls stopSelf, which the wait below watches for.
        ServiceController<DuisurgListenerService> service = Robolectric.buildService(DuisurgListenerService.class, intent).create().startCommand(0, 1);
        StartTest.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue("message handled", shadowOf(service.get()).isStoppedBySelf());
    }

    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Reads the varargs as key, value pairs, so ("u", x, "headline", y) becomes extras u=x and
        // headline=y; an odd length makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        deliver(intent);
    }

    /** The activity intent of the one notification with this id. */
    private Intent tapTarget(int id) {
        Notification notification = notifications.getNotification(id);
        assertNotNull("notification " + id + " posted", notification);
        // Returns the intent saved in the notification's PendingIntent, which is the one a tap
        // would start, so a test can build that activity directly.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStoredAndRegisteredWithTheServer() throws IOException {
        // The new-token action with the token in the "token" extra goes through the same deliver
        // path as messages.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-4711"));

        assertEquals("token-4711", GCMPrefsHelper.getRegistrationId(app));
        // Reads the alert registrations StubServer recorded, to check that the token was sent to
        // the server and not only stored locally.
        String registrations = new OkHttpClient().newCall(new Request.Builder().url(StubServer.baseUrl() + "alerts").build())
                .execute().body().string();
        // (?s) lets .* cross line breaks, and [^}]* keeps token and locale inside one JSON object,
        // with token before locale.
        assertTrue(registrations, registrations.matches("(?s).*\"token\":\"token-4711\"[^}]*\"locale\":\"de-DE\".*"));
    }

    @Test
    public void newsPushOpensTheArticle() {
        // JSONObject.quote turns the NEWS_U text into a JSON string so it can sit as the "u" field
        // inside the "data" extra, whereas the other news tests pass it directly as "u".
        push("data", "{\"u\":" + JSONObject.quote(String.format(NEWS_U, "511")) + "}", "headline", "Vorbericht online");

        Notification notification = notifications.getNotification(511);
        assertEquals("Vorbericht online", shadowOf(notification).getContentText());
        Intent target = tapTarget(511);
        assertEquals(NewsDetailsActivity.class.getName(), target.getComponent().getClassName());
        // The saved intent is handed over unchanged, so the article screen receives exactly the
        // extras the notification carries.
        NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, target).setup().get();
        View screen = article.getWindow().getDecorView();
        // shows searches the decor view tree for a visible TextView with this exact text, so the
        // wait ends once the text loaded for article 511 is on screen.
        StartTest.waitFor(() -> shows(screen, "Vorbericht: Auswärts beim FC Lippe"));
        assertTrue(shows(screen, "Vorbericht: Auswärts beim FC Lippe"));
    }

    @Test
    public void newsPushWhoseArticleFailsToLoadOpensTheMainMenu() {
        push("u", String.format(NEWS_U, "999"), "headline", "Gelöschter Artikel");

        // The data-layer tests expect an IOException when loading news 999, and in that case the
        // notification leads to the main menu instead.
        Intent target = tapTarget(999);
        assertEquals(BaseMenuDuisburgActivity.class.getName(), target.getComponent().getClassName());
        // getExtras() is null only when nothing was ever put on the intent, so the menu gets no
        // ids at all.
        assertNull(target.getExtras());
    }

    @Test
    public void matchPushOpensTheMatchCenterOnThatMatch() {
        // no headline: the title is the text
        push("u", "{\"tag\":\"msv_match_highlights\",\"data\":{\"match_id\":30501,\"tournament_id\":3}}", "title", "Tor für die Zebras!");

        // This payload has no news id, so the notification id is the title's String.hashCode(),
        // and the test computes the same hash to find it.
        int id = "Tor für die Zebras!".hashCode();
        assertEquals("Tor für die Zebras!", shadowOf(notifications.getNotification(id)).getContentText());
        SportfiveApi.getMediaCenterApiManager().loadConfig().blockingAwait(); // as an earlier start of the app did
        ActivityController<BaseMenuDuisburgActivity> screen = Robolectric.buildActivity(BaseMenuDuisburgActivity.class, tapTarget(id)).setup();
        BaseMenuDuisburgActivity menu = screen.get();
        // The match center may be placed in main_container after setup returns, so the container
        // is polled.
        StartTest.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MatchCenterContainerFragment);
        Fragment center = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(center instanceof MatchCenterContainerFragment);
        Bundle args = center.getArguments();
        // Both ids from the payload's data object are read back as longs; getLong returns 0 for a
        // missing key, which would fail these checks.
        assertEquals(30501, args.getLong("extra_match_id"));
        assertEquals(3, args.getLong("extra_tournament_id"));
        screen.pause().stop().destroy(); // its polls end with it and touch no later test
    }

    @Test
    public void accengageMessagesAndRepeatedNewsAreNotPostedAgain() {
        // A message with the a4scontent extra posts no notification, so the count stays 0.
        push("a4scontent", "Accengage", "u", String.format(NEWS_U, "512"), "headline", "Accengage");
        assertEquals(0, notifications.size());

        // Two pushes share news id 512. Only one notification exists afterwards, and it keeps the
        // first text.
        push("u", String.format(NEWS_U, "512"), "headline", "Erste Meldung");
        push("u", String.format(NEWS_U, "512"), "headline", "Zweite Meldung");
        assertEquals(1, notifications.size());
        assertEquals("Erste Meldung", shadowOf(notifications.getNotification(512)).getContentText());
    }

    @Test
    public void accengageBeaconAndGeofenceBroadcastsReachTheirReceivers() {
        // No assertion follows the receive calls beyond the resolution checks, so the test passes
        // as long as onReceive returns without throwing for each payload.
        Bundle beacon = new Bundle();
        beacon.putInt("transition", 1);
        beacon.putString("uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        beacon.putInt("maj", 1);
        beacon.putInt("min", 2);
        beacon.putDouble("dist", 1.5);
        Bundle beacons = new Bundle();
        beacons.putBundle("b1", beacon);
        beacons.putString("count", "1");
        Bundle geofence = new Bundle();
        geofence.putInt("transition", 1);

        receive(trigger("BEACON_NOTIFICATIONS").putExtra("com.ad4screen.sdk.extra.BEACON_PAYLOAD", beacons), DuisburgBeaconReceiver.class);
        receive(trigger("GEOFENCE_NOTIFICATIONS").putExtra("com.ad4screen.sdk.extra.GEOFENCE_PAYLOAD", geofence), DuisburgGeofenceReciever.class);
        // A geofence trigger is also delivered with no payload extra at all, so onReceive is run
        // once without a bundle.
        receive(trigger("GEOFENCE_NOTIFICATIONS"), DuisburgGeofenceReciever.class);
    }

    private static Intent trigger(String category) {
        // setPackage limits resolution to this app, so receivers of other packages cannot count
        // toward the single match expected.
        return new Intent("com.ad4screen.sdk.intent.action.TRIGGER").addCategory("com.ad4screen.sdk.intent.category." + category)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Resolves the broadcast against the manifest as Android does, and hands it to the one receiver found. */
    private void receive(Intent intent, Class<? extends BroadcastReceiver> expected) {
        // queryBroadcastReceivers matches against the manifest's intent filters; a second receiver
        // declared for the same action and category would fail the count of 1.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        try {
            // The receiver is created reflectively and called directly, so it needs a public
            // no-argument constructor. Reflective failures are rethrown as IllegalStateException,
            // which fails the test.
            expected.newInstance().onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean shows(View view, String text) {
        // A TextView matches only if isShown, meaning it and all of its ancestors are visible, and
        // its text equals the string exactly; contentEquals accepts any CharSequence, spanned text
        // included.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The search is depth-first and stops at the first matching descendant.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
