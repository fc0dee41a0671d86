/*
 * Robolectric tests that call MediaCenterApiManager's Rx methods against StubServer and block on
 * each result. They check counts, ordering and paging of matches, news, stream items, social items
 * and club content, along with config loading and alert registration. They also check that server
 * errors arrive as IOException. The test application fixes getAllTags to two tags, and setUp
 * starts the server and then calls resetService before each test.
 */
package com.galvimex.rxmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.stream.StreamItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.galvimex.andduisburg.StubServer;

/** The data layer against the stub content server at the api_base_url setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaCenterApiManagerTest.App.class)
public class MediaCenterApiManagerTest {

    public static class App extends SportfiveRxApplication {
        @Override
        public List<String> getAllTags() {
            return Arrays.asList("msv_news", "msv_match_highlights");
        }
    }

    /**
     * Taken from SportfiveApi once per test instance; setUp always calls resetService on it after
     * StubServer.start.
     */
    private final MediaCenterApiManager api = SportfiveApi.getMediaCenterApiManager();

    @Before
    public void setUp() {
        StubServer.start();
        api.resetService();
    }

    @Test
    public void matchesAroundNow() {
        // With arguments 1, 1 the result holds two matches, live first and not started second, so
        // order is checked as well as count.
        List<Match> matches = api.getMatches(1, 1).blockingGet();
        assertEquals(2, matches.size());
        assertTrue(matches.get(0).isLive());
        assertTrue(matches.get(1).isNotStarted());
        // Every match for arguments 3 and 6 must be in round 6; an empty list also passes this
        // loop.
        for (Match match : api.getJourneyMatches(3, 6).blockingGet()) {
            assertEquals(6, match.match_round_id);
        }
    }

    @Test
    public void matchCentre() {
        // The first match of getMatches(1, 0) serves as the live match id for all match-centre
        // calls below.
        long live = api.getMatches(1, 0).blockingGet().get(0).match_id;
        assertFalse(api.getEventsWithConfig(live).blockingGet().getMatchEvent().isEmpty());
        assertEquals(18, api.getMatchDetails(live).blockingGet().mTeam1Players.size());
        assertEquals(2, api.getMatchStatistics(live).blockingGet().getRankingModelList().size());
        assertEquals(10, api.getRanking(3).blockingGet().getRankingModelList().size());
    }

    @Test
    public void newsPageAndLookup() {
        // Pages 1 and 2 with size 5. first.get(4) requires page 1 to hold five items, and the
        // first item of page 2 must be older than the last of page 1, so pages run newest first.
        List<NewsModel> first = api.getNews("1", 1, 5).blockingGet().getNewsList();
        List<NewsModel> second = api.getNews("1", 2, 5).blockingGet().getNewsList();
        assertEquals(5, second.size());
        assertTrue(second.get(0).getDate().before(first.get(4).getDate()));
        long id = second.get(0).getId();
        // The id taken from the listing is loaded again with getSingleNews and must come back
        // unchanged.
        assertEquals(id, api.getSingleNews("1", String.valueOf(id)).blockingGet().getNews().getId());
    }

    @Test
    public void homeStreamContinuesUntil() {
        // A null second argument fetches the first batch; passing the last item's publishedAt must
        // then return items older than it, checked on the first one.
        List<StreamItemModel> first = api.getHomeStream("1", null).blockingGet().getStreamItemModels();
        StreamItemModel last = first.get(first.size() - 1);
        List<StreamItemModel> next = api.getHomeStream("1", last.getPublishedAt()).blockingGet().getStreamItemModels();
        assertFalse(next.isEmpty());
        assertTrue(next.get(0).getDate().before(last.getDate()));
    }

    @Test
    public void socialFeedLeavesOutDisabledSources() {
        // The last argument lists sources in brackets, and no returned item may report isFacebook
        // or isTwitter.
        List<MatchDayItem> items = api.getSocialStreamFeeds("zebra_social", 1, 50, "[facebook,twitter]").blockingGet();
        assertFalse(items.isEmpty());
        for (MatchDayItem item : items) {
            assertFalse(item.isFacebook() || item.isTwitter());
        }
    }

    @Test
    public void clubContent() {
        assertEquals(13, api.getGalleryDetail("1", 77, 2).blockingGet().getImages().size());
        assertEquals(21, api.getSquad(3, 101).blockingGet().getSquadList().size());
        assertEquals(4, api.getPlayerGoals(3, 1, 25, "1").blockingGet().getSquadList().size());
        assertTrue(api.checkRadio("1").blockingGet().getRadioDatas().get(0).isActive());
    }

    @Test
    public void loadConfigStoresTournaments() {
        // The flag is set before resetService is called again after setUp's reset, so the reset
        // runs with the flag in effect.
        PreferenceUtils.setUseStage(true);
        api.resetService();
        api.loadConfig().blockingAwait();
        // blockingAwait waits for the Completable to finish, so the preference reads below happen
        // after loadConfig is done.
        assertEquals(3, PreferenceUtils.getClubTournaments().size());
        // The championship type maps to tournament 3, and tournament id 4 carries the name
        // "DFB-Pokal".
        assertEquals(3, PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP).tournamentId);
        assertEquals("DFB-Pokal", PreferenceUtils.getClubTournament(4).tournamentName);
    }

    @Test
    public void registerAlertsSendsTokenLocaleAndEnabledTags() throws IOException {
        GCMPrefsHelper.setRegistrationId(RuntimeEnvironment.getApplication(), "token-1");
        // Both tags are known but only msv_news is enabled, so the stored registration must list
        // just that tag.
        PreferenceUtils.saveAlertsTags(Arrays.asList("msv_news", "msv_match_highlights"), Collections.singletonList("msv_news"));
        assertTrue(api.registerAlerts("de-DE").blockingGet().contains("token-1"));
        String stored = new OkHttpClient().newCall(new Request.Builder().url(StubServer.baseUrl() + "alerts").build())
                .execute().body().string();
        // The exact substring fixes both field order and values: token, club 1, android, locale,
        // then a tags array holding only msv_news.
        assertTrue(stored, stored.contains("\"token\":\"token-1\",\"club_id\":\"1\",\"platform\":\"android\",\"locale\":\"de-DE\",\"tags\":[\"msv_news\"]"));
    }

    @Test
    public void serverErrorFailsTheSingle() {
        // A working page is fetched first, so the two error checks below cannot pass just because
        // no server answers at all.
        assertFalse(api.getWebPage("impressum_msv").blockingGet().getComponents().isEmpty());
        // test() subscribes with a TestObserver, awaitDone waits up to 10 seconds, and assertError
        // requires the Single to fail with IOException instead of emitting a value.
        api.getSingleNews("1", "999").test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException.class);
        api.getWebPage("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(IOException.class);
    }
}
