package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods that mini-app and bot buttons
 * call. It keeps the choices of each bot selection (set by the bot's side with setBotSelection:
 * the signed-in caller is the bot, or the app named by app_id), the payment requests made for
 * payment buttons (none is ever paid: the stand-in takes no money), and the upload slots asked
 * for mini-app uploads. Every answer is computed from this in-memory state and the request.
 */
final class MiniMethods {

    /** Choices per selection, keyed by owner (bot guid or "app:" + app id) and selection id. */
    private final Map<String, List<JsonObject>> selections = new HashMap<>();
    /** Payment requests by button token: the payment ids handed out and whether one was paid. */
    private final Map<String, JsonObject> payments = new HashMap<>();
    /** Upload slots by file id. */
    private final Map<String, JsonObject> uploadSlots = new HashMap<>();
    private final StandInBackend backend;

    private MiniMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        MiniMethods mini = new MiniMethods(backend);
        backend.register("setBotSelection", mini::setBotSelection);
        backend.register("getBotSelection", mini::getBotSelection);
        backend.register("searchBotSelection", mini::searchBotSelection);
        backend.register("getPaymentToken", mini::getPaymentToken);
        backend.register("getPaymentStatus", mini::getPaymentStatus);
        backend.register("requestSendFileMini", mini::requestSendFileMini);
    }

    private static String key(String botGuid, String appId, String selectionId) {
        String owner = botGuid != null && !botGuid.isEmpty() ? botGuid : "app:" + appId;
        return owner + "/" + selectionId;
    }

    private static int number(JsonObject input, String name, int fallback) throws StandInBackend.Failure {
        String text = StandInBackend.text(input, name);
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
    }

    /**
     * The bot's side: sets the choices of selection_id (items: id, text, image_url) for the caller
     * as the bot, or for the app app_id.
     */
    private JsonObject setBotSelection(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User bot = StandInBackend.signedIn(caller);
        String selectionId = StandInBackend.text(input, "selection_id");
        JsonElement items = input.get("items");
        if (selectionId == null || items == null || !items.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String appId = StandInBackend.text(input, "app_id");
        List<JsonObject> choices = new ArrayList<>();
        for (JsonElement item : items.getAsJsonArray()) {
            choices.add(item.getAsJsonObject().deepCopy());
        }
        selections.put(appId != null ? key(null, appId, selectionId) : key(bot.guid, null, selectionId), choices);
        JsonObject data = new JsonObject();
        data.addProperty("bot_guid", appId != null ? null : bot.guid);
        data.addProperty("count", choices.size());
        return data;
    }

    private List<JsonObject> choices(JsonObject input) throws StandInBackend.Failure {
        String selectionId = StandInBackend.text(input, "selection_id");
        if (selectionId == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<JsonObject> list = selections.get(key(StandInBackend.text(input, "bot_guid"), StandInBackend.text(input, "app_id"), selectionId));
        if (list == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "NOT_FOUND");
        }
        return list;
    }

    /** One page of a selection's choices from start_id (an index), at most limit (20) of them. */
    private JsonObject getBotSelection(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        List<JsonObject> list = choices(input);
        int start = Math.max(0, number(input, "start_id", 0));
        int limit = Math.max(1, number(input, "limit", 20));
        JsonArray page = new JsonArray();
        int end = Math.min(list.size(), start + limit);
        for (int i = start; i < end; i++) {
            page.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("items", page);
        data.addProperty("has_continue", end < list.size());
        data.addProperty("next_start_id", end < list.size() ? String.valueOf(end) : null);
        return data;
    }

    /** The choices whose text contains search_text (case ignored), at most limit (20) of them. */
    private JsonObject searchBotSelection(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        List<JsonObject> list = choices(input);
        String query = StandInBackend.text(input, "search_text");
        query = query == null ? "" : query.toLowerCase(Locale.ROOT);
        int limit = Math.max(1, number(input, "limit", 20));
        JsonArray found = new JsonArray();
        for (JsonObject item : list) {
            String text = StandInBackend.text(item, "text");
            if (found.size() < limit && text != null && text.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", found);
        return data;
    }

    /**
     * A payment for a button token: a new payment id through the web gateway. The stand-in takes
     * no money, so the payment stays unpaid.
     */
    private JsonObject getPaymentToken(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String token = StandInBackend.text(input, "button_payment_token");
        if (token == null || token.isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject payment = payments.computeIfAbsent(token, t -> {
            JsonObject created = new JsonObject();
            created.addProperty("button_payment_token", t);
            created.addProperty("app_id", StandInBackend.text(input, "app_id"));
            created.addProperty("status", "NotPaid");
            created.add("requests", new JsonArray());
            return created;
        });
        String paymentId = UUID.randomUUID().toString();
        JsonObject request = new JsonObject();
        request.addProperty("payment_token", paymentId);
        request.addProperty("user_guid", user.guid);
        payment.getAsJsonArray("requests").add(request);
        JsonObject option = new JsonObject();
        option.addProperty("provider", "Web");
        option.addProperty("payment_token", paymentId);
        option.addProperty("payment_url", backend.url() + "pay/" + paymentId);
        JsonObject data = new JsonObject();
        data.add("payment_option", option);
        return data;
    }

    /** The bot's side: whether a button's payment was made, and how many times it was asked. */
    private JsonObject getPaymentStatus(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String token = StandInBackend.text(input, "button_payment_token");
        JsonObject payment = token == null ? null : payments.get(token);
        JsonObject data = new JsonObject();
        data.addProperty("status", payment == null ? "NotRequested" : payment.get("status").getAsString());
        data.addProperty("request_count", payment == null ? 0 : payment.getAsJsonArray("requests").size());
        return data;
    }

    /** A slot for a mini-app upload: the file's id, where its parts go and their key. */
    private JsonObject requestSendFileMini(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String name = StandInBackend.text(input, "file_name");
        JsonElement size = input.get("size");
        if (name == null || size == null || size.getAsLong() < 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String fileId = UUID.randomUUID().toString();
        JsonObject slot = new JsonObject();
        slot.addProperty("file_id", fileId);
        slot.addProperty("file_name", name);
        slot.addProperty("size", size.getAsLong());
        slot.addProperty("user_guid", user.guid);
        uploadSlots.put(fileId, slot);
        JsonObject data = new JsonObject();
        data.addProperty("file_id", fileId);
        data.addProperty("upload_url", backend.url() + "mini-upload");
        data.addProperty("access_hash_send", Integer.toHexString(fileId.hashCode()) + user.guid);
        return data;
    }
}
