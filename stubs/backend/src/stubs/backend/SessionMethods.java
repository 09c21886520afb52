package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend STAND-IN (see StandInBackend): the account's signed-in sessions. Each
 * sign-in is one session; a session is shown by a key made from its token (never the token),
 * and the session of the calling token is the current one, which can't be ended from here.
 */
final class SessionMethods {

    private final StandInBackend backend;

    private SessionMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        SessionMethods methods = new SessionMethods(backend);
        backend.register("getMySessions", methods::getMySessions);
        backend.register("terminateSession", methods::terminateSession);
    }

    private static String key(String auth) {
        return "s" + Integer.toHexString(auth.hashCode());
    }

    private JsonObject getMySessions(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonArray sessions = new JsonArray();
        for (String auth : backend.sessionsOf(user)) {
            JsonObject session = new JsonObject();
            session.addProperty("session_key", key(auth));
            session.addProperty("app_name", "Melvavio");
            session.addProperty("device_model", "Android");
            session.addProperty("ip", "127.0.0.1");
            session.addProperty("is_current", auth.equals(backend.callerAuth()));
            sessions.add(session);
        }
        JsonObject data = new JsonObject();
        data.add("sessions", sessions);
        return data;
    }

    /** Ends another session of the caller's account; the current one or an unknown key is refused. */
    private JsonObject terminateSession(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String sessionKey = StandInBackend.text(input, "session_key");
        for (String auth : backend.sessionsOf(user)) {
            if (key(auth).equals(sessionKey) && !auth.equals(backend.callerAuth())) {
                backend.endSession(auth);
                return new JsonObject();
            }
        }
        throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }
}
