/*
 * Drives the main menu activity under Robolectric against the stub content server. It checks tab
 * switching and back handling, the work done when the menu starts, the consent banner and the
 * launch from a push. Each test builds the activity, lets asynchronous work finish through
 * StartTest.waitFor or settle, then checks one of these: the fragment in main_container, the
 * preferences, the log lines under tracking and SDK tags, or the stub server's alerts endpoint.
 */
package com.galvimex.andduisburg.activity;

import static com.galvimex.andduisburg.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.adapter.MatchesAdapter;
import com.galvimex.andduisburg.fragment.HomeFragment;
import com.galvimex.andduisburg.fragment.MatchCenterContainerFragment;
import com.galvimex.andduisburg.fragment.MenuMoreFragment;
import com.galvimex.andduisburg.fragment.SocialListFragment;
import com.galvimex.andduisburg.fragment.ad.VideoListFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.Notification1902Receiver;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The main menu: its five tabs and back, what it does on start, the consent banner and the push launch. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private Application app;

    /**
     * Starts the stub server before each test; StubServer.start ignores the bind error when an
     * earlier test class already started it.
     */
    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewIntentBecomesTheScreensIntentAndPausingTellsTrackingTheScreenStopped() {
        ActivityController<BaseMenuDuisburgActivity> screen = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(app)).setup();
        // newIntent delivers a second intent to the live activity; getIntent must then return that
        // intent, so the menu replaces its intent rather than keeping the launch one.
        screen.newIntent(BaseMenuDuisburgActivity.getLaunchIntent(app).putExtra("extra_message", "Tor"));
        assertEquals("Tor", screen.get().getIntent().getStringExtra("extra_message"));
        screen.pause();
        // Only the last entry under the A4S tag is checked, so pausing must log the stopped screen
        // after any other tracking message.
        List<ShadowLog.LogItem> tracking = ShadowLog.getLogsForTag("A4S");
        assertEquals("screen stopped: BaseMenuDuisburgActivity", tracking.get(tracking.size() - 1).msg);
    }

    /**
     * Runs the activity through Robolectric's setup lifecycle and returns it; each call makes a
     * new instance.
     */
    private static BaseMenuDuisburgActivity open(Intent intent) {
        return Robolectric.buildActivity(BaseMenuDuisburgActivity.class, intent).setup().get();
    }

    private static Fragment shown(BaseMenuDuisburgActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Lets the pending transactions and the menu's next layout pass run. */
    private static void settle() {
        // Advances the main looper's clock by 100 ms and runs every message due by then, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void assertTab(BaseMenuDuisburgActivity menu, Class<?> fragment, int entry) {
        assertEquals(fragment, shown(menu).getClass());
        RecyclerView entries = menu.findViewById(R.id.menu_recycler_view);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            // A null view holder, which means an entry not yet laid out, would throw here, which
            // is why callers settle first. Exactly the entry at the given position must be
            // activated.
            assertEquals("entry " + i + " marked", i == entry, entries.findViewHolderForAdapterPosition(i).itemView.isActivated());
        }
    }

    @Test
    public void theFiveEntriesSwitchTheTabAndBackReturnsHomeThenFinishes() {
        BaseMenuDuisburgActivity menu = open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        waitFor(() -> !PreferenceUtils.getClubTournaments().isEmpty()); // the match center reads the loaded configuration
        settle();
        assertTab(menu, HomeFragment.class, 0);
        RecyclerView entries = menu.findViewById(R.id.menu_recycler_view);
        Class<?>[] tabs = {HomeFragment.class, MatchCenterContainerFragment.class, VideoListFragment.class, SocialListFragment.class, MenuMoreFragment.class};
        // Visits every tab, returns home through entry 0 and ends on entry 4, so the back presses
        // below start from a tab other than home.
        for (int entry : new int[]{1, 2, 3, 4, 0, 4}) {
            entries.findViewHolderForAdapterPosition(entry).itemView.performClick();
            settle();
            assertTab(menu, tabs[entry], entry);
        }
        // The first back from a non-home tab switches to home without finishing; only the second
        // back, pressed from home, finishes the activity.
        menu.onBackPressed();
        settle();
        assertTab(menu, HomeFragment.class, 0);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Reads the stub server's alerts list and returns the registration whose token matches, or
     * null when none does. IO errors become unchecked so that the method can run inside a waitFor
     * condition.
     */
    private JsonObject registration(String token) {
        Request request = new Request.Builder().url(StubServer.baseUrl() + "alerts").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (JsonElement r : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("registrations")) {
                if (r.getAsJsonObject().get("token").getAsString().equals(token)) {
                    return r.getAsJsonObject();
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void onStartItStoresTheTokenRegistersAlertsLoadsTheConfigurationAndSchedules1902WhenOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        // Polls until all three effects of the start show. waitFor gives up silently after 15
        // seconds, so the assertions below are what fail when one of them never happens.
        waitFor(() -> token.equals(GCMPrefsHelper.getRegistrationId(app)) && !PreferenceUtils.getClubTournaments().isEmpty()
                && registration(token) != null);
        assertEquals(token, GCMPrefsHelper.getRegistrationId(app));
        assertEquals("de-DE", registration(token).get("locale").getAsString());
        // 3 is the tournament id of the first club tournament in the stub configuration data.
        assertEquals(3, PreferenceUtils.getClubTournaments().get(0).tournamentId);
        assertNull("setting off: no alarm", alarms.peekNextScheduledAlarm());

        // Turns the setting on, then opens a fresh menu; its start has to schedule an alarm for
        // Notification1902Receiver at the time AppHelper.get1902 returns.
        PreferenceUtils.setPrefSetting1907(true);
        open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AppHelper.get1902(), alarm.triggerAtTime);
        assertEquals(Notification1902Receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // getNextScheduledAlarm removed the first alarm, so a null peek shows that no second one
        // was scheduled.
        assertNull("at most one", alarms.peekNextScheduledAlarm());
    }

    private static void assertConsent(boolean crash, boolean analytics, boolean facebook, boolean smart, boolean ad4s) {
        assertEquals(crash, PreferenceUtils.isCrashAllowed());
        assertEquals(analytics, PreferenceUtils.isGAAllowed());
        assertEquals(facebook, PreferenceUtils.isFacebookAllowed());
        assertEquals(smart, PreferenceUtils.isSmartAllowed());
        assertEquals(ad4s, PreferenceUtils.isAd4sAllowed());
    }

    /**
     * True when any log line under the tag equals the message exactly, not merely contains it.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * Relies on Robolectric giving each test fresh preferences, so the first open counts as a
     * first launch.
     */
    @Test
    public void theConsentBannerShowsOnFirstLaunchAndAfterAVersionChangeOnly() {
        BaseMenuDuisburgActivity menu = open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        View banner = menu.findViewById(R.id.bottomAlertView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        menu.findViewById(R.id.necessary).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertConsent(true, true, false, false, false);
        assertTrue(logged("FirebaseCrashlytics", "collection enabled: true"));
        assertFalse(logged("FacebookSdk", "auto log app events: true"));

        assertEquals("same version: not again", View.GONE, open(BaseMenuDuisburgActivity.getLaunchIntent(app)).findViewById(R.id.bottomAlertView).getVisibility());

        // Stores version code 70 so that the next open sees a version change and shows the banner
        // again.
        PreferenceUtils.setVersionCode(70);
        menu = open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        banner = menu.findViewById(R.id.bottomAlertView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        menu.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertConsent(true, true, true, true, true);
        assertTrue(logged("FacebookSdk", "auto log app events: true"));
        assertTrue(logged("A4S", "tracking disabled: true"));
    }

    /**
     * Tapping the banner text closes the banner and opens the privacy page without recording a
     * choice, so every consent flag stays false.
     */
    @Test
    public void theConsentTextOpensThePrivacyPage() {
        BaseMenuDuisburgActivity menu = open(BaseMenuDuisburgActivity.getLaunchIntent(app));
        menu.findViewById(R.id.text).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebPagesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("datenschutz_msv", page.getStringExtra(WebPagesActivity.EXTRA_HANDLE));
        assertEquals(View.GONE, menu.findViewById(R.id.bottomAlertView).getVisibility());
        assertConsent(false, false, false, false, false);
    }

    @Test
    public void aPushLaunchOpensTheMatchCenterOnThatMatch() {
        // a device that gets pushes has run the menu before, which loaded the configuration
        SportfiveApi.getMediaCenterApiManager().loadConfig().blockingAwait();
        // Launches with match id 30501 and the message "Tor"; the menu must open on the match
        // center entry instead of home.
        BaseMenuDuisburgActivity menu = open(BaseMenuDuisburgActivity.getLaunchIntent(app, 30501, 3, true, "Tor"));
        assertTrue(shown(menu) instanceof MatchCenterContainerFragment);
        assertEquals(R.id.menu_match_center, menu.getCurrentMenu());
        ViewPager matches = shown(menu).getView().findViewById(R.id.matches_view_pager);
        // Waits until the pager has an adapter before reading its current page, which must show
        // match 30501.
        waitFor(() -> matches.getAdapter() != null);
        assertEquals(30501, ((MatchesAdapter) matches.getAdapter()).getMatch(matches.getCurrentItem()).match_id);
    }
}
