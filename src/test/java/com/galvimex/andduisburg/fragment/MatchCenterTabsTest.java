/*
 * Robolectric tests that open the match center and check each tab of the shown match's detail
 * fragment against the data the same API returns from the stub server. Each test picks a tab
 * through tab(), reads that page's RecyclerView through rows(), and waits with StartTest.waitFor
 * until the asynchronous load has filled the adapter. Some tests swap RxJava's io or computation
 * scheduler for a TestScheduler, or install a schedule hook, to control timing. tearDown closes
 * the match center, restores the default time zone and clears all three RxJava hooks, so none of
 * this carries into the next test.
 */
package com.galvimex.andduisburg.fragment;

import static com.galvimex.andduisburg.fragment.MatchCenterTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.adapter.MatchCenterScheduleAdapter;
import com.galvimex.andduisburg.adapter.RankingListAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.rxmaster.MediaCenterApiManager;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;
import com.galvimex.sportfive.model.ranking.RankingModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Each tab of a match's details (MatchCenterFragment) in the running match center, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MatchCenterTabsTest {

    /**
     * Fetches the expected values with blocking calls, so each assertion compares the screen
     * against the same stub server responses.
     */
    private MediaCenterApiManager api;
    /**
     * Set by each test before any helper runs, because match(), tabs(), tab() and swipeTo() all
     * read the detail fragment from this activity.
     */
    private BaseMenuDuisburgActivity menu;

    /**
     * Captured when the instance is created, before any test changes the default, so tearDown can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        // tearDown sends the same control call, so every test starts and ends with it.
        StubServer.control("");
        api = SportfiveApi.getMediaCenterApiManager();
    }

    @After
    public void tearDown() throws IOException {
        MatchCenterTest.closeMatchCenter();
        TimeZone.setDefault(zone);
        StubServer.control("");
        // Passing null removes the hooks the tests install, so later tests get the real schedulers
        // again.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxJavaPlugins.setScheduleHandler(null);
    }

    @Test
    public void matchdayAndFixturesListTheMatchesScrolledToTheShownOne() {
        menu = MatchCenterTest.openMatchCenter();
        Match live = match();
        // Spieltag: the round's matches under a header per day, Spielplan: all of the club's league matches
        checkSchedule(tab(R.string.matchday), api.getJourneyMatches(3, live.match_round_id).blockingGet(), live);
        checkSchedule(tab(R.string.fixtures), api.getAllTeamMatches(3).blockingGet(), live);
        assertEquals(6, tabs().getTabCount()); // a league match under way: no statistics and no scorers in the 3. Liga
    }

    @Test
    public void theTableHighlightsTheClubAndATapOpensARowsRecord() {
        menu = MatchCenterTest.openMatchCenter();
        // Selecting the tab creates its page; its rows load asynchronously, hence the wait below.
        RecyclerView table = rows(tab(R.string.ranking));
        List<RankingModel> ranking = api.getRanking(3).blockingGet().getRankingModelList();
        StartTest.waitFor(() -> table.getAdapter().getItemCount() == ranking.size());
        assertEquals(ranking.size(), table.getAdapter().getItemCount());
        // Finds the index of team id 1, the club. The loop expects the club in the ranking;
        // without it the index runs past the list and get throws.
        int club = 0;
        while (ranking.get(club).getTeamId() != 1) {
            club++;
        }
        for (int i = 0; i < ranking.size(); i++) {
            // findViewByPosition returns only laid-out rows, so this loop needs the whole table
            // laid out at once.
            View row = table.getLayoutManager().findViewByPosition(i);
            assertEquals(ranking.get(i).getName(), text(row, R.id.text_name));
            // Exactly one row, the club's, is activated.
            assertEquals(i == club, row.isActivated());
        }
        // a tap on the club's row opens its wins, draws, losses and goal difference below it
        tap(table, table.getLayoutManager().findViewByPosition(club));
        // The record is inserted as an extra item, so the count grows by one and the record sits
        // at club + 1.
        StartTest.waitFor(() -> table.getAdapter().getItemCount() == ranking.size() + 1);
        View record = table.getLayoutManager().findViewByPosition(club + 1);
        RankingModel own = ranking.get(club);
        assertEquals(own.getWins() + "/" + own.getTies() + "/" + own.getLosses(),
                text(record, R.id.text_wins) + "/" + text(record, R.id.text_draw) + "/" + text(record, R.id.text_looses));
        // Only a positive difference gets a sign added: 30 for and 25 against shows "+5", a tie
        // shows "0", and a negative value already carries its minus, as in "-3".
        int diff = own.getScoredFor() - own.getScoredAgainst();
        assertEquals((diff > 0 ? "+" : "") + diff, text(record, R.id.text_goal_difference));
    }

    @Test
    public void aTableRefreshWhileTheBackendIsDownKeepsTheRowsAndStopsTheSpinner() throws IOException {
        menu = MatchCenterTest.openMatchCenter();
        RecyclerView table = rows(tab(R.string.ranking));
        StartTest.waitFor(() -> table.getAdapter().getItemCount() > 0);
        int rows = table.getAdapter().getItemCount();
        // The list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) table.getParent();
        StubServer.control("?fail=503");
        TestScheduler io = new TestScheduler(); // holds the request until the spinner shows
        // Every io scheduler request now returns the TestScheduler, so the refresh's request waits
        // until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        SocialTest.pull(swipe);
        // Runs the main looper so the pull's refresh start is processed before the spinner is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isRefreshing());
        // Releases the held request, which meets the 503; the spinner must stop and the row count
        // stay unchanged.
        io.triggerActions();
        StartTest.waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        assertEquals(rows, table.getAdapter().getItemCount());
    }

    @Test
    public void theLiveTickerShowsTheConfiguredEventsAndPollsEvery30Seconds() throws IOException {
        TimeZone.setDefault(StartTest.middayZone()); // the ticker polls a match of today
        TestScheduler clock = new TestScheduler();
        // Installed before the match center opens, so the ticker's polling timer runs on this
        // clock and moves only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        menu = MatchCenterTest.openMatchCenter();
        // a started match opens on its live ticker
        assertEquals(getString(R.string.home_tab_liveticker), tabs().getTabAt(tabs().getSelectedTabPosition()).getText().toString());
        RecyclerView ticker = rows(tab(R.string.home_tab_liveticker));
        clock.triggerActions(); // the first request, at once
        StartTest.waitFor(() -> ticker.getAdapter().getItemCount() > 0);
        // the club's configuration: goals and timetable as editorial comments, cards as data events
        Set<String> types = types(ticker);
        assertTrue(types.containsAll(List.of("goal_comment_event", "timetable_action_comment_event", "card_event")));
        assertFalse(types.contains("goal_event") || types.contains("timetable_action_event") || types.contains("card_comment_event"));
        int before = ticker.getAdapter().getItemCount();

        StubServer.control("?shift=-30m"); // 30 minutes on: a substitution, a card and the equaliser
        // At 29 seconds the next poll is not yet due; one real second of waiting gives any stray
        // work time to show before the count is checked.
        clock.advanceTimeBy(29, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 1000;
        StartTest.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, ticker.getAdapter().getItemCount());
        // The 30th second fires the poll, which adds three events: the substitution, the card and
        // the equaliser.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        StartTest.waitFor(() -> ticker.getAdapter().getItemCount() == before + 3);
        assertEquals(before + 3, ticker.getAdapter().getItemCount());
        assertEquals("Celik gleicht per Elfmeter aus.", events(ticker).get(events(ticker).size() - 1).event_comment);

        // a poll that fails keeps the events shown
        StubServer.control("?fail=503");
        // The next poll, at 60 seconds, meets the 503.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        long failed = System.currentTimeMillis() + 1000;
        StartTest.waitFor(() -> System.currentTimeMillis() > failed);
        assertEquals(before + 3, ticker.getAdapter().getItemCount());

        // leaving the match center ends the poll: no request is scheduled any more
        MatchCenterTest.closeMatchCenter();
        AtomicInteger scheduled = new AtomicInteger();
        // Counts every task that passes through the schedule hook after the close; another period
        // on the clock must add none.
        RxJavaPlugins.setScheduleHandler(task -> {
            scheduled.incrementAndGet();
            return task;
        });
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        assertEquals(0, scheduled.get());
    }

    @Test
    public void theLineupShowsStartersBenchAndEachPlayersGoalsCardsAndSubstitutions() {
        menu = MatchCenterTest.openMatchCenter();
        // the league match before today's: finished, with a substitution
        swipeTo(R.id.btn_previous, 30501);
        RecyclerView lineup = rows(tab(R.string.lineup));
        StartTest.waitFor(() -> lineup.getAdapter().getItemCount() > 0);
        // logos, 11 starters a side, the bench header, 7 substitutes a side
        assertEquals(1 + 11 + 1 + 7, lineup.getAdapter().getItemCount());
        Map<String, View> players = players(lineup);
        // 11 starters plus 7 substitutes per side, twice over, gives 36 visible player cells.
        assertEquals(36, players.size());
        check(players.get("Daniel Kruse"), R.id.goal);
        check(players.get("Serkan Yildiz"), R.id.goal);
        check(players.get("Marvin Stegemann"), R.id.card);
        check(players.get("Yannick Ebert"), R.id.sub_out);
        check(players.get("Noah Sanogo"), R.id.sub_in);
        // With no marks listed, check requires all four marks hidden.
        check(players.get("Moritz Quandt"));
    }

    @Test
    public void statisticsShowHomeAndAwayValuesSideBySide() {
        menu = MatchCenterTest.openMatchCenter();
        // the cup's played match: statistics and scorers are shown outside the 3. Liga
        menu.findViewById(R.id.tournament_id_cup).performClick();
        StartTest.waitFor(() -> match().match_id == 40201);
        swipeTo(R.id.btn_previous, 40101);
        RecyclerView stats = rows(tab(R.string.statistic));
        StartTest.waitFor(() -> stats.getAdapter().getItemCount() > 0);
        List<MatchStatisticsModel> teams = api.getMatchStatistics(40101).blockingGet().getRankingModelList();
        // One row per statistic shown.
        assertEquals(11, stats.getAdapter().getItemCount());
        View corners = stats.getLayoutManager().findViewByPosition(0);
        assertEquals(getString(R.string.stat_corners), text(corners, R.id.title));
        // The title view holds both sides' values in private fields, read by reflection and joined
        // as home:away from the first and second team entries.
        View bar = corners.findViewById(R.id.title);
        assertEquals(teams.get(0).getCorners() + ":" + teams.get(1).getCorners(),
                ReflectionHelpers.getField(bar, "mLeftText") + ":" + ReflectionHelpers.getField(bar, "mRightText"));
    }

    @Test
    public void goalScorersComeIn25sAndTheSwitchKeepsTheOwnTeam() {
        menu = MatchCenterTest.openMatchCenter();
        RecyclerView list = rows(tab(R.string.goalscorer));
        // The expected total is read once from the API; the list starts at 25 rows and must reach
        // that total after the scroll.
        int all = api.getPlayerGoals(3, 1, 100).blockingGet().getSquadList().size();
        StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(25, list.getAdapter().getItemCount());
        // reaching the last row loads the next page
        list.scrollToPosition(24);
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == all);
        assertEquals(all, list.getAdapter().getItemCount());

        ViewGroup page = (ViewGroup) list.getParent().getParent();
        // The switch sits two levels above the list, in the page layout.
        page.findViewById(R.id.switch_filter).performClick();
        int own = api.getPlayerGoals(3, 1, 25, "1").blockingGet().getSquadList().size();
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == own);
        assertEquals(own, list.getAdapter().getItemCount());
        // After filtering, every row must be activated, as the club's rows are in this list.
        for (int i = 0; i < own; i++) {
            assertTrue(list.getLayoutManager().findViewByPosition(i).isActivated());
        }
    }

    @Test
    public void scorersListGoalsAssistsAndPointsAndTheSwitchKeepsTheOwnTeam() {
        menu = MatchCenterTest.openMatchCenter();
        menu.findViewById(R.id.tournament_id_cup).performClick();
        StartTest.waitFor(() -> match().match_id == 40201);
        swipeTo(R.id.btn_previous, 40101);
        RecyclerView list = rows(tab(R.string.goalassisit));
        StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The cup match's scorer list has five rows; the filter below leaves two.
        assertEquals(5, list.getAdapter().getItemCount());
        // Serkan Yildiz: 1 goal, 1 assist, 2 points
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Serkan Yildiz 1 1 2", text(second, R.id.text_team_name) + " " + text(second, R.id.text_goals)
                + " " + text(second, R.id.text_assist) + " " + text(second, R.id.text_points));

        ((ViewGroup) list.getParent().getParent()).findViewById(R.id.switch_filter).performClick();
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The match whose tabs are shown. */
    private Match match() {
        // The detail fragment carries its match as a parcelable argument under PARAM_MATCH.
        return detail(menu).getArguments().getParcelable(MatchCenterFragment.PARAM_MATCH);
    }

    private TabLayout tabs() {
        return detail(menu).getView().findViewById(R.id.tab_layout);
    }

    /** Taps the tab with that title and returns its page. */
    private Fragment tab(int title) {
        TabLayout tabs = tabs();
        // Tabs are matched by their displayed text, so a renamed string resource changes which tab
        // is found.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals(getString(title))) {
                tabs.getTabAt(i).select();
                // Settling the inner pager makes sure the selected page's fragment exists before
                // it is looked up.
                MatchCenterTest.settle((ViewPager) detail(menu).getView().findViewById(R.id.inside_view_pager));
                // Looks up the page by the "android:switcher:<pager id>:<position>" tag that
                // FragmentPagerAdapter gives its pages.
                return detail(menu).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.inside_view_pager + ":" + i);
            }
        }
        // Fails the test when the match has no tab with that title.
        throw new AssertionError("no tab " + getString(title));
    }

    private static RecyclerView rows(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** Taps "previous" or "next" over the match cards and waits for that match's tabs. */
    private void swipeTo(int button, long matchId) {
        // Clicks the arrow, then settles the outer pager so the swipe animation ends.
        menu.findViewById(button).performClick();
        MatchCenterTest.settle((ViewPager) menu.findViewById(R.id.matches_view_pager));
        // Also waits for the detail fragment's view, because the new match's fragment can exist
        // before its view is created.
        StartTest.waitFor(() -> match().match_id == matchId && detail(menu).getView() != null);
        assertEquals(matchId, match().match_id);
    }

    private static void checkSchedule(Fragment page, List<Match> expected, Match current) {
        RecyclerView list = rows(page);
        MatchCenterScheduleAdapter adapter = (MatchCenterScheduleAdapter) list.getAdapter();
        // Waits for the first load, then counts only the match rows; the other rows are day
        // headers.
        StartTest.waitFor(() -> adapter.getItemCount() > 0);
        Set<Integer> days = new HashSet<>();
        int matches = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == MatchCenterScheduleAdapter.TYPE_MATCH) {
                matches++;
            }
        }
        // One header per distinct day key: 4 matches on 3 days must give 4 match rows and 7 items
        // in all.
        for (Match m : expected) {
            days.add(com.galvimex.andduisburg.util.AppHelper.getDataKey(m.match_date));
        }
        assertEquals(expected.size(), matches);
        assertEquals(expected.size() + days.size(), adapter.getItemCount());
        // scrolled to put the shown match's row on top, as far as the list's end allows
        int position = adapter.getMatchPosition(current);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() == position
                || layout.findFirstVisibleItemPosition() < position && layout.findLastVisibleItemPosition() == adapter.getItemCount() - 1);
    }

    /** A finger's tap on a row. */
    private static void tap(RecyclerView list, View row) {
        // A down and an up at the row's centre, 50 ms apart; the row's left and top are relative
        // to the list, so the point is in the list's own coordinates.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper so the click handler and the resulting adapter change are
        // processed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<MatchEvent> events(RecyclerView ticker) {
        // Reads the adapter's private event list by reflection; the ticker's rows are built from
        // it.
        return ReflectionHelpers.getField(ticker.getAdapter(), "mEvents");
    }

    private static Set<String> types(RecyclerView ticker) {
        // Collects each distinct event type, so repeated types count once.
        Set<String> types = new HashSet<>();
        for (MatchEvent event : events(ticker)) {
            types.add(event.event_type);
        }
        return types;
    }

    /** The player cells of the bound line-up rows by name. */
    private static Map<String, View> players(RecyclerView lineup) {
        Map<String, View> players = new HashMap<>();
        // Only attached child rows are scanned, so the map holds just the rows currently bound.
        for (int i = 0; i < lineup.getChildCount(); i++) {
            for (int side : new int[]{R.id.home_container, R.id.away_container}) {
                View cell = lineup.getChildAt(i).findViewById(side);
                // Rows without these containers, such as the logo and bench headers, return null
                // and are skipped, as are hidden cells.
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    // Keyed by the shown name, so two players with the same name would leave only
                    // the later cell.
                    players.put(text(cell, R.id.name), cell);
                }
            }
        }
        return players;
    }

    /** Only these marks of a player cell show. */
    private static void check(View cell, int... shown) {
        // Fails at once when the name was not found among the bound cells.
        assertNotNull(cell);
        List<Integer> marks = new ArrayList<>(List.of(R.id.goal, R.id.card, R.id.sub_in, R.id.sub_out));
        for (int mark : marks) {
            boolean expected = false;
            for (int s : shown) {
                // A mark is expected to be visible when it appears anywhere in shown.
                expected |= s == mark;
            }
            // Every one of the four marks is checked, so an unlisted mark that shows fails the
            // test.
            assertEquals(expected, cell.findViewById(mark).getVisibility() == View.VISIBLE);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        // Resolves the string from the application's resources for the configured qualifiers.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
