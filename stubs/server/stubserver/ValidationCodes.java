// Part of the stub API server: the validation codes that it "delivers" by writing them to its log (the stand-in for
// text messages and email). A code is random, belongs to one phone or email address and to the account it was sent
// for, replaces the code sent before to that address, is used up by a match and expires after its lifetime (the
// system property stub.codeLifetimeSeconds, 600 unless set).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class ValidationCodes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Code {
        final String value;
        final String userID;
        final long expires;

        Code(String value, String userID, long expires) {
            this.value = value;
            this.userID = userID;
            this.expires = expires;
        }
    }

    private final Map<String, Code> codes = new HashMap<>();

    synchronized void send(String address, String userID) {
        String value = String.format("%06d", RANDOM.nextInt(1_000_000));
        long lifetimeMillis = Long.getLong("stub.codeLifetimeSeconds", 600) * 1000;
        codes.put(address, new Code(value, userID, System.currentTimeMillis() + lifetimeMillis));
        ApiServer.log("validation code " + value + " sent to " + address);
    }

    /**
     * The userID of the account that the matching code was sent for, which uses the code up. Otherwise it replies
     * 401 (wrong code, or none sent) or 410 (the code expired) and gives null.
     */
    synchronized String use(HttpExchange exchange, String address, String value) throws IOException {
        Code code = codes.get(address);
        if (code == null || !code.value.equals(value)) {
            ApiServer.reply(exchange, 401, ApiServer.message("wrong code"));
            return null;
        }
        codes.remove(address);
        if (System.currentTimeMillis() > code.expires) {
            ApiServer.reply(exchange, 410, ApiServer.message("code expired"));
            return null;
        }
        return code.userID;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\+[1-9][0-9]{6,14}");
    }

    static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
