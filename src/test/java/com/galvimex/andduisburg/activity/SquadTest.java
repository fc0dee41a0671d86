/*
 * Walks through the squad screens under Robolectric against StubServer's team 101: the position
 * tabs and team picture, the team-picture dialog, the player card and the player-details pager.
 * openSquad reaches the squad screen the way a user does, from the main menu through the More
 * entries, so the club configuration the menu saves is in place. The until helper pumps the main
 * looper between checks so that results arriving in the background get delivered to the views. The
 * page and rows helpers switch the ViewPager and read the visible rows of a position's list. Share
 * assertions look inside the chooser intent for the wrapped send intent's text.
 */
package com.galvimex.andduisburg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.fragment.PlayerCardFragment;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.andsportfive.view.TouchImageView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.squad.SquadModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Squad tabs, team picture, player card and player details, against the stub server's team 101. */
@RunWith(RobolectricTestRunner.class)
public class SquadTest {

    @Before
    public void setUp() {
        // Every test depends on the server, including the one that calls the API directly.
        StubServer.start();
    }

    /** Runs the main looper, its clock following real time, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        StartTest.waitFor(() -> {
            // Each poll first runs the main-thread tasks due in the next 50 ms, so callbacks
            // posted from background work reach the views before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** From the main menu (which stores the club configuration) through More to the squad screen. */
    private static SquadActivity openSquad() {
        BaseMenuDuisburgActivity menu = MoreMenuTest.openMore();
        // The menu saves the club configuration asynchronously; building the squad screen before
        // the championship entry exists would give it no team to load.
        until(() -> PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP) != null);
        // Entry 2 of the More menu supplies the intent that launches the squad screen.
        SquadActivity squad = Robolectric.buildActivity(SquadActivity.class, MoreMenuTest.tapMoreEntry(menu, 2)).setup().get();
        // The switcher's second child replacing the loading view, plus at least one goalkeeper
        // row, marks the squad as loaded.
        until(() -> squad.<ViewGroup>findViewById(R.id.view_switcher).getChildAt(1).isShown() && rows(page(squad, 0)).size() > 0);
        return squad;
    }

    private static Fragment page(SquadActivity squad, int position) {
        ViewPager pager = squad.findViewById(R.id.view_pager);
        // Selecting the page first makes the pager lay it out; a single until round then lets its
        // fragment create its view before it is read.
        pager.setCurrentItem(position);
        until(() -> true);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** "number name" of each row shown. */
    private static List<String> rows(Fragment playerList) {
        // Reads only the rows the RecyclerView has laid out as children, so a long list yields
        // just its visible rows, not the adapter's full count.
        RecyclerView list = playerList.getView().findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins the number and name with a space, for example "1" and a name give "1 "
            // followed by that name.
            rows.add(((TextView) row.findViewById(R.id.player_number)).getText() + " " + ((TextView) row.findViewById(R.id.player_name)).getText());
        }
        return rows;
    }

    private static void tap(View view) {
        // DOWN and UP at the same point 50 ms apart form a short tap; one second of looper time
        // afterwards lets whatever the tap posts run before the caller checks visibility.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the share sheet the activity started last. */
    private static String sharedText(Activity activity) {
        // Unlike the peek used while waiting, this takes the intent off the queue, so each share
        // is read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT, and the shared text sits on
        // that inner intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void squadShowsThePlayersByPositionInFourTabsAndTheTeamPicture() {
        SquadActivity squad = openSquad();
        ViewPager pager = squad.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The tab order is goalkeepers, defence, midfield, attack, with the titles in German.
        assertEquals(Arrays.asList("Torwart", "Abwehr", "Mittelfeld", "Sturm"), titles);
        assertEquals(Arrays.asList("1 Jonas Brinkmann", "22 Lukas Wiegand", "33 Tim Osterkamp"), rows(page(squad, 0)));
        assertEquals("2 Niklas Hoffrath", rows(page(squad, 1)).get(0));
        assertEquals("6 Kevin Lammers", rows(page(squad, 2)).get(0));
        assertEquals(Arrays.asList("9 Daniel Kruse", "11 Yannick Ebert", "19 Noah Sanogo", "21 Fabian Wittek"), rows(page(squad, 3)));
        ImageView picture = squad.findViewById(R.id.image_club);
        // The placeholder is not a BitmapDrawable, so the type change shows that the downloaded
        // picture has arrived.
        until(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue("the team picture replaced the placeholder", picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void squadWithoutDataStillLeavesTheLoadingView() {
        // a stored team the server has no squad for (404)
        ClubTournament unknown = new ClubTournament();
        unknown.tournamentId = 3;
        unknown.teamId = 999;
        PreferenceUtils.saveClubConfig(Arrays.asList(unknown), null);
        // Built without the menu, so the configuration saved just above is the only one the screen
        // can read.
        SquadActivity squad = Robolectric.buildActivity(SquadActivity.class).setup().get();
        until(() -> squad.<ViewGroup>findViewById(R.id.view_switcher).getChildAt(1).isShown());
        assertTrue(squad.<ViewGroup>findViewById(R.id.view_switcher).getChildAt(1).isShown());
        // Even after the failure the loading view gives way, but the goalkeeper list stays empty.
        assertEquals(0, rows(page(squad, 0)).size());
    }

    @Test
    public void teamPictureOpensZoomableWithShareAndRestoresTheOrientation() {
        SquadActivity squad = openSquad();
        // The picture gets its click listener only after loading, so clicking earlier would open
        // nothing.
        until(() -> squad.findViewById(R.id.image_club).hasOnClickListeners());
        // Saved so that it can be compared after the dialog closes; the dialog switches the
        // activity to sensor rotation while it is open.
        int orientation = squad.getRequestedOrientation();
        squad.findViewById(R.id.image_club).performClick();
        until(() -> squad.getSupportFragmentManager().findFragmentByTag(SquadActivity.PicTeamFragment.TAG_FG) != null);
        DialogFragment dialog = (DialogFragment) squad.getSupportFragmentManager().findFragmentByTag(SquadActivity.PicTeamFragment.TAG_FG);
        ImageView picture = dialog.getView().findViewById(R.id.iv_team);
        until(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, squad.getRequestedOrientation());

        dialog.getView().findViewById(R.id.ib_share).performClick();
        until(() -> shadowOf(squad).peekNextStartedActivity() != null);
        // The share text carries the team picture's URL on the stub server.
        assertTrue(sharedText(squad).contains(StubServer.baseUrl() + "img/team-101.png"));

        dialog.getView().findViewById(R.id.ib_dismiss).performClick();
        until(() -> true);
        assertEquals(orientation, squad.getRequestedOrientation());
    }

    @Test
    public void playerCardFlipsOnTapUnlessZoomedSharesBothSidesAndCloses() {
        SquadActivity squad = openSquad();
        RecyclerView list = page(squad, 0).getView().findViewById(R.id.recycler_view);
        // Row 1 of the goalkeeper tab launches the player card activity through an intent, which
        // is then taken from the shadow.
        list.getChildAt(1).performClick();
        // recreate() straight after setup() simulates a configuration change; the next assertion
        // checks that restoring the card does not add a second fragment.
        Activity card = Robolectric.buildActivity(PlayerCardActivity.class, shadowOf(squad).getNextStartedActivity()).setup().recreate().get();
        until(() -> true);
        assertEquals("a recreated screen shows its card once", 1, ((PlayerCardActivity) card).getSupportFragmentManager().getFragments().size());
        PlayerCardFragment fragment = (PlayerCardFragment) ((PlayerCardActivity) card).getSupportFragmentManager().findFragmentByTag("PlayerCardFragment");
        TouchImageView front = fragment.getView().findViewById(R.id.iv_front);
        TouchImageView back = fragment.getView().findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // A tap on an unzoomed front side flips the card to its back.
        tap(front);
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        // Zooms the back in so the tap below must be ignored.
        back.setZoom(1.5f);
        tap(back);
        assertEquals("a zoomed card does not flip", View.VISIBLE, back.getVisibility());
        back.setZoom(0.92f);
        // After the zoom is reset, the flip button turns the card back to its front.
        fragment.getView().findViewById(R.id.ib_flip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        fragment.getView().findViewById(R.id.ib_share).performClick();
        until(() -> shadowOf(card).peekNextStartedActivity() != null);
        String text = sharedText(card);
        assertTrue(text, text.startsWith("MSV Duisburg: Lukas Wiegand"));
        // Sharing one card sends both of its image URLs, front and back.
        assertTrue(text, text.contains("img/card-1022-front.png") && text.contains("img/card-1022-back.png"));

        fragment.getView().findViewById(R.id.ib_dismiss).performClick();
        until(() -> true);
        assertTrue(card.isFinishing());
    }

    @Test
    public void playerDetailsShowHeaderAndStatsOfEachPlayerWhileSwiping() {
        // Fetches tournament 3, team 101 directly to get the same list the screen would receive;
        // opening at index 1 starts on the second player.
        ArrayList<SquadModel> players = new ArrayList<>(SportfiveApi.getMediaCenterApiManager().getSquad(3, 101).blockingGet().getSquadList());
        PlayerDetailsActivity details = Robolectric.buildActivity(PlayerDetailsActivity.class,
                PlayerDetailsActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), players, 1)).setup().get();
        ViewPager pager = details.findViewById(R.id.view_pager);
        ImageView portrait = details.findViewById(R.id.author_logo);
        // The header's portrait loads asynchronously, so the header is checked only once the
        // bitmap is in.
        until(() -> portrait.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("22", details.<TextView>findViewById(R.id.tv_number).getText().toString());
        assertEquals("Lukas Wiegand", details.<TextView>findViewById(R.id.tv_name).getText().toString());
        assertTrue(portrait.getDrawable() instanceof BitmapDrawable);
        // Reads the statistics fragment of the current page through the adapter, since the header
        // sits outside the pager.
        View stats = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("189 cm", stats.<TextView>findViewById(R.id.tv_growth).getText().toString());
        assertEquals("12", stats.<TextView>findViewById(R.id.tv_career_games).getText().toString());

        // Swiping to the next page must update the header, which is shared by all pages, to that
        // player.
        pager.setCurrentItem(2);
        until(() -> true);
        assertEquals("33", details.<TextView>findViewById(R.id.tv_number).getText().toString());
        assertEquals("Tim Osterkamp", details.<TextView>findViewById(R.id.tv_name).getText().toString());
        assertEquals("190 cm", ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().<TextView>findViewById(R.id.tv_growth).getText().toString());
    }
}
