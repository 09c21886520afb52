package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend STAND-IN (see StandInBackend): more of the profile screen's methods. Each
 * user keeps the link items shown on their own profile (setProfileLinkItems sets them, anyone
 * reads them with getProfileLinkItems), and deleteContact takes a user off the caller's contacts
 * that ContactMethods keeps. Every answer is computed from this in-memory state and the request.
 */
final class UiMoreMethods {

    /** Key of a user's contact guids in StandInBackend.User.extra (ContactMethods keeps them). */
    private static final String CONTACTS = "contacts";

    private final StandInBackend backend;
    /** Link items by the guid of the profile they are on. */
    private final Map<String, JsonArray> linkItems = new HashMap<>();

    private UiMoreMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        UiMoreMethods methods = new UiMoreMethods(backend);
        backend.register("setProfileLinkItems", methods::setProfileLinkItems);
        backend.register("getProfileLinkItems", methods::getProfileLinkItems);
        backend.register("deleteContact", methods::deleteContact);
    }

    /** The caller's private chat with a user, as setBlockUser answers it in its chat update. */
    static JsonObject userChat(String guid, boolean blocked) {
        JsonObject chat = new JsonObject();
        chat.addProperty("object_guid", guid);
        JsonObject abs = new JsonObject();
        abs.addProperty("object_guid", guid);
        abs.addProperty("type", "User");
        chat.add("abs_object", abs);
        JsonArray access = new JsonArray();
        access.add("ViewInfo");
        access.add("ViewMessages");
        if (!blocked) {
            access.add("SendMessages");
        }
        chat.add("access", access);
        chat.addProperty("is_blocked", blocked);
        chat.addProperty("status", "Active");
        return chat;
    }

    /** Sets the link items (title and link each) of the caller's own profile. */
    private JsonObject setProfileLinkItems(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        if (!input.has("link_items") || !input.get("link_items").isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        linkItems.put(user.guid, input.getAsJsonArray("link_items"));
        return new JsonObject();
    }

    /** The link items of object_guid's profile (none when it has set none). */
    private JsonObject getProfileLinkItems(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String guid = StandInBackend.text(input, "object_guid");
        if (guid == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.add("link_items", linkItems.getOrDefault(guid, new JsonArray()));
        return data;
    }

    /** Takes user_guid off the caller's contacts and answers the user, now no contact. */
    @SuppressWarnings("unchecked")
    private JsonObject deleteContact(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        StandInBackend.User contact = backend.userByGuid(String.valueOf(StandInBackend.text(input, "user_guid")));
        Object contacts = user.extra.get(CONTACTS);
        if (contact == null || !(contacts instanceof Set) || !((Set<String>) contacts).remove(contact.guid)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.add("user", backend.userJson(contact));
        return data;
    }
}
