/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Sports: the sports catalogue (SportSelectionManager), the schedules per sport (StatsDataService; v3 "cfb" is football) with their box scores, and
 * the scoreboard routes of registerScoreboard.
 * Data: data/sports/categories.json, data/sports/schedule/&lt;sport code&gt;.json.
 */
final class SportsRoutes {

    /** Config 101 + FeedService's /feeds/{feedName}. */
    static final String FEED_PATH = "/feed/feeds/";

    private SportsRoutes() {
    }

    static void register(BackendServer server) {
        // first, so that the scoreboard's /stats/api/v2|v3/... paths are matched before the
        // schedule routes below
        registerScoreboard(server);

        // Config 113 + R.string.sports_selection_url ("{base}" in liveStreamUrl: the audio routes' stream)
        server.route("POST", "/sports/categories", call -> call.json(200, withBase(call, server.data("sports/categories.json"))));

        // Config 111 /propertybag (the favourite sports): served by AccountRoutes
        // Config 101: the sport news of the sections (SubCategories.feedName "sportnews"): FeedRoutes
        // hands the requests with a sub-category to sportFeed

        // Config 104: StatsDataService
        server.route("POST", "/stats/api/v2/", call -> scheduleCall(server, call, "/stats/schedule/"));
        server.route("POST", "/stats/api/v3/", call -> scheduleCall(server, call, "/stats/schedule/"));
        server.route("POST", "/stats/stat/get", call -> {
            JsonObject req = call.bodyAs(JsonObject.class);
            String type = req != null && req.has("req") && !req.get("req").isJsonNull() ? req.get("req").getAsString() : "";
            if (!"schedule".equals(type)) {
                call.json(200, failure("Unknown stats request: " + type));
                return;
            }
            // the sport asked for in param, else the app's sport
            String sport = req.has("param") && !req.get("param").isJsonNull() ? req.get("param").getAsString()
                    : req.has("sport") && !req.get("sport").isJsonNull() ? req.get("sport").getAsString() : "";
            call.json(200, schedule(server, sport));
        });
    }

