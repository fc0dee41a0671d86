/*
 * Exercises the video tab and the social feed tab of the main menu against the stub server,
 * comparing rows with feeds fetched directly through the API manager. Each test gets a fresh menu
 * activity from setUp, opens a tab by clicking its entry in the menu list, and waits for the feed
 * to fill. Helpers bind rows by scrolling to them, fire a refresh listener directly, read the
 * filter switches, and register fake handlers in Robolectric's package manager so that intents
 * resolve as if an app were installed. Filter changes are checked both in the list and in the
 * stored set of disabled sources.
 */
package com.galvimex.andduisburg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.WebUpActivity;
import com.galvimex.andduisburg.util.PrefsUtils;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The Zebra TV and Social tabs of the main menu against the stubs server. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Indexes into the menu list's child views, which openTab waits to be all five laid out.
     */
    private static final int TAB_TV = 2;
    private static final int TAB_SOCIAL = 3;

    /**
     * Built anew in setUp for every test, so no tab or filter state carries over between tests.
     */
    private BaseMenuDuisburgActivity menu;

    @Before
    public void setUp() {
        // The stub has to be running before the activity is set up.
        StubServer.start();
        // setup takes the activity through create, start and resume, so its views exist on return.
        menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** Taps the menu tab at position and returns the feed list of the SocialFragment it shows, once rows are in. */
    private RecyclerView openTab(int position) {
        // The menu list of tabs; its children are clicked by position.
        RecyclerView items = menu.findViewById(R.id.menu_recycler_view);
        // Child positions only match tab positions once all five entries are laid out.
        StartTest.waitFor(() -> items.getChildCount() == 5);
        items.getChildAt(position).performClick();
        // Waits both for the tab to replace home and for its feed's first rows.
        StartTest.waitFor(() -> feed() != null && feed().getAdapter().getItemCount() > 0);
        return feed();
    }

    /** The feed list of the shown tab, null while home is still shown. */
    private RecyclerView feed() {
        // Whatever fragment currently fills the main container.
        Fragment tab = menu.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Any fragment other than home is expected to hold a list with this id.
        return tab instanceof HomeFragment || tab.getView() == null ? null : tab.getView().findViewById(R.id.recycler_view);
    }

    /** The bound row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling makes the list create and bind the row, after which its view holder can be
        // found.
        list.scrollToPosition(position);
        StartTest.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a pull on the list ends in: the layout's refresh listener runs. */
    static void pull(SwipeRefreshLayout layout) {
        try {
            // The listener sits in a private field with no getter, so reflection reads it.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so tests calling this need not declare them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the text of the view with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each filter switch is a direct child of the filter list, so only laid-out switches can be
     * read.
     */
    private SwitchCompat filter(int position) {
        return (SwitchCompat) ((RecyclerView) menu.findViewById(R.id.rv_filters)).getChildAt(position);
    }

    /** Lets this intent resolve, as if the app pkg were installed. */
    private static void installHandler(Intent intent, String pkg) {
        // Registers a resolve result whose activity belongs to pkg, named pkg plus ".Main", for
        // exactly this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void zebraTvShowsTheVideosRefreshesAndPlaysTheTappedOne() {
        // Blocks on the same video feed request the tab makes, page 1 of 10.
        List<MatchDayItem> videos = SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds("MSV_YT", 1, 10).blockingGet();
        RecyclerView list = openTab(TAB_TV);
        assertEquals(videos.size(), list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The date line uses the German long month pattern with a time and a trailing "Uhr".
        assertEquals(new SimpleDateFormat("dd. MMMM yyyy - HH:mm 'Uhr'", Locale.GERMAN).format(videos.get(0).date), text(first, R.id.date));
        assertEquals(videos.get(0).title, text(first, R.id.title));
        ImageView thumbnail = first.findViewById(R.id.image);
        // The thumbnail is fetched from the stub off the main thread, so the test waits until a
        // bitmap is set.
        StartTest.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertTrue("the thumbnail comes from the server", thumbnail.getDrawable() instanceof BitmapDrawable);

        // a pull reloads page 1 in place
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Calls the refresh listener directly in place of a drawn pull gesture.
        pull(refresh);
        StartTest.waitFor(() -> !refresh.isRefreshing());
        // An equal count after the reload shows page 1 was replaced, not appended.
        assertEquals(videos.size(), list.getAdapter().getItemCount());

        // without a YouTube player the tap only says so; with one it plays the row's video
        row(list, 0).performClick();
        // No YouTube handler is registered yet, so the tap ends in a toast instead of a started
        // activity.
        assertEquals("Can't play", ShadowToast.getTextOfLatestToast());
        // After this registration the watch URL resolves and the same tap starts a player.
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch")), "com.google.android.youtube");
        row(list, 0).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        // The video is chosen by the v query parameter, which must equal the row's external id.
        assertEquals(videos.get(0).externalId, play.getData().getQueryParameter("v"));
    }

    @Test
    public void socialTabShowsTheClubPostsPageByPage() {
        // The social tab shows a list of source filters alongside its feed.
        RecyclerView list = openTab(TAB_SOCIAL);
        assertEquals(3, ((RecyclerView) menu.findViewById(R.id.rv_filters)).getChildCount());
        assertEquals(Arrays.asList("Facebook", "Twitter", "Instagram"),
                Arrays.asList(filter(0).getText().toString(), filter(1).getText().toString(), filter(2).getText().toString()));
        // With no source disabled yet, every switch starts unchecked.
        assertFalse(filter(0).isChecked() || filter(1).isChecked() || filter(2).isChecked());

        // a tweet without image, an Instagram post with one, a day-old tweet
        View tweet = row(list, 0);
        assertEquals("@MSV Duisburg", text(tweet, R.id.tv_title_name));
        assertEquals("vor 20 Minuten via Twitter", text(tweet, R.id.tv_date));
        assertEquals("Halbzeit beim FC Lippe: 1:1. Kruse mit dem Ausgleich! #MSV", text(tweet, R.id.content_text));
        assertEquals("#MSV #Zebras ", text(tweet, R.id.tv_tags));
        assertEquals("Auf Twitter ansehen", text(tweet, R.id.tv_action1));
        // A row without an image hides its image view rather than leaving an empty space.
        assertEquals(View.GONE, tweet.findViewById(R.id.content_image).getVisibility());
        View post = row(list, 1);
        assertEquals("vor 3 Stunden via Instagram", text(post, R.id.tv_date));
        assertEquals(View.VISIBLE, post.findViewById(R.id.content_image).getVisibility());
        assertEquals("vor 1 Tag via Twitter", text(row(list, 3), R.id.tv_date));

        // 10 a page: the end of page 1 brings the rest
        assertEquals(10, list.getAdapter().getItemCount());
        // The total across all pages, fetched with a page size of 50 so that a single request
        // returns every item.
        int all = SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds("zebra_social", 1, 50).blockingGet().size();
        // Binding row 9, the last row of the 10-item first page, makes the feed ask for the next
        // page.
        row(list, 9);
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == all);
        assertEquals(all, list.getAdapter().getItemCount());
        assertEquals("vor 20 Tagen via Facebook", text(row(list, all - 1), R.id.tv_date));
    }

    @Test
    public void filterSwitchesLeaveTheirSourcesOutOfTheFeed() {
        RecyclerView list = openTab(TAB_SOCIAL);
        // The count the feed should show once Twitter is excluded, taken from the same request
        // with the exclusion.
        int withoutTwitter = SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds("zebra_social", 1, 10, "[twitter]").blockingGet().size();
        filter(1).performClick();
        // The disabled set stores lower-case source names.
        assertEquals(Collections.singleton("twitter"), PrefsUtils.getDisabledSocialFilters());
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == withoutTwitter);
        assertEquals(withoutTwitter, list.getAdapter().getItemCount());
        // With the tweet at row 0 gone, the Instagram post that was row 1 moves up to the top.
        assertEquals("vor 3 Stunden via Instagram", text(row(list, 0), R.id.tv_date));

        // with every source off nothing is left
        filter(0).performClick();
        // The disabled set only grows as switches are turned off; below, a second click on Twitter
        // removes it again.
        filter(2).performClick();
        assertEquals(new HashSet<>(Arrays.asList("facebook", "twitter", "instagram")), PrefsUtils.getDisabledSocialFilters());
        // An empty feed reloads to zero rows and shows the no-results view.
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.no_results_view).getVisibility());

        // switching Twitter back on brings only the tweets
        filter(1).performClick();
        assertFalse(PrefsUtils.getDisabledSocialFilters().contains("twitter"));
        StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, menu.findViewById(R.id.no_results_view).getVisibility());
        // Each remaining row must come from Twitter, as told by the source named at the end of its
        // date line.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(text(row(list, i), R.id.tv_date).endsWith("via Twitter"));
        }
    }

    @Test
    public void postActionsOpenTheAppElseItsStorePageOrATab() {
        RecyclerView list = openTab(TAB_SOCIAL);
        Application app = RuntimeEnvironment.getApplication();
        // With this set, Robolectric makes starting an intent that resolves to nothing throw, so
        // each tap below must hit a registered handler.
        shadowOf(app).checkActivities(true);
        // Only a browser handles the store's web page, so no store app and no Twitter app resolve.
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")), "com.android.browser");

        // no Twitter app and no store app: the store's web page
        row(list, 0).findViewById(R.id.tv_action1).performClick();
        // The Twitter action falls back to the store's web page for the Twitter app.
        assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android", shadowOf(menu).getNextStartedActivity().getDataString());
        // no Instagram app: the post in the in-app browser
        MatchDayItem instagram = (MatchDayItem) row(list, 1).findViewById(R.id.tv_action1).getTag();
        row(list, 1).findViewById(R.id.tv_action1).performClick();
        Intent tab = shadowOf(menu).getNextStartedActivity();
        // Without the Instagram app the post opens in the app's own web activity, with the URL
        // passed as an extra.
        assertEquals(WebUpActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(instagram.extrernalUrl, tab.getStringExtra(WebUpActivity.EXTRA_URL));

        // with the Twitter app the tweet opens in it
        MatchDayItem tweet = (MatchDayItem) row(list, 0).findViewById(R.id.tv_action1).getTag();
        // Only an intent bound to the Twitter package is registered, so the tap resolves to it
        // only if it targets that package.
        Intent inApp = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet.extrernalUrl)).setPackage("com.twitter.android");
        installHandler(inApp, "com.twitter.android");
        row(list, 0).findViewById(R.id.tv_action1).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        // The tweet is opened in the Twitter app, addressed by package name and carrying the
        // tweet's URL.
        assertEquals("com.twitter.android", opened.getPackage());
        assertEquals(tweet.extrernalUrl, opened.getDataString());
    }
}
