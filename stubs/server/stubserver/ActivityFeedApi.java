// Stand-in for the API server's house activity (part of stubs/server): the seeded events of a house, newest
// first, in pages; and the images (icons, user thumbnails, attachments) that the events link to.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityFeedApi {

    private static final Path MEDIA = Paths.get("stubs", "server", "media");

    private ActivityFeedApi() {
    }

    static void register(ApiServer server) {
        server.route("/activity/", exchange -> activity(server, exchange));
        server.route("/media/", ActivityFeedApi::media);
    }

    /** GET /activity/{houseID}?page=N&limit=M: page N (from 0) of the house's events, newest first, for its users. */
    private static void activity(ApiServer server, HttpExchange exchange) throws IOException {
        JsonObject user = server.signedInUser(exchange);
        if (user == null) {
            ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
            return;
        }
        String houseID = exchange.getRequestURI().getPath().substring("/activity/".length());
        JsonObject house = server.find("houses", "houseID", houseID);
        if (house == null || !house.getAsJsonObject("users").has(user.get("userID").getAsString())) {
            ApiServer.reply(exchange, 403, ApiServer.message("not a user of this house"));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        int page;
        int limit;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "0"));
            limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        } catch (NumberFormatException e) {
            ApiServer.reply(exchange, 400, ApiServer.message("page and limit must be numbers"));
            return;
        }
        if (page < 0 || limit < 1) {
            ApiServer.reply(exchange, 400, ApiServer.message("page must be 0 or more and limit 1 or more"));
            return;
        }
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : server.state.getAsJsonArray("activity")) {
            if (element.getAsJsonObject().get("houseID").getAsString().equals(houseID)) {
                events.add(element.getAsJsonObject());
            }
        }
        events.sort(Comparator.comparing((JsonObject event) -> Instant.parse(event.get("time").getAsString())).reversed());
        JsonArray answer = new JsonArray();
        for (int i = page * limit; i < Math.min(events.size(), (page + 1) * limit); i++) {
            answer.add(event(server, events.get(i)));
        }
        ApiServer.reply(exchange, 200, answer);
    }

    /** A seeded event as the API gives it: epoch milliseconds, its user, and absolute image addresses. */
    private static JsonObject event(ApiServer server, JsonObject seeded) {
        JsonObject event = seeded.deepCopy();
        event.remove("houseID");
        event.addProperty("timestamp", Instant.parse(event.remove("time").getAsString()).toEpochMilli());
        event.addProperty("icon", server.root() + "media/" + event.get("action").getAsString() + ".png");
        if (event.has("attachment")) {
            event.addProperty("attachment", server.root() + event.get("attachment").getAsString());
        }
        if (event.has("userID")) {
            JsonObject user = ApiServer.publicUser(server.find("users", "userID", event.remove("userID").getAsString()));
            if (user.has("thumbnail")) {
                user.addProperty("thumbnail", server.root() + user.get("thumbnail").getAsString());
            }
            event.add("user", user);
        }
        return event;
    }

    /** GET /media/{name}.png: a PNG of stubs/server/media. */
    private static void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Path file = MEDIA.resolve(name).normalize();
        if (!name.endsWith(".png") || !file.startsWith(MEDIA) || !Files.isRegularFile(file)) {
            ApiServer.reply(exchange, 404, ApiServer.message("no such image"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
