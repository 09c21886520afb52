package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): more of the core area's methods. It receives
 * the parts of mini-app uploads (at the upload_url that requestSendFileMini hands out), and keeps
 * group voice chats: one running chat per group or channel, started by a member, whose starter is
 * its first participant; and the answers to story polls, one per page and story. Every answer is
 * computed from this in-memory state and the request.
 */
final class CoreMoreMethods {

    /** Raw upload path of mini-app file parts. */
    private static final String MINI_UPLOAD = "/mini-upload";

    /** A running voice chat and its participants (user guid to join time), in join order. */
    static final class VoiceChat {
        String id;
        String chatGuid;
        String starter;
        final Map<String, Long> participants = new LinkedHashMap<>();
    }

    private final StandInBackend backend;
    private final Map<String, VoiceChat> voiceChatsByChat = new HashMap<>();
    /** Each stand-in's voice chats by chat guid, which CallMethods joins, leaves, renames and ends. */
    private static final Map<StandInBackend, Map<String, VoiceChat>> VOICE_CHATS = new java.util.WeakHashMap<>();
    private int nextVoiceChat = 1;
    /** Per story, the pages that answered its poll and the option each chose, in answer order. */
    private final Map<String, LinkedHashMap<String, Integer>> pollAnswers = new HashMap<>();
    /** How each answering page is shown when it has no profile info: its id and a username. */
    private final Map<String, JsonObject> answerers = new HashMap<>();

