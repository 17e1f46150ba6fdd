// The README's start command (the host's part): runs the stub API server, then one screen of the app under
// Robolectric (StartScreen), and stops the server.
package stubserver;

import com.google.gson.JsonObject;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: ./start [--user=EMAIL] ActivityName [extra.key=value ...]");
            System.exit(2);
        }
        ApiServer server = ApiServer.start();
        System.setProperty(StartScreen.API_ROOT, server.root());
        if (args[0].startsWith("--user=")) {
            // the host signs the seeded user in, as a signed-in app would be
            JsonObject user = server.find("users", "email", args[0].substring("--user=".length()));
            System.setProperty(StartScreen.ACCESS_TOKEN, server.newSession(user.get("userID").getAsString()));
            System.setProperty(StartScreen.USER, ApiServer.publicUser(user).toString());
            args = java.util.Arrays.copyOfRange(args, 1, args.length);
        }
        System.setProperty(StartScreen.ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
