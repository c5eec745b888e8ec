/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * My Groups: the segments (groups with their push tags) of data/push/segments.json and each
 * user's membership, which starts from the file's "members" and then follows the app's add and
 * remove requests (kept in server.state under "push.members"). A group that is not open refuses
 * joining and leaving.
 */
final class PushRoutes {

    static final String STATE_MEMBERS = "push.members";
    private static final String PREFIX = "/user/segments/user/";

    /** One segment of data/push/segments.json. */
    static final class Segment {
        int id;
        String name;
        String info;
        String tag;
        String thumbUrl;
        boolean readOnly;
        boolean visibleToUser;
        boolean open;
        String modifiedDate;
    }

    static final class Segments {
        List<Segment> segments;
        Map<String, List<Integer>> members;
    }

    private PushRoutes() {
    }

    static void register(BackendServer server) {
        // GET  /user/segments/user/{userId}          all segments, "selected" = the user is a member
        // POST /user/segments/user/{userId}/add      body [ids]: join
        // POST /user/segments/user/{userId}/remove   body [ids]: leave
        server.route(null, PREFIX, call -> {
            String[] parts = call.path.substring(PREFIX.length()).split("/");
            String userId = parts[0];
            Segments data = server.gson.fromJson(server.data("push/segments.json"), Segments.class);
            Set<Integer> mine = members(server, data, userId);

            if ("GET".equalsIgnoreCase(call.method) && parts.length == 1) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Segment s : data.segments) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", s.id);
                    item.put("name", s.name);
                    item.put("info", s.info);
                    item.put("tag", s.tag);
                    item.put("thumbUrl", s.thumbUrl);
                    item.put("readOnly", s.readOnly);
                    item.put("visibleToUser", s.visibleToUser);
                    item.put("selected", mine.contains(s.id));
                    item.put("modifiedDate", s.modifiedDate);
                    list.add(item);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("isSuccess", true);
                answer.put("IsSuccess", true);
                answer.put("data", list);
                call.json(200, answer);
            } else if ("POST".equalsIgnoreCase(call.method) && parts.length == 2
                    && ("add".equals(parts[1]) || "remove".equals(parts[1]))) {
                change(server, call, data, mine, "add".equals(parts[1]));
            } else {
                call.json(404, "{\"error\":\"no route for " + call.path + "\"}");
            }
        });
    }

    private static void change(BackendServer server, BackendServer.Call call, Segments data, Set<Integer> mine,
                               boolean add) throws IOException {
        Integer[] ids = call.bodyAs(Integer[].class);
        String refused = null;
        if (ids == null || ids.length == 0) {
            refused = "No group given.";
        } else {
            for (Integer id : ids) {
                Segment s = find(data, id);
                if (s == null) {
                    refused = "Unknown group " + id + ".";
                } else if (!s.open || s.readOnly) {
                    refused = "Membership of " + s.name + " is managed by the team.";
                }
            }
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        if (refused == null) {
            synchronized (mine) {
                for (Integer id : ids) {
                    if (add) {
                        mine.add(id);
                    } else {
                        mine.remove(id);
                    }
                }
            }
            answer.put("isSuccess", true);
            answer.put("IsSuccess", true);
        } else {
            answer.put("isSuccess", false);
            answer.put("IsSuccess", false);
            answer.put("errorMsg", refused);
        }
        call.json(200, answer);
    }

    /** The user's member set, created from the data file on first use and kept in server.state. */
    @SuppressWarnings("unchecked")
    private static synchronized Set<Integer> members(BackendServer server, Segments data, String userId) {
        Map<String, Set<Integer>> all = (Map<String, Set<Integer>>) server.state.computeIfAbsent(STATE_MEMBERS,
                k -> new LinkedHashMap<String, Set<Integer>>());
        return all.computeIfAbsent(userId, k -> {
            List<Integer> initial = (data.members == null) ? null : data.members.get(userId);
            return new LinkedHashSet<>(initial == null ? new ArrayList<Integer>() : initial);
        });
    }

    private static Segment find(Segments data, Integer id) {
        for (Segment s : data.segments) {
            if (id != null && s.id == id) {
                return s;
            }
        }
        return null;
    }
}
