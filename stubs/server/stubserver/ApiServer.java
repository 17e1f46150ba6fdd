// Stand-in for the app's API server (not available here): a small HTTP server on this machine that keeps its
// state in memory, seeded from stubs/seed.json. The app reaches it through the API root setting (Prefs).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    public static final Path SEED = Paths.get("stubs", "seed.json");

    private final HttpServer server;
    public final JsonObject state;
    /** access token -> userID */
    private final Map<String, String> sessions = new HashMap<>();

    private ApiServer(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/appfeatures", exchange -> reply(exchange, 200, state.get("appFeatures")));
        route("/session", this::signIn);
        TwoFactorApi.register(this);
        ActivityFeedApi.register(this);
        ChangePasswordApi.register(this);
        OtaApi.register(this);
        ForgotPasswordApi.register(this);
        HouseApi.register(this);
        FingerprintApi.register(this);
        server.start();
        log("listening on " + root());
    }

    public static ApiServer start() throws IOException {
        try (Reader reader = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            return new ApiServer(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    /** The API root to give the app's settings. */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** POST {"identifier": email or phone, "password"}: a new access token and the user. */
    private void signIn(HttpExchange exchange) throws IOException {
        JsonObject body = body(exchange);
        for (JsonElement element : state.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            String identifier = body.get("identifier").getAsString();
            if ((identifier.equals(user.get("email").getAsString()) || identifier.equals(user.get("phoneNumber").getAsString()))
                    && body.get("password").getAsString().equals(user.get("password").getAsString())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("accessToken", newSession(user.get("userID").getAsString()));
                answer.add("user", publicUser(user));
                reply(exchange, 200, answer);
                return;
            }
        }
        reply(exchange, 401, message("wrong identifier or password"));
    }

    synchronized String newSession(String userID) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userID);
        return token;
    }

    /** The user whose access token came with the request, or null. */
    synchronized JsonObject signedInUser(HttpExchange exchange) {
        String userID = sessions.get(exchange.getRequestHeaders().getFirst("x-access-token"));
        return userID == null ? null : find("users", "userID", userID);
    }

    /** The element of a seeded array whose key field has the value, or null. */
    JsonObject find(String array, String key, String value) {
        for (JsonElement element : state.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new java.io.InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void log(String message) {
        System.out.println("[api] " + message);
    }
}
