package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods that the profile screen and the
 * share sheet (ui area) call. It keeps the avatars set on each user, group or channel, each
 * user's muted and pinned chats and stopped bots, the reports made, and the messages sent to each
 * chat (text, shared contacts, melvavio posts and stories). Every answer is computed from this
 * in-memory state and the request.
 */
final class UiMethods {

    /** Key of a user's muted chat guids in StandInBackend.User.extra. */
    private static final String MUTED = "ui.muted";
    /** Key of a user's pinned chat guids in StandInBackend.User.extra. */
    private static final String PINNED = "ui.pinned";
    /** Key of a user's stopped bot guids in StandInBackend.User.extra. */
    private static final String STOPPED_BOTS = "ui.stoppedBots";
    /** Key of a user's current avatar thumbnail in StandInBackend.User.extra. */
    private static final String AVATAR = "ui.avatar";

    /** A web address in a message's text: with a scheme, or starting with www. */
    private static final java.util.regex.Pattern WEB_ADDRESS = java.util.regex.Pattern.compile("\\b(https?://|www\\.)\\S+", java.util.regex.Pattern.CASE_INSENSITIVE);

    /** Messages given on each side of the middle one by getMessagesInterval. */
    private static final int INTERVAL_SIDE = 20;

    private final StandInBackend backend;
    /** Avatars by the guid of their owner, newest first. */
    private final Map<String, List<JsonObject>> avatars = new HashMap<>();
    /** Messages by the guid they were sent to (a group's or channel's, or the receiving user's), in the order sent. */
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    /** Every report made, in order. */
    private final List<JsonObject> reports = new ArrayList<>();
    private long nextMessageId = 1;
    private long nextAvatarId = 1;

