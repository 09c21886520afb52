package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend STAND-IN (see StandInBackend): users' last-seen times. A user was last seen
 * when it last called the stand-in (StandInBackend.User.lastSeen); getContactsLastOnline answers
 * that time, exact, for each known guid asked for, and leaves out the unknown ones.
 */
final class ContactsMoreMethods {

    private ContactsMoreMethods() {
    }

    static void install(StandInBackend backend) {
        backend.register("getContactsLastOnline", (input, caller) -> {
            StandInBackend.signedIn(caller);
            JsonArray users = new JsonArray();
            JsonArray guids = input.has("user_guids") ? input.getAsJsonArray("user_guids") : new JsonArray();
            for (JsonElement guid : guids) {
                StandInBackend.User user = backend.userByGuid(guid.getAsString());
                if (user == null) {
                    continue;
                }
                JsonObject json = backend.userJson(user);
                JsonObject online = new JsonObject();
                online.addProperty("type", "Exact");
                online.addProperty("exact_time", user.lastSeen);
                json.add("online_time", online);
                users.add(json);
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            return data;
        });
    }
}
