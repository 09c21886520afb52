package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods that the data layer's managers
 * call. Each signed-in user keeps, in its extra map, how far it has seen each chat and its chat
 * folders. seenChat raises a seen mark; addFolder adds a folder (input: name; the app's
 * AddFolderInput names no fields yet) and getFolders lists them in order. getContactUpdate reads
 * the contact list that ContactMethods keeps (its state is the list's length), getUserInfo a user,
 * the private chat with them, whether the caller has them as a contact and the groups in common.
 * Each user also keeps a GIF set: addToMyGifSet puts the file of a sent message (found through
 * getMessages) in front, removeFromMyGifSet takes a file out, getMyGifSet lists them. Every
 * answer is computed from that state.
 */
final class DataMoreMethods {

    /** Key of a user's seen marks (chat guid to the last message id seen) in StandInBackend.User.extra. */
    private static final String SEEN = "data.seen";
    /** Key of a user's chat folders (a JsonArray, in order) in StandInBackend.User.extra. */
    private static final String FOLDERS = "data.folders";
    /** Key of a user's GIF set (a JsonArray of files, newest first) in StandInBackend.User.extra. */
    private static final String GIFS = "data.gifs";
    /** Key of a user's contact guids in StandInBackend.User.extra (ContactMethods keeps them). */
    private static final String CONTACTS = "contacts";

    private DataMoreMethods() {
    }

    static void install(StandInBackend backend) {
        backend.register("getContactUpdate", (input, caller) -> getContactUpdate(backend, input, caller));
        backend.register("getUserInfo", (input, caller) -> getUserInfo(backend, input, caller));
        backend.register("addToMyGifSet", (input, caller) -> addToMyGifSet(backend, input, caller));
        backend.register("removeFromMyGifSet", DataMoreMethods::removeFromMyGifSet);
        backend.register("getMyGifSet", (input, caller) -> {
            JsonObject data = new JsonObject();
            data.add("gifs", gifs(StandInBackend.signedIn(caller)).deepCopy());
            return data;
        });
        backend.register("seenChat", DataMoreMethods::seenChat);
        backend.register("addFolder", DataMoreMethods::addFolder);
        backend.register("getFolders", DataMoreMethods::getFolders);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> seen(StandInBackend.User user) {
        return (Map<String, Long>) user.extra.computeIfAbsent(SEEN, key -> new HashMap<String, Long>());
    }

    /**
     * Raises the caller's seen mark of each chat in seen_list (chat guid to message id; a mark
     * never goes back) and answers those chats with their mark and nothing unseen.
     */
    private static JsonObject seenChat(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement list = input.get("seen_list");
        if (list == null || !list.isJsonObject() || list.getAsJsonObject().size() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonArray chats = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : list.getAsJsonObject().entrySet()) {
            long mark = Math.max(entry.getValue().getAsLong(), seen(user).getOrDefault(entry.getKey(), 0L));
            seen(user).put(entry.getKey(), mark);
            JsonObject chat = new JsonObject();
            chat.addProperty("object_guid", entry.getKey());
            chat.addProperty("last_seen_my_mid", mark);
            chat.addProperty("count_unseen", 0);
            chats.add(chat);
        }
        JsonObject data = new JsonObject();
        data.add("chats", chats);
        return data;
    }

    private static JsonArray folders(StandInBackend.User user) {
        return (JsonArray) user.extra.computeIfAbsent(FOLDERS, key -> new JsonArray());
    }

    /** Adds a folder named name at the end of the caller's folders and answers it. */
    private static JsonObject addFolder(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String name = StandInBackend.text(input, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("folder_id", user.guid + "-f" + (folders(user).size() + 1));
        folder.addProperty("name", name.trim());
        folder.addProperty("order", folders(user).size() + 1);
        folders(user).add(folder);
        JsonObject data = new JsonObject();
        data.add("folder", folder);
        return data;
    }

    /** The caller's folders in order. */
    private static JsonObject getFolders(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject data = new JsonObject();
        data.add("folders", folders(StandInBackend.signedIn(caller)).deepCopy());
        return data;
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<String> contacts(StandInBackend.User user) {
        Object set = user.extra.computeIfAbsent(CONTACTS, key -> new java.util.LinkedHashSet<String>());
        return new java.util.ArrayList<>((java.util.Collection<String>) set);
    }

    /**
     * The contacts added since state (a length of the caller's contact list that getContact gave),
     * with the new state; OldState when the list is now shorter or the state unreadable.
     */
    private static JsonObject getContactUpdate(StandInBackend backend, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        java.util.List<String> guids = contacts(StandInBackend.signedIn(caller));
        int from;
        try {
            from = Integer.parseInt(StandInBackend.text(input, "state"));
        } catch (NumberFormatException | NullPointerException e) {
            from = -1;
        }
        JsonObject data = new JsonObject();
        if (from < 0 || from > guids.size()) {
            data.addProperty("status", "OldState");
            return data;
        }
        JsonArray users = new JsonArray();
        for (String guid : guids.subList(from, guids.size())) {
            users.add(backend.userJson(backend.userByGuid(guid)));
        }
        data.addProperty("status", "OK");
        data.add("users", users);
        data.add("deleted_users", new JsonArray());
        data.addProperty("new_state", String.valueOf(guids.size()));
        return data;
    }

    /**
     * user_guid's user (the caller when empty) with its last_online, the caller's private chat with it, whether it is
     * the caller's contact, and how many groups the two share.
     */
    private static JsonObject getUserInfo(StandInBackend backend, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User me = StandInBackend.signedIn(caller);
        String guid = StandInBackend.text(input, "user_guid");
        StandInBackend.User user = guid == null || guid.isEmpty() ? me : backend.userByGuid(guid);
        if (user == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        JsonObject abs = new JsonObject();
        abs.addProperty("object_guid", user.guid);
        abs.addProperty("type", "User");
        abs.addProperty("first_name", user.firstName);
        abs.addProperty("last_name", user.lastName);
        abs.add("avatar_thumbnail", UiMethods.avatarOf(user));
        JsonObject chat = UiMoreMethods.userChat(user.guid, MsgA1Methods.blocked(me).contains(user.guid));
        chat.add("abs_object", abs);
        chat.addProperty("last_message_id", UiMethods.lastMessageId(backend, user.guid, me));
        JsonObject data = new JsonObject();
        JsonObject userJson = backend.userJson(user);
        // Their last request to the stand-in, as the profile's last-seen line shows it.
        userJson.addProperty("last_online", user.lastSeen);
        data.add("user", userJson);
        data.add("chat", chat);
        data.addProperty("is_in_contact", contacts(me).contains(user.guid));
        JsonObject common = new JsonObject();
        common.addProperty("user_guid", user.guid);
        data.addProperty("count_common_groups", backend.registered("getCommonGroups").call(common, me).getAsJsonArray("abs_objects").size());
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    private static JsonArray gifs(StandInBackend.User user) {
        return (JsonArray) user.extra.computeIfAbsent(GIFS, key -> new JsonArray());
    }

    /** Drops file_id from the caller's GIF set; answers whether it was there. */
    private static boolean dropGif(StandInBackend.User user, String fileId) {
        JsonArray list = gifs(user);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("file_id").getAsString().equals(fileId)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Puts the file of message message_id in chat object_guid at the front of the caller's GIF set. */
    private static JsonObject addToMyGifSet(StandInBackend backend, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String messageId = StandInBackend.text(input, "message_id");
        JsonObject query = new JsonObject();
        query.addProperty("object_guid", StandInBackend.text(input, "object_guid"));
        query.addProperty("limit", Integer.MAX_VALUE);
        for (JsonElement message : backend.registered("getMessages").call(query, caller).getAsJsonArray("messages")) {
            JsonElement file = message.getAsJsonObject().get("file_inline");
            if (message.getAsJsonObject().get("message_id").getAsString().equals(messageId) && file != null && file.isJsonObject()) {
                dropGif(user, file.getAsJsonObject().get("file_id").getAsString());
                JsonArray reordered = new JsonArray();
                reordered.add(file.deepCopy());
                reordered.addAll(gifs(user));
                user.extra.put(GIFS, reordered);
                return new JsonObject();
            }
        }
        throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }

    /** Takes file_id out of the caller's GIF set. */
    private static JsonObject removeFromMyGifSet(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        if (!dropGif(StandInBackend.signedIn(caller), String.valueOf(StandInBackend.text(input, "file_id")))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return new JsonObject();
    }
}
