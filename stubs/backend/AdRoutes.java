/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Ads: the ad service (Config 109, AdManager) serves the app's ads that are running now (between
 * startDate and endDate), optionally only those for a destination (AdDestination string) or an ad
 * type, a page at a time (page from 1, pageSize); the ad reporting service (Config 110) keeps the
 * view / close / click reports it is posted (a JSON array) in server.state under STATE_REPORTS.
 * Image and media paths starting with "/" are answered as URLs on this server, which serves them
 * from data/ads/images.
 * Ad links to web pages are relative to ContentPagesBaseUrl ({base}/pages), served from data/ads/pages.
 * Data: data/ads/ads.json, data/ads/images/*, data/ads/pages/*.
 */
final class AdRoutes {

    /** server.state key: List of the ad reports received (JsonObject each), in arrival order. */
    static final String STATE_REPORTS = "ads.reports";

    private AdRoutes() {
    }

    static void register(BackendServer server) {
        server.state.put(STATE_REPORTS, Collections.synchronizedList(new ArrayList<JsonObject>()));

        server.route("GET", "/ads/images/", call -> {
            File file = server.dataFile("ads/images/" + new File(call.path).getName());
            if (!file.isFile()) {
                call.json(404, "{\"error\":\"no such image\"}");
                return;
            }
            call.send(200, "image/png", Files.readAllBytes(file.toPath()));
        });

        // The ad landing pages, under the ContentPagesBaseUrl server parameter ({base}/pages).
        server.route("GET", "/pages/ads/", call -> {
            File file = server.dataFile("ads/pages/" + new File(call.path).getName());
            if (!file.isFile()) {
                call.json(404, "{\"error\":\"no such page\"}");
                return;
            }
            call.send(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        });

        server.route("GET", "/ads", call -> {
            String base = "http://" + call.exchange.getRequestHeaders().getFirst("Host");
            String destination = call.query.get("destination");
            String type = call.query.get("type");
            int page = intParam(call.query.get("page"), 1);
            int pageSize = intParam(call.query.get("pageSize"), 0);

            List<JsonObject> running = new ArrayList<>();
            Date now = new Date();
            for (JsonElement element : new JsonParser().parse(server.data("ads/ads.json")).getAsJsonArray()) {
                JsonObject ad = element.getAsJsonObject();
                if (isRunning(ad, now) && matches(ad, "destinations", destination) && matches(ad, "types", type)) {
                    running.add(withUrls(ad, base));
                }
            }

            JsonArray answer = new JsonArray();
            int from = pageSize > 0 ? (Math.max(page, 1) - 1) * pageSize : 0;
            int to = pageSize > 0 ? Math.min(from + pageSize, running.size()) : running.size();
            for (int i = from; i < to; i++) {
                answer.add(running.get(i));
            }
            call.json(200, answer.toString());
        });

        server.route("POST", "/adreporting", call -> {
            JsonElement body = call.body == null || call.body.trim().isEmpty() ? null : new JsonParser().parse(call.body);
            if (body == null || !body.isJsonArray()) {
                call.json(400, "{\"success\":false,\"error\":\"A list of ad reports is expected.\"}");
                return;
            }
            List<JsonObject> reports = reports(server);
            int count = 0;
            for (JsonElement report : body.getAsJsonArray()) {
                if (report.isJsonObject()) {
                    reports.add(report.getAsJsonObject());
                    count++;
                }
            }
            call.json(200, "{\"success\":true,\"count\":" + count + "}");
        });
    }

    @SuppressWarnings("unchecked")
    static List<JsonObject> reports(BackendServer server) {
        return (List<JsonObject>) server.state.get(STATE_REPORTS);
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isRunning(JsonObject ad, Date now) {
        Date start = date(ad, "startDate");
        Date end = date(ad, "endDate");
        return (start == null || !now.before(start)) && (end == null || !now.after(end));
    }

    private static Date date(JsonObject ad, String field) {
        if (!ad.has(field) || ad.get(field).isJsonNull()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(ad.get(field).getAsString());
        } catch (ParseException e) {
            return null;
        }
    }

    /** No value asked for matches every ad; otherwise the ad's list must hold it (ignoring case). */
    private static boolean matches(JsonObject ad, String listField, String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        if (ad.has(listField) && ad.get(listField).isJsonArray()) {
            for (JsonElement item : ad.getAsJsonArray(listField)) {
                if (value.equalsIgnoreCase(item.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject withUrls(JsonObject source, String base) {
        JsonObject ad = source.deepCopy();
        for (String image : new String[]{"bannerImage", "fullScreenImage", "feedImage"}) {
            if (ad.has(image) && ad.get(image).isJsonObject()) {
                absolute(ad.getAsJsonObject(image), "path", base);
            }
        }
        absolute(ad, "adUrl", base);
        return ad;
    }

    private static void absolute(JsonObject object, String field, String base) {
        if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().startsWith("/")) {
            object.addProperty(field, base + object.get(field).getAsString());
        }
    }
}
