package com.galvimex.andduisburg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.adapter.MatchesAdapter;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The match center (MatchCenterContainerFragment) opened from the menu's tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MatchCenterTest {

    private BaseMenuDuisburgActivity menu;
    private Fragment container;
    private ViewPager cards;

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        StubServer.control("");
    }

    @After
    public void tearDown() throws IOException {
        closeMatchCenter();
        StubServer.control("");
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void opensOnTodaysMatchWithOneButtonPerClubTournament() {
        open();
        // the stored configuration holds the league, the cup and the friendlies: no button for friendlies
        ViewGroup bar = container.getView().findViewById(R.id.button_bar);
        assertEquals(2, bar.getChildCount());
        assertEquals(R.id.tournament_id_championship, bar.getChildAt(0).getId());
        assertEquals(R.id.tournament_id_cup, bar.getChildAt(1).getId());
        assertTrue(bar.getChildAt(0).isSelected());
        assertFalse(bar.getChildAt(1).isSelected());
        // all league matches of the club; no match requested and the last one still to come: the first of the last 24 h
        List<Match> league = SportfiveApi.getMediaCenterApiManager().getAllTeamMatches(3).blockingGet();
        assertEquals(league.size(), cards.getAdapter().getCount());
        Match shown = current();
        assertEquals(30601, shown.match_id);
        assertTrue(shown.isLive());
        assertEquals("3. Liga, 6. Spieltag", text(R.id.match_day_name));
        assertEquals(View.VISIBLE, container.getView().findViewById(R.id.btn_previous).getVisibility());
        assertEquals(View.VISIBLE, container.getView().findViewById(R.id.btn_next).getVisibility());
        // the details below are that match's, and the bar's score is its score
        assertEquals(30601, detailMatch().match_id);
        assertEquals(shown.homeTeam.score + " : " + shown.awayTeam.score, text(R.id.match_score));
    }

    @Test
    public void aCompetitionButtonSwitchesTheMatchesAndSwipingShowsThatMatch() {
        open();
        container.getView().findViewById(R.id.tournament_id_cup).performClick();
        StartTest.waitFor(() -> detailMatch().fk_tournament_id == 4);
        // the cup: one played and one coming match, the coming one opens; the cup button is selected
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(40201, current().match_id);
        assertEquals(40201, detailMatch().match_id);
        assertTrue(container.getView().findViewById(R.id.tournament_id_cup).isSelected());
        assertEquals("DFB-Pokal, 2. Runde", text(R.id.match_day_name));
        assertEquals(View.INVISIBLE, container.getView().findViewById(R.id.btn_next).getVisibility());
        assertEquals(getString(R.string.no_score_exist) + " : " + getString(R.string.no_score_exist), text(R.id.match_score));

        // "previous" swipes to the played match: its details below, its score in the bar
        container.getView().findViewById(R.id.btn_previous).performClick();
        settle(cards);
        StartTest.waitFor(() -> detailMatch().match_id == 40101);
        assertEquals(40101, detailMatch().match_id);
        assertEquals("DFB-Pokal, 1. Runde", text(R.id.match_day_name));
        assertEquals(View.INVISIBLE, container.getView().findViewById(R.id.btn_previous).getVisibility());
        assertEquals("1 : 2", text(R.id.match_score));
    }

    @Test
    public void theCollapsedBarShowsTheScoreInPlaceOfTheButtons() {
        open();
        View buttons = container.getView().findViewById(R.id.button_bar);
        View score = container.getView().findViewById(R.id.score_in_toolbar);
        AppBarLayout appBar = container.getView().findViewById(R.id.appbar);
        appBar.setExpanded(false, false);
        StartTest.waitFor(() -> score.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());
        appBar.setExpanded(true, false);
        StartTest.waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, score.getVisibility());
    }

    @Test
    public void aScoreRefreshedByTheLiveCardReachesTheBar() throws IOException {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        open();
        assertEquals("1 : 2", text(R.id.match_score));
        StubServer.control("?shift=-30m"); // 30 minutes on: 2:2
        clock.advanceTimeBy(1, TimeUnit.SECONDS); // the card's first poll, at once
        StartTest.waitFor(() -> text(R.id.match_score).equals("2 : 2"));
        assertEquals("2 : 2", text(R.id.match_score));
        // the card itself shows the refreshed score too
        for (MatchItemFragment card : fragments(container.getChildFragmentManager(), MatchItemFragment.class, new ArrayList<>())) {
            if (card.getArguments().<Match>getParcelable("param_match").match_id == 30601) {
                assertEquals("2", ((TextView) card.getView().findViewById(R.id.match_score_home)).getText().toString());
                assertEquals("2", ((TextView) card.getView().findViewById(R.id.match_score_away)).getText().toString());
            }
        }
    }

    /** Starts the menu, waits for the stored configuration (loaded on start) and opens the match center tab. */
    private void open() {
        menu = openMatchCenter();
        container = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        cards = container.getView().findViewById(R.id.matches_view_pager);
    }

    private Match current() {
        return ((MatchesAdapter) cards.getAdapter()).getMatch(cards.getCurrentItem());
    }

    private Match detailMatch() {
        return detail(menu).getArguments().getParcelable(MatchCenterFragment.PARAM_MATCH);
    }

    private String text(int id) {
        return ((TextView) container.getView().findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ------------------------------------------------------------------ shared with MatchCenterTabsTest

    private static ActivityController<BaseMenuDuisburgActivity> shown;

    /** Ends the opened menu, so that its polls touch no later test. */
    static void closeMatchCenter() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** The menu on its match center tab, with the details of the opening match shown. */
    static BaseMenuDuisburgActivity openMatchCenter() {
        shown = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup();
        BaseMenuDuisburgActivity menu = shown.get();
        StartTest.waitFor(() -> !PreferenceUtils.getClubTournaments().isEmpty());
        menu.onMenuClicked(R.id.menu_match_center);
        StartTest.waitFor(() -> detail(menu) != null && detail(menu).getView() != null);
        return menu;
    }

    /** The match's tabs (MatchCenterFragment) below the match cards. */
    static MatchCenterFragment detail(BaseMenuDuisburgActivity menu) {
        Fragment container = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return container == null || !container.isAdded() ? null
                : (MatchCenterFragment) container.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs a pager's smooth scroll to its end, as the frames of a device would. */
    static void settle(ViewPager pager) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The added fragments of a type below a fragment manager, depth first. */
    static <T extends Fragment> List<T> fragments(FragmentManager fm, Class<T> type, List<T> into) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                into.add(type.cast(f));
            }
            if (f.isAdded()) {
                fragments(f.getChildFragmentManager(), type, into);
            }
        }
        return into;
    }

    static <T extends Fragment> T fragment(BaseMenuDuisburgActivity menu, Class<T> type) {
        List<T> found = fragments(menu.getSupportFragmentManager(), type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

}
