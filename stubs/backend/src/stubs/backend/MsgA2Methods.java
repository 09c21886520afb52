package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the profile and settings methods that the
 * messenger screens of the msgA2 area call. updateProfile changes the caller's stored name and
 * bio; setSetting keeps each user's settings (auto-download rules and the like) by parameter
 * name. Every answer is computed from that per-user state.
 */
final class MsgA2Methods {

    /** Key of a user's settings (parameter name to value) in StandInBackend.User.extra. */
    private static final String SETTINGS = "msgA2.settings";
    /** Key of a user's bio in StandInBackend.User.extra. */
    private static final String BIO = "msgA2.bio";

    private final StandInBackend backend;

    private MsgA2Methods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        MsgA2Methods methods = new MsgA2Methods(backend);
        backend.register("updateProfile", methods::updateProfile);
        backend.register("setSetting", methods::setSetting);
        backend.register("getAppearanceSetting", methods::getAppearanceSetting);
    }

    /**
     * Changes the fields named in updated_parameters (first_name, last_name, bio) and answers the
     * user as it now is. A change that would leave both names empty is refused.
     */
    private JsonObject updateProfile(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement params = input.get("updated_parameters");
        if (params == null || !params.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String first = user.firstName;
        String last = user.lastName;
        String bio = (String) user.extra.get(BIO);
        for (JsonElement param : params.getAsJsonArray()) {
            String name = param.getAsString();
            if ("first_name".equals(name)) {
                first = string(input, "first_name");
            } else if ("last_name".equals(name)) {
                last = string(input, "last_name");
            } else if ("bio".equals(name)) {
                bio = string(input, "bio");
            }
        }
        // A name change may not leave the user nameless; a bio change alone names nothing.
        boolean namesChanged = !first.equals(user.firstName) || !last.equals(user.lastName);
        if (namesChanged && (first + last).trim().isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        user.firstName = first.trim();
        user.lastName = last.trim();
        user.extra.put(BIO, bio);
        JsonObject data = new JsonObject();
        JsonObject userJson = backend.userJson(user);
        if (bio != null) {
            userJson.addProperty("bio", bio);
        }
        data.add("user", userJson);
        return data;
    }

    /** Stores each given setting under its parameter name, replacing the earlier value. */
    private JsonObject setSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement settings = input.get("settings");
        if (settings == null || !settings.isJsonObject() || settings.getAsJsonObject().size() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject stored = (JsonObject) user.extra.get(SETTINGS);
        if (stored == null) {
            stored = new JsonObject();
            user.extra.put(SETTINGS, stored);
        }
        for (Map.Entry<String, JsonElement> entry : settings.getAsJsonObject().entrySet()) {
            stored.add(entry.getKey(), entry.getValue());
        }
        return new JsonObject();
    }

    /** The appearance settings the caller saved so far (none saved: an empty object). */
    private JsonObject getAppearanceSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject stored = (JsonObject) user.extra.get(SETTINGS);
        JsonObject data = new JsonObject();
        data.add("appearance_setting", stored == null ? new JsonObject() : stored.deepCopy());
        return data;
    }

    private static String string(JsonObject input, String name) {
        JsonElement value = input.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
