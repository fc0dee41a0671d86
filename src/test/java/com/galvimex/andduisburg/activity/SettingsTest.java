/*
 * Robolectric tests of the settings screen, the consent dialog and the alarm-driven reminder, each
 * built on the stub backend started in setUp. Switch clicks are checked through what they leave
 * behind: PreferenceUtils flags, the stub server's alert registrations, alarms in the shadow
 * AlarmManager, SDK log lines captured by ShadowLog, and started intents. registeredTags reads the
 * server's state over HTTP, so waiting on it covers the asynchronous registration. The reminder
 * test first arms the alarm through the switch, then fires it and idles the main looper so the
 * receiver's work has run before the notification is inspected.
 */
package com.galvimex.andduisburg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.fragment.DSGVOFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.Notification1902Receiver;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Settings (alert tags, 19:02 reminder, staging), the consent dialog and the 19:02 reminder itself. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Every alarm check reads this shadow, so it sees exactly what the app scheduled or cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.getLaunchIntent(app)).setup().get();
    }

    /** The tags the stub server holds for the token, or null before its registration. */
    private static String registeredTags(String token) {
        // Asks the stub server directly, outside the app, so the check sees only what the app
        // actually sent.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(StubServer.baseUrl() + "alerts").build()).execute()) {
            for (JsonElement r : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("registrations")) {
                if (r.getAsJsonObject().get("token").getAsString().equals(token)) {
                    // Returns the tags as JSON text, so a list holding one tag compares as
                    // ["msv_match_highlights"].
                    return r.getAsJsonObject().get("tags").toString();
                }
            }
            return null;
        } catch (IOException e) {
            // Wrapped unchecked so the method can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Null when nothing was logged under the tag, otherwise only the newest message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void alertSwitchesSaveTheTagsAndRegisterThemForTheToken() {
        // the token the main menu stores at start
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Settings registers the tags for the stored registration id, so it must equal the token
        // that registeredTags matches.
        GCMPrefsHelper.setRegistrationId(app, token);
        SettingsActivity settings = open();
        Checkable news = settings.findViewById(R.id.switch_news);
        // Both alert switches start checked when no choice has been saved.
        assertTrue(news.isChecked() && ((Checkable) settings.findViewById(R.id.switch_match)).isChecked());

        settings.findViewById(R.id.switch_news).performClick();
        // Turning news off leaves only the match tag; registration is asynchronous, hence the wait
        // on the server.
        StartTest.waitFor(() -> "[\"msv_match_highlights\"]".equals(registeredTags(token)));
        assertEquals("[\"msv_match_highlights\"]", registeredTags(token));
        // A newly opened screen reads the saved choice, so the switch stays off.
        assertFalse(((Checkable) open().findViewById(R.id.switch_news)).isChecked());
    }

    @Test
    public void reminderSwitchSetsAndCancelsTheAlarm() {
        View reminder = open().findViewById(R.id.switch_1902);
        reminder.performClick();
        assertTrue(PreferenceUtils.isPrefSetting1907());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm fires at the time AppHelper.get1902 computes and targets the reminder
        // receiver.
        assertEquals(AppHelper.get1902(), alarm.triggerAtTime);
        assertEquals(Notification1902Receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        reminder.performClick();
        assertFalse(PreferenceUtils.isPrefSetting1907());
        // Turning the switch off cancels the alarm, so nothing is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void stagingSwitchOnlyInDevBuildsStoresTheChoiceAndRelaunches() {
        // Without the debuggable flag the staging switch is gone.
        assertEquals(View.GONE, open().findViewById(R.id.staging_switch).getVisibility());
        ApplicationInfo info = app.getApplicationInfo();
        // Sets the debuggable flag on the application's shared info; the finally block clears it
        // again even if an assertion fails.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            SettingsActivity settings = open();
            View staging = settings.findViewById(R.id.staging_switch);
            assertEquals(View.VISIBLE, staging.getVisibility());
            staging.performClick();
            assertTrue(PreferenceUtils.shouldUseStage());
            Intent relaunch = shadowOf(settings).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
            // Tests the CLEAR_TASK bit alone; other flags on the intent do not matter.
            assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void consentDialogReadsAndWritesTheFlagsAndTellsTheSdks() {
        // Only these two consents start granted, which the before array mirrors row for row.
        PreferenceUtils.setGAAllowed(true);
        PreferenceUtils.setSmartAllowed(true);
        SettingsActivity host = open();
        DSGVOFragment.newInstance().show(host.getSupportFragmentManager(), "dsgvo");
        // show() commits its transaction asynchronously, so the looper runs it before the dialog's
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = host.getSupportFragmentManager().findFragmentByTag("dsgvo").getView();
        int[] switches = {R.id.crashlytics, R.id.firebase, R.id.facebook, R.id.smart, R.id.ad4s};
        boolean[] before = {false, true, false, true, false};
        // Each click toggles one switch, so every flag ends inverted: false, true, false, true,
        // false becomes true, false, true, false, true.
        for (int i = 0; i < switches.length; i++) {
            assertEquals(before[i], ((Checkable) dialog.findViewById(switches[i])).isChecked());
            dialog.findViewById(switches[i]).performClick();
        }
        assertTrue(PreferenceUtils.isCrashAllowed());
        assertFalse(PreferenceUtils.isGAAllowed());
        assertTrue(PreferenceUtils.isFacebookAllowed());
        assertFalse(PreferenceUtils.isSmartAllowed());
        assertTrue(PreferenceUtils.isAd4sAllowed());
        // Each consent change is passed on to its SDK, and the SDK's last log line shows the
        // setting it received.
        assertEquals("collection enabled: true", lastLog("FirebaseCrashlytics"));
        assertEquals("auto log app events: true", lastLog("FacebookSdk"));
        assertEquals("tracking disabled: true", lastLog("A4S"));
        FirebaseAnalyticsUtils.INSTANCE.trackEvent("consent", "a", "b");
        // With analytics off no event is logged; String.valueOf turns a missing log into "null"
        // instead of failing on null.
        assertFalse(String.valueOf(lastLog("FirebaseAnalytics")).startsWith("event consent"));
        // Turning analytics back on makes the same event reach the log.
        dialog.findViewById(R.id.firebase).performClick();
        FirebaseAnalyticsUtils.INSTANCE.trackEvent("consent", "a", "b");
        assertTrue(lastLog("FirebaseAnalytics").startsWith("event consent"));
    }

    @Test
    public void reminderAlarmPostsThePushOnAChannelAndRearms() {
        open().findViewById(R.id.switch_1902).performClick();
        // Fires the alarm the switch armed, which broadcasts to the reminder receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the receiver's work queued on the main thread before the notification is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification id is kept as a string resource, so it is parsed to the int the manager
        // uses.
        Notification push = shadowOf(nm).getNotification(Integer.parseInt(app.getString(R.string.notification_1902_id)));
        assertEquals(app.getString(R.string.push_1902), push.extras.getString(Notification.EXTRA_TEXT));
        // The channel has to exist, because the notification is posted on it.
        assertNotNull(nm.getNotificationChannel(push.getChannelId()));
        Intent menu = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(BaseMenuDuisburgActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra(BaseMenuDuisburgActivity.EXTRA_PUSH, false));
        // After firing, the receiver schedules the reminder again for the next get1902 time.
        assertEquals(AppHelper.get1902(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
