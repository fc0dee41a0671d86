/*
 * Robolectric tests that open each screen carrying ads, wait until its ad fragments show a visible
 * view, and then check three things: the page and format ids each fragment reports, the size of
 * its ad view, and the ad requests logged under the "SAS" tag. Each test starts StubServer first
 * so the screens can fetch their content. The helpers ad, shown and banner read fragment managers
 * and views, requests reads ShadowLog, and placement builds the exact text that a logged request
 * must match. The live-ticker test walks the whole fragment tree through all and ticker to find
 * the rows' banner views.
 */
package com.galvimex.andduisburg.fragment.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.SplashActivity;
import com.galvimex.andduisburg.activity.SquadActivity;
import com.galvimex.andduisburg.activity.WebActivity;
import com.galvimex.andduisburg.fragment.HomeFragment;
import com.galvimex.andduisburg.fragment.MatchCenterEventsFragment;
import com.galvimex.andduisburg.fragment.WebFragment;
import com.galvimex.rxmaster.SportfiveApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Ads through the Smart AdServer stand-in, on the screens that carry them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Set in setUp from the Robolectric runtime; it resolves the ids, strings and dimensions that
     * the expectations are built from.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before each test, ahead of any activity being built, so the screens can fetch
        // their content from it.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The ad requests made so far (stand-in log lines "banner load: ..." and "interstitial load: ..."). */
    private static List<String> requests() {
        List<String> lines = new ArrayList<>();
        // Keeps only the message text of each item, in the order ShadowLog recorded it, so
        // contains and frequency checks match whole lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SAS")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static String placement(Context context, int pageRes, int formatRes) {
        // For site id S, page string P and format F this yields "site S, page P, format F, target
        // ''". The target is always the empty quoted string here, so it matches only requests
        // logged without targeting.
        return "site " + context.getResources().getInteger(R.integer.ad_site_id) + ", page " + context.getString(pageRes)
                + ", format " + context.getResources().getInteger(formatRes) + ", target ''";
    }

    private static AdPhoneFragment ad(FragmentManager fm, int containerId) {
        // Returns null while the container is still empty, which shown relies on while it polls.
        return (AdPhoneFragment) fm.findFragmentById(containerId);
    }

    /** Waits until the ad fragment in the container has an answer shown. */
    private static AdPhoneFragment shown(FragmentManager fm, int containerId) {
        // The fragment is looked up again on every check, so one added to the container after the
        // first check is still seen.
        StartTest.waitFor(() -> ad(fm, containerId) != null && ad(fm, containerId).getView() != null
                && ad(fm, containerId).getView().getVisibility() == View.VISIBLE);
        AdPhoneFragment ad = ad(fm, containerId);
        // If waitFor gives up without failing, this assertion still fails the test with a clear
        // message.
        assertEquals(View.VISIBLE, ad.getView().getVisibility());
        return ad;
    }

    /** The banner view the fragment shows its ad in (the first child of its layout). */
    private static View banner(AdPhoneFragment ad) {
        // Casts the root view to ViewGroup, so this works only for fragments whose root is a
        // layout holding the ad view first.
        return ((ViewGroup) ad.getView()).getChildAt(0);
    }

    @Test
    public void homeLoadsBannerToasterAndInterstitialForItsPage() {
        // setup() drives the activity through create, start and resume to visible, so HomeFragment
        // is already in main_container when the next line looks it up.
        BaseMenuDuisburgActivity menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class).setup().get();
        // The home ads sit in HomeFragment's child fragment manager, not the activity's, so both
        // slots are searched there.
        FragmentManager home = ((HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.main_container)).getChildFragmentManager();

        AdPhoneFragment banner = shown(home, R.id.ad_container);
        AdPhoneFragment toaster = shown(home, R.id.ad_toaster);
        assertEquals(app.getString(R.string.ad_page_id_home), banner.getPageId());
        assertEquals(app.getResources().getInteger(R.integer.ad_banner_format_id), banner.getFormatId());
        assertTrue(toaster instanceof AdToasterFragment);
        assertEquals(app.getString(R.string.ad_page_id_home), toaster.getPageId());
        assertEquals(app.getResources().getInteger(R.integer.ad_toaster_format_id), toaster.getFormatId());
        // The toaster's ad view must be exactly the height_ad_toaster dimension in pixels, while
        // the banner only needs some nonzero height.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.height_ad_toaster), banner(toaster).getHeight());
        assertTrue(banner(banner).getHeight() > 0);
        // The home page's interstitial must be logged both as loaded and as shown, each time with
        // the richmedia format.
        assertTrue(requests().contains("interstitial load: " + placement(app, R.string.ad_page_id_home, R.integer.ad_richmedia_format_id)));
        assertTrue(requests().contains("interstitial show: " + placement(app, R.string.ad_page_id_home, R.integer.ad_richmedia_format_id)));
        // as many toaster requests as banner requests, not a second one through the banner
        assertEquals(Collections.frequency(requests(), "banner load: " + placement(app, R.string.ad_page_id_home, R.integer.ad_banner_format_id)),
                Collections.frequency(requests(), "banner load: " + placement(app, R.string.ad_page_id_home, R.integer.ad_toaster_format_id)));
    }

    @Test
    public void webPageLoadsBannerAndToasterForThePageItWasOpenedWith() {
        // The last launch argument is the ad page resource the web screen passes to its ads, and
        // the page-id checks below compare against it.
        FragmentActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.getLaunchIntent(app, app.getString(R.string.shop_url), true, null, R.string.ad_page_id_fanshop)).setup().get();
        // WebFragment hosts the ads in its own child fragment manager, so both slots are searched
        // there.
        FragmentManager page = ((WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container)).getChildFragmentManager();

        assertEquals(app.getString(R.string.ad_page_id_fanshop), shown(page, R.id.ad_container).getPageId());
        assertEquals(app.getString(R.string.ad_page_id_fanshop), shown(page, R.id.ad_toaster).getPageId());
        assertTrue(requests().contains("interstitial show: " + placement(app, R.string.ad_page_id_fanshop, R.integer.ad_richmedia_format_id)));
        // the activity itself has no ad page: its own slots stay empty
        assertNull(web.getSupportFragmentManager().findFragmentById(R.id.ad_container));
    }

    @Test
    public void bannerAndToasterAreRemovedOnceTheConnectionIsGone() {
        // Run to completion before SquadActivity is built, so the activity starts with the
        // configuration already loaded.
        SportfiveApi.getMediaCenterApiManager().loadConfig().blockingAwait(); // as the main menu does before
        SquadActivity squad = Robolectric.buildActivity(SquadActivity.class).setup().get();
        FragmentManager fm = squad.getSupportFragmentManager();
        assertEquals(app.getString(R.string.ad_page_id_squad), shown(fm, R.id.ad_container).getPageId());
        shown(fm, R.id.ad_toaster);
        assertTrue(requests().contains("interstitial show: " + placement(app, R.string.ad_page_id_squad, R.integer.ad_richmedia_format_id)));
        ViewPager tabs = squad.findViewById(R.id.view_pager);
        // Waits for a second page, so that setCurrentItem(1) below has a page to move to.
        StartTest.waitFor(() -> tabs.getAdapter().getCount() > 1);

        // With the active network set to null the ConnectivityManager reports no connection; this
        // is done before the tab switch so that the switch happens with no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tabs.setCurrentItem(1);
        // Only the banner slot's removal is awaited; after that, the toaster slot is just checked.
        StartTest.waitFor(() -> fm.findFragmentById(R.id.ad_container) == null);
        assertNull(fm.findFragmentById(R.id.ad_container));
        assertNull(fm.findFragmentById(R.id.ad_toaster));
    }

    @Test
    public void toolbarAndSplashAdsSizeThemselvesToTheAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash ad lives in the activity's own manager under splash_ad, not in a child
        // fragment's manager.
        AdPhoneFragment splashAd = shown(splash.getSupportFragmentManager(), R.id.splash_ad);
        assertEquals(app.getString(R.string.ad_page_id_splash), splashAd.getPageId());
        assertEquals(app.getResources().getInteger(R.integer.ad_splash_format_id), splashAd.getFormatId());
        // a 320x50 ad at the banner's width
        assertEquals(splash.findViewById(R.id.splash_ad).getWidth() * 50 / 320, splashAd.getView().getHeight());

        BaseMenuDuisburgActivity menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class).setup().get();
        AdPhoneFragment toolbarAd = shown(menu.getSupportFragmentManager(), R.id.toolbar_ad_container);
        assertEquals(app.getString(R.string.ad_page_id_toolbar), toolbarAd.getPageId());
        assertEquals(app.getResources().getInteger(R.integer.ad_toolbar_format_id), toolbarAd.getFormatId());
        // Same 320x50 ratio with integer division: a 640 px wide container expects 100 px, and a
        // 650 px one expects 101 px (101.5625 truncated).
        assertEquals(menu.findViewById(R.id.toolbar_ad_container).getWidth() * 50 / 320, toolbarAd.getView().getHeight());
        // Guards against a zero-width container, where the ratio check above would also pass with
        // a height of 0.
        assertTrue(toolbarAd.getView().getHeight() > 0);
    }

    /**
     * The h1500dp qualifier makes the screen tall, so the RecyclerView lays out enough rows for
     * the more-than-five check below.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void liveTickerRowsCarryTheBannerOfTheirEventType() {
        // a match push opens the main menu on the live ticker of the running league match
        BaseMenuDuisburgActivity menu = Robolectric.buildActivity(BaseMenuDuisburgActivity.class,
                BaseMenuDuisburgActivity.getLaunchIntent(app, 30601, 3, true, "Tor")).setup().get();
        // Rows are attached as they are laid out, so the wait repeats until more than five row
        // banners exist and every one is visible with a nonzero height.
        StartTest.waitFor(() -> tickerBanners(menu).size() > 5 && allShown(tickerBanners(menu)));

        List<View> banners = tickerBanners(menu);
        assertTrue(allShown(banners));
        for (View banner : banners) {
            // Unlike the splash and toolbar checks, the row height is rounded up: for a 650 px
            // wide banner, 650 * 50 / 320.0 = 101.5625 gives 102.
            assertEquals((int) Math.ceil(banner.getWidth() * 50 / 320.0), banner.getHeight());
        }
        // lineup, goal, card and whistle rows each ask for their format on the league's live ticker page
        String page = "banner load: site " + app.getResources().getInteger(R.integer.ad_site_id) + ", page " + app.getString(R.string.ad_page_id_bundesliga_live_ticker) + ", format ";
        // Each listed format must appear in at least one request for this page. The trailing comma
        // ends the match at the format number, so a listed format cannot match as a prefix of a
        // longer one.
        for (int format : new int[]{54097, 53310, 53973, 54093}) {
            assertTrue("format " + format, requests().stream().anyMatch(r -> r.startsWith(page + format + ",")));
        }
        // This request carries a non-empty type target, unlike the empty target that placement
        // builds.
        assertTrue(requests().contains(page + "54093, target 'type=timetable_action_comment_event'"));
        // the live ticker page opened by the push has its banner and interstitial
        assertTrue(requests().contains("banner load: " + placement(app, R.string.ad_page_id_bundesliga_live_ticker, R.integer.ad_banner_format_id)));
        assertTrue(requests().contains("interstitial show: " + placement(app, R.string.ad_page_id_bundesliga_live_ticker, R.integer.ad_richmedia_format_id)));
    }

    /**
     * Returns true for an empty list, so callers pair it with a size check, as the wait in the
     * live-ticker test does.
     */
    private static boolean allShown(List<View> banners) {
        for (View banner : banners) {
            // A banner counts as shown only when it is VISIBLE and has also been laid out to a
            // nonzero height.
            if (banner.getVisibility() != View.VISIBLE || banner.getHeight() == 0) {
                return false;
            }
        }
        return true;
    }

    /** The banners of the bound live-ticker rows. */
    private static List<View> tickerBanners(FragmentActivity activity) {
        List<View> banners = new ArrayList<>();
        RecyclerView ticker = ticker(activity);
        // Covers only the rows currently attached to the RecyclerView, and yields an empty list
        // while no ticker exists, because the null check is part of the loop condition.
        for (int i = 0; ticker != null && i < ticker.getChildCount(); i++) {
            banners.add(ticker.getChildAt(i).findViewById(R.id.item_banner));
        }
        return banners;
    }

    private static RecyclerView ticker(FragmentActivity activity) {
        // Uses the first MatchCenterEventsFragment in the depth-first walk that already has a
        // view; returns null until such a fragment exists.
        for (Fragment f : all(activity.getSupportFragmentManager(), new ArrayList<>())) {
            if (f instanceof MatchCenterEventsFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /**
     * Appends each fragment before descending into it, so parents come before their children; only
     * fragments that are added are descended into.
     */
    private static List<Fragment> all(FragmentManager fm, List<Fragment> into) {
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            if (f.isAdded()) {
                all(f.getChildFragmentManager(), into);
            }
        }
        return into;
    }
}
