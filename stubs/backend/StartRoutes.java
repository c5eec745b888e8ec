/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

/**
 * Start: the config service (Config 102, /config). GET /config/serverparams answers the server
 * parameters (the ServerConfig base URLs) for the destination/channel the app asks for; GET
 * /config/files/NAME answers a remote screen config; GET /images/NAME answers an image from an
 * images folder of the data. "{base}" in the data becomes this server's address as the request
 * names it (Host header), so the app calls back to the same loopback port.
 */
final class StartRoutes {

    static final String REQUESTED_DESTINATIONS = "start.serverparams.destinations";

    private StartRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/config/serverparams", call -> {
            String destination = call.query.get("destinationId");
            if (destination == null || destination.isEmpty()) {
                call.json(200, failure(1, "destinationId is required").toString());
                return;
            }
            server.state.put(REQUESTED_DESTINATIONS + "." + destination, call.query.toString());

            JsonObject resp = new JsonObject();
            resp.addProperty("isSuccess", true);
            resp.addProperty("errorCode", 0);
            resp.add("data", new JsonParser().parse(withBase(call, server.data("start/server_params.json"))));
            call.json(200, resp.toString());
        });

        server.route("GET", "/config/files/", call -> {
            String name = call.path.substring("/config/files/".length());
            File file = server.dataFile("start/files/" + name);
            if (name.isEmpty() || name.contains("..") || !file.isFile()) {
                call.json(404, failure(404, "no config file " + name).toString());
                return;
            }
            String text = withBase(call, server.data("start/files/" + name));
            if (name.endsWith(".html")) {
                call.send(200, "text/html", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } else {
                call.json(200, text);
            }
        });

        server.route("GET", "/images/", call -> {
            String name = call.path.substring("/images/".length());
            File file = name.contains("..") ? null : findImage(server, name);
            if (file == null) {
                call.json(404, failure(404, "no image " + name).toString());
                return;
            }
            call.send(200, name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png",
                    Files.readAllBytes(file.toPath()));
        });
    }

    /** The image in data/start/images, else in any other area's images folder. */
    private static File findImage(BackendServer server, String name) {
        File own = server.dataFile("start/images/" + name);
        if (own.isFile()) {
            return own;
        }
        File[] areas = server.dataFile("").listFiles();
        if (areas != null) {
            for (File area : areas) {
                File f = new File(new File(area, "images"), name);
                if (f.isFile()) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String withBase(BackendServer.Call call, String text) {
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = call.exchange.getLocalAddress().getHostString() + ":" + call.exchange.getLocalAddress().getPort();
        }
        return text.replace("{base}", "http://" + host);
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject resp = new JsonObject();
        resp.addProperty("isSuccess", false);
        resp.addProperty("errorCode", code);
        resp.addProperty("errorMsg", msg);
        return resp;
    }
}