    /**
     * A page of a sport's feed (OlemissFeedManager through FeedService: GET &lt;101&gt;/feeds/&lt;feed&gt;
     * with subCategory = the sport code, a CSV of codes for My Sports, all_sports for all of them),
     * from data/sports/feeds/&lt;code&gt;/&lt;feed&gt;.json, newest first; page is 1-based.
     * Returns false (nothing sent) for a feed request without a sub-category.
     */
    static boolean sportFeed(BackendServer server, BackendServer.Call call) throws IOException {
        String subCategory = call.query.get("subCategory");
        if (subCategory == null || subCategory.trim().isEmpty() || !call.path.startsWith(FEED_PATH)) {
            return false;
        }
        String feed = call.path.substring(FEED_PATH.length());
        List<String> codes = new ArrayList<>();
        if ("all_sports".equalsIgnoreCase(subCategory.trim())) {
            File[] dirs = server.dataFile("sports/feeds").listFiles(File::isDirectory);
            for (File dir : dirs == null ? new File[0] : dirs) {
                codes.add(dir.getName());
            }
        } else {
            for (String code : subCategory.split(",")) {
                codes.add(code.trim().toLowerCase());
            }
        }
        List<JsonObject> blocks = new ArrayList<>();
        for (String code : codes) {
            String name = "sports/feeds/" + code + "/" + feed + ".json";
            if (!code.isEmpty() && !code.contains(".") && !feed.contains("/") && !feed.contains("..") && server.dataFile(name).isFile()) {
                for (JsonElement block : JsonParser.parseString(server.data(name)).getAsJsonObject().getAsJsonArray("blocks")) {
                    blocks.add(block.getAsJsonObject());
                }
            }
        }
        blocks.sort((a, b) -> b.get("startDate").getAsString().compareTo(a.get("startDate").getAsString()));

        int page = Math.max(1, intQuery(call, "page", 1));
        int pageSize = Math.max(1, intQuery(call, "pageSize", 25));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(blocks.size(), page * pageSize); i++) {
            data.add(blocks.get(i));
        }
        JsonObject answer = success();
        answer.addProperty("totalCount", blocks.size());
        answer.add("data", data);
        call.json(200, answer);
        return true;
    }

    private static int intQuery(BackendServer.Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.query.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The scoreboard routes (ScoreBoardManager), registered before the others. schedule(server,
     * sport) gives a sport's season in both shapes (ScheduleData and ScheduleBlockData).
     */
    static void registerScoreboard(BackendServer server) {
        // Config 104 + R.string.current_scorecard_url: the live v2 games, one step further each poll
        server.route("POST", "/stats/scoreboard/v2/current", call ->
                call.json(200, scoreboardV2(server, poll(server, STATE_POLLS_V2, true), true)));
        // Config 104 + R.string.scorecard_url: every v2 game as of the last poll
        server.route("POST", "/stats/scoreboard/v2", call ->
                call.json(200, scoreboardV2(server, poll(server, STATE_POLLS_V2, false), false)));
        // R.string.schedule_url_v3 (<sport>) and R.string.current_scorecard_url_v3 (<sport>/current)
        server.route("POST", "/stats/scoreboard/v3/", call -> {
            String sport = call.path.substring("/stats/scoreboard/v3/".length());
            boolean current = sport.endsWith("/current");
            if (current) {
                sport = sport.substring(0, sport.length() - "/current".length());
            }
            if (!"cfb".equalsIgnoreCase(sport)) {
                call.json(200, failure("No scoreboard for sport " + sport));
                return;
            }
            JsonObject live = liveGame(JsonParser.parseString(server.data("sports2/live_v3.json")).getAsJsonObject(),
                    poll(server, STATE_POLLS_V3, current));
            if (current) {
                // GameDataBaseV3: the game being played now
                JsonObject answer = success();
                answer.add("Data", live);
                call.json(200, answer);
                return;
            }
            // ScheduleBlockData: the season of the sport with the live game as its current game
            JsonObject answer = schedule(server, sport);
            if (answer.has("data")) {
                answer.getAsJsonObject("data").getAsJsonObject("Schedule").add("CurrentGame", live);
            }
            call.json(200, answer);
        });

        // Config 101 (FeedService.getFeedByCategory, RosterManager): one page of the athletes of a
        // sport, GET /feed/feeds/person/category/<category code>?page=<1-based>&pageSize=
        server.route("GET", "/feed/feeds/person/category/", call -> {
            String category = call.path.substring("/feed/feeds/person/category/".length());
            JsonArray athletes = JsonParser.parseString(withBase(call, server.data("sports2/roster.json")))
                    .getAsJsonObject().getAsJsonArray("athletes");
            List<JsonElement> matching = new ArrayList<>();
            for (JsonElement athlete : athletes) {
                if (category.equalsIgnoreCase(athlete.getAsJsonObject().get("category").getAsString())) {
                    matching.add(athlete);
                }
            }
            int page = Math.max(1, queryInt(call, "page", 1));
            int pageSize = Math.max(1, queryInt(call, "pageSize", 25));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
                data.add(matching.get(i));
            }
            JsonObject answer = success();
            answer.addProperty("totalCount", matching.size());
            answer.add("data", data);
            call.json(200, answer);
        });

        // The athlete detail's Stats tab (a WebView): GET <104>/api/v2/OLMS/stats/player/profile/<playerId>,
        // a page of the athlete of roster.json with that playerId
        server.route("GET", "/stats/api/v2/OLMS/stats/player/profile/", call -> {
            String playerId = call.path.substring("/stats/api/v2/OLMS/stats/player/profile/".length());
            for (JsonElement element : JsonParser.parseString(server.data("sports2/roster.json"))
                    .getAsJsonObject().getAsJsonArray("athletes")) {
                JsonObject athlete = element.getAsJsonObject();
                if (athlete.has("playerId") && playerId.equals(athlete.get("playerId").getAsString())) {
                    StringBuilder html = new StringBuilder("<html><body><h1>").append(text(athlete, "title"))
                            .append("</h1><p>#").append(text(athlete, "jerseyNumber")).append(' ').append(text(athlete, "position"))
                            .append(" | ").append(text(athlete, "sport")).append("</p><table>");
                    for (String field : new String[]{"year", "height", "weight", "experience", "hometown", "seasonNews"}) {
                        html.append("<tr><th>").append(field).append("</th><td>").append(text(athlete, field)).append("</td></tr>");
                    }
                    call.send(200, "text/html", html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            call.send(404, "text/html", ("<html><body><p>No stats for player " + playerId + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });

        // The athletes' social pages (twitterUrl, instagramUrl, facebookUrl of roster.json) shown
        // in the athlete detail tabs
        server.route("GET", "/social/", call -> {
            String[] parts = call.path.substring("/social/".length()).split("/");
            String html = "<html><body><h1>" + parts[0] + "</h1><p>Posts of @" + (parts.length > 1 ? parts[1] : "")
                    + "</p></body></html>";
            call.send(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** "{base}" in data text becomes this server's address as the request reached it. */
    private static String withBase(BackendServer.Call call, String text) {
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = call.exchange.getLocalAddress().getHostString() + ":" + call.exchange.getLocalAddress().getPort();
        }
        return text.replace("{base}", "http://" + host);
    }

    /** A field of a data object as text, "" when missing. */
    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int queryInt(BackendServer.Call call, String name, int def) {
        try {
            return Integer.parseInt(call.query.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** server.state keys: number of live polls served (v2, v3). */
    static final String STATE_POLLS_V2 = "sports2.pollsV2";
    static final String STATE_POLLS_V3 = "sports2.pollsV3";

    /** The poll count, raised by one first when next is true. */
    private static int poll(BackendServer server, String key, boolean next) {
        AtomicInteger polls = (AtomicInteger) server.state.computeIfAbsent(key, k -> new AtomicInteger());
        return next ? polls.incrementAndGet() : polls.get();
    }

    /** GameScoreList: the v2 games (only the CURRENT ones when currentOnly) as of poll number polls. */
    private static JsonObject scoreboardV2(BackendServer server, int polls, boolean currentOnly) throws IOException {
        JsonArray games = new JsonArray();
        for (JsonElement element : JsonParser.parseString(server.data("sports2/scoreboard_v2.json"))
                .getAsJsonObject().getAsJsonArray("Games")) {
            JsonObject game = liveGame(element.getAsJsonObject(), polls);
            if (!currentOnly || "CURRENT".equals(game.get("GameState").getAsString())) {
                games.add(game);
            }
        }
        JsonObject data = new JsonObject();
        data.add("Games", games);
        JsonObject answer = success();
        answer.add("Data", data);
        return answer;
    }

    /**
     * A game of the data files as of poll number polls: start times from StartOffsetMinutes (from
     * now), and for a game with "Live" the period, period time and scores moved on by the polls.
     */
    private static JsonObject liveGame(JsonObject game, int polls) {
        if (game.has("StartOffsetMinutes")) {
            long start = (System.currentTimeMillis() / 60000L + game.remove("StartOffsetMinutes").getAsLong()) * 60000L;
            SimpleDateFormat local = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            game.addProperty("StartTime", local.format(new Date(start)));
            game.addProperty("UtcStartTime", utc.format(new Date(start)));
        }
        if (game.has("Live")) {
            JsonObject live = game.remove("Live").getAsJsonObject();
            int perPeriod = intOf(live, "PollsPerPeriod", 1);
            JsonArray periods = live.getAsJsonArray("Periods");
            game.addProperty("Period", periods.get(Math.min(polls / perPeriod, periods.size() - 1)).getAsString());
            if (game.has("PeriodTime")) {
                int left = 900 - (polls % perPeriod) * 900 / perPeriod;
                game.addProperty("PeriodTime", String.format(Locale.US, "%d:%02d", left / 60, left % 60));
            }
            addScore(game.getAsJsonObject("HomeTeam"), polls, intOf(live, "HomeScoreEvery", 0), intOf(live, "HomePoints", 1));
            addScore(game.getAsJsonObject("VisTeam"), polls, intOf(live, "VisScoreEvery", 0), intOf(live, "VisPoints", 1));
        }
        return game;
    }

    private static void addScore(JsonObject team, int polls, int every, int points) {
        if (team != null && every > 0) {
            int score = team.has("Score") ? Integer.parseInt(team.get("Score").getAsString()) : 0;
            team.addProperty("Score", String.valueOf(score + polls / every * points));
        }
    }

    private static int intOf(JsonObject o, String name, int def) {
        return o.has(name) ? o.get(name).getAsInt() : def;
    }

    /** /stats/api/v2|v3/&lt;key&gt;/stats/schedule/&lt;sport&gt;: the schedule of the sport, or 404. */
    private static void scheduleCall(BackendServer server, BackendServer.Call call, String marker) throws IOException {
        int at = call.path.indexOf(marker);
        if (at < 0) {
            call.json(404, "{\"error\":\"no route for " + call.path + "\"}");
            return;
        }
        call.json(200, schedule(server, call.path.substring(at + marker.length())));
    }

    /**
     * The schedule answer: IsSuccess, Schedule and LogoUrl at the top (ScheduleData) and the same
     * under "data" (ScheduleBlockData of the v3 scoreboard).
     */
    static JsonObject schedule(BackendServer server, String sport) throws IOException {
        String code = "cfb".equalsIgnoreCase(sport) ? "football" : sport.toLowerCase();
        File file = server.dataFile("sports/schedule/" + code + ".json");
        if (code.isEmpty() || code.contains("/") || code.contains("..") || !file.isFile()) {
            return failure("No schedule for sport " + sport);
        }
        JsonObject season = JsonParser.parseString(server.data("sports/schedule/" + code + ".json")).getAsJsonObject();
        JsonObject data = success();
        data.add("Schedule", season.get("Schedule"));
        data.add("LogoUrl", season.get("LogoUrl"));
        JsonObject answer = data.deepCopy();
        answer.add("data", data);
        return answer;
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("IsSuccess", true);
        return o;
    }

    static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", false);
        o.addProperty("IsSuccess", false);
        o.addProperty("errorMsg", message);
        return o;
    }
}
