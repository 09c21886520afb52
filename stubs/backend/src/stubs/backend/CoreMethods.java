package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the core area's methods. It serves the
 * data-centre list, upload slots for chunked file sends, and the sticker store: a catalogue of
 * sticker sets and, per user, the sets added to the user's own list. Every answer is computed from
 * this in-memory state and the request.
 */
final class CoreMethods {

    /** Key of a user's own sticker set ids (in the order added) in StandInBackend.User.extra. */
    private static final String MY_STICKER_SETS = "core.myStickerSets";
    /** Sets shown per page of the trending / search list. */
    private static final int STICKER_PAGE = 20;

    private final StandInBackend backend;
    /** Every sticker set the store offers, by id, in catalogue order. */
    private final Map<String, JsonObject> stickerSets = new LinkedHashMap<>();
    private long nextFileId = 1000;

    private CoreMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        CoreMethods core = new CoreMethods(backend);
        core.addStickerSet("Smileys", "😀", "😂", "😍", "😎", "😢");
        core.addStickerSet("Animals", "🐱", "🐶", "🦁", "🐼");
        core.addStickerSet("Food", "🍕", "🍔", "🍎");
        backend.register("getDcs", core::getDcs);
        backend.register("requestSendFile", core::requestSendFile);
        backend.register("getStickersAlt2", core::getMyStickers);
        backend.register("getStickers", core::getMyStickers);
        backend.register("getStickersAlt", core::getTrendingStickers);
        backend.register("getStickersBySetIds", core::getStickersBySetIds);
        backend.register("actionOnStickers", core::actionOnStickers);
    }

    /** Puts one set in the catalogue; each emoji becomes a sticker with its own file. */
    private void addStickerSet(String title, String... emojis) {
        String setId = "set" + (stickerSets.size() + 1);
        JsonObject set = new JsonObject();
        set.addProperty("sticker_set_id", setId);
        set.addProperty("title", title);
        set.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        JsonArray stickers = new JsonArray();
        for (int i = 0; i < emojis.length; i++) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("sticker_id", setId + "_" + (i + 1));
            sticker.addProperty("sticker_set_id", setId);
            sticker.addProperty("emoji_character", emojis[i]);
            sticker.addProperty("w_h_ratio", 1.0f);
            JsonObject file = new JsonObject();
            file.addProperty("file_id", nextFileId++);
            file.addProperty("dc_id", "1");
            file.addProperty("mime", "webp");
            file.addProperty("file_name", setId + "_" + (i + 1) + ".webp");
            sticker.add("file", file);
            stickers.add(sticker);
        }
        set.add("stickers", stickers);
        stickerSets.put(setId, set);
    }

    @SuppressWarnings("unchecked")
    private static List<String> mySets(StandInBackend.User user) {
        List<String> ids = (List<String>) user.extra.get(MY_STICKER_SETS);
        if (ids == null) {
            ids = new ArrayList<>();
            user.extra.put(MY_STICKER_SETS, ids);
        }
        return ids;
    }

    /** The stand-in is every host: API, bots and storage all point at its own address. */
    private JsonObject getDcs(JsonObject input, StandInBackend.User caller) {
        String url = backend.url();
        JsonObject data = new JsonObject();
        JsonArray api = new JsonArray();
        api.add(url);
        data.add("default_api_urls", api);
        JsonArray bots = new JsonArray();
        bots.add(url);
        data.add("default_bot_urls", bots);
        data.add("default_sockets", new JsonArray());
        JsonObject storages = new JsonObject();
        storages.addProperty("1", url);
        data.add("storages", storages);
        return data;
    }

    /** A slot for a file of the given name, type and size: its id and the keys of the upload. */
    private JsonObject requestSendFile(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String name = StandInBackend.text(input, "file_name");
        JsonElement size = input.get("size");
        if (name == null || size == null || size.getAsLong() < 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        long id = nextFileId++;
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("dc_id", "1");
        data.addProperty("upload_url", backend.url() + "upload");
        data.addProperty("access_hash_send", Long.toHexString(id * 2654435761L) + caller.guid);
        return data;
    }

    /**
     * The sets on the caller's own list, with their stickers, in the order added: those after
     * start_id (when given) whose title contains search_text (when given); next_start_id is the
     * last set of the list.
     */
    private JsonObject getMyStickers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String search = StandInBackend.text(input, "search_text");
        String startId = StandInBackend.text(input, "start_id");
        List<String> mine = mySets(user);
        boolean started = startId == null || startId.isEmpty() || !mine.contains(startId);
        JsonArray sets = new JsonArray();
        for (String id : mine) {
            JsonObject set = stickerSets.get(id);
            if (!started) {
                started = id.equals(startId);
            } else if (set != null && (search == null || search.isEmpty()
                    || set.get("title").getAsString().toLowerCase().contains(search.toLowerCase()))) {
                sets.add(set);
            }
        }
        JsonObject data = new JsonObject();
        data.add("sticker_sets", sets);
        if (!mine.isEmpty()) {
            data.addProperty("next_start_id", mine.get(mine.size() - 1));
        }
        return data;
    }

    /**
     * Sets the caller has not added, whose title contains search_text (any when empty), one page
     * at a time after start_id.
     */
    private JsonObject getTrendingStickers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String search = StandInBackend.text(input, "search_text");
        String startId = StandInBackend.text(input, "start_id");
        List<String> mine = mySets(user);
        boolean started = startId == null || startId.isEmpty();
        JsonArray sets = new JsonArray();
        String lastId = null;
        boolean more = false;
        for (Map.Entry<String, JsonObject> entry : stickerSets.entrySet()) {
            if (!started) {
                started = entry.getKey().equals(startId);
                continue;
            }
            if (mine.contains(entry.getKey())) {
                continue;
            }
            String title = entry.getValue().get("title").getAsString();
            if (search != null && !search.isEmpty() && !title.toLowerCase().contains(search.toLowerCase())) {
                continue;
            }
            if (sets.size() == STICKER_PAGE) {
                more = true;
                break;
            }
            sets.add(entry.getValue());
            lastId = entry.getKey();
        }
        JsonObject data = new JsonObject();
        data.add("sticker_sets", sets);
        data.addProperty("has_continue", more);
        if (lastId != null) {
            data.addProperty("next_start_id", lastId);
        }
        return data;
    }

    /** The stickers of every known set among sticker_set_ids. */
    private JsonObject getStickersBySetIds(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        JsonElement ids = input.get("sticker_set_ids");
        if (ids == null || !ids.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonArray stickers = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject set = stickerSets.get(id.getAsString());
            if (set != null) {
                stickers.addAll(set.getAsJsonArray("stickers"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("stickers", stickers);
        return data;
    }

    /** Adds a set to, or removes it from, the caller's list; answers the set's new state. */
    private JsonObject actionOnStickers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String setId = StandInBackend.text(input, "sticker_set_id");
        String action = StandInBackend.text(input, "action");
        if (setId == null || !stickerSets.containsKey(setId) || action == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<String> mine = mySets(user);
        JsonObject data = new JsonObject();
        if ("Add".equals(action)) {
            if (!mine.contains(setId)) {
                mine.add(setId);
            }
            data.addProperty("new_state", "Active");
        } else if ("Remove".equals(action)) {
            mine.remove(setId);
            data.addProperty("new_state", "Removed");
        } else {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return data;
    }
}
