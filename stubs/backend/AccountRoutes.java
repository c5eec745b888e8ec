/* Backend stand-in (see BackendServer): the routes of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts: the auth service (Config 103, /auth) and the user service (Config 111, /user).
 * Users come from data/accounts/users.json and from what the app registers; they are kept in
 * server.state under "accounts.users" (id to user), the sessions under "accounts.sessions"
 * (token to user id). Error codes: 5 = email already registered, 6 = no such account,
 * 7 = wrong password, 1 = bad request.
 */
final class AccountRoutes {

    static final String USERS = "accounts.users";
    static final String SESSIONS = "accounts.sessions";
    static final String RESETS = "accounts.passwordResets";

    static final int AUTH_SOURCE_FACEBOOK = 1;
    static final int USER_TYPE_REGISTERED = 1;
    static final int USER_TYPE_ANONYMOUS = 2;

    /** One account, as the server keeps it. */
    static final class User {
        int authSource;
        int userType;
        boolean isVerified;
        String id;
        String facebookId;
        String email;
        String password;
        String firstName;
        String lastName;
        String zipCode;
        String dateOfBirth;
        String phone;
        /** user_feed kind (FavoriteType value) to item ids */
        Map<Integer, List<Integer>> items = new LinkedHashMap<>();
        /** property bag: name to value */
        Map<String, String> properties = new LinkedHashMap<>();
    }

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/auth/anonymous", call -> {
            User user = new User();
            user.id = "anon-" + UUID.randomUUID();
            user.userType = USER_TYPE_ANONYMOUS;
            users(server).put(user.id, user);
            call.json(200, success(server, user, newSession(server, user)));
        });

        server.route("POST", "/auth/login", call -> {
            JsonObject body = body(call);
            int authSource = intOf(body, "authSource");
            String login = strOf(body, "email");
            String secret = strOf(body, "password");
            if (login == null) {
                call.json(200, error(1, "The login is missing."));
                return;
            }
            User user = authSource == AUTH_SOURCE_FACEBOOK ? findByFacebookId(server, login) : findByEmail(server, login);
            if (user == null) {
                call.json(200, error(6, "No account is registered for " + login + "."));
            } else if (authSource != AUTH_SOURCE_FACEBOOK && !user.password.equals(secret)) {
                call.json(200, error(7, "The password is incorrect."));
            } else {
                call.json(200, success(server, user, newSession(server, user)));
            }
        });

        server.route("POST", "/auth/register", call -> {
            JsonObject body = body(call);
            int authSource = intOf(body, "authSrc");
            User user = new User();
            user.authSource = authSource;
            user.userType = USER_TYPE_REGISTERED;
            if (authSource == AUTH_SOURCE_FACEBOOK) {
                user.facebookId = strOf(body, "externalId");
                if (user.facebookId == null) {
                    call.json(200, error(1, "The external id is missing."));
                    return;
                }
                if (findByFacebookId(server, user.facebookId) != null) {
                    call.json(200, error(5, "This account is already registered."));
                    return;
                }
            } else {
                user.email = strOf(body, "email");
                user.password = strOf(body, "password");
                if (user.email == null || user.password == null) {
                    call.json(200, error(1, "The email and password are required."));
                    return;
                }
                if (findByEmail(server, user.email) != null) {
                    call.json(200, error(5, "This email address is already registered."));
                    return;
                }
            }
            user.firstName = strOf(body, "firstName");
            user.lastName = strOf(body, "lastName");
            user.zipCode = strOf(body, "zipCode");
            user.dateOfBirth = strOf(body, "dateOfBirth");
            user.phone = strOf(body, "phone");
            user.id = "user-" + UUID.randomUUID();
            users(server).put(user.id, user);
            call.json(200, success(server, user, newSession(server, user)));
        });

        server.route("POST", "/auth/update", call -> {
            JsonObject body = body(call);
            User user = currentUser(server, call);
            if (user == null || !user.id.equals(strOf(body, "id"))) {
                call.json(200, error(6, "No such account."));
                return;
            }
            user.firstName = strOf(body, "firstName");
            user.lastName = strOf(body, "lastName");
            user.zipCode = strOf(body, "zipCode");
            user.dateOfBirth = strOf(body, "dateOfBirth");
            user.phone = strOf(body, "phone");
            call.json(200, success(server, user, tokenOf(server, call)));
        });

        server.route("POST", "/auth/resetpassword", call -> {
            String email = strOf(body(call), "email");
            User user = email == null ? null : findByEmail(server, email);
            if (user == null) {
                call.json(200, error(6, "No account is registered for this email address."));
                return;
            }
            resets(server).add(user.email);
            JsonObject answer = new JsonObject();
            answer.addProperty("isSuccess", true);
            call.json(200, answer);
        });

        server.route("POST", "/auth/logout", call -> {
            String token = tokenOf(server, call);
            if (token != null) {
                sessions(server).remove(token);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("isSuccess", true);
            call.json(200, answer);
        });

        // The user's data items of one kind: GET reads them, POST (a JSON array of ids) replaces them.
        server.route(null, "/user/userdata/", call -> {
            User user = currentUser(server, call);
            if (user == null) {
                call.json(401, error(6, "Not signed in."));
                return;
            }
            int type = Integer.parseInt(call.path.substring("/user/userdata/".length()));
            if ("POST".equalsIgnoreCase(call.method)) {
                List<Integer> ids = new ArrayList<>();
                for (JsonElement e : new JsonParser().parse(call.body).getAsJsonArray()) {
                    ids.add(e.getAsInt());
                }
                user.items.put(type, ids);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("isSuccess", true);
            JsonArray data = new JsonArray();
            List<Integer> ids = user.items.get(type);
            if (ids != null) {
                for (Integer id : ids) {
                    data.add(id);
                }
            }
            answer.add("data", data);
            call.json(200, answer);
        });

        // Property bags: POST {name, value} saves one, GET /user/propertybag/<name> reads it (404 when unset).
        server.route(null, "/user/propertybag", call -> {
            User user = currentUser(server, call);
            if (user == null) {
                call.json(401, error(6, "Not signed in."));
                return;
            }
            if ("POST".equalsIgnoreCase(call.method)) {
                JsonObject body = body(call);
                String name = strOf(body, "name");
                String value = strOf(body, "value");
                user.properties.put(name, value == null ? "" : value);
                JsonObject answer = new JsonObject();
                answer.addProperty("isSuccess", true);
                answer.addProperty("IsSuccess", true);
                call.json(200, answer);
                return;
            }
            String name = call.path.startsWith("/user/propertybag/") ? call.path.substring("/user/propertybag/".length()) : "";
            String value = user.properties.get(name);
            if (value == null) {
                call.json(404, error(6, "No property " + name + "."));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("isSuccess", true);
            answer.addProperty("IsSuccess", true);
            answer.addProperty("name", name);
            answer.addProperty("value", value);
            call.json(200, answer);
        });
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, User> users(BackendServer server) throws IOException {
        Map<String, User> users = (Map<String, User>) server.state.get(USERS);
        if (users == null) {
            users = new LinkedHashMap<>();
            for (User user : server.gson.fromJson(server.data("accounts/users.json"), User[].class)) {
                if (user.items == null) {
                    user.items = new LinkedHashMap<>();
                }
                if (user.properties == null) {
                    user.properties = new LinkedHashMap<>();
                }
                users.put(user.id, user);
            }
            server.state.put(USERS, users);
        }
        return users;
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, String> sessions(BackendServer server) {
        Map<String, String> sessions = (Map<String, String>) server.state.get(SESSIONS);
        if (sessions == null) {
            sessions = new LinkedHashMap<>();
            server.state.put(SESSIONS, sessions);
        }
        return sessions;
    }

    /** The emails a password reset was asked for, in order. */
    @SuppressWarnings("unchecked")
    static synchronized List<String> resets(BackendServer server) {
        List<String> resets = (List<String>) server.state.get(RESETS);
        if (resets == null) {
            resets = new ArrayList<>();
            server.state.put(RESETS, resets);
        }
        return resets;
    }

    static User findByEmail(BackendServer server, String email) throws IOException {
        for (User user : users(server).values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    static User findByFacebookId(BackendServer server, String facebookId) throws IOException {
        for (User user : users(server).values()) {
            if (facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    private static String newSession(BackendServer server, User user) {
        String token = UUID.randomUUID().toString();
        sessions(server).put(token, user.id);
        return token;
    }

    /** The session token the app sends in the Authorization header, or null. */
    static String tokenOf(BackendServer server, BackendServer.Call call) {
        return call.exchange.getRequestHeaders().getFirst("Authorization");
    }

    /** The user the request's session belongs to, or null. */
    static User currentUser(BackendServer server, BackendServer.Call call) throws IOException {
        String token = tokenOf(server, call);
        String userId = token == null ? null : sessions(server).get(token);
        return userId == null ? null : users(server).get(userId);
    }

    private static JsonObject body(BackendServer.Call call) {
        JsonElement element = call.body == null || call.body.isEmpty() ? null : new JsonParser().parse(call.body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String strOf(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static int intOf(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The answer of a successful auth call: the user as the app's AuthInfo, with its token. */
    private static JsonObject success(BackendServer server, User user, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("authSource", user.authSource);
        info.addProperty("userType", user.userType);
        info.addProperty("isVerified", user.isVerified);
        info.addProperty("id", user.id);
        info.addProperty("facebookId", user.facebookId);
        info.addProperty("email", user.email);
        info.addProperty("firstName", user.firstName);
        info.addProperty("lastName", user.lastName);
        info.addProperty("zipCode", user.zipCode);
        info.addProperty("dateOfBirth", user.dateOfBirth);
        info.addProperty("phone", user.phone);
        info.addProperty("token", token);
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", true);
        answer.add("data", info);
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", false);
        answer.addProperty("IsSuccess", false);
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMsg", msg);
        return answer;
    }
}
