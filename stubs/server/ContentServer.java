/*
 * Stub content server. It stands in for the maker's content backend: the HTTP/JSON API that the
 * app's data layer (com.galvimex.rxmaster.MediaCenterApiManager) calls for matches, live ticker,
 * line-ups, statistics, tables, player lists, squad, news, home stream, galleries, social and video
 * feeds, radio state, content pages, club configuration and push alert registration.
 *
 * Plain JDK (com.sun.net.httpserver), no framework. Its data are the JSON files in
 * stubs/server/data; times there are offsets from now ("-7d", "+2d4h", "-70m") and every answer
 * is computed from the request: real dates, match states and scores, visible ticker events,
 * tables, ranks, filters, pages and "until" continuation. Alert registrations are kept in memory
 * (POST alerts, readable with GET alerts). Everything is also served under /stage/ (the staging
 * twin). Tests may POST control?shift=<offset> (the data's "now" moved, e.g. -2d: two days on) or
 * control?fail=<status> (every API call fails so); a POST control without query restores both.
 * Besides the API it answers /img/<name> (generated PNG), /web/<handle> (HTML page) and
 * /radio/stream (a second of silence as WAV), the addresses its data and the app's settings use.
 *
 * Run:   java stubs/server/ContentServer.java [port] [dataDir]   (8089, stubs/server/data)
 * Tests: try (ContentServer s = ContentServer.start(8089, new File("stubs/server/data"))) { ... }
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ContentServer implements Closeable {

    private static final long MINUTE = 60_000L;
    private static final DateTimeFormatter LOCAL_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.of("Europe/Berlin"));
    private static final Pattern OFFSET = Pattern.compile("([+-])(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "content-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Object> clubs = new LinkedHashMap<>();
    private final List<Object> tournaments;
    private final Map<String, Object> details;
    private final Map<String, Object> squads;
    private final List<Object> statsOrder;
    private final Map<String, Object> playerStats;
    private final Map<String, Object> news;
    private final Map<String, Object> social;
    private final Map<String, Object> galleries;
    private final Map<String, Object> pages;
    private final List<Map<String, Object>> registrations = new ArrayList<>();
    /** Set by POST control: ms the origin of the data's offsets is moved by; the status every API call fails with (0: none). */
    private static volatile long shift;
    private static volatile int failStatus;

    /** Starts the server on 127.0.0.1:port with the data files of dataDir. */
    public static ContentServer start(int port, File dataDir) throws IOException {
        return new ContentServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, data);
        System.out.println("Content server on http://127.0.0.1:" + port + "/ (staging twin under /stage/), data " + data);
    }

    private ContentServer(int port, File dir) throws IOException {
        for (Object club : list(read(dir, "clubs.json").get("clubs"))) {
            clubs.put(str(obj(club).get("club_id")), club);
        }
        tournaments = list(read(dir, "tournaments.json").get("tournaments"));
        details = obj(read(dir, "matches.json").get("details"));
        Map<String, Object> squad = read(dir, "squad.json");
        squads = obj(squad.get("teams"));
        statsOrder = list(squad.get("stats_order"));
        playerStats = obj(read(dir, "playerstats.json").get("tournaments"));
        news = obj(read(dir, "news.json").get("clubs"));
        social = read(dir, "social.json");
        galleries = obj(read(dir, "galleries.json").get("clubs"));
        pages = obj(read(dir, "pages.json").get("pages"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdown();
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer other than 200. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What one request asks for. */
    private static final class Req {
        String method;
        String[] path;
        Map<String, String> query = new LinkedHashMap<>();
        String body;
        String base;
        long now = System.currentTimeMillis();

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int qInt(String name, int def) {
            String v = q(name);
            try {
                return v == null ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new HttpError(400, name + " must be a number");
            }
        }

        boolean is(String pattern) {
            String[] p = pattern.split("/");
            if (p.length != path.length) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/stage") || path.startsWith("/stage/")) {
                path = path.substring(6);
            }
            r.path = path.replaceAll("^/+|/+$", "").split("/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (r.path.length == 2 && r.path[0].equals("img")) {
                send(ex, 200, "image/png", image(r.path[1]));
            } else if (r.is("radio/stream")) {
                send(ex, 200, "audio/wav", silence());
            } else if (r.path[0].equals("web")) {
                send(ex, 200, "text/html; charset=utf-8", absolute(webPage(r), r.base).getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = route(r);
                send(ex, 200, "application/json; charset=utf-8", json(answer, r.base).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            send(ex, e.status, "application/json; charset=utf-8", json(map("error", e.getMessage()), r.base).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(map("error", String.valueOf(e)), r.base).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Object route(Req r) {
        if (r.is("control") && r.method.equals("POST")) {
            // ?shift=-2d: the schedule as it stands two days on; ?fail=503: the backend down; no query: back to normal
            shift = r.q("shift") == null ? 0 : millis(offset(r.q("shift")));
            failStatus = r.qInt("fail", 0);
            return map("shift", shift, "fail", failStatus);
        }
        if (failStatus != 0) {
            throw new HttpError(failStatus, "backend unavailable");
        }
        if (r.is("alerts")) {
            if (r.method.equals("POST")) {
                return register(r);
            }
            synchronized (registrations) {
                return map("registrations", new ArrayList<>(registrations));
            }
        }
        if (!r.method.equals("GET")) {
            throw new HttpError(405, r.method + " not allowed");
        }
        if (r.is("clubs/*/config")) {
            return config(club(r.path[1]));
        } else if (r.is("clubs/*/matches")) {
            return clubMatches(club(r.path[1]), r);
        } else if (r.is("clubs/*/news")) {
            return map("news", page(articles(r.path[1], r), r.qInt("page", 1), r.qInt("per_page", 25)));
        } else if (r.is("clubs/*/news/*")) {
            for (Map<String, Object> article : articles(r.path[1], r)) {
                if (str(article.get("id")).equals(r.path[3])) {
                    return map("news", article);
                }
            }
            throw new HttpError(404, "no article " + r.path[3]);
        } else if (r.is("clubs/*/stream")) {
            return map("items", stream(r.path[1], r));
        } else if (r.is("clubs/*/galleries")) {
            return map("galleries", albums(r.path[1], r));
        } else if (r.is("clubs/*/galleries/*")) {
            return map("images", photos(r.path[1], r.path[3], r));
        } else if (r.is("clubs/*/radio")) {
            return radio(club(r.path[1]), r);
        } else if (r.is("tournaments/*/matches")) {
            String club = r.q("club");
            return matches(tournament(r.path[1]), m -> club == null || str(m.get("home")).equals(club) || str(m.get("away")).equals(club), r);
        } else if (r.is("tournaments/*/rounds/*/matches")) {
            return matches(tournament(r.path[1]), m -> str(m.get("round")).equals(r.path[3]), r);
        } else if (r.is("tournaments/*/ranking")) {
            return map("ranking", ranking(tournament(r.path[1]), r));
        } else if (r.is("tournaments/*/goalgetters") || r.is("tournaments/*/scorers")) {
            return map("players", playerList(tournament(r.path[1]), r.path[2].equals("scorers"), r));
        } else if (r.is("tournaments/*/teams/*/squad")) {
            tournament(r.path[1]);
            return squad(r.path[3]);
        } else if (r.is("matches/*")) {
            return liveMatch(found(r.path[1]), r);
        } else if (r.is("matches/*/events")) {
            return map("match_events", events(obj(found(r.path[1])[1]), r.now, false));
        } else if (r.is("matches/*/statistics")) {
            return map("statistics", statistics(found(r.path[1]), r.now));
        } else if (r.is("feeds/*")) {
            return feed(r.path[1], r);
        } else if (r.is("pages/*")) {
            return map("components", page(r.path[1]));
        }
        throw new HttpError(404, "no such call: /" + String.join("/", r.path));
    }

    // ---------------------------------------------------------------- lookups

    private Map<String, Object> club(String id) {
        Object club = clubs.get(id);
        if (club == null) {
            throw new HttpError(404, "no club " + id);
        }
        return obj(club);
    }

    private Map<String, Object> tournament(String id) {
        for (Object t : tournaments) {
            if (str(obj(t).get("id")).equals(id)) {
                return obj(t);
            }
        }
        throw new HttpError(404, "no tournament " + id);
    }

    /** {tournament, match} of a match id. */
    private Object[] found(String matchId) {
        for (Object t : tournaments) {
            for (Object m : list(obj(t).get("matches"))) {
                if (str(obj(m).get("id")).equals(matchId)) {
                    return new Object[]{t, m};
                }
            }
        }
        throw new HttpError(404, "no match " + matchId);
    }

    private static String logo(Object clubId) {
        return "/img/logo-" + str(clubId) + ".png";
    }

    // ---------------------------------------------------------------- matches

    /** Kick-off time: now (to the hour, or to the minute when the offset has minutes), moved by the control shift, + offset. */
    private static long at(Object offset, long now) {
        Matcher m = offset(offset);
        return (m.group(4) != null ? now - now % MINUTE : now - now % (60 * MINUTE)) + shift + millis(m);
    }

    private static Matcher offset(Object offset) {
        Matcher m = OFFSET.matcher(str(offset));
        if (!m.matches()) {
            throw new IllegalStateException("bad offset " + offset);
        }
        return m;
    }

    private static long millis(Matcher m) {
        long minutes = (m.group(2) != null ? Long.parseLong(m.group(2)) * 1440 : 0)
                + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
                + (m.group(4) != null ? Long.parseLong(m.group(4)) : 0);
        return (m.group(1).equals("-") ? -minutes : minutes) * MINUTE;
    }

    private static String iso(long time) {
        return Instant.ofEpochMilli(time).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String status(Map<String, Object> m, long now) {
        if (Boolean.TRUE.equals(m.get("postponed"))) {
            return "postponed";
        }
        long elapsed = (now - at(m.get("at"), now)) / MINUTE;
        return elapsed < 0 ? "scheduled" : elapsed < 110 ? "live" : "finished";
    }

    /** Real time of a ticker minute (15 minutes of half-time after minute 45). */
    private static long eventTime(long kickOff, long minute) {
        return kickOff + (minute <= 45 ? minute : minute + 15) * MINUTE;
    }

    private static String roundName(Map<String, Object> t, Map<String, Object> m) {
        Object name = m.containsKey("round_name") ? m.get("round_name") : t.get("round_name");
        return name == null ? null : str(name).replace("%d", str(m.get("round")));
    }

    private List<Object> visibleEvents(Map<String, Object> m, long now) {
        List<Object> visible = new ArrayList<>();
        long kickOff = at(m.get("at"), now);
        if (!status(m, now).equals("postponed")) {
            for (Object e : list(obj(details.get(str(m.get("id")))).get("events"))) {
                if (eventTime(kickOff, num(obj(e).get("m"))) <= now) {
                    visible.add(e);
                }
            }
        }
        return visible;
    }

    /** {home, away, home at half-time, away at half-time}; -1 where there is none yet. */
    private int[] score(Map<String, Object> m, long now) {
        String status = status(m, now);
        int[] s = {-1, -1, -1, -1};
        if (status.equals("scheduled") || status.equals("postponed")) {
            return s;
        }
        Map<String, Object> detail = obj(details.get(str(m.get("id"))));
        if (detail.containsKey("events")) {
            boolean secondHalf = now >= eventTime(at(m.get("at"), now), 46);
            s = new int[]{0, 0, secondHalf ? 0 : -1, secondHalf ? 0 : -1};
            for (Object o : visibleEvents(m, now)) {
                Map<String, Object> e = obj(o);
                if (e.get("t").equals("goal")) {
                    int side = str(e.get("c")).equals(str(m.get("home"))) ? 0 : 1;
                    s[side]++;
                    if (secondHalf && num(e.get("m")) <= 45) {
                        s[side + 2]++;
                    }
                }
            }
            return s;
        }
        List<Object> score = list(m.get("score"));
        List<Object> ht = list(m.get("ht"));
        return new int[]{(int) num(score.get(0)), (int) num(score.get(1)),
                ht.isEmpty() ? -1 : (int) num(ht.get(0)), ht.isEmpty() ? -1 : (int) num(ht.get(1))};
    }

    private Map<String, Object> team(Object clubId, int score, int half) {
        Map<String, Object> club = club(str(clubId));
        return map("team_id", club.get("team_id"), "club_id", club.get("club_id"), "name", club.get("name"),
                "nickname", club.get("nickname"), "logo_medium", logo(clubId), "score", score, "score_period1", half);
    }

    private boolean hasLineup(Map<String, Object> m, long now) {
        return obj(details.get(str(m.get("id")))).containsKey("lineups")
                && now >= at(m.get("at"), now) - 60 * MINUTE && !status(m, now).equals("postponed");
    }

    private Map<String, Object> match(Map<String, Object> t, Map<String, Object> m, long now) {
        int[] s = score(m, now);
        String round = roundName(t, m);
        return map("match_id", m.get("id"), "fk_tournament_id", t.get("id"), "match_round_id", m.get("round"),
                "match_date", iso(at(m.get("at"), now)), "tournament_name", t.get("name"), "round_name", round,
                "division", map("id", m.get("round"), "name", round),
                "home_team", team(m.get("home"), s[0], s[2]), "away_team", team(m.get("away"), s[1], s[3]),
                "match_status", status(m, now), "time_status", m.containsKey("time") ? m.get("time") : "definite",
                "has_lineup", hasLineup(m, now), "has_comments", !visibleEvents(m, now).isEmpty());
    }

    /** Matches of a tournament passing the filter, by date. */
    private List<Map<String, Object>> matches(Map<String, Object> t, java.util.function.Predicate<Map<String, Object>> filter, Req r) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object m : list(t.get("matches"))) {
            if (filter.test(obj(m))) {
                result.add(match(t, obj(m), r.now));
            }
        }
        result.sort(Comparator.comparing(m -> str(m.get("match_date"))));
        return result;
    }

    /** All matches of the club by date; with previous/next the last started and next ones. */
    private List<Map<String, Object>> clubMatches(Map<String, Object> club, Req r) {
        String id = str(club.get("club_id"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object t : tournaments) {
            all.addAll(matches(obj(t), m -> str(m.get("home")).equals(id) || str(m.get("away")).equals(id), r));
        }
        all.sort(Comparator.comparing(m -> str(m.get("match_date"))));
        if (r.q("previous") == null && r.q("next") == null) {
            return all;
        }
        String now = iso(r.now);
        List<Map<String, Object>> started = new ArrayList<>();
        List<Map<String, Object>> coming = new ArrayList<>();
        for (Map<String, Object> m : all) {
            (str(m.get("match_date")).compareTo(now) <= 0 ? started : coming).add(m);
        }
        List<Map<String, Object>> result = new ArrayList<>(started.subList(Math.max(0, started.size() - r.qInt("previous", 0)), started.size()));
        result.addAll(coming.subList(0, Math.min(coming.size(), r.qInt("next", 0))));
        return result;
    }

    // ---------------------------------------------------------------- live ticker and line-ups

    private Map<String, Object> player(Object clubId, Object entry, boolean starter) {
        String club = str(clubId);
        if (entry instanceof Number) {
            for (Object o : list(obj(squads.get(str(club(club).get("team_id")))).get("players"))) {
                Map<String, Object> p = obj(o);
                if (num(p.get("number")) == num(entry)) {
                    long id = Long.parseLong(club) * 1000 + num(entry);
                    return map("id", id, "name", p.get("first") + " " + p.get("last"), "first_name", p.get("first"),
                            "last_name", p.get("last"), "shirt", p.get("number"), "image_url", "/img/player-" + id + ".png",
                            "starter", starter, "birth_date", p.get("born"));
                }
            }
            throw new IllegalStateException("no squad player " + entry);
        }
        String[] parts = str(entry).split(" ", 2);
        return map("id", Long.parseLong(club) * 1000 + Long.parseLong(parts[0]), "name", parts[1],
                "shirt", Long.parseLong(parts[0]), "starter", starter);
    }

    /** The line-up of one side ("home" or "away") as players, the first 11 starting. */
    private List<Object> lineup(Map<String, Object> m, String side) {
        List<Object> players = new ArrayList<>();
        List<Object> entries = list(obj(obj(details.get(str(m.get("id")))).get("lineups")).get(side));
        for (int i = 0; i < entries.size(); i++) {
            players.add(player(m.get(side), entries.get(i), i < 11));
        }
        return players;
    }

    private Map<String, Object> playerOf(Map<String, Object> m, Object clubId, Object shirt) {
        String side = str(clubId).equals(str(m.get("home"))) ? "home" : "away";
        for (Object p : lineup(m, side)) {
            if (num(obj(p).get("shirt")) == num(shirt)) {
                return obj(p);
            }
        }
        throw new IllegalStateException("no player " + shirt + " of club " + clubId + " in match " + m.get("id"));
    }

    private static final Map<String, String> EVENT_TYPES = Map.of("goal", "goal_event", "card", "card_event",
            "sub", "substitution_event", "whistle", "timetable_action_event", "corner", "corner_event",
            "attendance", "attendance_figure_event", "lineup", "lineup_event", "comment", "comment_event");

    /**
     * The ticker events that have happened by now: each data event as its data event type and,
     * when it has an editorial text, also as the "_comment_event" variant. plainOnly leaves the
     * variants out (the line-up view counts goals, cards and substitutions once).
     */
    private List<Object> events(Map<String, Object> m, long now, boolean plainOnly) {
        List<Object> result = new ArrayList<>();
        long kickOff = at(m.get("at"), now);
        Map<String, Integer> goals = new LinkedHashMap<>();
        for (Object o : visibleEvents(m, now)) {
            Map<String, Object> e = obj(o);
            String kind = str(e.get("t"));
            long minute = num(e.get("m"));
            Object clubId = e.get("c");
            Map<String, Object> ev = map("event_type", EVENT_TYPES.get(kind), "event_period", minute <= 0 ? 0 : minute <= 45 ? 1 : 2,
                    "event_elapsed", Math.max(0, minute), "time", LOCAL_TIME.format(Instant.ofEpochMilli(eventTime(kickOff, minute))),
                    "commenting_club_id", 0);
            if (clubId != null) {
                ev.put("fk_club_id", clubId);
                ev.put("fk_team_id", club(str(clubId)).get("team_id"));
            }
            String name = clubId == null ? "" : str(club(str(clubId)).get("name"));
            String text;
            switch (kind) {
                case "goal": {
                    Map<String, Object> scorer = playerOf(m, clubId, e.get("p"));
                    goals.merge(str(clubId), 1, Integer::sum);
                    String other = str(clubId).equals(str(m.get("home"))) ? str(m.get("away")) : str(m.get("home"));
                    ev.put("goal_player_id", scorer.get("id"));
                    ev.put("final_score", goals.get(str(clubId)));
                    ev.put("opponent_final_score", goals.getOrDefault(other, 0));
                    ev.put("event_title", "Tor für " + name);
                    text = scorer.get("name") + " trifft zum " + goals.get(str(clubId)) + ":" + goals.getOrDefault(other, 0) + ".";
                    break;
                }
                case "card": {
                    Map<String, Object> p = playerOf(m, clubId, e.get("p"));
                    String card = str(e.get("card"));
                    ev.put("card_type", card);
                    ev.put("recipient_id", p.get("id"));
                    ev.put("event_title", card.equals("yellow") ? "Gelbe Karte" : card.equals("red") ? "Rote Karte" : "Gelb-Rote Karte");
                    text = p.get("name") + " (" + name + ")";
                    break;
                }
                case "sub": {
                    Map<String, Object> in = playerOf(m, clubId, e.get("in"));
                    Map<String, Object> out = playerOf(m, clubId, e.get("out"));
                    ev.put("substitution_in_player", in);
                    ev.put("substitution_out_player", out);
                    ev.put("event_title", "Wechsel bei " + name);
                    text = in.get("name") + " für " + out.get("name");
                    break;
                }
                case "whistle":
                    ev.put("action_type", e.get("action"));
                    text = e.get("action").equals("period_start") ? (minute == 0 ? "Anpfiff" : "Anpfiff zur 2. Halbzeit")
                            : (minute == 45 ? "Halbzeit" : "Abpfiff");
                    break;
                case "lineup":
                    ev.put("event_teams", Arrays.asList(map("players", lineup(m, "home")), map("players", lineup(m, "away"))));
                    text = str(e.get("comment"));
                    break;
                case "corner":
                    text = "Ecke für " + name;
                    break;
                default:
                    text = str(e.get("comment"));
            }
            ev.put("event_comment", text);
            result.add(ev);
            if (!plainOnly && e.get("comment") != null && !kind.equals("lineup") && !kind.equals("comment")) {
                Map<String, Object> variant = new LinkedHashMap<>(ev);
                variant.put("event_type", str(ev.get("event_type")).replace("_event", "_comment_event"));
                variant.put("event_comment", e.get("comment"));
                result.add(variant);
            }
        }
        return result;
    }

    private Map<String, Object> liveMatch(Object[] tm, Req r) {
        Map<String, Object> t = obj(tm[0]);
        Map<String, Object> m = obj(tm[1]);
        Map<String, List<Object>> kinds = new LinkedHashMap<>();
        for (String key : new String[]{"goals", "substitutions", "cards", "time_table_actions"}) {
            kinds.put(key, new ArrayList<>());
        }
        for (Object o : events(m, r.now, true)) {
            String type = str(obj(o).get("event_type"));
            String key = type.startsWith("goal") ? "goals" : type.startsWith("substitution") ? "substitutions"
                    : type.startsWith("card") ? "cards" : type.startsWith("timetable") ? "time_table_actions" : null;
            if (key != null) {
                kinds.get(key).add(o);
            }
        }
        boolean lineup = hasLineup(m, r.now);
        Map<String, Object> live = map("match", match(t, m, r.now), "tournament_name", t.get("name"), "round_name", roundName(t, m),
                "team1_players", lineup ? lineup(m, "home") : List.of(), "team2_players", lineup ? lineup(m, "away") : List.of());
        live.putAll(kinds);
        return live;
    }

    /** Home and away statistics; during the match the counts grow with the minute played. */
    private List<Object> statistics(Object[] tm, long now) {
        Map<String, Object> m = obj(tm[1]);
        String status = status(m, now);
        List<Object> result = new ArrayList<>();
        if (status.equals("scheduled") || status.equals("postponed")) {
            return result;
        }
        long elapsed = (now - at(m.get("at"), now)) / MINUTE;
        double share = status.equals("live") ? Math.min(90, elapsed <= 45 ? elapsed : Math.max(45, elapsed - 15)) / 90.0 : 1;
        for (Object o : list(obj(details.get(str(m.get("id")))).get("statistics"))) {
            Map<String, Object> side = new LinkedHashMap<>(obj(o));
            for (Map.Entry<String, Object> entry : side.entrySet()) {
                if (entry.getValue() instanceof Long) {
                    entry.setValue(Math.round(num(entry.getValue()) * share));
                }
            }
            result.add(side);
        }
        return result;
    }

    // ---------------------------------------------------------------- tables and player lists

    /** The table from the finished matches: points, goal difference, goals scored. */
    private List<Object> ranking(Map<String, Object> t, Req r) {
        Map<String, long[]> rows = new LinkedHashMap<>();
        if (!Boolean.TRUE.equals(t.get("table"))) {
            return new ArrayList<>();
        }
        for (Object o : list(t.get("matches"))) {
            Map<String, Object> m = obj(o);
            long[] home = rows.computeIfAbsent(str(m.get("home")), k -> new long[6]);
            long[] away = rows.computeIfAbsent(str(m.get("away")), k -> new long[6]);
            if (status(m, r.now).equals("finished")) {
                int[] s = score(m, r.now);
                tally(home, s[0], s[1]);
                tally(away, s[1], s[0]);
            }
        }
        List<Map.Entry<String, long[]>> sorted = new ArrayList<>(rows.entrySet());
        sorted.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -(3 * e.getValue()[1] + e.getValue()[2]))
                .thenComparingLong(e -> e.getValue()[5] - e.getValue()[4])
                .thenComparingLong(e -> -e.getValue()[4])
                .thenComparing(Map.Entry::getKey));
        List<Object> table = new ArrayList<>();
        for (Map.Entry<String, long[]> e : sorted) {
            long[] v = e.getValue();
            table.add(map("team_id", Long.parseLong(e.getKey()), "name", club(e.getKey()).get("name"), "club_emblem_medium", logo(e.getKey()),
                    "rank", table.size() + 1, "matches", v[0], "wins", v[1], "ties", v[2], "losses", v[3],
                    "scored_for", v[4], "scored_against", v[5], "points", 3 * v[1] + v[2]));
        }
        return table;
    }

    /** row: matches, wins, ties, losses, goals for, goals against. */
    private static void tally(long[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    /** Goal getters (by goals) or scorers (by goals + assists), ranked, filtered by club, paged. */
    private List<Object> playerList(Map<String, Object> t, boolean scorers, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : list(playerStats.get(str(t.get("id"))))) {
            Map<String, Object> p = obj(o);
            String[] names = str(p.get("name")).split(" ", 2);
            long goals = num(p.get("goals"));
            long assists = num(p.get("assists"));
            rows.add(map("club_id", p.get("club_id"), "name", p.get("name"), "nickname", names[0].charAt(0) + ". " + names[1],
                    "logo_url_mini", logo(p.get("club_id")), "goals", goals, "assists", assists, "points", goals + assists));
        }
        String first = scorers ? "points" : "goals";
        String second = scorers ? "goals" : "assists";
        rows.sort(Comparator.comparingLong((Map<String, Object> p) -> -num(p.get(first))).thenComparingLong(p -> -num(p.get(second))));
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> p = rows.get(i);
            boolean tie = i > 0 && num(p.get(first)) == num(rows.get(i - 1).get(first)) && num(p.get(second)) == num(rows.get(i - 1).get(second));
            p.put("rank", tie ? rows.get(i - 1).get("rank") : i + 1);
            if (r.q("club") == null || str(p.get("club_id")).equals(r.q("club"))) {
                result.add(p);
            }
        }
        return page(result, r.qInt("page", 1), r.qInt("limit", 25));
    }

    private Map<String, Object> squad(String teamId) {
        Object team = squads.get(teamId);
        if (team == null) {
            throw new HttpError(404, "no squad for team " + teamId);
        }
        List<Object> players = new ArrayList<>();
        for (Object o : list(obj(team).get("players"))) {
            Map<String, Object> p = obj(o);
            long id = num(obj(team).get("club_id")) * 1000 + num(p.get("number"));
            Map<String, Object> player = map("name", p.get("first") + " " + p.get("last"), "position", p.get("position"),
                    "number", p.get("number"), "height", p.get("height"), "weight", p.get("weight"),
                    "portrait_image", "/img/player-" + id + ".png", "url_card_front", "/img/card-" + id + "-front.png",
                    "url_card_back", "/img/card-" + id + "-back.png");
            List<Object> stats = list(p.get("stats"));
            for (int i = 0; i < statsOrder.size(); i++) {
                player.put(str(statsOrder.get(i)), stats.get(i));
            }
            players.add(player);
        }
        return map("squad", players, "image", map("original_image", "/img/team-" + teamId + ".png"));
    }

    // ---------------------------------------------------------------- news, stream, feeds, galleries

    private static List<Object> images(String prefix, long count, int width, int height) {
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            images.add(map("url", "/img/" + prefix + "-" + i + ".png", "width", width, "height", height));
        }
        return images;
    }

    /** The club's articles, newest first. */
    private List<Map<String, Object>> articles(String clubId, Req r) {
        club(clubId);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object o : list(news.get(clubId))) {
            Map<String, Object> a = obj(o);
            List<Object> components = new ArrayList<>();
            int c = 0;
            for (Object co : list(a.get("components"))) {
                Map<String, Object> component = obj(co);
                components.add(map("subhead", component.get("subhead"), "text_original", component.get("text"),
                        "images", images("news-" + a.get("id") + "-c" + (++c), num(component.get("images")), 1280, 720)));
            }
            result.add(map("id", a.get("id"), "url", "/web/news/" + clubId + "/" + a.get("id"), "category", a.get("category"),
                    "date", iso(at(a.get("at"), r.now)),
                    "teaser", map("title", a.get("title"), "text", a.get("text"), "images", images("news-" + a.get("id"), num(a.get("images")), 640, 360)),
                    "components", components));
        }
        result.sort(Comparator.comparing((Map<String, Object> a) -> str(a.get("date"))).reversed());
        return result;
    }

    private Map<String, Object> socialClub(String clubId) {
        return obj(obj(social.get("clubs")).get(clubId));
    }

    private static String postUrl(Map<String, Object> links, Map<String, Object> post) {
        return String.format(str(links.get(str(post.get("network")))), post.get("id"));
    }

    private static String videoLink(Map<String, Object> v) {
        return "https://www.youtube.com/watch?v=" + v.get("id");
    }

    /** A home stream page: news, videos and posts, newest first, published before "until". */
    private List<Object> stream(String clubId, Req r) {
        Map<String, Object> sc = socialClub(clubId);
        Map<String, Object> account = map("name", sc.get("account"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> a : articles(clubId, r)) {
            List<Object> teaserImages = list(obj(a.get("teaser")).get("images"));
            items.add(map("type", "news", "external_id", str(a.get("id")), "external_url", a.get("url"), "published_at", a.get("date"),
                    "image_url", teaserImages.isEmpty() ? null : obj(teaserImages.get(0)).get("url"), "account", account, "source", a));
        }
        for (Object o : list(sc.get("videos"))) {
            Map<String, Object> v = obj(o);
            String date = iso(at(v.get("at"), r.now));
            String thumb = "/img/video-" + v.get("id") + ".png";
            items.add(map("type", "video", "external_id", v.get("id"), "external_url", videoLink(v), "published_at", date,
                    "image_url", thumb, "account", account,
                    "source", map("title", v.get("title"), "thumbnail_url", thumb, "video_link", videoLink(v), "date", date)));
        }
        for (Object o : list(sc.get("posts"))) {
            Map<String, Object> p = obj(o);
            String id = str(p.get("id"));
            items.add(map("type", p.get("kind"), "external_id", p.get("network").equals("twitter") ? "twitter://status?id=" + id : id,
                    "external_url", postUrl(obj(sc.get("links")), p), "published_at", iso(at(p.get("at"), r.now)),
                    "image_url", Boolean.TRUE.equals(p.get("image")) ? "/img/post-" + id + ".png" : null, "account", account,
                    "source", map("text", p.get("text"), "hash_tags", p.get("tags"))));
        }
        items.sort(Comparator.comparing((Map<String, Object> i) -> str(i.get("published_at"))).reversed());
        String until;
        try {
            until = r.q("until") == null ? null : iso(Instant.parse(r.q("until")).toEpochMilli());
        } catch (RuntimeException e) {
            throw new HttpError(400, "until must be an ISO-8601 time");
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (until == null || str(item.get("published_at")).compareTo(until) < 0) {
                result.add(item);
            }
        }
        return page(result, 1, r.qInt("limit", 25));
    }

    /** A feed page: the feed's networks less the disabled ones ("[a,b]"), newest first. */
    private List<Object> feed(String type, Req r) {
        Map<String, Object> def = obj(obj(social.get("feeds")).get(type));
        if (def.isEmpty()) {
            throw new HttpError(404, "no feed " + type);
        }
        Set<Object> networks = new HashSet<>(list(def.get("networks")));
        if (r.q("filters") != null) {
            networks.removeAll(Arrays.asList(r.q("filters").replaceAll("[\\[\\]\\s]", "").split(",")));
        }
        Map<String, Object> sc = socialClub(str(def.get("club")));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : list(sc.get("posts"))) {
            Map<String, Object> p = obj(o);
            if (networks.contains(p.get("network"))) {
                items.add(map("item", map("text", p.get("text"), "hash_tags", p.get("tags"), "name", sc.get("account")),
                        "type", p.get("kind"), "external_url", postUrl(obj(sc.get("links")), p), "external_id", p.get("id"),
                        "account_name", sc.get("account"), "date", at(p.get("at"), r.now),
                        "image_url", Boolean.TRUE.equals(p.get("image")) ? "/img/post-" + p.get("id") + ".png" : null));
            }
        }
        if (networks.contains("youtube")) {
            for (Object o : list(sc.get("videos"))) {
                Map<String, Object> v = obj(o);
                items.add(map("type", "youtube", "external_url", videoLink(v), "external_id", v.get("id"), "account_name", sc.get("account"),
                        "date", at(v.get("at"), r.now), "image_url", "/img/video-" + v.get("id") + ".png", "title", v.get("title")));
            }
        }
        items.sort(Comparator.comparingLong((Map<String, Object> i) -> -num(i.get("date"))));
        return page(new ArrayList<>(items), r.qInt("page", 1), r.qInt("per_page", 10));
    }

    private List<Object> albums(String clubId, Req r) {
        club(clubId);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object o : list(galleries.get(clubId))) {
            Map<String, Object> g = obj(o);
            result.add(map("id", g.get("id"), "title", g.get("title"), "thumbnail", "/img/gallery-" + g.get("id") + "-1.png",
                    "images_count", g.get("photos"), "date", iso(at(g.get("at"), r.now))));
        }
        result.sort(Comparator.comparing((Map<String, Object> g) -> str(g.get("date"))).reversed());
        return new ArrayList<>(result);
    }

    private List<Object> photos(String clubId, String albumId, Req r) {
        club(clubId);
        for (Object o : list(galleries.get(clubId))) {
            if (str(obj(o).get("id")).equals(albumId)) {
                return page(images("gallery-" + albumId, num(obj(o).get("photos")), 1200, 800), r.qInt("page", 1), r.qInt("per_page", 25));
            }
        }
        throw new HttpError(404, "no album " + albumId);
    }

    // ---------------------------------------------------------------- club, radio, pages, alerts

    private Map<String, Object> config(Map<String, Object> club) {
        List<Object> list = new ArrayList<>();
        for (Object o : tournaments) {
            Map<String, Object> t = obj(o);
            for (Object m : list(t.get("matches"))) {
                if (obj(m).get("home").equals(club.get("club_id")) || obj(m).get("away").equals(club.get("club_id"))) {
                    list.add(map("tournament_id", t.get("id"), "team_id", club.get("team_id"), "tournament_name", t.get("name")));
                    break;
                }
            }
        }
        return map("tournaments", list, "configuration", club.get("configuration"));
    }

    /** Active while a match of the club is live or starts within pre_match_minutes. */
    private Map<String, Object> radio(Map<String, Object> club, Req r) {
        Map<String, Object> radio = obj(club.get("radio"));
        List<Object> datas = new ArrayList<>();
        if (Boolean.TRUE.equals(radio.get("enabled"))) {
            boolean active = false;
            Req all = new Req();
            all.now = r.now;
            for (Object m : clubMatches(club, all)) {
                String status = str(obj(m).get("match_status"));
                long kickOff = Instant.parse(str(obj(m).get("match_date"))).toEpochMilli();
                active |= status.equals("live") || (status.equals("scheduled") && kickOff - r.now <= num(radio.get("pre_match_minutes")) * MINUTE);
            }
            datas.add(map("active", active));
        }
        return map("radio_datas", datas);
    }

    private List<Object> page(String handle) {
        Object page = pages.get(handle);
        if (page == null) {
            throw new HttpError(404, "no page " + handle);
        }
        return list(page);
    }

    private String webPage(Req r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        if (r.is("web/news/*/*")) {
            Map<String, Object> article = obj(obj(route(reqFor(r, "clubs/" + r.path[2] + "/news/" + r.path[3]))).get("news"));
            html.append("<h1>").append(obj(article.get("teaser")).get("title")).append("</h1>");
            for (Object c : list(article.get("components"))) {
                html.append(str(obj(c).get("text_original")));
            }
        } else if (r.path.length == 2) {
            for (Object c : page(r.path[1])) {
                html.append(str(obj(c).get("html")));
            }
        } else {
            throw new HttpError(404, "no page");
        }
        return html.append("</body></html>").toString();
    }

    private static Req reqFor(Req r, String path) {
        Req copy = new Req();
        copy.method = "GET";
        copy.path = path.split("/");
        copy.now = r.now;
        return copy;
    }

    /** Stores (or replaces, by token) a push registration and answers it. */
    private Object register(Req r) {
        Map<String, Object> body;
        try {
            body = obj(parse(r.body));
        } catch (RuntimeException e) {
            throw new HttpError(400, "body is no JSON object");
        }
        String token = body.get("token") == null ? "" : str(body.get("token"));
        if (token.isEmpty()) {
            throw new HttpError(400, "token missing");
        }
        if (body.get("club_id") != null) {
            club(str(body.get("club_id")));
        }
        Map<String, Object> registration = map("token", token, "club_id", body.get("club_id"), "platform", body.get("platform"),
                "locale", body.get("locale"), "tags", body.get("tags") instanceof List ? body.get("tags") : List.of(),
                "registered_at", iso(r.now));
        synchronized (registrations) {
            registrations.removeIf(old -> old.get("token").equals(token));
            registrations.add(registration);
        }
        return registration;
    }

    // ---------------------------------------------------------------- generated media

    /** A PNG in a colour derived from the name (logos square, pictures 16:9). */
    private static byte[] image(String name) throws IOException {
        boolean square = name.startsWith("logo") || name.startsWith("player") || name.startsWith("post");
        BufferedImage image = new BufferedImage(square ? 128 : 320, square ? 128 : 180, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of silence: 8 kHz, 8 bit, mono WAV. */
    private static byte[] silence() {
        int samples = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    // ---------------------------------------------------------------- JSON

    private static Map<String, Object> read(File dir, String name) throws IOException {
        return obj(parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)));
    }

    private static <T> List<T> page(List<T> items, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        return from >= items.size() || perPage <= 0 ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + perPage)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o));
    }

    /** Parses JSON into maps, lists, strings, Long/Double, Boolean and null. */
    static Object parse(String text) {
        int[] pos = {0};
        Object value = parseValue(text, pos);
        skip(text, pos);
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("trailing text at " + pos[0]);
        }
        return value;
    }

    private static void skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static Object parseValue(String s, int[] pos) {
        skip(s, pos);
        if (pos[0] >= s.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                skip(s, pos);
                String key = (String) parseValue(s, pos);
                skip(s, pos);
                expect(s, pos, ':');
                map.put(key, parseValue(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]++) == '}') {
                    return map;
                }
            }
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(parseValue(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]++) == ']') {
                    return list;
                }
            }
        } else if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while (true) {
                char ch = s.charAt(pos[0]++);
                if (ch == '"') {
                    return sb.toString();
                } else if (ch == '\\') {
                    char e = s.charAt(pos[0]++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(ch);
                }
            }
        } else if (s.startsWith("true", pos[0])) {
            pos[0] += 4;
            return Boolean.TRUE;
        } else if (s.startsWith("false", pos[0])) {
            pos[0] += 5;
            return Boolean.FALSE;
        } else if (s.startsWith("null", pos[0])) {
            pos[0] += 4;
            return null;
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
            pos[0]++;
        }
        String number = s.substring(start, pos[0]);
        if (number.isEmpty()) {
            throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        }
        return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]++) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + (pos[0] - 1));
        }
    }

    /** Writes JSON; paths of this server ("/img/...", "/web/...") become absolute on base. */
    static String json(Object value, String base) {
        StringBuilder sb = new StringBuilder();
        write(sb, value, base);
        return sb.toString();
    }

    private static String absolute(String s, String base) {
        s = s.replace("\"/img/", "\"" + base + "/img/");
        return s.startsWith("/img/") || s.startsWith("/web/") ? base + s : s;
    }

    private static void write(StringBuilder sb, Object v, String base) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()), base);
                sb.append(':');
                write(sb, e.getValue(), base);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, ((List<?>) v).get(i), base);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : absolute((String) v, base).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }
}
