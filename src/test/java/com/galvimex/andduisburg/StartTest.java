package com.galvimex.andduisburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.SplashActivity;
import com.galvimex.andduisburg.fragment.HomeFragment;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

/** The app's start: splash with the next match, then the main menu on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** Lets the main looper run in real time until the condition holds (Rx timers and network run on real threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A zone in which it is about noon now, so that "today" does not straddle midnight while a test runs. */
    public static TimeZone middayZone() {
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour()));
    }

    /** Starts the app from its launcher activity and returns the main menu once the splash hands over. */
    public static BaseMenuDuisburgActivity startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("splash hands over to the main menu", next);
        return Robolectric.buildActivity(BaseMenuDuisburgActivity.class, next).setup().get();
    }

    @Test
    public void splashShowsTheMatchThenTheMenuShowsHome() {
        // the stubs' first match of getMatches(1, 1) is live: its score shows
        Match live = SportfiveApi.getMediaCenterApiManager().getMatches(1, 1).blockingGet().get(0);
        assertTrue(live.isLive());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> splash.get().findViewById(R.id.devider).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(live.homeTeam.score), ((TextView) splash.get().findViewById(R.id.score_left)).getText().toString());
        assertEquals(String.valueOf(live.awayTeam.score), ((TextView) splash.get().findViewById(R.id.score_right)).getText().toString());

        BaseMenuDuisburgActivity menu = startApp();
        Fragment home = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(home instanceof HomeFragment);
        RecyclerView stream = home.getView().findViewById(R.id.recycler_view);
        waitFor(() -> stream.getAdapter().getItemCount() > 0);
        assertTrue(stream.getAdapter().getItemCount() > 0);
    }
}
