package com.galvimex.rxmaster;

import android.content.Context;

import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.RadioContainer;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.gallery.GalleryContainer;
import com.galvimex.sportfive.model.gallery.GalleryListContainer;
import com.galvimex.sportfive.model.matchdata.MatchData;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsContainer;
import com.galvimex.sportfive.model.news.NewsContainer;
import com.galvimex.sportfive.model.news.SingleNewsContainer;
import com.galvimex.sportfive.model.playerstats.PlayerStatsContainer;
import com.galvimex.sportfive.model.ranking.RankingContainer;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.stream.StreamContainer;
import com.galvimex.sportfive.model.web.WebPage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the content backend. Every call runs its HTTP request on Schedulers.io(), so callers
 * only pick the thread they observe on. The base URL is the string resource api_base_url, or
 * api_base_url_stage while {@link PreferenceUtils#shouldUseStage()}; it is read on the first call
 * after creation or {@link #resetService()}. A response outside 2xx fails the Single with an
 * IOException.
 */
public class MediaCenterApiManager {

    /** Reads the backend's JSON (the models carry their own date adapters). */
    public static final Gson GSON = new Gson();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Type MATCH_LIST = new TypeToken<List<Match>>() {
    }.getType();
    private static final Type FEED_LIST = new TypeToken<List<MatchDayItem>>() {
    }.getType();

    private OkHttpClient mClient;
    private HttpUrl mBaseUrl;

    /** The club configuration as served by clubs/{club}/config. */
    private static class ClubConfig {
        List<ClubTournament> tournaments;
        Configuration configuration;
    }

    /** Drops the HTTP client and base URL; the next call builds them anew. */
    public synchronized void resetService() {
        if (mClient != null) {
            mClient.connectionPool().evictAll();
        }
        mClient = null;
        mBaseUrl = null;
    }

    /** All matches of the club, oldest first. */
    public Single<List<Match>> getMatches() {
        return get(MATCH_LIST, clubPath("matches"));
    }

    /** The club's last {@code previous} started matches and next {@code next} ones, by date. */
    public Single<List<Match>> getMatches(int previous, int next) {
        return get(MATCH_LIST, clubPath("matches"), "previous", String.valueOf(previous), "next", String.valueOf(next));
    }

    /** The club's matches in one tournament. */
    public Single<List<Match>> getAllTeamMatches(int tournamentId) {
        return get(MATCH_LIST, "tournaments/" + tournamentId + "/matches", "club", AppHelper.getCurrentClubId());
    }

    /** All matches of one round (match day) of a tournament. */
    public Single<List<Match>> getJourneyMatches(int tournamentId, int matchRoundId) {
        return get(MATCH_LIST, "tournaments/" + tournamentId + "/rounds/" + matchRoundId + "/matches");
    }

    /** The match with its events by kind and line-ups. */
    public Single<LiveMatch> getMatchDetails(long matchId) {
        return get(LiveMatch.class, "matches/" + matchId);
    }

    /**
     * The live ticker of a match together with the club's ticker configuration (the stored one,
     * or loaded first when none is stored).
     */
    public Single<MatchData> getEventsWithConfig(final long matchId) {
        return Single.fromCallable(() -> {
            Configuration configuration = PreferenceUtils.getConfiguration();
            if (configuration == null) {
                configuration = fetchConfig().configuration;
            }
            JsonObject data = GSON.fromJson(call(request("matches/" + matchId + "/events")), JsonObject.class);
            data.add("configuration", GSON.toJsonTree(configuration != null ? configuration : new Configuration()));
            return GSON.fromJson(data, MatchData.class);
        }).subscribeOn(Schedulers.io());
    }

    /** Statistics of a match: home team first, then away (empty before the kick-off). */
    public Single<MatchStatisticsContainer> getMatchStatistics(long matchId) {
        return get(MatchStatisticsContainer.class, "matches/" + matchId + "/statistics");
    }

    public Single<RankingContainer> getRanking(int tournamentId) {
        return get(RankingContainer.class, "tournaments/" + tournamentId + "/ranking");
    }

    public Single<SquadContainer> getSquad(int tournamentId, long teamId) {
        return get(SquadContainer.class, "tournaments/" + tournamentId + "/teams/" + teamId + "/squad");
    }

    /** A page of the goal getter list. */
    public Single<PlayerStatsContainer> getPlayerGoals(int tournamentId, int page, int limit) {
        return getPlayerGoals(tournamentId, page, limit, null);
    }

    /** A page of the goal getter list, only the players of clubId when it is not empty. */
    public Single<PlayerStatsContainer> getPlayerGoals(int tournamentId, int page, int limit, String clubId) {
        return playerStats("goalgetters", tournamentId, page, limit, clubId);
    }

    /** A page of the scorer list (goals plus assists), only clubId's players when not empty. */
    public Single<PlayerStatsContainer> getPlayerScrores(int tournamentId, int page, int limit, String clubId) {
        return playerStats("scorers", tournamentId, page, limit, clubId);
    }

    private Single<PlayerStatsContainer> playerStats(String list, int tournamentId, int page, int limit, String clubId) {
        return get(PlayerStatsContainer.class, "tournaments/" + tournamentId + "/" + list,
                "page", String.valueOf(page), "limit", String.valueOf(limit),
                "club", clubId == null || clubId.isEmpty() ? null : clubId);
    }

    /** A page of news, newest first. */
    public Single<NewsContainer> getNews(String clubId, int page, int perPage) {
        return get(NewsContainer.class, "clubs/" + clubId + "/news", "page", String.valueOf(page), "per_page", String.valueOf(perPage));
    }

    /** One article by id; an unknown id fails the Single. */
    public Single<SingleNewsContainer> getSingleNews(String clubId, String newsId) {
        return get(SingleNewsContainer.class, "clubs/" + clubId + "/news/" + newsId);
    }

    /**
     * A page of the home stream, newest first; with until (a published_at value) the items
     * published before it.
     */
    public Single<StreamContainer> getHomeStream(String clubId, String until) {
        return get(StreamContainer.class, "clubs/" + clubId + "/stream", "until", until);
    }

    /** The club's photo albums. */
    public Single<GalleryListContainer> getGallery() {
        return get(GalleryListContainer.class, clubPath("galleries"));
    }

    /** A page of an album's photos. */
    public Single<GalleryContainer> getGalleryDetail(String clubId, long albumId, int page) {
        return get(GalleryContainer.class, "clubs/" + clubId + "/galleries/" + albumId, "page", String.valueOf(page));
    }

    /** A page of a social or video feed, newest first. */
    public Single<List<MatchDayItem>> getSocialStreamFeeds(String feedType, int page, int perPage) {
        return getSocialStreamFeeds(feedType, page, perPage, null);
    }

    /**
     * A page of a feed without the sources listed in filters, written "[facebook,twitter]".
     */
    public Single<List<MatchDayItem>> getSocialStreamFeeds(String feedType, int page, int perPage, String filters) {
        return get(FEED_LIST, "feeds/" + feedType, "page", String.valueOf(page), "per_page", String.valueOf(perPage), "filters", filters);
    }

    /** The radio state of the club; no entry means no radio. */
    public Single<RadioContainer> checkRadio(String clubId) {
        return get(RadioContainer.class, "clubs/" + clubId + "/radio");
    }

    /**
     * A content page (e.g. "impressum_msv", "datenschutz_msv") by its handle. An unknown handle
     * fails the Single (the backend answers 404).
     */
    public Single<WebPage> getWebPage(String handle) {
        return get(WebPage.class, "pages/" + handle);
    }

    /**
     * Registers the stored push token for the enabled alert tags (PreferenceUtils.getAlertsTags
     * of the Application's tags) and the locale. Emits the backend's answer as is.
     */
    public Single<String> registerAlerts(final String locale) {
        return Single.fromCallable(() -> {
            SportfiveRxApplication app = SportfiveRxApplication.sInstance;
            JsonObject body = new JsonObject();
            body.addProperty("token", GCMPrefsHelper.getRegistrationId(app));
            body.addProperty("club_id", AppHelper.getCurrentClubId());
            body.addProperty("platform", "android");
            body.addProperty("locale", locale);
            body.add("tags", GSON.toJsonTree(PreferenceUtils.getAlertsTags(app.getAllTags())));
            return call(new Request.Builder().url(url("alerts"))
                    .post(RequestBody.create(JSON, GSON.toJson(body))).build());
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads the club configuration and stores its tournaments and ticker configuration
     * (PreferenceUtils.getClubTournaments, getClubTournament, getConfiguration).
     */
    public Completable loadConfig() {
        return Completable.fromAction(this::fetchConfig).subscribeOn(Schedulers.io());
    }

    private ClubConfig fetchConfig() throws IOException {
        ClubConfig config = GSON.fromJson(call(request(clubPath("config"))), ClubConfig.class);
        PreferenceUtils.saveClubConfig(config.tournaments, config.configuration);
        return config;
    }

    private static String clubPath(String path) {
        return "clubs/" + AppHelper.getCurrentClubId() + "/" + path;
    }

    private <T> Single<T> get(final Type type, final String path, final String... query) {
        return Single.fromCallable(() -> GSON.<T>fromJson(call(request(path, query)), type)).subscribeOn(Schedulers.io());
    }

    private Request request(String path, String... query) {
        HttpUrl.Builder url = url(path).newBuilder();
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                url.addQueryParameter(query[i], query[i + 1]);
            }
        }
        return new Request.Builder().url(url.build()).build();
    }

    private synchronized HttpUrl url(String path) {
        if (mBaseUrl == null) {
            Context context = SportfiveRxApplication.sInstance;
            mBaseUrl = HttpUrl.get(context.getString(PreferenceUtils.shouldUseStage()
                    ? R.string.api_base_url_stage : R.string.api_base_url));
        }
        return mBaseUrl.newBuilder().addPathSegments(path).build();
    }

    private synchronized OkHttpClient client() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /** Runs the request and returns the body; a status outside 2xx throws. */
    private String call(Request request) throws IOException {
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url() + ": " + text);
            }
            return text;
        }
    }
}
