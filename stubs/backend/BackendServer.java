/*
 * Stand-in for the app's backend server (not the real service, which can't be reached from here):
 * a small working replacement on this machine's loopback, built on the JDK's HTTP server.
 * Each area registers its routes in its own *Routes class; answers are computed from the data
 * files under stubs/backend/data and from the request, and what the app sends is kept in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {

    /** The port the shipped config names (res/raw config). */
    public static final int DEFAULT_PORT = 18080;

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** One request and its answer. */
    public final class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Call(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public <T> T bodyAs(Class<T> type) {
            return gson.fromJson(body, type);
        }

        public void json(int status, Object value) throws IOException {
            send(status, "application/json", (value instanceof String ? (String) value : gson.toJson(value))
                    .getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        }
    }

    private static final class Route {
        final String method;
        final String prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    public final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    /** What the app has sent and the server keeps (users, favourites, tags ...), by area. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final File dataDir;
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        StartRoutes.register(this);
        AccountRoutes.register(this);
        FeedRoutes.register(this);
        AdRoutes.register(this);
        SportsRoutes.register(this);
        AudioRoutes.register(this);
        PushRoutes.register(this);
        EventRoutes.register(this);
    }

    /** Registers a handler for requests whose path starts with the prefix; method null matches any. */
    public void route(String method, String prefix, Handler handler) {
        routes.add(new Route(method, prefix, handler));
    }

    /** The text of a data file, relative to the data folder. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** The requests served so far, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String body = readAll(exchange.getRequestBody());
        Call call = new Call(exchange, body);
        synchronized (this) {
            String q = exchange.getRequestURI().getRawQuery();
            log.add(call.method + " " + call.path + (q == null ? "" : "?" + q));
        }
        try {
            for (Route route : routes) {
                if ((route.method == null || route.method.equalsIgnoreCase(call.method))
                        && call.path.startsWith(route.prefix)) {
                    route.handler.handle(call);
                    return;
                }
            }
            call.json(404, "{\"error\":\"no route for " + call.path + "\"}");
        } catch (RuntimeException e) {
            call.json(500, "{\"error\":\"" + e + "\"}");
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** Runs the stand-in on its own: java backend.BackendServer [port] [dataDir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        new BackendServer(dir).start(port);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
    }
}
