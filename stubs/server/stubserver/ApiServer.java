// Stand-in for the app's API server (not available here): a small HTTP server on this machine that keeps its
// state in memory, seeded from stubs/seed.json. The app reaches it through the API root setting (Prefs).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public class ApiServer {

    public static final Path SEED = Paths.get("stubs", "seed.json");

    private final HttpServer server;
    final JsonObject state;

    private ApiServer(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/appfeatures", exchange -> reply(exchange, 200, state.get("appFeatures")));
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

    private void route(String path, HttpHandler handler) {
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
