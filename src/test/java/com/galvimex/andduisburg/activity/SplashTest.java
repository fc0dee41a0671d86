/*
 * Checks the splash screen under Robolectric against StubServer, whose clock each test shifts or
 * sets to fail through StubServer.control before building the activity. The After hook resets that
 * control so no test inherits another's state. Each test builds SplashActivity with setup(), then
 * polls with waitFor until the background match request, the logo loads, the location updates or
 * the delayed menu start have reached the views. The helpers read a TextView's text and look at
 * the next started intent without using it up, so they can be polled over and over.
 */
package com.galvimex.andduisburg.activity;

import static com.galvimex.andduisburg.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.time.Duration;


/** The splash: the next match's countdown (a started one's score: StartTest), the distance to the stadium, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Used to grant permissions and to reach the location service that the location test feeds.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before any request is made, because setUp's own warm-up call goes to the same
        // server.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // loads the data layer's classes first, so the splash's 5 s timeout is spent on its request alone
        SportfiveApi.getMediaCenterApiManager().getMatches(1, 1).blockingGet();
    }

    @After
    public void restoreServer() throws IOException {
        // An empty query returns the server to its default state, so a shift or a forced failure
        // set by one test does not carry over to the next.
        StubServer.control("");
    }

    private static String text(SplashActivity splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    private static boolean menuStarted(SplashActivity splash) {
        // peekNextStartedActivity leaves the intent queued, so waitFor can call this again and
        // again and the final assertion still sees the same intent.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // Compares class names, so only an explicit intent to the main menu counts; a null intent
        // counts as not started yet.
        return next != null && next.getComponent().getClassName().equals(BaseMenuDuisburgActivity.class.getName());
    }

    @Test
    public void aFutureMatchShowsTheLiveCountdownAndBothLogosThenTheMenuOpens() throws IOException {
        StubServer.control("?shift=-2d"); // two days on: the last match is two days old, so the splash shows the next one
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.countdown_layout).getVisibility() == View.VISIBLE);
        // While the countdown is showing, the splash must not have moved on yet.
        assertFalse(menuStarted(splash));
        // Fetches the same list the splash requested, so the expected kick-off comes from the
        // shifted server data rather than a fixed date.
        Match next = SportfiveApi.getMediaCenterApiManager().getMatches(1, 1).blockingGet().get(1);
        // Folds the four fields back into seconds; for example 1 d 2 h 3 min 4 s gives
        // ((1·24+2)·60+3)·60+4 = 93784.
        long shown = ((Long.parseLong(text(splash, R.id.days)) * 24 + Long.parseLong(text(splash, R.id.hours))) * 60
                + Long.parseLong(text(splash, R.id.mins))) * 60 + Long.parseLong(text(splash, R.id.sec));
        // The 3-second tolerance covers the ticks between drawing the fields and reading the clock
        // here.
        assertEquals((next.getDate().getTime() - System.currentTimeMillis()) / 1000.0, shown, 3);
        // Remembers the current second so the next wait can prove the field keeps changing instead
        // of showing a fixed value.
        String second = text(splash, R.id.sec);
        waitFor(() -> !text(splash, R.id.sec).equals(second));
        assertFalse("counts down live", text(splash, R.id.sec).equals(second));
        // A match that has not started shows no score.
        assertEquals(View.GONE, splash.findViewById(R.id.score_left).getVisibility());
        waitFor(() -> ((ImageView) splash.findViewById(R.id.home_logo)).getDrawable() != null
                && ((ImageView) splash.findViewById(R.id.away_logo)).getDrawable() != null);
        assertNotNull(((ImageView) splash.findViewById(R.id.home_logo)).getDrawable());
        assertNotNull(((ImageView) splash.findViewById(R.id.away_logo)).getDrawable());
        // no location permission: no distance
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.distance_container).getVisibility());

        waitFor(() -> menuStarted(splash));
        // The splash must also finish, so Back cannot return to it.
        assertTrue("the menu opens after SPLASH_DELAY", menuStarted(splash) && splash.isFinishing());
    }

    @Test
    public void aFailedRequestOpensTheMenuAtOnce() throws IOException {
        StubServer.control("?fail=503");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Measured after setup(), so the bound below covers only the failed request and the
        // hand-over to the menu.
        long start = System.currentTimeMillis();
        waitFor(() -> menuStarted(splash));
        assertTrue(menuStarted(splash));
        // SPLASH_DELAY is in seconds, hence the ×1000 before comparing with the millisecond
        // difference.
        assertTrue("well before SPLASH_DELAY", System.currentTimeMillis() - start < SplashActivity.SPLASH_DELAY * 1000);
        // With no match loaded, the divider under the match block stays hidden.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.devider).getVisibility());
    }

    /** Points south of the stadium, on its meridian, at 1005.5, 1000.5 and 12.5 km. */
    @Test
    public void withLocationPermissionTheDistanceToTheStadiumShows() {
        // Granted on the application before the activity is built, so the splash finds both
        // permissions when it first asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider must be enabled and already hold a fix, because the first distance shown
        // comes from that last known location before any update arrives.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(42.3648));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.distance_container).getVisibility() == View.VISIBLE);
        // Kilometres are shown with a dot as the thousands separator.
        assertEquals("1.005 km", text(splash, R.id.distance));
        locations.simulateLocation(at(42.4098));
        waitFor(() -> !text(splash, R.id.distance).startsWith("1.005"));
        assertEquals("1.000 km", text(splash, R.id.distance));
        // Advancing the main looper's clock by 2 s puts the next simulated fix past the update
        // interval, so it is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the next update, 2 s later
        locations.simulateLocation(at(51.2972));
        waitFor(() -> !text(splash, R.id.distance).startsWith("1.000"));
        // Under ten kilometres only whole kilometres are shown, so 12.5 km appears as "12 km".
        assertEquals("12 km", text(splash, R.id.distance));
    }

    /**
     * Builds a GPS fix on the stadium's longitude, so the distance depends only on latitude. It is
     * stamped with the current wall-clock time and elapsed realtime so that it counts as a fresh
     * fix.
     */
    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(SplashActivity.STADIUM_LONGITUDE);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
