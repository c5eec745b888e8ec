/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Events: the event service and the model service, both under the feed service (config 101 =
 * /feed), and the event schedule feed (FeedService, ScheduleFeedManager):
 * GET /feed/events/filters (categories, event days, all events),
 * GET /feed/events/category/&lt;id&gt;, GET /feed/events/date/&lt;yyyy-MM-dd&gt;?categoryId= (0 = any),
 * GET /feed/feeds/eventschedule?page=&amp;pageSize=,
 * GET /feed/model/mappin/&lt;id&gt;, GET /feed/model/mapobject/&lt;id&gt;,
 * and the ticket and map pin pages the events link to.
 * Data: data/events/events.json (event days are counted from today, UTC), data/events/map.json;
 * "{base}" in the data is this server's address.
 */
final class EventRoutes {

    private EventRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/feed/events/filters", call -> {
            JsonObject data = load(server, call, "events/events.json");
            JsonArray events = events(data, 0, null);
            TreeSet<String> days = new TreeSet<>();
            for (JsonElement e : events) {
                days.add(e.getAsJsonObject().get("eventStarttime").getAsString().substring(0, 10));
            }
            JsonArray dates = new JsonArray();
            for (String day : days) {
                // noon, so the day is the same one in the device's time zone
                dates.add(day + "T12:00:00");
            }
            JsonObject answer = success();
            answer.add("categories", data.get("categories"));
            answer.add("eventDates", dates);
            answer.add("data", events);
            call.json(200, answer.toString());
        });

        server.route("GET", "/feed/events/category/", call -> {
            int category = intOf(call.path.substring("/feed/events/category/".length()), -1);
            JsonArray events = events(load(server, call, "events/events.json"), category, null);
            JsonObject answer = success();
            answer.addProperty("totalCount", events.size());
            answer.add("data", events);
            call.json(200, answer.toString());
        });

        server.route("GET", "/feed/events/date/", call -> {
            String day = call.path.substring("/feed/events/date/".length());
            int category = intOf(call.query.get("categoryId"), 0);
            JsonArray events = events(load(server, call, "events/events.json"), category, day);
            JsonObject answer = success();
            answer.addProperty("totalCount", events.size());
            answer.add("data", events);
            call.json(200, answer.toString());
        });

        server.route("GET", "/feed/events/tickets/", call -> page(call, "Tickets"));

        server.route("GET", "/feed/feeds/eventschedule", call -> {
            JsonArray events = events(load(server, call, "events/events.json"), 0, null);
            int page = Math.max(1, intOf(call.query.get("page"), 1));
            int pageSize = Math.max(1, intOf(call.query.get("pageSize"), 25));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(events.size(), page * pageSize); i++) {
                data.add(events.get(i));
            }
            JsonObject answer = success();
            answer.addProperty("totalCount", events.size());
            answer.add("data", data);
            call.json(200, answer.toString());
        });

        server.route("GET", "/feed/model/mappin/", call -> {
            int id = intOf(call.path.substring("/feed/model/mappin/".length()), -1);
            for (JsonElement pin : load(server, call, "events/map.json").getAsJsonArray("pins")) {
                if (pin.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject answer = success();
                    answer.add("data", pin);
                    call.json(200, answer.toString());
                    return;
                }
            }
            call.json(200, failure(404, "No map pin " + id).toString());
        });

        server.route("GET", "/feed/model/mapobject/", call -> {
            int id = intOf(call.path.substring("/feed/model/mapobject/".length()), -1);
            for (JsonElement object : load(server, call, "events/map.json").getAsJsonArray("objects")) {
                if (object.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject answer = success();
                    answer.add("data", object.getAsJsonObject().get("places"));
                    call.json(200, answer.toString());
                    return;
                }
            }
            call.json(200, failure(404, "No map object " + id).toString());
        });

        server.route("GET", "/feed/model/pages/", call -> page(call, "Map"));

        registerEventsTwo(server);
    }

    /**
     * The routes of the EVENTS II screens (maps, exhibitors, cuisine feeds):
     * GET /feed/model/designer/&lt;id&gt; (a designer with its three galleries, data/events2/designers.json),
     * GET /feed/feeds/exhibitors and /feed/feeds/cuisine?page=&amp;pageSize= (pages of
     * data/events2/&lt;feed&gt;.json, newest first) and GET /feed/events2/pages/&lt;name&gt; (their pages).
     */
    static void registerEventsTwo(BackendServer server) {
        server.route("GET", "/feed/model/designer/", call -> {
            int id = intOf(call.path.substring("/feed/model/designer/".length()), -1);
            for (JsonElement designer : load(server, "events2/designers.json").getAsJsonArray("designers")) {
                if (designer.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject answer = success();
                    answer.add("data", designer);
                    call.json(200, answer.toString());
                    return;
                }
            }
            call.json(200, failure(404, "No designer " + id).toString());
        });

        for (String feed : new String[] {"exhibitors", "cuisine"}) {
            server.route("GET", "/feed/feeds/" + feed, call -> {
                List<JsonObject> blocks = new ArrayList<>();
                for (JsonElement block : load(server, "events2/" + feed + ".json").getAsJsonArray("blocks")) {
                    blocks.add(block.getAsJsonObject());
                }
                blocks.sort((a, b) -> b.get("startDate").getAsString().compareTo(a.get("startDate").getAsString()));
                int page = Math.max(1, intOf(call.query.get("page"), 1));
                int pageSize = Math.max(1, intOf(call.query.get("pageSize"), 25));
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * pageSize; i < Math.min(blocks.size(), page * pageSize); i++) {
                    data.add(blocks.get(i));
                }
                JsonObject answer = success();
                answer.addProperty("totalCount", blocks.size());
                answer.add("data", data);
                call.json(200, answer.toString());
            });
        }

        server.route("GET", "/feed/events2/pages/", call -> page(call, call.path.substring("/feed/events2/pages/".length())));
    }

    /**
     * The events of a category (0 or less = any) and of a day (yyyy-MM-dd UTC, null = any), by
     * start time, with their times made from today.
     */
    private static JsonArray events(JsonObject data, int category, String day) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject source = element.getAsJsonObject();
            if (category > 0 && !contains(source.getAsJsonArray("categoryIds"), category)) {
                continue;
            }
            String date = today.plusDays(source.get("day").getAsInt()).toString();
            if (day != null && !day.equals(date)) {
                continue;
            }
            JsonObject event = source.deepCopy();
            event.remove("day");
            event.remove("start");
            event.remove("end");
            event.remove("categoryIds");
            event.addProperty("eventStarttime", date + "T" + source.get("start").getAsString() + ":00");
            event.addProperty("eventEndtime", date + "T" + source.get("end").getAsString() + ":00");
            list.add(event);
        }
        list.sort((a, b) -> a.get("eventStarttime").getAsString().compareTo(b.get("eventStarttime").getAsString()));
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private static boolean contains(JsonArray ids, int id) {
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void page(BackendServer.Call call, String title) throws IOException {
        String html = "<html><body><h1>" + title + "</h1><p>" + call.path + "</p></body></html>";
        call.send(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject load(BackendServer server, String name) throws IOException {
        return JsonParser.parseString(server.data(name)).getAsJsonObject();
    }

    /** A data file, with "{base}" made this server's address. */
    private static JsonObject load(BackendServer server, BackendServer.Call call, String name) throws IOException {
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = call.exchange.getLocalAddress().getHostString() + ":" + call.exchange.getLocalAddress().getPort();
        }
        return JsonParser.parseString(server.data(name).replace("{base}", "http://" + host)).getAsJsonObject();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", true);
        answer.addProperty("errorCode", 0);
        return answer;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", false);
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMsg", message);
        return answer;
    }

    private static int intOf(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
