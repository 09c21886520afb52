package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend STAND-IN (see StandInBackend): global search. searchGlobal pages through
 * the users whose name or username contains search_text; searchGlobalMessages through the text
 * messages (kept by UiMethods, found through getMessages) that contain it, in chats the caller
 * wrote in or was written to. Each page holds PAGE results; next_start_id is the index the next
 * page starts at. It also plays one inline bot, BOT_USERNAME: checkBotQuery tells that it takes
 * queries; sendBotQuery answers BOT_RESULTS results made from the query, PAGE_BOT per page, with
 * next_start_id the index of the next page ("" after the last one). getUserInfo of the bot's guid
 * answers its chat with the caller, Stopped while the caller has stopped it (stopBot, kept by
 * UiMethods) and Active again once the caller sends it "/start", with the rights of a user's chat
 * and the caller's last message in it. Every answer is computed from
 * the stand-in's users and messages or from the request.
 */
final class SearchMethods {

    /** Results per page. */
    static final int PAGE = 2;
    /** The username of the inline bot the stand-in plays. */
    static final String BOT_USERNAME = "pagerbot";
    static final String BOT_GUID = "b0" + BOT_USERNAME;
    /** Results the inline bot gives for a query, and how many per page. */
    static final int BOT_RESULTS = 5;
    static final int PAGE_BOT = 3;

    private final StandInBackend backend;
    /** Guids of every chat a message was sent to, in first-sent order. */
    private final Set<String> chats = new LinkedHashSet<>();

