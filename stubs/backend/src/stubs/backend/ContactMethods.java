package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Part of the backend STAND-IN (see StandInBackend): the contact list. Each user keeps the guids
 * of its contacts in the order added; a phone-book entry becomes a contact when a user has that
 * number. getContact pages through the list. Every answer is computed from that state.
 */
final class ContactMethods {

    /** Key of a user's contact guids (a LinkedHashSet<String>) in StandInBackend.User.extra. */
    private static final String CONTACTS = "contacts";
    /** Users per page of getContact. */
    private static final int PAGE_SIZE = 50;

    private final StandInBackend backend;

    private ContactMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        ContactMethods methods = new ContactMethods(backend);
        backend.register("getContact", methods::getContact);
        backend.register("addAddressBook", methods::addAddressBook);
        backend.register("importAddressBook", methods::importAddressBook);
    }

    @SuppressWarnings("unchecked")
    private static LinkedHashSet<String> contacts(StandInBackend.User user) {
        return (LinkedHashSet<String>) user.extra.computeIfAbsent(CONTACTS, key -> new LinkedHashSet<String>());
    }

    /** One page of the caller's contacts from start_id (an index): users, state, has_continue, next_start_id. */
    private JsonObject getContact(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        ArrayList<String> guids = new ArrayList<>(contacts(user));
        int start;
        try {
            String startId = StandInBackend.text(input, "start_id");
            start = startId == null ? 0 : Math.max(0, Integer.parseInt(startId));
        } catch (NumberFormatException e) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        int end = Math.min(guids.size(), start + PAGE_SIZE);
        JsonArray users = new JsonArray();
        for (int i = start; i < end; i++) {
            users.add(backend.userJson(backend.userByGuid(guids.get(i))));
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.addProperty("state", String.valueOf(guids.size()));
        data.addProperty("has_continue", end < guids.size());
        if (end < guids.size()) {
            data.addProperty("next_start_id", String.valueOf(end));
        }
        return data;
    }

    /** Adds one number to the caller's contacts: user_exist, and the user when one has that number. */
    private JsonObject addAddressBook(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String phone = StandInBackend.text(input, "phone");
        if (phone == null || phone.isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        StandInBackend.User contact = backend.userByPhone(phone);
        JsonObject data = new JsonObject();
        data.addProperty("user_exist", contact != null);
        if (contact != null) {
            contacts(user).add(contact.guid);
            data.add("user", backend.userJson(contact));
        }
        return data;
    }

    /** Adds every phone-book number that belongs to a user to the caller's contacts. */
    private JsonObject importAddressBook(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonArray items = input.has("address_book_items") ? input.getAsJsonArray("address_book_items") : new JsonArray();
        for (JsonElement item : items) {
            StandInBackend.User contact = backend.userByPhone(StandInBackend.text(item.getAsJsonObject(), "phone"));
            if (contact != null) {
                contacts(user).add(contact.guid);
            }
        }
        JsonObject data = new JsonObject();
        data.add("chat_updates", new JsonArray());
        return data;
    }
}
