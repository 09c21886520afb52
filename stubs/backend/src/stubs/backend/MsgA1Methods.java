package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Part of the backend STAND-IN (see StandInBackend): the blocked-users methods that the
 * messenger screens of the msgA1 area call. Each user keeps the guids of the users it blocked, in
 * the order blocked; getBlockedUsers pages through them and setBlockUser adds or removes one.
 * Every answer is computed from that per-user state.
 */
final class MsgA1Methods {

    /** Key of a user's blocked guids (a LinkedHashSet<String>) in StandInBackend.User.extra. */
    private static final String BLOCKED = "msgA1.blocked";
    /** Users per page of getBlockedUsers. */
    static final int PAGE_SIZE = 20;

    private final StandInBackend backend;

    private MsgA1Methods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        MsgA1Methods methods = new MsgA1Methods(backend);
        backend.register("getBlockedUsers", methods::getBlockedUsers);
        backend.register("setBlockUser", methods::setBlockUser);
    }

    @SuppressWarnings("unchecked")
    static LinkedHashSet<String> blocked(StandInBackend.User user) {
        Object set = user.extra.get(BLOCKED);
        if (set == null) {
            set = new LinkedHashSet<String>();
            user.extra.put(BLOCKED, set);
        }
        return (LinkedHashSet<String>) set;
    }

    /**
     * One page of the caller's blocked users, from start_id (an index into the list; absent for
     * the first page): abs_users, has_continue and next_start_id.
     */
    private JsonObject getBlockedUsers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        ArrayList<String> guids = new ArrayList<>(blocked(user));
        int start = 0;
        String startId = StandInBackend.text(input, "start_id");
        if (startId != null) {
            try {
                start = Math.max(0, Integer.parseInt(startId));
            } catch (NumberFormatException e) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
        }
        int end = Math.min(guids.size(), start + PAGE_SIZE);
        JsonArray users = new JsonArray();
        for (int i = start; i < end; i++) {
            users.add(absUser(guids.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("abs_users", users);
        data.addProperty("has_continue", end < guids.size());
        data.addProperty("next_start_id", String.valueOf(end));
        return data;
    }

    /** Blocks or unblocks user_guid for the caller (action Block or Unblock). */
    private JsonObject setBlockUser(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String guid = StandInBackend.text(input, "user_guid");
        String action = StandInBackend.text(input, "action");
        if (guid == null || backend.userByGuid(guid) == null || guid.equals(user.guid)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if ("Block".equals(action)) {
            blocked(user).add(guid);
        } else if ("Unblock".equals(action)) {
            blocked(user).remove(guid);
        } else {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        // The caller's chat with the user, now (un)blocked, as a chat update.
        JsonObject update = new JsonObject();
        update.addProperty("object_guid", guid);
        update.addProperty("action", "Edit");
        JsonObject chat = UiMoreMethods.userChat(guid, blocked(user).contains(guid));
        // With the user's name, so the cached chat keeps its title.
        chat.add("abs_object", absUser(guid));
        update.add("chat", chat);
        update.addProperty("timestamp", System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.add("chat_update", update);
        return data;
    }

    /** A blocked user as the list shows it (a chat summary of type User). */
    private JsonObject absUser(String guid) {
        StandInBackend.User other = backend.userByGuid(guid);
        JsonObject json = new JsonObject();
        json.addProperty("object_guid", guid);
        json.addProperty("type", "User");
        if (other != null) {
            json.addProperty("first_name", other.firstName);
            json.addProperty("last_name", other.lastName);
            json.add("avatar_thumbnail", UiMethods.avatarOf(other));
        }
        return json;
    }
}