    private SearchMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        SearchMethods search = new SearchMethods(backend);
        StandInBackend.Method send = backend.registered("sendMessage");
        backend.register("sendMessage", (input, caller) -> {
            JsonObject answer = send.call(input, caller);
            String guid = StandInBackend.text(input, "object_guid");
            search.chats.add(guid);
            String text = StandInBackend.text(input, "text");
            if (BOT_GUID.equals(guid) && text != null && text.startsWith("/start")) {
                stopped(caller).remove(guid);
            }
            return answer;
        });
        StandInBackend.Method userInfo = backend.registered("getUserInfo");
        backend.register("getUserInfo", (input, caller) ->
                BOT_GUID.equals(StandInBackend.text(input, "user_guid")) ? botInfo(backend, caller) : userInfo.call(input, caller));
        backend.register("searchGlobal", search::searchGlobal);
        backend.register("searchGlobalMessages", search::searchGlobalMessages);
        backend.register("checkBotQuery", SearchMethods::checkBotQuery);
        backend.register("sendBotQuery", SearchMethods::sendBotQuery);
    }

    private static String needle(JsonObject input) throws StandInBackend.Failure {
        String text = StandInBackend.text(input, "search_text");
        if (text == null || text.trim().isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return text.trim().toLowerCase();
    }

    private static int start(JsonObject input) {
        String start = StandInBackend.text(input, "start_id");
        return start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
    }

    /** One page of found, from start_id, with has_continue and next_start_id. */
    private static JsonObject page(String key, List<JsonObject> found, JsonObject input) {
        int from = Math.min(start(input), found.size());
        int to = Math.min(from + PAGE, found.size());
        JsonArray list = new JsonArray();
        for (JsonObject item : found.subList(from, to)) {
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add(key, list);
        data.addProperty("has_continue", to < found.size());
        data.addProperty("next_start_id", String.valueOf(to));
        return data;
    }

    private static String name(StandInBackend.User user) {
        return (user.firstName + " " + user.lastName).trim();
    }

    /** Other users whose name or username contains search_text. */
    private JsonObject searchGlobal(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User me = StandInBackend.signedIn(caller);
        String text = needle(input);
        List<JsonObject> found = new ArrayList<>();
        for (StandInBackend.User user : backend.users()) {
            String username = StandInBackend.text(backend.userJson(user), "username");
            if (user == me || !(name(user).toLowerCase().contains(text) || username != null && username.toLowerCase().contains(text))) {
                continue;
            }
            JsonObject object = new JsonObject();
            object.addProperty("object_guid", user.guid);
            object.addProperty("type", "User");
            object.addProperty("title", name(user));
            object.addProperty("username", username);
            object.add("avatar_thumbnail", UiMethods.avatarOf(user));
            found.add(object);
        }
        found.sort((a, b) -> a.get("object_guid").getAsString().compareTo(b.get("object_guid").getAsString()));
        return page("objects", found, input);
    }

    /** The caller's chats holding a text message that contains search_text, one per message, newest first. */
    private JsonObject searchGlobalMessages(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User me = StandInBackend.signedIn(caller);
        String text = needle(input);
        if ("Hashtag".equals(StandInBackend.text(input, "type"))) {
            text = "#" + text;
        }
        List<JsonObject> found = new ArrayList<>();
        for (String guid : chats) {
            JsonObject query = new JsonObject();
            query.addProperty("object_guid", guid);
            query.addProperty("limit", Integer.MAX_VALUE);
            for (JsonElement element : backend.registered("getMessages").call(query, caller).getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                String body = StandInBackend.text(message, "text");
                String author = StandInBackend.text(message, "author_object_guid");
                boolean mine = me.guid.equals(author) || me.guid.equals(guid);
                if (!mine || body == null || !body.toLowerCase().contains(text)) {
                    continue;
                }
                // a chat with a user is named after the other side
                StandInBackend.User peer = backend.userByGuid(me.guid.equals(guid) ? author : guid);
                JsonObject abs = new JsonObject();
                abs.addProperty("object_guid", peer != null ? peer.guid : guid);
                abs.addProperty("type", "User");
                if (peer != null) {
                    abs.addProperty("first_name", peer.firstName);
                    abs.addProperty("last_name", peer.lastName);
                    abs.add("avatar_thumbnail", UiMethods.avatarOf(peer));
                }
                JsonObject chat = new JsonObject();
                chat.addProperty("object_guid", abs.get("object_guid").getAsString());
                chat.add("abs_object", abs);
                chat.add("last_message", message);
                chat.addProperty("last_message_id", message.get("message_id").getAsLong());
                chat.addProperty("time", message.get("time").getAsLong());
                chat.addProperty("status", "Active");
                found.add(chat);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("last_message_id").getAsLong(), a.get("last_message_id").getAsLong()));
        return page("messages", found, input);
    }

    private static void bot(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        if (!BOT_USERNAME.equalsIgnoreCase(String.valueOf(StandInBackend.text(input, "bot_username")))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
    }

    /** Whether bot_username takes inline queries, and what its query field shows. */
    private static JsonObject checkBotQuery(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        bot(input, caller);
        JsonObject data = new JsonObject();
        data.addProperty("bot_guid", BOT_GUID);
        data.addProperty("username", BOT_USERNAME);
        data.addProperty("accept_query", true);
        data.addProperty("place_holder", "Search...");
        data.addProperty("request_location", "None");
        return data;
    }

    /** The page from start_id of the results for query: "<query> 1" to "<query> BOT_RESULTS". */
    private static JsonObject sendBotQuery(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        bot(input, caller);
        String query = StandInBackend.text(input, "query") == null ? "" : StandInBackend.text(input, "query").trim();
        int count = query.isEmpty() ? 0 : BOT_RESULTS;
        int from = Math.min(start(input), count);
        int to = Math.min(from + PAGE_BOT, count);
        JsonArray results = new JsonArray();
        for (int i = from + 1; i <= to; i++) {
            JsonObject result = new JsonObject();
            result.addProperty("id", String.valueOf(i));
            result.addProperty("title", query + " " + i);
            result.addProperty("description", i + " of " + count);
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("next_start_id", to < count ? String.valueOf(to) : "");
        data.addProperty("cache_timeout", 0);
        return data;
    }

    /** The bots the caller has stopped (the set UiMethods' stopBot keeps). */
    @SuppressWarnings("unchecked")
    private static Set<String> stopped(StandInBackend.User caller) throws StandInBackend.Failure {
        return (Set<String>) StandInBackend.signedIn(caller).extra.computeIfAbsent("ui.stoppedBots", key -> new java.util.HashSet<String>());
    }

    /** The bot as a user, and its chat with the caller. */
    private static JsonObject botInfo(StandInBackend backend, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject user = new JsonObject();
        user.addProperty("user_guid", BOT_GUID);
        user.addProperty("first_name", "Pager");
        user.addProperty("username", BOT_USERNAME);
        JsonObject abs = new JsonObject();
        abs.addProperty("object_guid", BOT_GUID);
        abs.addProperty("type", "Bot");
        abs.addProperty("first_name", "Pager");
        JsonObject chat = UiMoreMethods.userChat(BOT_GUID, false);
        chat.add("abs_object", abs);
        chat.addProperty("status", stopped(caller).contains(BOT_GUID) ? "Stopped" : "Active");
        JsonObject last = UiMethods.lastMessage(backend, BOT_GUID, caller);
        if (last != null) {
            chat.add("last_message", last);
            chat.add("last_message_id", last.get("message_id"));
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("chat", chat);
        data.addProperty("is_in_contact", false);
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }
}
