// Stand-in for the API server's lock and fingerprint endpoints (part of the stub server, see ApiServer): the lock with
// its users, a user's fingerprints on a lock, and the slot check against the lock's slot count and its per-user limit.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class FingerprintApi {

    static void register(ApiServer server) {
        server.route("/locks/", exchange -> locks(server, exchange));
    }

    /**
     * GET /locks/{lockID}: the lock with "users" (userID to role, from its house).
     * POST /locks/{lockID}/firmware: the firmware check (OtaApi).
     * GET /locks/{lockID}/users/{userID}/fingerprints: [{id, name}] of that user on the lock.
     * GET /locks/{lockID}/users/{userID}/fingerprints/slot: {lockSlotAvailable, userSlotAvailable}.
     * Members of the lock's house may read the lock; a user's fingerprints are for that user and the owners.
     */
    private static void locks(ApiServer server, HttpExchange exchange) throws IOException {
        JsonObject me = server.signedInUser(exchange);
        if (me == null) {
            ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject lock = path.length < 3 ? null : server.find("locks", "LockID", path[2]);
        if (lock == null) {
            ApiServer.reply(exchange, 404, ApiServer.message("no such lock"));
            return;
        }
        JsonObject roles = server.find("houses", "houseID", lock.get("HouseID").getAsString()).getAsJsonObject("users");
        String myID = me.get("userID").getAsString();
        if (!roles.has(myID)) {
            ApiServer.reply(exchange, 403, ApiServer.message("not a user of this lock"));
            return;
        }
        if (path.length == 3) {
            JsonObject answer = lock.deepCopy();
            answer.add("users", roles.deepCopy());
            ApiServer.reply(exchange, 200, answer);
            return;
        }
        if (path.length == 4 && path[3].equals("firmware") && "POST".equals(exchange.getRequestMethod())) {
            OtaApi.firmware(server, exchange, lock, roles.get(myID).getAsString());
            return;
        }
        boolean list = path.length == 6, slot = path.length == 7 && path[6].equals("slot");
        if (!(list || slot) || !path[3].equals("users") || !path[5].equals("fingerprints")) {
            ApiServer.reply(exchange, 404, ApiServer.message("no such resource"));
            return;
        }
        String userID = path[4];
        if (!roles.has(userID)) {
            ApiServer.reply(exchange, 404, ApiServer.message("no such user on this lock"));
            return;
        }
        if (!userID.equals(myID) && !roles.get(myID).getAsString().equals("superuser")) {
            ApiServer.reply(exchange, 403, ApiServer.message("only owners see other users' fingerprints"));
            return;
        }
        JsonArray fingerprints = new JsonArray();
        int onLock = 0;
        for (JsonElement element : server.state.getAsJsonArray("fingerprints")) {
            JsonObject fingerprint = element.getAsJsonObject();
            if (fingerprint.get("lockID").getAsString().equals(path[2])) {
                onLock++;
                if (fingerprint.get("userID").getAsString().equals(userID)) {
                    JsonObject item = new JsonObject();
                    item.add("id", fingerprint.get("id"));
                    item.add("name", fingerprint.get("name"));
                    fingerprints.add(item);
                }
            }
        }
        if (list) {
            ApiServer.reply(exchange, 200, fingerprints);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("lockSlotAvailable", onLock < lock.get("fingerprintSlots").getAsInt());
        answer.addProperty("userSlotAvailable", fingerprints.size() < lock.get("fingerprintsPerUser").getAsInt());
        ApiServer.reply(exchange, 200, answer);
    }
}
