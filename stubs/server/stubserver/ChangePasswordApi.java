// Stand-in for the API server's user update (part of the stub API server, see ApiServer): the signed-in user's
// details, the password among them, become those that the request names.
package stubserver;

import com.google.gson.JsonObject;

class ChangePasswordApi {

    static void register(ApiServer server) {
        // PUT {"firstName"?, "lastName"?, "password"?}: the updated user
        server.route("/users/me", exchange -> {
            JsonObject user = server.signedInUser(exchange);
            if (user == null) {
                ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
                return;
            }
            JsonObject body = ApiServer.body(exchange);
            for (String key : new String[] {"firstName", "lastName", "password"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    user.add(key, body.get(key));
                    ApiServer.log(key + " of " + user.get("userID").getAsString() + " changed");
                }
            }
            ApiServer.reply(exchange, 200, ApiServer.publicUser(user));
        });
    }
}