    private CoreMoreMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        CoreMoreMethods methods = new CoreMoreMethods(backend);
        VOICE_CHATS.put(backend, methods.voiceChatsByChat);
        backend.registerUpload(MINI_UPLOAD, methods::receiveMiniPart);
        backend.register("createGroupVoiceChat", methods::createGroupVoiceChat);
        backend.register("getGroupVoiceChatParticipants", methods::getGroupVoiceChatParticipants);
        backend.register("addPollAnswer", methods::addPollAnswer);
        backend.register("getPollResultProfiles", methods::getPollResultProfiles);
    }

    /** The stand-in's running voice chats by chat guid. */
    static Map<String, VoiceChat> voiceChats(StandInBackend backend) {
        return VOICE_CHATS.get(backend);
    }

    private static StandInBackend.Failure invalid() {
        return new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }

    /**
     * One part of a mini-app upload. The slot's access hash is made from its file id and the
     * user's guid, so a part sent with another hash, or by another user, is refused. The last
     * part answers the key the file is read back with (the start of its digest).
     */
    private JsonObject receiveMiniPart(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String fileId = StandInBackend.text(input, "file-id");
        String hash = StandInBackend.text(input, "access-hash-send");
        if (fileId == null || hash == null || !hash.equals(Integer.toHexString(fileId.hashCode()) + user.guid)
                || input.get("size").getAsLong() == 0) {
            throw invalid();
        }
        JsonObject data = new JsonObject();
        String part = StandInBackend.text(input, "part-number");
        String total = StandInBackend.text(input, "total-part");
        if (part == null || part.equals(total)) {
            data.addProperty("access_hash_rec", digest(fileId + input.get("sha1").getAsString()).substring(0, 16));
        }
        return data;
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks that the caller sees the group or channel, as its info answers it. */
    private void checkMember(String chatGuid, StandInBackend.User caller) throws StandInBackend.Failure {
        if (chatGuid == null || chatGuid.isEmpty()) {
            throw invalid();
        }
        boolean channel = chatGuid.startsWith("c");
        StandInBackend.Method info = backend.registered(channel ? "getChannelInfo" : "getGroupInfo");
        if (info == null) {
            throw invalid();
        }
        JsonObject input = new JsonObject();
        input.addProperty(channel ? "channel_guid" : "group_guid", chatGuid);
        if (!info.call(input, caller).has(channel ? "channel" : "group")) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_EXIST");
        }
    }

    private static JsonObject voiceChatJson(VoiceChat chat) {
        JsonObject json = new JsonObject();
        json.addProperty("voice_chat_id", chat.id);
        json.addProperty("join_muted", false);
        json.addProperty("participant_count", chat.participants.size());
        json.addProperty("state", "Running");
        json.addProperty("title", "");
        return json;
    }

    /** Starts the chat's voice chat, with the caller in it; a running one is answered as it is. */
    private JsonObject createGroupVoiceChat(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String chatGuid = StandInBackend.text(input, "chat_guid");
        checkMember(chatGuid, user);
        VoiceChat chat = voiceChatsByChat.get(chatGuid);
        if (chat == null) {
            chat = new VoiceChat();
            chat.id = "vc" + (nextVoiceChat++);
            chat.chatGuid = chatGuid;
            chat.starter = user.guid;
            chat.participants.put(user.guid, System.currentTimeMillis() / 1000);
            voiceChatsByChat.put(chatGuid, chat);
        }
        JsonObject data = new JsonObject();
        data.add("group_voice_chat", voiceChatJson(chat));
        data.addProperty("chat_guid", chatGuid);
        return data;
    }

    /** The participants of the chat's running voice chat, or VoiceChatNotExist. */
    private JsonObject getGroupVoiceChatParticipants(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String chatGuid = StandInBackend.text(input, "chat_guid");
        checkMember(chatGuid, user);
        VoiceChat chat = voiceChatsByChat.get(chatGuid);
        JsonObject data = new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        if (chat == null || !chat.id.equals(StandInBackend.text(input, "voice_chat_id"))) {
            data.addProperty("status", "VoiceChatNotExist");
            return data;
        }
        JsonArray participants = new JsonArray();
        for (Map.Entry<String, Long> entry : chat.participants.entrySet()) {
            JsonObject who = new JsonObject();
            who.addProperty("object_guid", entry.getKey());
            who.addProperty("object_type", "User");
            JsonObject participant = new JsonObject();
            participant.add("participant_object_guid_type", who);
            participant.addProperty("is_mute", false);
            participant.addProperty("can_self_unmute", true);
            participant.addProperty("can_manage_voice_chat", entry.getKey().equals(chat.starter));
            participant.addProperty("join_date", entry.getValue());
            participant.addProperty("active_date", entry.getValue());
            participants.add(participant);
        }
        data.addProperty("status", "OK");
        data.add("participants", participants);
        data.addProperty("has_continue", false);
        data.addProperty("timestamp", now);
        data.addProperty("state", String.valueOf(now));
        return data;
    }

    /**
     * The acting page's answer to a story's poll: selection_index, numbered as the voters list asks
     * for it (choice_number). A page that answers again moves to its new option.
     */
    private JsonObject addPollAnswer(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String story = StandInBackend.text(input, "story_id");
        com.google.gson.JsonElement selection = input.get("selection_index");
        if (story == null || story.isEmpty() || selection == null || selection.isJsonNull() || selection.getAsInt() < 0) {
            throw invalid();
        }
        String page = MelvMethods.callerPageId(input, caller);
        JsonObject answerer = new JsonObject();
        answerer.addProperty("id", page);
        answerer.addProperty("username", user.phone != null ? "user" + user.phone.replaceAll("\\D", "") : page);
        answerers.put(page, answerer);
        LinkedHashMap<String, Integer> answers = pollAnswers.computeIfAbsent(story, k -> new LinkedHashMap<>());
        answers.remove(page);
        answers.put(page, selection.getAsInt());
        return new JsonObject();
    }

    /**
     * The pages that chose option choice_number of a story's poll, in answer order, limit at a time
     * after start_id (a count of pages already given). Each page is as its profile info answers
     * it, else by its id and username.
     */
    private JsonObject getPollResultProfiles(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String story = StandInBackend.text(input, "story_id");
        if (story == null || story.isEmpty() || !input.has("choice_number")) {
            throw invalid();
        }
        int choice = input.get("choice_number").getAsInt();
        int limit = input.has("limit") && input.get("limit").getAsInt() > 0 ? input.get("limit").getAsInt() : 50;
        String startId = StandInBackend.text(input, "start_id");
        int start;
        try {
            start = startId == null || startId.isEmpty() ? 0 : Integer.parseInt(startId);
        } catch (NumberFormatException e) {
            throw invalid();
        }
        java.util.List<String> chose = new java.util.ArrayList<>();
        for (Map.Entry<String, Integer> answer : pollAnswers.getOrDefault(story, new LinkedHashMap<>()).entrySet()) {
            if (answer.getValue() == choice) {
                chose.add(answer.getKey());
            }
        }
        JsonArray profiles = new JsonArray();
        int end = Math.min(chose.size(), start + limit);
        for (int i = start; i < end; i++) {
            profiles.add(profileOf(chose.get(i), user));
        }
        JsonObject data = new JsonObject();
        data.add("profiles", profiles);
        if (end < chose.size()) {
            data.addProperty("next_start_id", String.valueOf(end));
        }
        return data;
    }

    private JsonObject profileOf(String pageId, StandInBackend.User caller) {
        StandInBackend.Method info = backend.registered("getMelvavioProfileInfo");
        if (info != null) {
            JsonObject input = new JsonObject();
            input.addProperty("target_profile_id", pageId);
            try {
                JsonObject answer = info.call(input, caller);
                if (answer.has("profile")) {
                    return answer.getAsJsonObject("profile");
                }
            } catch (StandInBackend.Failure | RuntimeException e) {
                // a page with no profile info is shown by its id and username
            }
        }
        return answerers.get(pageId).deepCopy();
    }
}
