package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Part of the backend STAND-IN (see StandInBackend): groups and channels. Each one keeps its
 * title, description, settings, username, invite link, members (creator, admins with their
 * rights and who promoted them, ordinary members), banned users and a pending change of owner.
 * A caller's rights on a chat are computed from that: the creator has all of them, an admin the
 * member rights plus the rights given, a member the member rights. Every answer is computed from
 * this state and the request; getCommonGroups lists the groups two users both belong to, and
 * getObjectByUsername finds the channel, user or bot that holds a username.
 */
final class GroupMethods {

    /** Members per page of a member list. */
    private static final int PAGE_SIZE = 20;
    /** Usernames as the app's own check allows them (letters, digits, underscore, 5 or more). */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,30}[A-Za-z0-9]$");

    /** What the creator may do, beside the member rights. */
    private static final List<String> CREATOR_ACCESS = Arrays.asList("ChangeInfo", "ViewMembers", "ViewAdmins",
            "PinMessages", "SendMessages", "EditAllMessages", "DeleteGlobalAllMessages", "AddMember", "BanMember",
            "SetAdmin", "SetJoinLink", "RemoveObject", "SuperAdmin");
    private static final List<String> GROUP_ADMIN_ACCESS = Arrays.asList("ChangeInfo", "PinMessages",
            "DeleteGlobalAllMessages", "BanMember", "SetAdmin", "SetJoinLink", "SetMemberAccess");
    private static final List<String> CHANNEL_ADMIN_ACCESS = Arrays.asList("ChangeInfo", "ViewMembers", "ViewAdmins",
            "PinMessages", "SendMessages", "EditAllMessages", "DeleteGlobalAllMessages", "AddMember", "SetJoinLink", "SetAdmin");

    /** The keys of members, larger for a later join or ban. */
    private static final AtomicLong KEYS = new AtomicLong();

    /** One member of a group or channel (or one banned user); key orders the lists, newest first. */
    private static final class Member {
        final String guid;
        final long key = KEYS.incrementAndGet();
        String joinType = "Member";
        String promotedBy;
        final LinkedHashSet<String> adminAccess = new LinkedHashSet<>();

        Member(String guid) {
            this.guid = guid;
        }
    }

    /** One group or channel. */
    private static final class Chat {
        String guid;
        boolean channel;
        String title = "";
        String description = "";
        String username;
        String channelType = "Private";
        boolean signMessages;
        String chatHistory = "Hidden";
        boolean eventMessages = true;
        int slowMode;
        String joinLink;
        String pendingOwner;
        boolean removed;
        long createTime;
        long updatedTime;
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        final LinkedHashMap<String, Member> banned = new LinkedHashMap<>();

        String creator() {
            for (Member member : members.values()) {
                if ("Creator".equals(member.joinType)) {
                    return member.guid;
                }
            }
            return null;
        }
    }

    private final StandInBackend backend;
    private final Map<String, Chat> chats = new HashMap<>();
    private StandInBackend.Method userCheckUsername;
    private int nextChat = 1;

    private GroupMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        GroupMethods methods = new GroupMethods(backend);
        methods.userCheckUsername = backend.registered("checkUsername");
        backend.register("addGroup", (input, caller) -> methods.create(input, caller, false));
        backend.register("addChannel", (input, caller) -> methods.create(input, caller, true));
        backend.register("getGroupInfo", (input, caller) -> methods.info(input, caller, false));
        backend.register("getChannelInfo", (input, caller) -> methods.info(input, caller, true));
        backend.register("editGroupInfo", (input, caller) -> methods.editInfo(input, caller, false));
        backend.register("editChannelInfo", (input, caller) -> methods.editInfo(input, caller, true));
        backend.register("checkUsername", methods::checkUsername);
        backend.register("updateChannelUsername", methods::updateChannelUsername);
        backend.register("getObjectByUsername", methods::objectByUsername);
        backend.register("getGroupLink", (input, caller) -> methods.link(input, caller, false));
        backend.register("getChannelLink", (input, caller) -> methods.link(input, caller, true));
        backend.register("removeGroup", (input, caller) -> methods.remove(input, caller, false));
        backend.register("removeChannel", (input, caller) -> methods.remove(input, caller, true));
        backend.register("getGroupAllMembersAlt", (input, caller) -> methods.members(input, caller, false, "members"));
        backend.register("getChannelMembers", (input, caller) -> methods.members(input, caller, true, "members"));
        backend.register("getGroupAllMembers", (input, caller) -> methods.members(input, caller, false, "banned"));
        backend.register("getChannelMembersAlt", (input, caller) -> methods.members(input, caller, true, "banned"));
        backend.register("getGroupAdmins", (input, caller) -> methods.members(input, caller, false, "admins"));
        backend.register("getChannelAdminMembers", (input, caller) -> methods.members(input, caller, true, "admins"));
        backend.register("addGroupMembers", (input, caller) -> methods.addMembers(input, caller, false));
        backend.register("addChannelMember", (input, caller) -> methods.addMembers(input, caller, true));
        backend.register("setGroupAdmin", (input, caller) -> methods.setAdmin(input, caller, false));
        backend.register("setChannelAdmin", (input, caller) -> methods.setAdmin(input, caller, true));
        backend.register("getGroupAdminAccessList", (input, caller) -> methods.adminAccess(input, caller, false));
        backend.register("getChannelAdminAccess", (input, caller) -> methods.adminAccess(input, caller, true));
        backend.register("banGroupMember", (input, caller) -> methods.ban(input, caller, false));
        backend.register("banChannelMember", (input, caller) -> methods.ban(input, caller, true));
        backend.register("getPendingObjectCreator", methods::getPendingOwner);
        backend.register("requestChangeObjectCreator", methods::requestChangeOwner);
        backend.register("cancelChangeObjectCreator", methods::cancelChangeOwner);
        backend.register("replyRequestObjectCreator", methods::replyChangeOwner);
        backend.register("leaveGroup", methods::leaveGroup);
        backend.register("joinChannelAction", methods::joinChannelAction);
        backend.register("getCommonGroups", methods::getCommonGroups);
        StandInBackend.Method privateChats = backend.registered("getChats");
        backend.register("getChats", (input, caller) -> methods.getChats(privateChats.call(input, caller), caller));
    }

    private static StandInBackend.Failure invalid() {
        return new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }

    private static StandInBackend.Failure noAccess() {
        return new StandInBackend.Failure("ERROR_ACTION", "NO_ACCESS");
    }

    /** The chat named by key in the input, of the wanted kind and not removed. */
    private Chat chat(JsonObject input, String key, boolean channel) throws StandInBackend.Failure {
        Chat chat = chats.get(StandInBackend.text(input, key));
        if (chat == null || chat.channel != channel || chat.removed) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        return chat;
    }

    private static String guidKey(boolean channel) {
        return channel ? "channel_guid" : "group_guid";
    }

    /** The rights the user has on the chat, as the app's ChatAccessEnum names them. */
    private LinkedHashSet<String> access(Chat chat, StandInBackend.User user) throws StandInBackend.Failure {
        LinkedHashSet<String> access = new LinkedHashSet<>();
        Member member = user == null ? null : chat.members.get(user.guid);
        if (member == null) {
            if (chat.channel && "Public".equals(chat.channelType)) {
                access.add("ViewInfo");
                access.add("ViewMessages");
            }
            return access;
        }
        access.addAll(Arrays.asList("ViewInfo", "ViewMessages", "DeleteLocalMessages"));
        if (!chat.channel) {
            access.addAll(Arrays.asList("EditMyMessages", "DeleteGlobalMyMessages"));
            access.addAll(groupDefaultAccess(chat, user));
        }
        if ("Creator".equals(member.joinType)) {
            access.addAll(CREATOR_ACCESS);
            if (!chat.channel) {
                access.add("SetMemberAccess");
            }
        } else if ("Admin".equals(member.joinType)) {
            access.add("ViewAdmins");
            access.add("ViewMembers");
            access.addAll(member.adminAccess);
        }
        if (user.guid.equals(chat.pendingOwner)) {
            access.add("AcceptOwner");
        }
        return access;
    }

    /** The group's member rights as the group settings keep them (getGroupDefaultAccess). */
    private List<String> groupDefaultAccess(Chat chat, StandInBackend.User user) throws StandInBackend.Failure {
        List<String> access = new ArrayList<>();
        StandInBackend.Method method = backend.registered("getGroupDefaultAccess");
        if (method == null) {
            return access;
        }
        JsonObject input = new JsonObject();
        input.addProperty("group_guid", chat.guid);
        for (JsonElement item : method.call(input, user).getAsJsonArray("access_list")) {
            access.add(item.getAsString());
        }
        return access;
    }

    private boolean has(Chat chat, StandInBackend.User user, String right) throws StandInBackend.Failure {
        return access(chat, user).contains(right);
    }

    /**
     * The caller's chat list: the private chats UiMethods answers (privateChats) and the groups and
     * channels the caller belongs to, each with its title and last message, the latest message first.
     */
    private JsonObject getChats(JsonObject privateChats, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement chat : privateChats.getAsJsonArray("chats")) {
            list.add(chat.getAsJsonObject());
        }
        for (Chat chat : chats.values()) {
            if (!chat.removed && chat.members.containsKey(user.guid)) {
                JsonObject json = chatJson(chat, user);
                JsonObject last = UiMethods.lastMessage(backend, chat.guid, user);
                if (last != null) {
                    json.add("last_message", last);
                    json.add("time", last.get("time"));
                }
                list.add(json);
            }
        }
        list.sort((a, b) -> a.get("last_message_id").getAsLong() != b.get("last_message_id").getAsLong()
                ? Long.compare(b.get("last_message_id").getAsLong(), a.get("last_message_id").getAsLong())
                : Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        privateChats.add("chats", sorted);
        return privateChats;
    }

    /** The groups that the caller and user_guid both belong to, all in one page. */
    private JsonObject getCommonGroups(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String other = StandInBackend.text(input, "user_guid");
        JsonArray groups = new JsonArray();
        for (Chat chat : chats.values()) {
            if (!chat.channel && !chat.removed && chat.members.containsKey(user.guid) && chat.members.containsKey(other)) {
                JsonObject abs = new JsonObject();
                abs.addProperty("object_guid", chat.guid);
                abs.addProperty("type", "Group");
                abs.addProperty("title", chat.title);
                groups.add(abs);
            }
        }
        JsonObject data = new JsonObject();
        data.add("abs_objects", groups);
        data.addProperty("has_continue", false);
        return data;
    }

    private JsonObject chatJson(Chat chat, StandInBackend.User user) throws StandInBackend.Failure {
        JsonObject json = new JsonObject();
        json.addProperty("object_guid", chat.guid);
        JsonArray access = new JsonArray();
        for (String right : access(chat, user)) {
            access.add(right);
        }
        json.add("access", access);
        JsonObject abs = new JsonObject();
        abs.addProperty("object_guid", chat.guid);
        abs.addProperty("type", chat.channel ? "Channel" : "Group");
        abs.addProperty("title", chat.title);
        json.add("abs_object", abs);
        boolean member = user != null && chat.members.containsKey(user.guid);
        // One the caller has not joined does not exist for it yet (its profile offers to join).
        json.addProperty("status", chat.removed ? "ObjRemoved" : member ? "Active" : "NotExist");
        json.addProperty("time", chat.updatedTime / 1000);
        json.addProperty("create_time", chat.createTime / 1000);
        json.addProperty("last_message_id", UiMethods.lastMessageId(backend, chat.guid, user));
        return json;
    }

    private JsonObject infoJson(Chat chat) {
        JsonObject json = new JsonObject();
        json.addProperty(chat.channel ? "channel_guid" : "group_guid", chat.guid);
        json.addProperty(chat.channel ? "channel_title" : "group_title", chat.title);
        json.addProperty("description", chat.description);
        json.addProperty("count_members", chat.members.size());
        json.addProperty("updated_time", chat.updatedTime / 1000);
        json.addProperty("is_deleted", chat.removed);
        if (chat.channel) {
            json.addProperty("channel_type", chat.channelType);
            json.addProperty("sign_messages", chat.signMessages);
            if (chat.username != null) {
                json.addProperty("username", chat.username);
                json.addProperty("share_url", backend.url() + chat.username);
            } else if (chat.joinLink != null) {
                json.addProperty("share_url", chat.joinLink);
            }
        } else {
            json.addProperty("chat_history_for_new_members", chat.chatHistory);
            json.addProperty("event_messages", chat.eventMessages);
            json.addProperty("slow_mode", chat.slowMode);
        }
        return json;
    }

    private JsonObject chatUpdate(Chat chat, StandInBackend.User user, String action) throws StandInBackend.Failure {
        JsonObject update = new JsonObject();
        update.addProperty("object_guid", chat.guid);
        update.addProperty("action", action);
        if (!"Delete".equals(action)) {
            update.add("chat", chatJson(chat, user));
        }
        update.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return update;
    }

    private JsonObject memberJson(Member member) {
        StandInBackend.User user = backend.userByGuid(member.guid);
        JsonObject json = new JsonObject();
        json.addProperty("member_guid", member.guid);
        json.addProperty("member_type", "User");
        json.addProperty("first_name", user == null ? "" : user.firstName);
        json.addProperty("last_name", user == null ? "" : user.lastName);
        json.addProperty("join_type", member.joinType);
        json.add("avatar_thumbnail", UiMethods.avatarOf(user));
        if (member.promotedBy != null) {
            json.addProperty("promoted_by_object_guid", member.promotedBy);
        }
        Object username = user == null ? null : user.extra.get("profile.username");
        if (username != null) {
            json.addProperty("username", username.toString());
        }
        json.addProperty("is_deleted", user == null);
        return json;
    }

    /** A new group or channel with the caller as creator and the given users as members. */
    private JsonObject create(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String title = StandInBackend.text(input, "title");
        if (title == null || title.trim().isEmpty()) {
            throw invalid();
        }
        Chat chat = new Chat();
        chat.guid = (channel ? "c" : "g") + (nextChat++);
        chat.channel = channel;
        chat.title = title.trim();
        String description = StandInBackend.text(input, "description");
        chat.description = description == null ? "" : description;
        if (channel && "Public".equals(StandInBackend.text(input, "channel_type"))) {
            chat.channelType = "Public";
        }
        chat.createTime = chat.updatedTime = System.currentTimeMillis();
        Member creator = new Member(user.guid);
        creator.joinType = "Creator";
        chat.members.put(user.guid, creator);
        if (input.has("member_guids")) {
            for (JsonElement guid : input.getAsJsonArray("member_guids")) {
                if (backend.userByGuid(guid.getAsString()) != null) {
                    chat.members.putIfAbsent(guid.getAsString(), new Member(guid.getAsString()));
                }
            }
        }
        chats.put(chat.guid, chat);
        JsonObject data = new JsonObject();
        data.add(channel ? "channel" : "group", infoJson(chat));
        data.add("chat_update", chatUpdate(chat, user, "New"));
        return data;
    }

    /** The info and the caller's chat (with its rights); a removed chat answers its chat alone. */
    private JsonObject info(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chats.get(StandInBackend.text(input, guidKey(channel)));
        if (chat == null || chat.channel != channel) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        JsonObject data = new JsonObject();
        if (!chat.removed) {
            data.add(channel ? "channel" : "group", infoJson(chat));
        }
        data.add("chat", chatJson(chat, user));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    /** Changes the parameters named in updated_parameters; needs ChangeInfo. */
    private JsonObject editInfo(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, "ChangeInfo")) {
            throw noAccess();
        }
        JsonArray params = input.has("updated_parameters") && input.get("updated_parameters").isJsonArray()
                ? input.getAsJsonArray("updated_parameters") : new JsonArray();
        for (JsonElement param : params) {
            String name = param.getAsString();
            String value = StandInBackend.text(input, name);
            if ("title".equals(name)) {
                if (value == null || value.trim().isEmpty()) {
                    throw invalid();
                }
                chat.title = value.trim();
            } else if ("description".equals(name)) {
                chat.description = value == null ? "" : value;
            } else if (channel && "sign_messages".equals(name)) {
                chat.signMessages = input.get(name).getAsBoolean();
            } else if (channel && "channel_type".equals(name)) {
                if (!"Public".equals(value) && !"Private".equals(value)) {
                    throw invalid();
                }
                chat.channelType = value;
                if ("Private".equals(value)) {
                    chat.username = null;
                }
            } else if (!channel && "chat_history_for_new_members".equals(name)) {
                chat.chatHistory = "Visible".equals(value) ? "Visible" : "Hidden";
            } else if (!channel && "event_messages".equals(name)) {
                chat.eventMessages = input.get(name).getAsBoolean();
            } else if (!channel && "slow_mode".equals(name)) {
                chat.slowMode = Math.max(0, input.get(name).getAsInt());
            } else {
                throw invalid();
            }
        }
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add(channel ? "channel" : "group", infoJson(chat));
        data.add("chat_update", chatUpdate(chat, user, "Edit"));
        return data;
    }

    /** The channel that holds a username (any case), or null. */
    private Chat channelWithUsername(String username) {
        for (Chat chat : chats.values()) {
            if (!chat.removed && chat.username != null && chat.username.equalsIgnoreCase(username)) {
                return chat;
            }
        }
        return null;
    }

    /** A username held by a channel is taken; otherwise the users' own check answers. */
    private JsonObject checkUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String username = StandInBackend.text(input, "username");
        if (username != null && channelWithUsername(username) != null) {
            JsonObject data = new JsonObject();
            data.addProperty("exist", true);
            data.addProperty("status", "Exist");
            return data;
        }
        if (userCheckUsername != null) {
            return userCheckUsername.call(input, caller);
        }
        JsonObject data = new JsonObject();
        data.addProperty("exist", false);
        data.addProperty("status", "OK");
        return data;
    }

    /**
     * What holds a username (any case) with its chat: a channel, a user, or the bot SearchMethods
     * plays (a user's and the bot's as getUserInfo answers them); exist is false when none does.
     */
    private JsonObject objectByUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User me = StandInBackend.signedIn(caller);
        String username = StandInBackend.text(input, "username");
        JsonObject data = new JsonObject();
        data.addProperty("exist", false);
        Chat chat = username == null ? null : channelWithUsername(username);
        if (chat != null) {
            data.addProperty("exist", true);
            data.addProperty("type", "Channel");
            data.add("chat", chatJson(chat, me));
            return data;
        }
        String guid = SearchMethods.BOT_USERNAME.equalsIgnoreCase(username) ? SearchMethods.BOT_GUID : null;
        for (StandInBackend.User user : backend.users()) {
            if (username != null && username.equalsIgnoreCase((String) user.extra.get(ProfileMethods.USERNAME))) {
                guid = user.guid;
            }
        }
        if (guid != null) {
            JsonObject query = new JsonObject();
            query.addProperty("user_guid", guid);
            JsonObject info = backend.registered("getUserInfo").call(query, me);
            data.addProperty("exist", true);
            data.addProperty("type", SearchMethods.BOT_GUID.equals(guid) ? "Bot" : "User");
            data.add("user", info.get("user"));
            data.add("chat", info.get("chat"));
        }
        return data;
    }

    /** Gives a channel a free username (or none, with an empty one); needs ChangeInfo. */
    private JsonObject updateChannelUsername(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, "channel_guid", true);
        if (!has(chat, user, "ChangeInfo")) {
            throw noAccess();
        }
        String username = StandInBackend.text(input, "username");
        if (username == null || username.trim().isEmpty()) {
            chat.username = null;
        } else {
            if (!USERNAME_PATTERN.matcher(username).matches()) {
                throw invalid();
            }
            Chat holder = channelWithUsername(username);
            boolean userHolds = false;
            if (holder == null && userCheckUsername != null) {
                JsonObject check = new JsonObject();
                check.addProperty("username", username.toLowerCase(Locale.ROOT));
                userHolds = userCheckUsername.call(check, caller).get("exist").getAsBoolean();
            }
            if ((holder != null && holder != chat) || userHolds) {
                throw new StandInBackend.Failure("ERROR_ACTION", "USERNAME_EXIST");
            }
            chat.username = username;
            chat.channelType = "Public";
        }
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("status", "OK");
        data.add("channel", infoJson(chat));
        return data;
    }

    /** The invite link, made on first request; needs SetJoinLink. */
    private JsonObject link(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, "SetJoinLink")) {
            throw noAccess();
        }
        if (chat.joinLink == null) {
            chat.joinLink = backend.url() + "join/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        JsonObject data = new JsonObject();
        data.addProperty("join_link", chat.joinLink);
        return data;
    }

    /** Removes the chat for everyone; needs RemoveObject (the creator). */
    private JsonObject remove(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, "RemoveObject")) {
            throw noAccess();
        }
        chat.removed = true;
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add("chat_update", chatUpdate(chat, user, "Delete"));
        return data;
    }

    /**
     * One page of a list (members, banned users or admins), newest first: start_id is the key of
     * the member the last page ended with, and search_text filters on name and username from there
     * on; next_start_id is the key of the last member passed, so a search may go on from the plain
     * list's cursor, and members added after a page was read are not in the pages after it.
     */
    private JsonObject members(JsonObject input, StandInBackend.User caller, boolean channel, String list) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        LinkedHashSet<String> access = access(chat, user);
        boolean allowed = "admins".equals(list) ? access.contains("ViewAdmins")
                : "banned".equals(list) ? access.contains(channel ? "ViewMembers" : "BanMember")
                : access.contains("ViewMembers");
        if (!allowed) {
            throw noAccess();
        }
        List<Member> all = new ArrayList<>();
        if ("banned".equals(list)) {
            all.addAll(chat.banned.values());
        } else {
            for (Member member : chat.members.values()) {
                boolean admin = !"Member".equals(member.joinType);
                if (!"admins".equals(list) || admin) {
                    all.add(member);
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.key, a.key));
        String search = StandInBackend.text(input, "search_text");
        String next = StandInBackend.text(input, "start_id");
        long after;
        try {
            after = next == null || next.isEmpty() ? Long.MAX_VALUE : Long.parseLong(next);
        } catch (NumberFormatException e) {
            throw invalid();
        }
        JsonArray page = new JsonArray();
        boolean more = false;
        for (Member member : all) {
            if (member.key >= after) {
                continue;
            }
            JsonObject json = memberJson(member);
            String text = (StandInBackend.text(json, "first_name") + " " + StandInBackend.text(json, "last_name") + " "
                    + (json.has("username") ? json.get("username").getAsString() : "")).toLowerCase(Locale.ROOT);
            if (search == null || search.trim().isEmpty() || text.contains(search.trim().toLowerCase(Locale.ROOT))) {
                if (page.size() == PAGE_SIZE) {
                    more = true;
                    break;
                }
                page.add(json);
            }
            next = String.valueOf(member.key);
        }
        JsonObject data = new JsonObject();
        data.add("in_chat_members", page);
        data.addProperty("has_continue", more);
        data.addProperty("next_start_id", next);
        return data;
    }

    /** Adds users (lifting a ban on them); needs AddMember. */
    private JsonObject addMembers(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, "AddMember")) {
            throw noAccess();
        }
        JsonArray added = new JsonArray();
        JsonElement guids = input.get("member_guids");
        if (guids == null || !guids.isJsonArray()) {
            throw invalid();
        }
        for (JsonElement guid : guids.getAsJsonArray()) {
            String memberGuid = guid.getAsString();
            if (backend.userByGuid(memberGuid) == null || chat.members.containsKey(memberGuid)) {
                continue;
            }
            chat.banned.remove(memberGuid);
            Member member = new Member(memberGuid);
            chat.members.put(memberGuid, member);
            added.add(memberJson(member));
        }
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        if (channel) {
            data.add("channel", infoJson(chat));
        }
        data.add("added_in_chat_members", added);
        return data;
    }

    /** Whether the caller may change or dismiss this admin: the creator, or whoever promoted them. */
    private static boolean mayManage(Chat chat, Member target, StandInBackend.User user) {
        return user.guid.equals(chat.creator()) || user.guid.equals(target.promotedBy);
    }

    /**
     * SetAdmin makes a member an admin with the listed rights (only rights the caller has);
     * UnsetAdmin makes an admin a member again. Needs SetAdmin; the creator can't be changed.
     */
    private JsonObject setAdmin(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        LinkedHashSet<String> callerAccess = access(chat, user);
        if (!callerAccess.contains("SetAdmin")) {
            throw noAccess();
        }
        Member target = chat.members.get(StandInBackend.text(input, "member_guid"));
        if (target == null || "Creator".equals(target.joinType)) {
            throw invalid();
        }
        if ("Admin".equals(target.joinType) && !mayManage(chat, target, user)) {
            throw noAccess();
        }
        String action = StandInBackend.text(input, "action");
        if ("SetAdmin".equals(action)) {
            List<String> allowed = channel ? CHANNEL_ADMIN_ACCESS : GROUP_ADMIN_ACCESS;
            target.adminAccess.clear();
            if (input.has("access_list") && input.get("access_list").isJsonArray()) {
                for (JsonElement right : input.getAsJsonArray("access_list")) {
                    String name = right.isJsonNull() ? null : right.getAsString();
                    if (name != null && allowed.contains(name) && callerAccess.contains(name)) {
                        target.adminAccess.add(name);
                    }
                }
            }
            if (!"Admin".equals(target.joinType)) {
                target.promotedBy = user.guid;
            }
            target.joinType = "Admin";
        } else if ("UnsetAdmin".equals(action)) {
            target.joinType = "Member";
            target.promotedBy = null;
            target.adminAccess.clear();
            if (target.guid.equals(chat.pendingOwner)) {
                chat.pendingOwner = null;
            }
        } else {
            throw invalid();
        }
        JsonObject data = new JsonObject();
        data.add("in_chat_member", memberJson(target));
        return data;
    }

    /** The admin rights one member has (empty for a member who is no admin). */
    private JsonObject adminAccess(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, "SetAdmin")) {
            throw noAccess();
        }
        Member target = chat.members.get(StandInBackend.text(input, "member_guid"));
        if (target == null) {
            throw invalid();
        }
        JsonArray list = new JsonArray();
        if ("Creator".equals(target.joinType)) {
            for (String right : channel ? CHANNEL_ADMIN_ACCESS : GROUP_ADMIN_ACCESS) {
                list.add(right);
            }
        } else {
            for (String right : target.adminAccess) {
                list.add(right);
            }
        }
        JsonObject data = new JsonObject();
        data.add("access_list", list);
        return data;
    }

    /**
     * Set removes a member and bans them; Unset lifts the ban. Needs BanMember in a group, and in
     * a channel the member list right (as the app offers it); an admin can be banned only by the
     * creator or whoever promoted them, the creator never.
     */
    private JsonObject ban(JsonObject input, StandInBackend.User caller, boolean channel) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, guidKey(channel), channel);
        if (!has(chat, user, channel ? "ViewMembers" : "BanMember") || !chat.members.containsKey(user.guid)
                || "Member".equals(chat.members.get(user.guid).joinType)) {
            throw noAccess();
        }
        String memberGuid = StandInBackend.text(input, "member_guid");
        String action = StandInBackend.text(input, "action");
        if ("Set".equals(action)) {
            Member target = chat.members.get(memberGuid);
            if (target == null || "Creator".equals(target.joinType) || target.guid.equals(user.guid)) {
                throw invalid();
            }
            if ("Admin".equals(target.joinType) && !mayManage(chat, target, user)) {
                throw noAccess();
            }
            chat.members.remove(memberGuid);
            chat.banned.put(memberGuid, new Member(memberGuid));
            if (memberGuid.equals(chat.pendingOwner)) {
                chat.pendingOwner = null;
            }
        } else if ("Unset".equals(action)) {
            if (chat.banned.remove(memberGuid) == null) {
                throw invalid();
            }
        } else {
            throw invalid();
        }
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        if (channel) {
            data.add("channel", infoJson(chat));
        }
        return data;
    }

    /** The chat named by object_guid, group or channel. */
    private Chat anyChat(JsonObject input) throws StandInBackend.Failure {
        Chat chat = chats.get(StandInBackend.text(input, "object_guid"));
        if (chat == null || chat.removed) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        return chat;
    }

    private JsonObject getPendingOwner(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = anyChat(input);
        if (!chat.members.containsKey(user.guid)) {
            throw noAccess();
        }
        JsonObject data = new JsonObject();
        data.addProperty("exist_pending_owner", chat.pendingOwner != null);
        if (chat.pendingOwner != null) {
            data.addProperty("pending_owner_user_guid", chat.pendingOwner);
        }
        return data;
    }

    /** The creator offers ownership to an admin; one offer at a time (RequestExist). */
    private JsonObject requestChangeOwner(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = anyChat(input);
        if (!user.guid.equals(chat.creator())) {
            throw noAccess();
        }
        Member target = chat.members.get(StandInBackend.text(input, "new_owner_user_guid"));
        if (target == null || !"Admin".equals(target.joinType)) {
            throw invalid();
        }
        JsonObject data = new JsonObject();
        if (chat.pendingOwner != null) {
            data.addProperty("status", "RequestExist");
            return data;
        }
        chat.pendingOwner = target.guid;
        data.addProperty("status", "OK");
        return data;
    }

    private JsonObject cancelChangeOwner(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = anyChat(input);
        if (!user.guid.equals(chat.creator()) || chat.pendingOwner == null) {
            throw invalid();
        }
        chat.pendingOwner = null;
        return new JsonObject();
    }

    /**
     * The offered admin accepts (becomes the creator; the old creator stays as an admin with every
     * admin right) or rejects; either way the offer ends.
     */
    private JsonObject replyChangeOwner(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = anyChat(input);
        if (!user.guid.equals(chat.pendingOwner)) {
            throw noAccess();
        }
        String action = StandInBackend.text(input, "action");
        if ("Accept".equals(action)) {
            Member old = chat.members.get(chat.creator());
            old.joinType = "Admin";
            old.promotedBy = user.guid;
            old.adminAccess.clear();
            old.adminAccess.addAll(chat.channel ? CHANNEL_ADMIN_ACCESS : GROUP_ADMIN_ACCESS);
            Member owner = chat.members.get(user.guid);
            owner.joinType = "Creator";
            owner.promotedBy = null;
            owner.adminAccess.clear();
        } else if (!"Reject".equals(action)) {
            throw invalid();
        }
        chat.pendingOwner = null;
        chat.updatedTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add("chat_update", chatUpdate(chat, user, "Edit"));
        return data;
    }

    /** A member leaves a group; the creator must hand it over or remove it instead. */
    private JsonObject leaveGroup(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, "group_guid", false);
        Member member = chat.members.get(user.guid);
        if (member == null || "Creator".equals(member.joinType)) {
            throw invalid();
        }
        chat.members.remove(user.guid);
        if (user.guid.equals(chat.pendingOwner)) {
            chat.pendingOwner = null;
        }
        JsonObject data = new JsonObject();
        data.add("chat", chatJson(chat, user));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }

    /** Join (a public channel, unless banned), Leave (not the creator) or Remove (leave too). */
    private JsonObject joinChannelAction(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        Chat chat = chat(input, "channel_guid", true);
        String action = StandInBackend.text(input, "action");
        Member member = chat.members.get(user.guid);
        if ("Join".equals(action)) {
            if (member == null) {
                if (!"Public".equals(chat.channelType) || chat.banned.containsKey(user.guid)) {
                    throw noAccess();
                }
                chat.members.put(user.guid, new Member(user.guid));
            }
        } else if ("Leave".equals(action) || "Remove".equals(action)) {
            if (member != null) {
                if ("Creator".equals(member.joinType)) {
                    throw invalid();
                }
                chat.members.remove(user.guid);
                if (user.guid.equals(chat.pendingOwner)) {
                    chat.pendingOwner = null;
                }
            }
        } else {
            throw invalid();
        }
        JsonObject data = new JsonObject();
        data.add("chat", chatJson(chat, user));
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return data;
    }
}
