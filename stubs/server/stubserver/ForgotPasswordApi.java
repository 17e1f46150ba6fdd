// Part of the stub API server: resetting a forgotten password. The matching code sent to an account's phone
// (ValidationCodes) answers a reset token; with that token the account is verified by the matching code sent to its
// email, or by a WeChat sign-in code linked to it (the seed's "wechatAccounts"); then the token sets its new password.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ForgotPasswordApi {

    private static final class Reset {
        final String userID;
        boolean accountVerified;

        Reset(String userID) {
            this.userID = userID;
        }
    }

    /** reset token -> the account it resets */
    private final Map<String, Reset> resets = new HashMap<>();
    private final ValidationCodes codes = new ValidationCodes();
    private final ApiServer server;

    private ForgotPasswordApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        ForgotPasswordApi api = new ForgotPasswordApi(server);
        server.route("/forgotpassword/phone/code", api::sendPhoneCode);
        server.route("/forgotpassword/phone/verify", api::verifyPhone);
        server.route("/forgotpassword/email/code", api::sendEmailCode);
        server.route("/forgotpassword/email/verify", api::verifyEmail);
        server.route("/forgotpassword/wechat", api::verifyWechat);
        server.route("/forgotpassword/password", api::setPassword);
    }

    /** POST {"phone"}: 400 not a phone number, 404 no account has it, else a code to it. */
    private void sendPhoneCode(HttpExchange exchange) throws IOException {
        String phone = ApiServer.body(exchange).get("phone").getAsString();
        JsonObject user = phoneUser(exchange, phone);
        if (user != null) {
            codes.send(phone, user.get("userID").getAsString());
            ApiServer.reply(exchange, 200, new JsonObject());
        }
    }

    /** POST {"phone", "code"}: as above, then 401 wrong code, 410 expired code, else {"accessToken": reset token}. */
    private void verifyPhone(HttpExchange exchange) throws IOException {
        JsonObject body = ApiServer.body(exchange);
        String phone = body.get("phone").getAsString();
        String userID = phoneUser(exchange, phone) == null ? null : codes.use(exchange, phone, body.get("code").getAsString());
        if (userID != null) {
            String token = UUID.randomUUID().toString();
            synchronized (resets) {
                resets.put(token, new Reset(userID));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("accessToken", token);
            ApiServer.reply(exchange, 200, answer);
        }
    }

    private JsonObject phoneUser(HttpExchange exchange, String phone) throws IOException {
        JsonObject user = ValidationCodes.isPhone(phone) ? server.find("users", "phoneNumber", phone) : null;
        if (user == null) {
            ApiServer.reply(exchange, ValidationCodes.isPhone(phone) ? 404 : 400, ApiServer.message("unknown phone " + phone));
        }
        return user;
    }

    /** POST {"email"} with a reset token: 400 not an email address, 404 not the account's email, else a code to it. */
    private void sendEmailCode(HttpExchange exchange) throws IOException {
        Reset reset = reset(exchange);
        String email = ApiServer.body(exchange).get("email").getAsString();
        JsonObject user = ValidationCodes.isEmail(email) ? server.find("users", "email", email) : null;
        if (reset == null) {
            return;
        } else if (user == null || !user.get("userID").getAsString().equals(reset.userID)) {
            ApiServer.reply(exchange, ValidationCodes.isEmail(email) ? 404 : 400, ApiServer.message("not the account's email"));
        } else {
            codes.send(email, reset.userID);
            ApiServer.reply(exchange, 200, new JsonObject());
        }
    }

    /** POST {"email", "code"} with a reset token: 401 wrong code, 410 expired code, else the account is verified. */
    private void verifyEmail(HttpExchange exchange) throws IOException {
        Reset reset = reset(exchange);
        JsonObject body = ApiServer.body(exchange);
        if (reset != null && codes.use(exchange, body.get("email").getAsString(), body.get("code").getAsString()) != null) {
            reset.accountVerified = true;
            ApiServer.reply(exchange, 200, new JsonObject());
        }
    }

    /** POST {"code": WeChat sign-in code} with a reset token: 404 linked to no account, 409 to another one. */
    private void verifyWechat(HttpExchange exchange) throws IOException {
        Reset reset = reset(exchange);
        JsonObject link = server.find("wechatAccounts", "code", ApiServer.body(exchange).get("code").getAsString());
        if (reset == null) {
            return;
        } else if (link == null) {
            ApiServer.reply(exchange, 404, ApiServer.message("WeChat account linked to no account"));
        } else if (!link.get("userID").getAsString().equals(reset.userID)) {
            ApiServer.reply(exchange, 409, ApiServer.message("WeChat account linked to another account"));
        } else {
            reset.accountVerified = true;
            ApiServer.reply(exchange, 200, new JsonObject());
        }
    }

    /** POST {"password"} with the token of a verified account: the account's new password; the token is spent. */
    private void setPassword(HttpExchange exchange) throws IOException {
        Reset reset = reset(exchange);
        if (reset == null) {
            return;
        } else if (!reset.accountVerified) {
            ApiServer.reply(exchange, 403, ApiServer.message("account not verified"));
        } else {
            server.find("users", "userID", reset.userID).addProperty("password", ApiServer.body(exchange).get("password").getAsString());
            synchronized (resets) {
                resets.values().remove(reset);
            }
            ApiServer.log(reset.userID + " has a new password");
            ApiServer.reply(exchange, 200, new JsonObject());
        }
    }

    /** The reset whose token came with the request; otherwise it replies 403 and gives null. */
    private Reset reset(HttpExchange exchange) throws IOException {
        Reset reset;
        synchronized (resets) {
            reset = resets.get(exchange.getRequestHeaders().getFirst("x-access-token"));
        }
        if (reset == null) {
            ApiServer.reply(exchange, 403, ApiServer.message("no password reset under this token"));
        }
        return reset;
    }
}