    private UiMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        UiMethods ui = new UiMethods(backend);
        backend.register("getAvatar", ui::getAvatar);
        backend.register("uploadAvatar", ui::uploadAvatar);
        backend.register("setChatAction", ui::setChatAction);
        backend.register("stopBot", ui::stopBot);
        backend.register("reportObject", ui::reportObject);
        backend.register("sendMessage", ui::sendMessage);
        backend.register("getMessages", ui::getMessages);
        backend.register("getMessagesInterval", ui::getMessagesInterval);
        backend.register("getChats", ui::getChats);
        backend.register("sendMelvavioPost", ui::sendMelvavioPost);
        backend.register("sendMelvavioStory", ui::sendMelvavioStory);
    }

    /** The avatars of object_guid, newest first. */
    private JsonObject getAvatar(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String guid = required(input, "object_guid");
        JsonArray list = new JsonArray();
        for (JsonObject avatar : avatars.getOrDefault(guid, new ArrayList<>())) {
            list.add(avatar);
        }
        JsonObject data = new JsonObject();
        data.add("avatars", list);
        return data;
    }

    /**
     * Makes the uploaded file (main_file_id, thumbnail_file_id) the newest avatar of object_guid.
     * A user may set only their own avatar; for a user the answer carries the user, and every
     * answer that carries the user from then on carries its thumbnail (avatarOf).
     */
    private JsonObject uploadAvatar(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String guid = required(input, "object_guid");
        String main = required(input, "main_file_id");
        String thumb = StandInBackend.text(input, "thumbnail_file_id");
        StandInBackend.User owner = backend.userByGuid(guid);
        if (owner != null && owner != user) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        JsonObject avatar = new JsonObject();
        avatar.addProperty("avatar_id", String.valueOf(nextAvatarId++));
        avatar.add("main", file(main));
        avatar.add("thumbnail", file(thumb != null ? thumb : main));
        avatar.addProperty("create_time", System.currentTimeMillis() / 1000);
        avatars.computeIfAbsent(guid, k -> new ArrayList<>()).add(0, avatar);
        JsonObject data = new JsonObject();
        if (owner != null) {
            owner.extra.put(AVATAR, avatar.get("thumbnail"));
            data.addProperty("object_type", "User");
            data.add("user", backend.userJson(owner));
        }
        return data;
    }

    /** The user's current avatar thumbnail, or null (none, or no user). */
    static JsonElement avatarOf(StandInBackend.User user) {
        return user == null ? null : (JsonElement) user.extra.get(AVATAR);
    }

    /** Mutes, unmutes, pins or unpins object_guid for the caller; answers the chat's flags. */
    private JsonObject setChatAction(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String guid = required(input, "object_guid");
        String action = required(input, "action");
        Set<String> muted = set(user, MUTED);
        Set<String> pinned = set(user, PINNED);
        switch (action) {
            case "Mute":
                muted.add(guid);
                break;
            case "Unmute":
                muted.remove(guid);
                break;
            case "Pin":
                pinned.add(guid);
                break;
            case "Unpin":
                pinned.remove(guid);
                break;
            default:
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("object_guid", guid);
        chat.addProperty("is_mute", muted.contains(guid));
        chat.addProperty("is_pinned", pinned.contains(guid));
        JsonObject data = new JsonObject();
        data.add("chat", chat);
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    /** Stops bot_guid for the caller; stopping a bot already stopped is refused. */
    private JsonObject stopBot(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String guid = required(input, "bot_guid");
        if (!set(user, STOPPED_BOTS).add(guid)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return new JsonObject();
    }

    /** Keeps a report of object_guid with its report_type (and the words for "Other"). */
    private JsonObject reportObject(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String guid = required(input, "object_guid");
        String type = required(input, "report_type");
        if ("Other".equals(type) && isEmpty(StandInBackend.text(input, "report_description"))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject report = new JsonObject();
        report.addProperty("reporter", user.guid);
        report.addProperty("object_guid", guid);
        report.addProperty("report_type", type);
        report.addProperty("report_description", StandInBackend.text(input, "report_description"));
        reports.add(report);
        return new JsonObject();
    }

    /**
     * Stores a text, file (file_inline, with text as its caption) or contact message in
     * object_guid's chat and answers it with its new id.
     */
    private JsonObject sendMessage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject message = newMessage(user, input);
        String text = StandInBackend.text(input, "text");
        JsonElement contact = input.get("contact_message");
        JsonElement fileInline = input.get("file_inline");
        boolean hasFile = fileInline != null && fileInline.isJsonObject();
        if (isEmpty(text) && !hasFile && (contact == null || contact.isJsonNull())) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if (!isEmpty(text)) {
            message.addProperty("text", text);
            message.addProperty("type", "Text");
        }
        if (hasFile) {
            message.add("file_inline", fileInline);
            message.addProperty("type", isEmpty(text) ? "FileInline" : "FileInlineCaption");
        }
        if (contact != null && !contact.isJsonNull()) {
            message.add("contact_message", contact);
            message.addProperty("type", "ContactMessage");
        }
        return store(input, message);
    }

    /** Stores a shared melvavio post (post_id, post_profile_id) in object_guid's chat, with the post and its page as they are. */
    private JsonObject sendMelvavioPost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject message = newMessage(user, input);
        JsonObject post = new JsonObject();
        post.addProperty("post_id", required(input, "post_id"));
        post.addProperty("post_profile_id", StandInBackend.text(input, "post_profile_id"));
        JsonObject shared = MelvGridMethods.posts(backend).get(post.get("post_id").getAsString());
        if (shared != null) {
            // The post and its page as they are when shared, which the chat's bubble shows.
            post.add("melvavioPost", MelvGridMethods.postJson(backend, shared));
            post.add("profileObject", MelvGridMethods.pageJson(backend, shared.get("profile_id").getAsString()));
        }
        message.add("melvavio_post_data", post);
        message.addProperty("type", "MelvavioPost");
        return store(input, message);
    }

    /** Stores a shared melvavio story (story_id, story_profile_id, type) in object_guid's chat. */
    private JsonObject sendMelvavioStory(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject message = newMessage(user, input);
        JsonObject story = new JsonObject();
        story.addProperty("story_id", required(input, "story_id"));
        story.addProperty("story_profile_id", StandInBackend.text(input, "story_profile_id"));
        story.addProperty("type", StandInBackend.text(input, "type"));
        message.add("melvavio_story_data", story);
        message.addProperty("type", "MelvavioStory");
        return store(input, message);
    }

    /**
     * Whether a message is of filter_type: a Link is a text message holding a web address; Media,
     * File, Voice and Music go by the file's type. null lets all pass.
     */
    private static boolean matches(JsonObject message, String filter) {
        if (filter == null) {
            return true;
        }
        if ("Link".equals(filter)) {
            String text = StandInBackend.text(message, "text");
            return "Text".equals(StandInBackend.text(message, "type")) && text != null && WEB_ADDRESS.matcher(text).find();
        }
        JsonElement file = message.get("file_inline");
        String type = file != null && file.isJsonObject() ? StandInBackend.text(file.getAsJsonObject(), "type") : null;
        if ("Media".equals(filter)) {
            return "Image".equals(type) || "Video".equals(type);
        }
        return filter.equals(type);
    }

    private static long number(JsonObject input, String key) {
        String value = StandInBackend.text(input, key);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /**
     * object_guid's messages of filter_type, oldest first. The caller's chat with another user
     * holds what each of the two sent the other (kept under the guid each sent to).
     */
    private List<JsonObject> chatMessages(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String filter = StandInBackend.text(input, "filter_type");
        String guid = required(input, "object_guid");
        List<JsonObject> sent = new ArrayList<>(messages.getOrDefault(guid, new ArrayList<>()));
        // a user's or the bot's chat holds only what the two wrote each other
        if ((backend.userByGuid(guid) != null || SearchMethods.BOT_GUID.equals(guid)) && !guid.equals(caller.guid)) {
            sent.removeIf(message -> !caller.guid.equals(StandInBackend.text(message, "author_object_guid")));
            for (JsonObject message : messages.getOrDefault(caller.guid, new ArrayList<>())) {
                if (guid.equals(StandInBackend.text(message, "author_object_guid"))) {
                    sent.add(message);
                }
            }
            sent.sort((a, b) -> Long.compare(a.get("message_id").getAsLong(), b.get("message_id").getAsLong()));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : sent) {
            if (matches(message, filter)) {
                list.add(message);
            }
        }
        return list;
    }

    /** The id of the newest message of chat guid as user sees it, 0 when there is none (a chat's last_message_id). */
    static long lastMessageId(StandInBackend backend, String guid, StandInBackend.User user) throws StandInBackend.Failure {
        JsonObject query = new JsonObject();
        query.addProperty("object_guid", guid);
        query.addProperty("limit", 1);
        JsonArray newest = backend.registered("getMessages").call(query, user).getAsJsonArray("messages");
        return newest.size() == 0 ? 0 : newest.get(0).getAsJsonObject().get("message_id").getAsLong();
    }

    /**
     * The newest message of chat guid as user sees it, in the shape of a chat's last_message (type
     * Text or Other), or null when there is none.
     */
    static JsonObject lastMessage(StandInBackend backend, String guid, StandInBackend.User user) throws StandInBackend.Failure {
        JsonObject query = new JsonObject();
        query.addProperty("object_guid", guid);
        query.addProperty("limit", 1);
        JsonArray newest = backend.registered("getMessages").call(query, user).getAsJsonArray("messages");
        if (newest.size() == 0) {
            return null;
        }
        JsonObject message = newest.get(0).getAsJsonObject();
        JsonObject last = new JsonObject();
        last.add("message_id", message.get("message_id"));
        last.addProperty("type", "Text".equals(StandInBackend.text(message, "type")) ? "Text" : "Other");
        last.addProperty("text", StandInBackend.text(message, "text"));
        last.addProperty("author_object_guid", StandInBackend.text(message, "author_object_guid"));
        last.addProperty("author_type", "User");
        last.addProperty("is_mine", user.guid.equals(StandInBackend.text(message, "author_object_guid")));
        last.add("time", message.get("time"));
        return last;
    }

    /**
     * The caller's private chats (with each user who wrote to the caller or was written to), each
     * with the user's name and its last message, all in one page; GroupMethods adds the groups and
     * channels and puts the latest message first.
     */
    private JsonObject getChats(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Set<String> peers = new java.util.LinkedHashSet<>();
        for (Map.Entry<String, List<JsonObject>> chat : messages.entrySet()) {
            for (JsonObject message : chat.getValue()) {
                String author = StandInBackend.text(message, "author_object_guid");
                String peer = user.guid.equals(chat.getKey()) ? author : user.guid.equals(author) ? chat.getKey() : null;
                if (peer != null && !peer.equals(user.guid) && backend.userByGuid(peer) != null) {
                    peers.add(peer);
                }
            }
        }
        JsonArray chats = new JsonArray();
        for (String guid : peers) {
            StandInBackend.User peer = backend.userByGuid(guid);
            JsonObject chat = UiMoreMethods.userChat(guid, MsgA1Methods.blocked(user).contains(guid));
            chat.getAsJsonObject("abs_object").addProperty("first_name", peer.firstName);
            chat.getAsJsonObject("abs_object").addProperty("last_name", peer.lastName);
            chat.getAsJsonObject("abs_object").add("avatar_thumbnail", avatarOf(peer));
            JsonObject last = lastMessage(backend, guid, user);
            chat.add("last_message", last);
            chat.add("last_message_id", last.get("message_id"));
            chat.add("time", last.get("time"));
            chats.add(chat);
        }
        JsonObject data = new JsonObject();
        data.add("chats", chats);
        data.addProperty("has_continue", false);
        data.addProperty("state", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    /**
     * One page of a chat: with sort FromMax the newest `limit` messages up to max_id (0: no bound),
     * newest first, and new_max_id one below the oldest given; with FromMin the oldest `limit`
     * from min_id up, oldest first, and new_min_id one above the newest given. has_continue tells
     * whether more lie beyond the page.
     */
    private JsonObject getMessages(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        List<JsonObject> all = chatMessages(input, caller);
        int limit = number(input, "limit") > 0 ? (int) number(input, "limit") : 50;
        boolean fromMin = "FromMin".equals(StandInBackend.text(input, "sort"));
        long maxId = number(input, "max_id");
        long minId = number(input, "min_id");
        List<JsonObject> range = new ArrayList<>();
        for (JsonObject message : all) {
            long id = message.get("message_id").getAsLong();
            if (fromMin ? id >= minId : maxId <= 0 || id <= maxId) {
                range.add(message);
            }
        }
        if (!fromMin) {
            java.util.Collections.reverse(range);
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < range.size() && i < limit; i++) {
            page.add(range.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("messages", page);
        data.addProperty("has_continue", range.size() > limit);
        long last = page.size() == 0 ? (fromMin ? minId : maxId) : page.get(page.size() - 1).getAsJsonObject().get("message_id").getAsLong();
        data.addProperty(fromMin ? "new_min_id" : "new_max_id", page.size() == 0 ? last : fromMin ? last + 1 : last - 1);
        data.addProperty("state", String.valueOf(all.size()));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    /**
     * The messages around middle_message_id, oldest first: up to INTERVAL_SIDE older ones, the
     * middle one and up to INTERVAL_SIDE newer ones; old_max_id is one below the oldest given and
     * new_min_id one above the newest given.
     */
    private JsonObject getMessagesInterval(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        List<JsonObject> all = chatMessages(input, caller);
        long middle = number(input, "middle_message_id");
        int at = 0;
        while (at < all.size() && all.get(at).get("message_id").getAsLong() < middle) {
            at++;
        }
        int from = Math.max(0, at - INTERVAL_SIDE);
        int to = Math.min(all.size(), at + INTERVAL_SIDE + 1);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("messages", page);
        data.addProperty("old_has_continue", from > 0);
        data.addProperty("new_has_continue", to < all.size());
        data.addProperty("old_max_id", page.size() == 0 ? middle : all.get(from).get("message_id").getAsLong() - 1);
        data.addProperty("new_min_id", page.size() == 0 ? middle : all.get(to - 1).get("message_id").getAsLong() + 1);
        data.addProperty("state", String.valueOf(all.size()));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    private JsonObject newMessage(StandInBackend.User user, JsonObject input) throws StandInBackend.Failure {
        required(input, "object_guid");
        JsonObject message = new JsonObject();
        message.addProperty("message_id", nextMessageId++);
        message.addProperty("author_object_guid", user.guid);
        message.addProperty("author_type", "User");
        message.addProperty("time", System.currentTimeMillis() / 1000);
        JsonElement rnd = input.get("rnd");
        if (rnd != null && !rnd.isJsonNull()) {
            message.add("rnd", rnd);
        }
        JsonElement reply = input.get("reply_to_message_id");
        if (reply != null && !reply.isJsonNull() && reply.getAsLong() != 0) {
            message.add("reply_to_message_id", reply);
        }
        return message;
    }

    private JsonObject store(JsonObject input, JsonObject message) {
        String guid = StandInBackend.text(input, "object_guid");
        messages.computeIfAbsent(guid, k -> new ArrayList<>()).add(message);
        JsonObject chat = new JsonObject();
        chat.addProperty("object_guid", guid);
        chat.addProperty("last_message_id", message.get("message_id").getAsLong());
        JsonObject data = new JsonObject();
        data.add("message_update", message);
        data.add("chat", chat);
        data.addProperty("status", "OK");
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    private static JsonObject file(String fileId) {
        JsonObject file = new JsonObject();
        file.addProperty("file_id", Long.parseLong(fileId));
        file.addProperty("type", "Image");
        file.addProperty("dc_id", "1");
        file.addProperty("file_name", "avatar.jpg");
        return file;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(StandInBackend.User user, String key) {
        Object value = user.extra.get(key);
        if (value == null) {
            value = new HashSet<String>();
            user.extra.put(key, value);
        }
        return (Set<String>) value;
    }

    private static String required(JsonObject input, String key) throws StandInBackend.Failure {
        String value = StandInBackend.text(input, key);
        if (isEmpty(value)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
