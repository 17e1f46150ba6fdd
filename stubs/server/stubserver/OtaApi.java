// Part of the stub API server: the firmware check; its start also re-seeds the lock stand-in
// (LockDevice). The check compares the chip versions that the app sends with the server's firmware catalog for the
// lock's model (seed "firmwareCatalog") and answers {upgradeType, updateInfo}: one entry per chip whose catalog
// version is newer, and "upgrade" (forced) when any of those entries is, else "recommend".
package stubserver;

import com.bradalia.ble2.LockDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class OtaApi {

    static void register(ApiServer server) {
        LockDevice.reset(); // the locks in range start from the seed as the server does
    }

    /** POST /locks/{lockId}/firmware with {chip: version}: the firmware check, for the house's owners (FingerprintApi routes /locks/). */
    static void firmware(ApiServer server, HttpExchange exchange, JsonObject lock, String role) throws IOException {
        if ("superuser".equals(role)) {
            ApiServer.reply(exchange, 200, firmwareCheck(server, lock, ApiServer.body(exchange)));
        } else {
            ApiServer.reply(exchange, 403, ApiServer.message("only the house's owners manage its locks' firmware"));
        }
    }

    private static JsonObject firmwareCheck(ApiServer server, JsonObject lock, JsonObject versions) {
        JsonArray updateInfo = new JsonArray();
        String upgradeType = null;
        for (Map.Entry<String, JsonElement> sent : versions.entrySet()) {
            for (JsonElement element : server.state.getAsJsonArray("firmwareCatalog")) {
                JsonObject entry = element.getAsJsonObject();
                if (entry.get("model").equals(lock.get("type")) && entry.get("chip").getAsString().equals(sent.getKey())
                        && compare(entry.get("version").getAsString(), sent.getValue().getAsString()) > 0) {
                    JsonObject info = new JsonObject();
                    info.addProperty("chip", sent.getKey());
                    info.add("githash", entry.get("githash"));
                    info.add("version", entry.get("version"));
                    updateInfo.add(info);
                    if (!"upgrade".equals(upgradeType)) {
                        upgradeType = entry.get("upgradeType").getAsString();
                    }
                }
            }
        }
        ApiServer.log("firmware check of " + lock.get("LockID").getAsString() + " " + versions + ": " + updateInfo.size() + " update(s)");
        JsonObject answer = new JsonObject();
        answer.addProperty("upgradeType", upgradeType);
        answer.add("updateInfo", updateInfo);
        return answer;
    }

    /** Compares dotted version numbers part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
