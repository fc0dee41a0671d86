/*
 * Drives the news list tab and the article screen under Robolectric against the local stub server,
 * checking what the views show against data fetched directly through the API manager with the same
 * requests. setUp starts the stub and loads page 1 once, so every test can compare titles, rows
 * and shared text with it. Tests reach the article screen two ways: by tapping a row and building
 * the activity from the intent the tap started, or by launching it with a list and an index.
 * Preferences committed before a screen opens set the hidden categories and the font size that the
 * screens then apply.
 */
package com.galvimex.andduisburg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.rxmaster.MediaCenterApiManager;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.news.NewsModel;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The news tab (NewsListFragment) and the article screen (NewsDetailsActivity) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The Robolectric application, used for strings, preferences and launch intents.
     */
    private Application app;
    /** The stub's first page: 25 of its 26 articles, newest first. */
    private List<NewsModel> page1;

    /**
     * Runs before each test, so every test starts from a running stub and a freshly fetched page
     * 1.
     */
    @Before
    public void setUp() {
        // The stub has to be up before page1 is fetched on the next lines.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Blocks on the same request the list makes for its first page (club id, page 1, 25 per
        // page), so the expected titles come from the data the UI loads.
        page1 = SportfiveApi.getMediaCenterApiManager().getNews(app.getString(R.string.club_id_duisburg), 1, 25)
                .blockingGet().getNewsList();
    }

    @Test
    public void newsTabPagesAtTheEndAndRefreshReloadsPageOne() throws Exception {
        // Returns only once the list holds at least one row.
        NewsListFragment news = openNewsTab();
        RecyclerView rows = news.getView().findViewById(R.id.recycler_view);
        // One full page: the page size of 25 requested in setUp.
        assertEquals(25, rows.getAdapter().getItemCount());
        assertEquals(page1.get(0).getNewsModelTeaser().getTitle(), rowTitle(rows, 0));

        // Goes through the real touch path, and the helper then waits for the reload to finish.
        pullToRefresh(news.getView().findViewById(R.id.swipe_refresh_layout));
        // A refresh that appended instead of replacing would leave 50 rows here.
        assertEquals("a refresh replaces page 1", 25, rows.getAdapter().getItemCount());

        // Bringing the last row of page 1 (index 24) into view makes the list ask for page 2,
        // whose one article brings the count to 26.
        rows.scrollToPosition(24);
        StartTest.waitFor(() -> rows.getAdapter().getItemCount() == 26);
        assertEquals("page 2 is appended", 26, rows.getAdapter().getItemCount());
        // Row 25 has no bound view holder until it is scrolled in, so the title is read only after
        // the wait.
        rows.scrollToPosition(25);
        StartTest.waitFor(() -> rows.findViewHolderForAdapterPosition(25) != null);
        assertEquals("Rückblick: Ein Pokalabend vor 50 Jahren", rowTitle(rows, 25));
    }

    @Test
    public void hiddenCategoriesAreLeftOutAndAnEmptyPageLoadsTheNext() {
        // every category of page 1 is hidden: the list goes on to page 2 and shows its one article once
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("disabled_news_filters",
                new HashSet<>(Arrays.asList("Profis", "Nachwuchs", "Verein", "Tickets", "Fans", "Pokal"))).commit();
        // The hidden set is committed before the tab is built, so the very first load is already
        // filtered.
        NewsListFragment news = openNewsTab();
        SwipeRefreshLayout swipe = news.getView().findViewById(R.id.swipe_refresh_layout);
        RecyclerView rows = news.getView().findViewById(R.id.recycler_view);
        // The spinner's refreshing state is the sign that a load is running; the list is settled
        // once it is off.
        StartTest.waitFor(() -> !swipe.isRefreshing());
        // binding that one row must not ask for page 2 again: a request started there would show here
        StartTest.waitFor(() -> !swipe.isRefreshing());
        // Page 1 contributes nothing and page 2 contributes its single article, shown once.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Rückblick: Ein Pokalabend vor 50 Jahren", rowTitle(rows, 0));
    }

    @Test
    public void tappedArticleShowsTextImagesFontSizeAndShares() {
        // commit writes synchronously, so the article screen opened later reads 130.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("extra_font_size", 130).commit();
        NewsListFragment news = openNewsTab();
        RecyclerView rows = news.getView().findViewById(R.id.recycler_view);
        rows.scrollToPosition(5);
        StartTest.waitFor(() -> rows.findViewHolderForAdapterPosition(5) != null);
        // Robolectric records the activity the tap starts without launching it, so it is built by
        // hand from that intent below.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        NewsModel article = page1.get(5);

        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                shadowOf(news.getActivity()).getNextStartedActivity()).setup().get();
        // The article's own page is looked up through its pager fragment tag.
        NewsDetailsFragment page = page(details, 0);
        assertEquals(article.getNewsModelTeaser().getTitle(), text(page, R.id.news_title));
        // The date line uses the full German weekday followed by day, month and year.
        assertEquals(new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN).format(article.getDate()), text(page, R.id.news_date));
        WebView web = page.getView().findViewById(R.id.web_view);
        // The HTML last passed to loadDataWithBaseURL, which is how the page renders its body.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<strong>Spielbericht</strong>") && html.contains("Yildiz entschied das Spiel")
                && html.contains("<strong>Stimmen</strong>"));
        assertEquals(130, web.getSettings().getTextZoom());
        // Changing the preference while the screen is open must change the zoom at once, without
        // reopening the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("extra_font_size", 150).commit();
        assertEquals(150, web.getSettings().getTextZoom());

        // the image pager holds the components' two images (not the three teaser images); the counter follows it
        ViewPager images = details.findViewById(R.id.view_pager);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("1/2", ((TextView) details.findViewById(R.id.text)).getText().toString());
        // Jumping without animation makes the page change take effect immediately, so the counter
        // can be read straight away.
        images.setCurrentItem(1, false);
        assertEquals("2/2", ((TextView) details.findViewById(R.id.text)).getText().toString());

        // The share text must open with the title line and the URL line, and further on carry the
        // first component image's link.
        String shared = share(details);
        assertTrue(shared, shared.startsWith(article.getNewsModelTeaser().getTitle() + "\n" + article.getUrl() + "\n"));
        assertTrue(shared, shared.contains(article.getNewsComponents().get(0).getNewsModelImages().get(0).getUrl()));
    }

    @Test
    public void articlePagerCutsTheListAroundTheArticleAndFollowsTheSwipes() {
        // Launched directly with the 25 articles and the index of the one to show, with no tap
        // involved.
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                NewsDetailsActivity.getLaunchIntent(app, page1, 13, null)).setup().get();
        ViewPager articles = details.findViewById(R.id.view_pager_news);
        ViewPager images = details.findViewById(R.id.view_pager);
        // 8 before, the article, 7 after
        assertEquals(16, articles.getAdapter().getCount());
        // Index 13 with 8 before and 7 after covers list indexes 5 to 20, so the article sits at
        // pager position 8.
        assertEquals(8, articles.getCurrentItem());
        assertEquals(page1.get(13).getNewsModelTeaser().getTitle(), text(page(details, 8), R.id.news_title));
        // no component images: the teaser image; no subhead: the teaser text heads the body
        assertEquals(1, images.getAdapter().getCount());
        String html = shadowOf((WebView) page(details, 8).getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<strong>" + page1.get(13).getNewsModelTeaser().getText() + "</strong>"));

        assertEquals("1/1", ((TextView) details.findViewById(R.id.text)).getText().toString());
        // Position 7 is list index 12, whose first component has two images.
        articles.setCurrentItem(7, false);
        // Lets the posted updates for the new page run before the image pager and counter are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("the counter follows the article", "1/2", ((TextView) details.findViewById(R.id.text)).getText().toString());
        // Sharing follows the article now shown, not the one the screen opened on.
        assertTrue(share(details).contains(page1.get(12).getNewsComponents().get(0).getNewsModelImages().get(0).getUrl()));

        // an article whose first component has no images is shared as text only
        articles.setCurrentItem(9, false);
        // Position 9 is list index 14.
        shadowOf(Looper.getMainLooper()).idle();
        String shared = share(details);
        assertTrue(shared, shared.startsWith(page1.get(14).getNewsModelTeaser().getTitle() + "\n" + page1.get(14).getUrl()));
        assertFalse(shared, shared.contains("/img/"));
    }

    @Test
    public void anEmbedSizedInPercentGetsTheDefaultHeight() {
        // Round-trips article 13 through the app's own Gson, replacing the first component's text
        // with an iframe sized in percent, then parses it back into a model.
        JsonObject json = MediaCenterApiManager.GSON.toJsonTree(page1.get(13)).getAsJsonObject();
        json.getAsJsonArray("components").get(0).getAsJsonObject()
                .addProperty("text_original", "<iframe src=\"https://video.example/v\" width=\"100%\" height=\"100%\"></iframe>");
        NewsModel article = MediaCenterApiManager.GSON.fromJson(json, NewsModel.class);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                NewsDetailsActivity.getLaunchIntent(app, List.of(article), 0, null)).setup().get();
        String html = shadowOf((WebView) page(details, 0).getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // Expected width in dp: screen width in pixels over density, minus 16, rounded; for
        // example 320 px at density 1 gives 304, and the height below is 304 * 9 / 16 = 171 in
        // integer division.
        int width = Math.round(app.getResources().getDisplayMetrics().widthPixels / app.getResources().getDisplayMetrics().density - 16);
        assertTrue(html, html.contains("<iframe src=\"https://video.example/v\" width=" + width + " height=\"" + width * 9 / 16 + "\">"));
    }

    /**
     * Builds a fresh menu activity on each call and returns the news fragment once its first rows
     * are in.
     */
    private NewsListFragment openNewsTab() {
        BaseMenuDuisburgActivity menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(app)).setup().get();
        menu.onMenuClicked(R.id.menu_news);
        // Runs the pending fragment transaction so the news fragment exists and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        NewsListFragment news = (NewsListFragment) menu.getSupportFragmentManager().findFragmentByTag(BaseMenuDuisburgActivity.NEWS_TAG);
        RecyclerView rows = news.getView().findViewById(R.id.recycler_view);
        StartTest.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return news;
    }

    /**
     * The position must already be bound; the callers scroll to it and wait for its view holder
     * first.
     */
    private static String rowTitle(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Drags the list down from its top and waits until the reload it starts has finished. The layout calls its
     * refresh listener when the spinner's animation ends, which Robolectric never draws, so that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Every event shares one down time; the event times only have to increase.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y 30 to 410 in steps of 20 px, a pull long enough for the layout to start
        // refreshing on release.
        for (int y = 30; y <= 410; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 410, 0));
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // The listener is held in a private field with no getter, so reflection reads it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StartTest.waitFor(() -> !swipe.isRefreshing());
        assertFalse("the reload has finished", swipe.isRefreshing());
    }

    /**
     * The tag FragmentPagerAdapter gives a page whose item id equals its position.
     */
    private static NewsDetailsFragment page(NewsDetailsActivity details, int position) {
        return (NewsDetailsFragment) details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_news + ":" + position);
    }

    private static String text(NewsDetailsFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Taps share in the toolbar and returns the text handed to the share sheet. */
    private static String share(NewsDetailsActivity details) {
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share action's handling is completed on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The share action starts a chooser; the text to share is carried by the intent wrapped
        // inside it.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
