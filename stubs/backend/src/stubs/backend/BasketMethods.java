package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the shop basket methods that the floating
 * basket bubble calls. Each signed-in user has baskets, one per store, each holding item counts;
 * they are kept in the user's extra map. addToBasket fills them (input: store_id, item_id and an
 * optional count, default 1; the app's AddToBasketInput names no fields yet), getBasketStatus
 * counts them, dropBasket empties them. Every answer is computed from that state.
 */
final class BasketMethods {

    /** Key of a user's baskets (store id to item id to count) in StandInBackend.User.extra. */
    private static final String BASKETS = "basket.baskets";

    private BasketMethods() {
    }

    static void install(StandInBackend backend) {
        backend.register("addToBasket", BasketMethods::addToBasket);
        backend.register("getBasketStatus", BasketMethods::getBasketStatus);
        backend.register("dropBasket", BasketMethods::dropBasket);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Integer>> baskets(StandInBackend.User user) {
        return (Map<String, Map<String, Integer>>) user.extra.computeIfAbsent(BASKETS, key -> new LinkedHashMap<String, Map<String, Integer>>());
    }

    /** Adds count of an item to the store's basket; a count that reaches 0 or less drops the item. */
    private static JsonObject addToBasket(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String store = StandInBackend.text(input, "store_id");
        String item = StandInBackend.text(input, "item_id");
        if (store == null || store.isEmpty() || item == null || item.isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonElement countValue = input.get("count");
        int count = countValue == null || countValue.isJsonNull() ? 1 : countValue.getAsInt();
        Map<String, Map<String, Integer>> baskets = baskets(user);
        Map<String, Integer> basket = baskets.computeIfAbsent(store, key -> new LinkedHashMap<>());
        int now = basket.getOrDefault(item, 0) + count;
        if (now > 0) {
            basket.put(item, now);
        } else {
            basket.remove(item);
        }
        if (basket.isEmpty()) {
            baskets.remove(store);
        }
        return status(user);
    }

    private static JsonObject getBasketStatus(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        return status(StandInBackend.signedIn(caller));
    }

    /** Empties every basket of the user. */
    private static JsonObject dropBasket(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        baskets(StandInBackend.signedIn(caller)).clear();
        return new JsonObject();
    }

    /** basket_count: the baskets holding anything; total_items: the items over all of them. */
    private static JsonObject status(StandInBackend.User user) {
        long items = 0;
        for (Map<String, Integer> basket : baskets(user).values()) {
            for (int count : basket.values()) {
                items += count;
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("basket_count", baskets(user).size());
        status.addProperty("total_items", items);
        return status;
    }
}
