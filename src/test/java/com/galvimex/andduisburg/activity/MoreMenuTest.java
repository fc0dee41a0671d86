/*
 * Robolectric tests that drive the main menu's fifth tab and the screens its rows start, each
 * started separately from the intent the tap produced. Every test starts the stub backend first,
 * so list contents, web pages and news come from it. The static helpers build on each other:
 * openMore returns a menu whose container fragment has a view, and tapMoreEntry needs exactly that
 * to find the row list. addBrowser changes what the shadow package manager resolves, and that
 * decides whether AppHelper.openCustomTab targets a browser or falls back to the app's own web
 * screen.
 */
package com.galvimex.andduisburg.activity;

import static com.galvimex.andduisburg.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The "more" tab, the web screens it opens, custom tabs with their fallback, and the back arrow of the web and news screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /**
     * Read from Robolectric's runtime in setUp, so each test gets the application of its own run.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before anything asks the backend, since the menu, web pages and news all load
        // from it.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The intent the "more" menu's entry at position starts, tapped as the app lays it out. */
    static Intent tapMoreEntry(BaseMenuDuisburgActivity menu, int position) {
        // The list is inside the fragment in main_container, so this only works once openMore has
        // waited for that fragment's view.
        RecyclerView list = menu.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.recycler_view);
        // A RecyclerView binds holders only for rows it lays out, so the row is scrolled in first
        // and the test then waits for its holder to appear.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Pops the oldest intent the menu started, which is null if the tap started nothing;
        // repeated taps on one menu each return their own intent.
        return shadowOf(menu).getNextStartedActivity();
    }

    static BaseMenuDuisburgActivity openMore() {
        // setup() runs the activity through create, start and resume, so the tab list is laid out
        // and its holders exist without waiting.
        BaseMenuDuisburgActivity menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView tabs = menu.findViewById(R.id.menu_recycler_view);
        // Clicks the tab at adapter position 4, the one the rest of this class treats as the more
        // tab.
        tabs.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The tab switch swaps the container's fragment asynchronously, so its view may still be
        // null right after the click.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.main_container).getView() != null);
        return menu;
    }

    private static String webContent(Activity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        // Null until the screen has called loadDataWithBaseURL, which keeps "not loaded yet" apart
        // from an empty page: for an unknown handle the data is "" and is not null.
        return web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data;
    }

    /** Taps the toolbar's navigation button, the back arrow. */
    public static void tapBackArrow(Toolbar toolbar) {
        // Clicks every ImageButton child, because the toolbar's navigation button is not exposed
        // by id; a toolbar with no such child is left untouched.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void moreTabListsItsEntriesAndEachOpensItsScreen() {
        BaseMenuDuisburgActivity menu = openMore();
        // Three parallel arrays indexed by adapter position: row label, started activity and
        // expected string extra. A null target asserts that the intent carries no such extra,
        // because getStringExtra returns null when it is absent.
        String[] labels = {"Podcast", "Radio", "Kader", "Galerie", "Fanshop", "Tickets", "Kontakt", "Einstellungen", "Datenschutz", "Impressum"};
        Class<?>[] screens = {WebActivity.class, RadioActivity.class, SquadActivity.class, WebActivity.class, WebActivity.class,
                WebActivity.class, WebActivity.class, SettingsActivity.class, WebPagesActivity.class, WebPagesActivity.class};
        String[] targets = {app.getString(R.string.podcast_url), null, null, app.getString(R.string.galery_url), app.getString(R.string.shop_url),
                app.getString(R.string.ticket_url), app.getString(R.string.contact_url), null, "datenschutz_msv", "impressum_msv"};
        RecyclerView list = menu.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.recycler_view);
        // Guards the array length too: an extra or missing row fails here, not as an index error
        // in the loop.
        assertEquals(labels.length, list.getAdapter().getItemCount());
        for (int i = 0; i < labels.length; i++) {
            // The row is tapped before its label is read, because tapMoreEntry scrolls it into
            // view and waits for its holder.
            Intent started = tapMoreEntry(menu, i);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(labels[i], ((TextView) row.itemView.findViewById(R.id.text)).getText().toString());
            // The label passed as the message names the failing row, for example "Kontakt" if
            // position 6 starts the wrong class.
            assertEquals(labels[i], screens[i].getName(), started.getComponent().getClassName());
            // The two web screens read different extras: WebPagesActivity takes a content handle
            // such as "impressum_msv", and the others take a full URL.
            assertEquals(labels[i], targets[i], started.getStringExtra(screens[i] == WebPagesActivity.class ? WebPagesActivity.EXTRA_HANDLE : WebActivity.EXTRA_URL));
        }
    }

    @Test
    public void webScreenLoadsTheEntryUrlWithItsAdsAndTheArrowClosesIt() {
        // Position 4 is the Fanshop row, so the started intent carries the shop URL.
        Intent fanshop = tapMoreEntry(openMore(), 4);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, fanshop).setup().get();
        // The toolbar ad fragment is attached after setup returns, so the assertions on it wait
        // for it to appear.
        waitFor(() -> web.getSupportFragmentManager().findFragmentById(R.id.toolbar_ad_container) != null);
        assertEquals(app.getString(R.string.shop_url), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.toolbar_ad_container) instanceof AdToolbarFragment);
        Fragment page = web.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        // The banner is nested, as a child fragment of the page fragment, and is found through
        // that fragment's child manager.
        Fragment banner = page.getChildFragmentManager().findFragmentById(R.id.ad_container);
        assertEquals(app.getString(R.string.ad_page_id_fanshop), banner.getArguments().getString("param_page_id"));

        // A click on the toolbar itself must not count as the back arrow; only the ImageButton
        // tapped next may finish the screen.
        web.findViewById(R.id.toolbar).performClick();
        assertFalse("a tap beside the arrow keeps the page", web.isFinishing());
        tapBackArrow(web.findViewById(R.id.toolbar));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPagesShowTheHeadingsAndTextsOfTheirContentPage() {
        // Position 9 is the Impressum row, whose handle names the content page the stub server
        // serves.
        WebPagesActivity credits = Robolectric.buildActivity(WebPagesActivity.class, tapMoreEntry(openMore(), 9)).setup().get();
        // The page is fetched and converted asynchronously, so the test waits until it has been
        // loaded into the WebView.
        waitFor(() -> webContent(credits) != null);
        assertEquals("<h1>Impressum</h1><p>MSV Duisburg<br/>Musterstraße 1<br/>47055 Duisburg</p><h2>Kontakt</h2><p>E-Mail: app@example.org</p>",
                webContent(credits));

        // the privacy page's image component is left out; an unknown handle (404) gives an empty page
        WebPagesActivity privacy = Robolectric.buildActivity(WebPagesActivity.class,
                WebPagesActivity.getLaunchIntent(app, AppHelper.HANDLE_CONFIDENTIAL, R.string.ad_page_id_confidential)).setup().get();
        // An ad page id of 0 is passed with the unknown handle, and the screen is expected to stay
        // open with empty content.
        WebPagesActivity unknown = Robolectric.buildActivity(WebPagesActivity.class,
                WebPagesActivity.getLaunchIntent(app, "no_such_page", 0)).setup().get();
        waitFor(() -> webContent(privacy) != null && webContent(unknown) != null);
        assertTrue(webContent(privacy).startsWith("<h1>Datenschutz</h1>"));
        assertFalse(webContent(privacy).contains("<img"));
        assertEquals("", webContent(unknown));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void customTabOpensInABrowserThatSupportsThemElseInTheAppsWebScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No browser is installed yet, so nothing resolves for the link and openCustomTab starts
        // WebUpActivity with the URL instead.
        AppHelper.openCustomTab(activity, "http://example.org/a");
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebUpActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("http://example.org/a", fallback.getStringExtra(WebUpActivity.EXTRA_URL));
        WebUpActivity up = Robolectric.buildActivity(WebUpActivity.class, fallback).setup().get();
        assertEquals("http://example.org/a", shadowOf((WebView) up.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a browser without the Custom Tabs service is passed over, one with it gets the tab
        addBrowser("org.plain.browser", false);
        addBrowser("org.tabs.browser", true);
        AppHelper.openCustomTab(activity, "http://example.org/b");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("http://example.org/b"), tab.getData());
        assertEquals("org.tabs.browser", tab.getPackage());
        // The builder of a CustomTabsIntent puts the session extra on the intent, so its presence
        // tells a custom tab apart from a plain VIEW intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void xtipOpensItsPageAndCloses() {
        // With a browser offering Custom Tabs installed, the screen opens its page in that browser
        // rather than in the fallback web screen.
        addBrowser("org.tabs.browser", true);
        XtipActivity activity = Robolectric.buildActivity(XtipActivity.class, XtipActivity.getLaunchIntent(app)).setup().get();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(XtipActivity.XTIP_URL), tab.getData());
        assertEquals("org.tabs.browser", tab.getPackage());
        // The screen finishes itself as soon as it has handed the page to the browser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsArticleBackArrowClosesIt() {
        // Fetches news from the stub backend synchronously and opens the first article of that
        // list.
        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, NewsDetailsActivity.getLaunchIntent(app,
                SportfiveApi.getMediaCenterApiManager().getNews(app.getString(R.string.club_id_duisburg), 1, 25).blockingGet().getNewsList(),
                0, null)).setup().get();
        news.findViewById(R.id.toolbar).performClick();
        assertFalse(news.isFinishing());
        tapBackArrow(news.findViewById(R.id.toolbar));
        assertTrue(news.isFinishing());
    }

    /** Installs a browser for http links, optionally with the Custom Tabs service. */
    private void addBrowser(String packageName, boolean customTabs) {
        ComponentName browser = new ComponentName(packageName, packageName + ".Browser");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        // Matches the http links the tests open; an https link would not resolve to this browser.
        view.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
        if (customTabs) {
            ComponentName service = new ComponentName(packageName, packageName + ".TabsService");
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            // A service with this action is what a Custom Tabs client looks for when it decides
            // whether a browser supports tabs.
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        }
    }
}
