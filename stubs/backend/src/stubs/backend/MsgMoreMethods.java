package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend STAND-IN (see StandInBackend): more methods of the messenger settings
 * screens (msgA/msgB areas): the service's catalogue of chat colour themes, a page's info under
 * the name the privacy screen uses, and the group members a mention may name.
 */
final class MsgMoreMethods {

    /** The service's colour themes: id and kind. */
    private static final String[][] THEMES = {{"light", "Light"}, {"dark", "Dark"}, {"night", "Night"}};

    private MsgMoreMethods() {
    }

    static void install(StandInBackend backend) {
        MsgMoreMethods methods = new MsgMoreMethods();
        backend.register("getThemes", methods::getThemes);
        // The privacy screen reads a page under this name: the same answer as the page screens get.
        backend.register("getInstaProfileInfo", backend.registered("getMelvavioProfileInfo"));
        // The members a mention may name: the group's members list, searched by search_mention.
        final StandInBackend.Method members = backend.registered("getGroupAllMembersAlt");
        backend.register("getGroupMentionList", (input, caller) -> {
            JsonObject ask = input.deepCopy();
            String search = StandInBackend.text(input, "search_mention");
            if (search != null) {
                ask.addProperty("search_text", search);
            }
            return members.call(ask, caller);
        });
    }

    /** The colour themes the service offers (signed-in callers only). */
    private JsonObject getThemes(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        JsonArray themes = new JsonArray();
        for (String[] theme : THEMES) {
            JsonObject json = new JsonObject();
            json.addProperty("theme_id", theme[0]);
            json.addProperty("type", theme[1]);
            themes.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("themes", themes);
        return data;
    }
}
