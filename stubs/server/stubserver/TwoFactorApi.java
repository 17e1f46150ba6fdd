// Part of the stub API server: the sign-up validation of the signed-in user's phone and email. A code goes to the
// address (ValidationCodes); the matching code makes the address the user's own and answers a new access token.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.function.Predicate;

final class TwoFactorApi {

    static void register(ApiServer server) {
        ValidationCodes codes = new ValidationCodes();
        server.route("/validation/phone", exchange -> send(server, codes, exchange, ValidationCodes::isPhone));
        server.route("/validation/email", exchange -> send(server, codes, exchange, ValidationCodes::isEmail));
        server.route("/validate/phone", exchange -> validate(server, codes, exchange, "phone", "phoneNumber"));
        server.route("/validate/email", exchange -> validate(server, codes, exchange, "email", "email"));
    }

    /** POST {"value": phone or email} with the user's access token: a code to that address; answers the token. */
    private static void send(ApiServer server, ValidationCodes codes, HttpExchange exchange, Predicate<String> valid)
            throws IOException {
        JsonObject user = server.signedInUser(exchange);
        String address = ApiServer.body(exchange).get("value").getAsString();
        if (user == null) {
            ApiServer.reply(exchange, 401, ApiServer.message("not signed in"));
        } else if (!valid.test(address)) {
            ApiServer.reply(exchange, 400, ApiServer.message("not a valid address: " + address));
        } else {
            codes.send(address, user.get("userID").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("accessToken", exchange.getRequestHeaders().getFirst("x-access-token"));
            ApiServer.reply(exchange, 200, answer);
        }
    }

    /** POST {"phone" or "email", "code"}: the address becomes the user's; answers a new access token. */
    private static void validate(ApiServer server, ValidationCodes codes, HttpExchange exchange, String field,
            String userField) throws IOException {
        JsonObject body = ApiServer.body(exchange);
        String address = body.get(field).getAsString();
        String userID = codes.use(exchange, address, body.get("code").getAsString());
        if (userID != null) {
            server.find("users", "userID", userID).addProperty(userField, address);
            ApiServer.log(userID + " validated " + address);
            JsonObject answer = new JsonObject();
            answer.addProperty("accessToken", server.newSession(userID));
            ApiServer.reply(exchange, 200, answer);
        }
    }
}
