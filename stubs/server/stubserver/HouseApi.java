// Part of the stand-in API server: the houses with their locks, doorbells, users and roles, as the signed-in user
// may see them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class HouseApi {

    private HouseApi() {
    }

    static void register(ApiServer server) {
        server.route("/houses/", exchange -> house(server, exchange));
        server.route("/users/houses/mine", exchange -> myHouses(server, exchange));
    }

    /** GET /houses/{houseID}: the house, its devices and people; 403 when the user has no role in it. */
    private static void house(ApiServer server, HttpExchange exchange) throws IOException {
        JsonObject user = server.signedInUser(exchange);
        JsonObject house = server.find("houses", "houseID", exchange.getRequestURI().getPath().substring("/houses/".length()));
        if (!"GET".equals(exchange.getRequestMethod())) {
            ApiServer.reply(exchange, 405, ApiServer.message("method not allowed"));
        } else if (user == null) {
            ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
        } else if (house == null) {
            ApiServer.reply(exchange, 404, ApiServer.message("no such house"));
        } else if (!house.getAsJsonObject("users").has(user.get("userID").getAsString())) {
            ApiServer.reply(exchange, 403, ApiServer.message("no access to this house"));
        } else {
            String houseID = house.get("houseID").getAsString();
            JsonObject answer = summary(house);
            answer.add("favoriteLockID", house.get("favoriteLockID"));
            answer.add("locks", devices(server, "locks", houseID, "LockID", "LockName", "type"));
            // a guest is given the house's locks, the doorbells are its owners'
            if ("superuser".equals(house.getAsJsonObject("users").get(user.get("userID").getAsString()).getAsString())) {
                answer.add("doorbells", devices(server, "doorbells", houseID, "doorbellID", "name", "doorbellType"));
            }
            JsonArray users = new JsonArray();
            for (String userID : house.getAsJsonObject("users").keySet()) {
                users.add(ApiServer.publicUser(server.find("users", "userID", userID)));
            }
            answer.add("users", users);
            answer.add("roles", house.get("users"));
            ApiServer.reply(exchange, 200, answer);
        }
    }

    /** GET /users/houses/mine: id, name and picture of each house in which the user has a role. */
    private static void myHouses(ApiServer server, HttpExchange exchange) throws IOException {
        JsonObject user = server.signedInUser(exchange);
        if (user == null) {
            ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement house : server.state.getAsJsonArray("houses")) {
            if (house.getAsJsonObject().getAsJsonObject("users").has(user.get("userID").getAsString())) {
                answer.add(summary(house.getAsJsonObject()));
            }
        }
        ApiServer.reply(exchange, 200, answer);
    }

    private static JsonObject summary(JsonObject house) {
        JsonObject answer = new JsonObject();
        answer.add("houseID", house.get("houseID"));
        answer.add("houseName", house.get("houseName"));
        answer.add("imageUrl", house.get("imageUrl"));
        return answer;
    }

    /** The seeded devices of the house, named as the app's models name their fields (id, name, type). */
    private static JsonArray devices(ApiServer server, String array, String houseID, String idKey, String nameKey, String typeField) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : server.state.getAsJsonArray(array)) {
            JsonObject device = element.getAsJsonObject();
            if (device.get("HouseID").getAsString().equals(houseID)) {
                JsonObject copy = new JsonObject();
                copy.add("id", device.get(idKey));
                copy.add("name", device.get(nameKey));
                copy.add(typeField, device.get("type"));
                answer.add(copy);
            }
        }
        return answer;
    }
}
