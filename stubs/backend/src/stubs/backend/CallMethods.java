package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the rest of the group voice chats that
 * CoreMoreMethods starts and lists. Members join and leave a running chat, one who can manage it
 * renames it, its starter ends it, and every change is kept in a log from which
 * getGroupVoiceChatUpdates answers what happened since the state token a client holds. It also
 * answers the names of chats known by guid (getAbsObjects), with which clients resolve
 * participants. Every answer is computed from this in-memory state and the request.
 */
final class CallMethods {

    /** One logged change: when (seconds), the chat and voice chat, and the participant update. */
    private static final class Change {
        long time;
        String voiceChatId;
        JsonObject update;
    }

    private final StandInBackend backend;
    /** Titles by voice chat id. */
    private final Map<String, String> titles = new HashMap<>();
    private final List<Change> log = new ArrayList<>();

    private CallMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        CallMethods methods = new CallMethods(backend);
        backend.register("joinGroupVoiceChat", methods::join);
        backend.register("leaveGroupVoiceChat", methods::leave);
        backend.register("discardGroupVoiceChat", methods::discard);
        backend.register("setGroupVoiceChatSetting", methods::setSetting);
        backend.register("getGroupVoiceChatUpdates", methods::getUpdates);
        backend.register("getGroupVoiceChatParticipantsByObjectGuids", methods::participantsByGuids);
        backend.register("getAbsObjects", methods::getAbsObjects);
    }

    private static StandInBackend.Failure invalid() {
        return new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The chat's running voice chat with the id asked for, or null. */
    private CoreMoreMethods.VoiceChat find(JsonObject input) throws StandInBackend.Failure {
        String chatGuid = StandInBackend.text(input, "chat_guid");
        if (chatGuid == null) {
            throw invalid();
        }
        CoreMoreMethods.VoiceChat chat = CoreMoreMethods.voiceChats(backend).get(chatGuid);
        if (chat == null || !chat.id.equals(StandInBackend.text(input, "voice_chat_id"))) {
            return null;
        }
        return chat;
    }

    private static JsonObject participantJson(CoreMoreMethods.VoiceChat chat, String guid) {
        JsonObject who = new JsonObject();
        who.addProperty("object_guid", guid);
        who.addProperty("object_type", "User");
        JsonObject participant = new JsonObject();
        participant.add("participant_object_guid_type", who);
        participant.addProperty("is_mute", false);
        participant.addProperty("can_self_unmute", true);
        participant.addProperty("can_manage_voice_chat", guid.equals(chat.starter));
        participant.addProperty("join_date", chat.participants.get(guid));
        participant.addProperty("active_date", chat.participants.get(guid));
        return participant;
    }

    private JsonObject voiceChatJson(CoreMoreMethods.VoiceChat chat, boolean running) {
        JsonObject json = new JsonObject();
        json.addProperty("voice_chat_id", chat.id);
        json.addProperty("join_muted", false);
        json.addProperty("participant_count", chat.participants.size());
        json.addProperty("state", running ? "Running" : "Discarded");
        json.addProperty("title", titles.getOrDefault(chat.id, ""));
        return json;
    }

    private void logChange(CoreMoreMethods.VoiceChat chat, String guid, String action, JsonObject participant) {
        JsonObject who = new JsonObject();
        who.addProperty("object_guid", guid);
        who.addProperty("object_type", "User");
        JsonObject update = new JsonObject();
        update.add("participant_object_guid_type", who);
        update.addProperty("action", action);
        if (participant != null) {
            update.add("group_voice_chat_participant", participant);
        }
        update.addProperty("timestamp", System.currentTimeMillis());
        Change change = new Change();
        change.time = now();
        change.voiceChatId = chat.id;
        change.update = update;
        log.add(change);
    }

    /** The caller joins the running voice chat (a member of the chat, as createGroupVoiceChat asks). */
    private JsonObject join(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        if (chat == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        if (!chat.participants.containsKey(user.guid)) {
            chat.participants.put(user.guid, now());
            logChange(chat, user.guid, "New", participantJson(chat, user.guid));
        }
        JsonObject data = new JsonObject();
        data.add("group_voice_chat", voiceChatJson(chat, true));
        return data;
    }

    /** The caller leaves the voice chat. */
    private JsonObject leave(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        if (chat != null && chat.participants.remove(user.guid) != null) {
            logChange(chat, user.guid, "Delete", null);
        }
        return new JsonObject();
    }

    /** The starter ends the voice chat; it is then gone for everyone. */
    private JsonObject discard(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        if (chat == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        if (!user.guid.equals(chat.starter)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        CoreMoreMethods.voiceChats(backend).remove(chat.chatGuid);
        return new JsonObject();
    }

    /** Renames the voice chat (updated_parameters "title"); only its starter may. */
    private JsonObject setSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        if (chat == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
        if (!user.guid.equals(chat.starter)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        JsonArray parameters = input.has("updated_parameters") ? input.getAsJsonArray("updated_parameters") : new JsonArray();
        JsonArray applied = new JsonArray();
        for (JsonElement parameter : parameters) {
            if ("title".equals(parameter.getAsString())) {
                String title = StandInBackend.text(input, "title");
                titles.put(chat.id, title == null ? "" : title);
                applied.add("title");
            }
        }
        JsonObject chatGuidType = new JsonObject();
        chatGuidType.addProperty("object_guid", chat.chatGuid);
        chatGuidType.addProperty("object_type", chat.chatGuid.startsWith("c") ? "Channel" : "Group");
        JsonObject update = new JsonObject();
        update.addProperty("action", "Edit");
        update.add("chat_guid_type", chatGuidType);
        update.addProperty("voice_chat_id", chat.id);
        update.add("group_voice_chat", voiceChatJson(chat, true));
        update.add("updated_parameters", applied);
        JsonObject data = new JsonObject();
        data.add("group_voice_chat_update", update);
        return data;
    }

    /**
     * What changed in the voice chat since the state token (seconds): the participant updates, the
     * chat itself, whether the caller is in it and the new token. A chat that ended answers
     * VoiceChatNotExist; a token that is not a number answers OldState.
     */
    private JsonObject getUpdates(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        JsonObject data = new JsonObject();
        if (chat == null) {
            data.addProperty("status", "VoiceChatNotExist");
            return data;
        }
        long since;
        try {
            since = Long.parseLong(StandInBackend.text(input, "state"));
        } catch (NumberFormatException | NullPointerException e) {
            data.addProperty("status", "OldState");
            return data;
        }
        JsonArray updates = new JsonArray();
        for (Change change : log) {
            if (change.voiceChatId.equals(chat.id) && change.time >= since) {
                updates.add(change.update);
            }
        }
        data.addProperty("status", "OK");
        data.add("group_voice_chat", voiceChatJson(chat, true));
        data.add("group_voice_chat_participant_updates", updates);
        data.addProperty("is_joined", chat.participants.containsKey(user.guid));
        data.addProperty("new_state", String.valueOf(now()));
        return data;
    }

    /** The named participants of the running voice chat (those still in it). */
    private JsonObject participantsByGuids(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        CoreMoreMethods.VoiceChat chat = find(input);
        JsonArray participants = new JsonArray();
        if (chat != null && input.has("object_guids")) {
            for (JsonElement guid : input.getAsJsonArray("object_guids")) {
                if (chat.participants.containsKey(guid.getAsString())) {
                    participants.add(participantJson(chat, guid.getAsString()));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("group_voice_chat_participants", participants);
        data.addProperty("timestamp", System.currentTimeMillis());
        return data;
    }

    /** Names of the users (by guid) among objects_guids; unknown guids are left out. */
    private JsonObject getAbsObjects(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        JsonArray found = new JsonArray();
        if (input.has("objects_guids")) {
            for (JsonElement guid : input.getAsJsonArray("objects_guids")) {
                StandInBackend.User user = backend.userByGuid(guid.getAsString());
                if (user != null) {
                    JsonObject abs = new JsonObject();
                    abs.addProperty("object_guid", user.guid);
                    abs.addProperty("type", "User");
                    abs.addProperty("first_name", user.firstName);
                    abs.addProperty("last_name", user.lastName);
                    abs.add("avatar_thumbnail", UiMethods.avatarOf(user));
                    found.add(abs);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("abs_objects", found);
        return data;
    }
}
