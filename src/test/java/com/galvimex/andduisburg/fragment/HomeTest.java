/*
 * Covers the home tab of the main menu under Robolectric against StubServer: the match-card pager,
 * the live card's polling, the paged home stream and what tapping rows starts. setUp fetches the
 * matches and the first stream page directly, and the tests use them as expected data and to find
 * positions through indexOf and indexOfRow. openHome builds the menu and waits until both the
 * pager and the stream are filled. The card, row and action helpers then bring a position into
 * view and read it. tearDown resets the server's control and any RxJava scheduler hook, which the
 * polling test replaces.
 */
package com.galvimex.andduisburg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.andduisburg.activity.WebUpActivity;
import com.galvimex.andduisburg.adapter.HomeAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.MediaCenterApiManager;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.stream.StreamItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The home tab (HomeFragment) in the running menu against the stub server: match cards, home stream, row taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;
    /** The club's matches as the pager gets them, and the stream's first page. */
    private List<Match> matches;
    private List<StreamItemModel> page1;
    /**
     * Set by openHome, or by the backend-down test, which builds the menu itself.
     */
    private BaseMenuDuisburgActivity menu;
    private ViewPager cards;
    private RecyclerView rows;

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        // Resets the server before the expected data is fetched, so it matches the default state
        // the screen will also see.
        StubServer.control("");
        app = RuntimeEnvironment.getApplication();
        matches = api().getMatches().blockingGet();
        // A null "until" asks for the newest page of the stream.
        page1 = stream(null);
    }

    @After
    public void tearDown() throws IOException {
        StubServer.control("");
        // Undoes the computation-scheduler hook the polling test installs; without it, later
        // tests' timers would run on a TestScheduler that nobody advances.
        RxJavaPlugins.reset();
    }

    @Test
    public void matchCardsOpenOnTheClosestMatchAndATapOpensItsMatchCenter() {
        openHome();
        assertEquals(matches.size(), cards.getAdapter().getCount());
        // the first match less than a day old: today's live one
        int live = indexOf(Match::isLive);
        // The pager opens on the live match rather than on position 0.
        assertEquals(live, cards.getCurrentItem());
        Match match = matches.get(live);
        // The match-day title sits outside the cards, so it is read from the activity's content
        // view.
        assertEquals("3. Liga, 6. Spieltag", text(menu.findViewById(android.R.id.content), R.id.match_day_name));
        View card = card(live);
        assertEquals(View.VISIBLE, card.findViewById(R.id.match_live).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.match_day_date).getVisibility());
        // Score and half-time score are rebuilt as "home:away" from the match data and compared
        // with the four fields.
        assertEquals(match.homeTeam.score + ":" + match.awayTeam.score, text(card, R.id.match_score_home) + ":" + text(card, R.id.match_score_away));
        assertEquals(match.homeTeam.scorePeriod1 + ":" + match.awayTeam.scorePeriod1,
                text(card, R.id.match_half_score_home) + ":" + text(card, R.id.match_half_score_away));

        card.performClick();
        // Runs the fragment transaction the tap posts before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof MatchCenterContainerFragment);
        assertEquals(R.id.menu_match_center, menu.getCurrentMenu());
        // The match center fragment receives the tapped match's id under "extra_match_id".
        assertEquals(match.match_id, shown.getArguments().getLong("extra_match_id"));
    }

    @Test
    public void cardsShowDateAndTimeOrScoresOrPostponed() {
        openHome();
        // The format carries leading and trailing spaces and German month names so that its output
        // equals the card's date text.
        SimpleDateFormat day = new SimpleDateFormat(" dd.MMMM yyyy ", Locale.GERMAN);
        // finished: kick-off date and time, score and half-time score
        Match finished = matches.get(indexOf(m -> m.match_id == 30501));
        View card = card(indexOf(m -> m.match_id == 30501));
        // A finished match shows date and kick-off time with the "UHR" suffix.
        assertEquals(new SimpleDateFormat(" dd.MMMM yyyy - HH:mm 'UHR'", Locale.GERMAN).format(finished.match_date), text(card, R.id.match_day_date));
        assertEquals("2:1 (1:0)", text(card, R.id.match_score_home) + ":" + text(card, R.id.match_score_away)
                + " (" + text(card, R.id.match_half_score_home) + ":" + text(card, R.id.match_half_score_away) + ")");
        // to come, time not fixed: the day and "not terminated", no score
        Match assumed = matches.get(indexOf(m -> m.match_id == 30801));
        card = card(indexOf(m -> m.match_id == 30801));
        // A match whose time is not fixed shows only its day, followed by the "not terminated"
        // string.
        assertEquals(day.format(assumed.match_date) + " - " + app.getString(R.string.not_terminated), text(card, R.id.match_day_date));
        assertEquals(app.getString(R.string.no_score_exist), text(card, R.id.match_score_home));
        assertEquals(View.GONE, card.findViewById(R.id.half_score).getVisibility());
        // postponed: no date, no scores, "postponed" in place of the separator
        card = card(indexOf(m -> m.match_id == 310103));
        // A postponed match leaves the date field empty and hides both scores, while the separator
        // shows the postponed string.
        assertEquals("", text(card, R.id.match_day_date));
        assertEquals(app.getString(R.string.match_postponed), text(card, R.id.score_separator));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.match_score_home).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.match_score_away).getVisibility());
    }

    @Test
    public void todaysCardPollsTheMatchesEvery30SecondsAndRedraws() throws IOException {
        // Time-based Rx operators on the computation scheduler now advance only through
        // advanceTimeBy. It must be installed before openHome so that the card's poll timer is
        // created on it.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        openHome();
        View card = card(indexOf(Match::isLive));
        assertEquals("1:2", text(card, R.id.match_score_home) + ":" + text(card, R.id.match_score_away));

        // The server's clock moves on without the card knowing; only a poll can pick up the new
        // score.
        StubServer.control("?shift=-30m"); // 30 minutes on: 2:2
        clock.advanceTimeBy(29, TimeUnit.SECONDS); // the first poll, at once
        StartTest.waitFor(() -> text(card, R.id.match_score_home).equals("2"));
        assertEquals("2:2", text(card, R.id.match_score_home) + ":" + text(card, R.id.match_score_away));

        StubServer.control("?shift=-45m"); // 15 more minutes: the match is over
        clock.advanceTimeBy(1, TimeUnit.SECONDS); // the second poll, 30 s after the first
        // Once the match is over, the live badge disappears and the date row comes back.
        StartTest.waitFor(() -> card.findViewById(R.id.match_live).getVisibility() == View.GONE);
        assertEquals(View.GONE, card.findViewById(R.id.match_live).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.match_day_date).getVisibility());
    }

    @Test
    public void streamShowsItsRowsPagesAtTheEndAndARefreshReloadsPageOne() {
        openHome();
        HomeAdapter adapter = (HomeAdapter) rows.getAdapter();
        // The first stream page holds 25 rows.
        assertEquals(25, adapter.getItemCount());
        assertEquals("Aufstellung: So spielen die Zebras beim FC Lippe", text(row(indexOfRow(StreamItemModel::isNews)), R.id.title));
        assertEquals("Vor dem Spiel: Die Stimmen aus dem Training", text(row(indexOfRow(StreamItemModel::isVideo)), R.id.title));
        View tweet = row(indexOfRow(StreamItemModel::isTwitter));
        assertEquals("@MSV Duisburg via Twitter", text(tweet, R.id.tv_title_name));
        // The feed icon is checked by the drawable resource it was inflated from.
        assertEquals(R.drawable.ic_twitter_box, shadowOf(((ImageView) tweet.findViewById(R.id.feed_type_image)).getDrawable()).getCreatedFromResId());

        // the end of the list asks for the items before the last one shown
        List<StreamItemModel> page2 = stream(page1.get(24).getPublishedAt());
        scrollToEnd();
        assertEquals(25 + page2.size(), adapter.getItemCount());
        // The adapter's cursor moves to the publish time of the last item loaded.
        assertEquals(page2.get(page2.size() - 1).getPublishedAt(), adapter.getLastItemTime());

        pullToRefresh();
        assertEquals("a refresh replaces the rows with page 1", 25, adapter.getItemCount());
        // After a refresh the cursor is back at page 1's last item, so the next end of list asks
        // for page 2 again.
        assertEquals(page1.get(24).getPublishedAt(), adapter.getLastItemTime());
        scrollToEnd();
        assertEquals("after a refresh the end loads page 2 again", 25 + page2.size(), adapter.getItemCount());
    }

    @Test
    public void withTheBackendDownTheTabStaysEmptyAndARefreshLoadsOnceItIsBack() throws IOException {
        // Set before the menu is built, so every request it makes fails with 503.
        StubServer.control("?fail=503");
        menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class, BaseMenuDuisburgActivity.getLaunchIntent(app)).setup().get();
        rows = menu.findViewById(R.id.recycler_view);
        // Waits for the stream request's error, logged under tag "zzz", so the following checks
        // run after the failure rather than before the response.
        StartTest.waitFor(() -> ShadowLog.getLogsForTag("zzz").stream().anyMatch(l -> l.msg.startsWith("onError"))); // the stream request failed
        // The spinner must be stopped after an error.
        assertFalse(((SwipeRefreshLayout) menu.findViewById(R.id.home_swipe_refresh_layout)).isRefreshing());
        assertEquals(0, rows.getAdapter().getItemCount());
        // the arrows do nothing while the pager has no matches
        menu.findViewById(R.id.btn_next).performClick();
        menu.findViewById(R.id.btn_previous).performClick();
        // The pager never gets an adapter when the match request fails, so the arrow clicks have
        // nothing to page.
        assertNull(((ViewPager) menu.findViewById(R.id.matches_view_pager)).getAdapter());

        // Back to normal responses, so the pull loads the full first page.
        StubServer.control("");
        pullToRefresh();
        assertEquals(page1.size(), rows.getAdapter().getItemCount());
    }

    @Test
    public void tappingANewsRowOpensTheArticleAndAVideoRowItsVideo() {
        openHome();
        row(indexOfRow(StreamItemModel::isNews)).performClick();
        Intent article = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The article screen receives a list holding just the tapped news item, at position 0.
        List<NewsModel> news = article.getParcelableArrayListExtra(NewsDetailsActivity.EXTRA_NEWS);
        assertEquals(1, news.size());
        assertEquals(512, news.get(0).getId());
        assertEquals(0, article.getIntExtra(NewsDetailsActivity.EXTRA_POSITION, -1));

        // no app plays YouTube links: a message, nothing opens
        View video = row(indexOfRow(StreamItemModel::isVideo));
        video.performClick();
        // Without a matching activity, the row shows a toast and starts nothing.
        assertEquals("Can't play", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // with one: the stand-in's video intent on the watch link
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch")));
        video.performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=zb7Hq2LmR1a", play.getDataString());
    }

    @Test
    public void aSocialRowsActionOpensThePostsAppElseItsStorePageOrACustomTab() {
        openHome();
        int facebook = indexOfRow(StreamItemModel::isFacebook);
        int twitter = indexOfRow(StreamItemModel::isTwitter);
        int instagram = indexOfRow(StreamItemModel::isGraphInstagram);
        // the apps are there
        assertEquals("fb://post/3310", action(facebook).getDataString());
        Intent tweet = action(twitter);
        assertEquals("twitter://status?id=1047", tweet.getDataString());
        assertEquals("com.twitter.android", tweet.getPackage());
        Intent post = action(instagram);
        assertEquals("https://www.instagram.com/p/2231/", post.getDataString());
        assertEquals("com.instagram.android", post.getPackage());

        // they are not: the store app, else the store's web page; Instagram's post in a custom tab (here the in-app web screen)
        shadowOf(app).checkActivities(true);
        // Only the store intents registered here resolve, so Facebook falls back to the store app
        // and Twitter to the store's web page.
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
        assertEquals("market://details?id=com.facebook.katana", action(facebook).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android", action(twitter).getDataString());
        post = action(instagram);
        // Instagram has no store fallback here; its post opens in the in-app web screen, with the
        // post's URL in EXTRA_URL.
        assertEquals(WebUpActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://www.instagram.com/p/2231/", post.getStringExtra(WebUpActivity.EXTRA_URL));
    }

    // ---------------------------------------------------------------- helpers

    private static MediaCenterApiManager api() {
        return SportfiveApi.getMediaCenterApiManager();
    }

    private List<StreamItemModel> stream(String until) {
        // Fetches with the club id resource the home tab uses, so the expected rows match the ones
        // the screen shows.
        return api().getHomeStream(app.getString(R.string.club_id_duisburg), until).blockingGet().getStreamItemModels();
    }

    /** Starts the main menu as the splash does and waits for the home tab's cards and first stream page. */
    private void openHome() {
        // Uses the menu's own launch intent, the way the splash starts it.
        menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class, BaseMenuDuisburgActivity.getLaunchIntent(app)).setup().get();
        Fragment home = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(home instanceof HomeFragment);
        cards = home.getView().findViewById(R.id.matches_view_pager);
        rows = home.getView().findViewById(R.id.recycler_view);
        // The pager's adapter is set only when the matches arrive, and the stream only when its
        // first page arrives.
        StartTest.waitFor(() -> cards.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
    }

    private int indexOf(Predicate<Match> p) {
        for (int i = 0; i < matches.size(); i++) {
            if (p.test(matches.get(i))) {
                return i;
            }
        }
        // Fails with AssertionError when the stub data has no match for the predicate, instead of
        // returning a missing index.
        throw new AssertionError("no such match");
    }

    private int indexOfRow(Predicate<StreamItemModel> p) {
        for (int i = 0; i < page1.size(); i++) {
            if (p.test(page1.get(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    /** The card's view at a pager position, after paging there. */
    private View card(int position) {
        // Jumps without animation, and idling lets the pager create the page's fragment before its
        // view is read.
        cards.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) cards.getAdapter().instantiateItem(cards, position)).getView();
    }

    /** The row's view, scrolled into sight. */
    private View row(int position) {
        rows.scrollToPosition(position);
        // The holder exists only after layout binds the position, so it is polled for rather than
        // read at once.
        StartTest.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the social row's action and returns the intent it starts. */
    private Intent action(int position) {
        // tv_action1 is the social row's action button; the intent it starts is taken off the
        // shadow's queue.
        row(position).findViewById(R.id.tv_action1).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private void resolves(Intent intent) {
        // A ResolveInfo with a placeholder package and class, registered for exactly this intent,
        // makes it resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void scrollToEnd() {
        int count = rows.getAdapter().getItemCount();
        rows.scrollToPosition(count - 1);
        // Reaching the last row triggers loading the next page; the wait ends once the count grows
        // past its old value.
        StartTest.waitFor(() -> rows.getAdapter().getItemCount() > count);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags the list down from its top and waits until the reload it starts has finished. */
    private void pullToRefresh() {
        SwipeRefreshLayout swipe = menu.findViewById(R.id.home_swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The list must be at its top, and laid out by idling, for the drag to pull the refresh
        // layout rather than scroll the list.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty MOVE events from y = 30 to 410 in 20 px steps, each given the same number of
        // milliseconds as its y value.
        for (int y = 30; y <= 410; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Releasing at y = 410, 400 px below the touch-down, ends the drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 410, 0));
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // Robolectric does not run the spinner's move-in animation, whose end calls the refresh listener
        ReflectionHelpers.<Animation.AnimationListener>getField(swipe, "mRefreshListener").onAnimationEnd(null);
        // The wait ends once the reload has delivered its result and the spinner has stopped.
        StartTest.waitFor(() -> !swipe.isRefreshing());
    }
}
