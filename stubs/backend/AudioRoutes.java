/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Listen live: the games' audio streams (feed "listenlive" of the feed service) and the stream
 * files. Start times are set relative to now from data/audio/listenlive.json, games that have
 * ended are left out, and the rest come sorted by start time, paged like every feed.
 */
final class AudioRoutes {

    /** One stream of data/audio/listenlive.json. */
    static final class Stream {
        int id;
        String title;
        String displayImageFile;
        long startOffsetMinutes;
        long durationMinutes;
        String stream;
    }

    static final class Streams {
        List<Stream> streams;
    }

    private AudioRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/feed/feeds/listenlive", call -> {
            Streams data = server.gson.fromJson(server.data("audio/listenlive.json"), Streams.class);
            long now = System.currentTimeMillis();
            String host = call.exchange.getRequestHeaders().getFirst("Host");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));

            List<Stream> live = new ArrayList<>(data.streams);
            live.removeIf(s -> s.startOffsetMinutes + s.durationMinutes < 0);
            Collections.sort(live, (a, b) -> Long.compare(a.startOffsetMinutes, b.startOffsetMinutes));

            List<Map<String, Object>> blocks = new ArrayList<>();
            for (Stream s : live) {
                long start = now + s.startOffsetMinutes * 60000L;
                Map<String, Object> block = new LinkedHashMap<>();
                block.put("id", s.id);
                block.put("title", s.title);
                block.put("displayImageFile", s.displayImageFile);
                block.put("eventStartTime", utc.format(new Date(start)));
                block.put("eventEndTime", utc.format(new Date(start + s.durationMinutes * 60000L)));
                block.put("streamUrl", "http://" + host + "/audio/stream/" + s.stream);
                blocks.add(block);
            }
            call.json(200, page(blocks, call.query));
        });

        server.route("GET", "/audio/stream/", call -> {
            String name = call.path.substring("/audio/stream/".length());
            File file = server.dataFile("audio/" + name);
            if (name.contains("/") || name.contains("..") || !file.isFile()) {
                call.json(404, "{\"error\":\"no stream " + name + "\"}");
                return;
            }
            call.send(200, "audio/wav", Files.readAllBytes(file.toPath()));
        });
    }

    /** The page asked for (page from 1, pageSize) with the total count, as the feed service answers. */
    static Map<String, Object> page(List<Map<String, Object>> blocks, Map<String, String> query) {
        int page = Math.max(1, parse(query.get("page"), 1));
        int size = Math.max(1, parse(query.get("pageSize"), 20));
        int from = Math.min(blocks.size(), (page - 1) * size);
        int to = Math.min(blocks.size(), from + size);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isSuccess", true);
        answer.put("IsSuccess", true);
        answer.put("totalCount", blocks.size());
        answer.put("data", blocks.subList(from, to));
        return answer;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
