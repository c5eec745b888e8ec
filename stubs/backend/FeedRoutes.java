/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The feed service (config 101 = /feed, FeedService): one page of a feed,
 * GET /feed/feeds/&lt;feed&gt;?targets=&amp;page=&amp;pageSize=[&amp;subCategory=] and
 * GET /feed/feeds/&lt;feed&gt;/category/&lt;category&gt;?targets=&amp;page=&amp;pageSize=.
 * Blocks come from data/feeds/&lt;feed&gt;.json ({"blocks": [...]}), newest first; a block with
 * "targets" is only in the feeds asked for one of them, and the category route keeps the blocks
 * whose "category" matches. Pages are 1-based; the answer carries the total count. Requests with a
 * sub-category are sport feeds (SportsRoutes.sportFeed). Routes are registered per feed name so
 * other areas' feeds under /feed/feeds/ (listenlive) stay theirs. GET /pages/news/&lt;id&gt; is the
 * page of a news block.
 */
final class FeedRoutes {

    private static final String FEED_PATH = "/feed/feeds/";

    private FeedRoutes() {
    }

    static void register(BackendServer server) {
        Set<String> feeds = new LinkedHashSet<>();
        addFeedNames(server.dataFile("feeds"), feeds);
        File[] sports = server.dataFile("sports/feeds").listFiles(File::isDirectory);
        for (File sport : sports == null ? new File[0] : sports) {
            addFeedNames(sport, feeds);
        }
        for (String feed : feeds) {
            server.route("GET", FEED_PATH + feed, call -> {
                if (!SportsRoutes.sportFeed(server, call)) {
                    feedPage(server, call);
                }
            });
        }
        // the page a news block links to (detailsURL "/news/<id>" under ContentPagesBaseUrl, and its shareURL)
        server.route("GET", "/pages/news/", call -> {
            String id = call.path.substring("/pages/news/".length());
            for (JsonElement element : JsonParser.parseString(server.data("feeds/news.json")).getAsJsonObject().getAsJsonArray("blocks")) {
                JsonObject block = element.getAsJsonObject();
                if (id.equals(text(block, "id"))) {
                    String html = "<html><body><h1>" + text(block, "title") + "</h1><p>" + text(block, "subtitle") + "</p></body></html>";
                    call.send(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    return;
                }
            }
            call.json(404, "{\"error\":\"no page " + id + "\"}");
        });
    }

    private static void addFeedNames(File dir, Set<String> feeds) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            feeds.add(file.getName().substring(0, file.getName().length() - ".json".length()));
        }
    }

    private static void feedPage(BackendServer server, BackendServer.Call call) throws IOException {
        String[] parts = call.path.substring(FEED_PATH.length()).split("/");
        String feed = parts[0];
        String category = parts.length >= 3 && "category".equals(parts[1]) ? parts[2] : null;
        String targets = call.query.get("targets");
        List<String> wanted = targets == null || targets.trim().isEmpty() ? null : Arrays.asList(targets.split(","));

        List<JsonObject> blocks = new ArrayList<>();
        if (!feed.contains("..") && server.dataFile("feeds/" + feed + ".json").isFile()) {
            for (JsonElement element : JsonParser.parseString(server.data("feeds/" + feed + ".json")).getAsJsonObject().getAsJsonArray("blocks")) {
                JsonObject block = element.getAsJsonObject();
                if (inTargets(block, wanted) && (category == null
                        || (block.has("category") && category.equalsIgnoreCase(block.get("category").getAsString())))) {
                    blocks.add(block);
                }
            }
        }
        blocks.sort((a, b) -> text(b, "startDate").compareTo(text(a, "startDate")));

        int page = Math.max(1, intQuery(call, "page", 1));
        int pageSize = Math.max(1, intQuery(call, "pageSize", 25));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(blocks.size(), page * pageSize); i++) {
            data.add(blocks.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", true);
        answer.addProperty("errorCode", 0);
        answer.addProperty("totalCount", blocks.size());
        answer.add("data", data);
        call.json(200, answer.toString());
    }

    private static boolean inTargets(JsonObject block, List<String> wanted) {
        if (wanted == null || !block.has("targets")) {
            return true;
        }
        for (JsonElement target : block.getAsJsonArray("targets")) {
            if (wanted.contains(target.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject block, String name) {
        return block.has(name) && !block.get(name).isJsonNull() ? block.get(name).getAsString() : "";
    }

    private static int intQuery(BackendServer.Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.query.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
