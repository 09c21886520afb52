package stubs.backend;

import static stubs.backend.StandInBackend.required;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend STAND-IN (see StandInBackend): the photo network's post edits (on the
 * posts MelvGridMethods keeps), a page's link items (none: nothing here lets a page add one) and
 * the read mark of sale notices (answered back; no list of sale notices is served here).
 */
final class MelvCellMethods {

    private final StandInBackend backend;

    private MelvCellMethods(StandInBackend backend) {
        this.backend = backend;
    }

    /** Builds on MelvGridMethods' posts, which must be installed first. */
    static void install(StandInBackend backend) {
        MelvCellMethods methods = new MelvCellMethods(backend);
        backend.register("editPost", methods::editPost);
        backend.register("getProfileLinkItemsMelvavio", methods::getLinkItems);
        backend.register("setInstaRead", methods::setInstaRead);
    }

    /** Changes the given fields of one of the caller's page's posts; other pages' posts are refused. */
    private JsonObject editPost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String page = MelvMethods.callerPageId(input, caller);
        JsonObject post = MelvGridMethods.posts(backend).get(required(input, "post_id"));
        if (post == null || !page.equals(post.get("profile_id").getAsString())) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        for (String key : new String[]{"caption", "allow_show_comment", "is_for_sale", "sale_price", "product_types"}) {
            JsonElement value = input.get(key);
            if (value != null && !value.isJsonNull()) {
                post.add(key, value.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("post", MelvGridMethods.postJson(backend, post));
        return data;
    }

    /** A page's link items: no page has any, as no method here adds one. */
    private JsonObject getLinkItems(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        required(input, "target_profile_id");
        JsonObject data = new JsonObject();
        data.add("link_items", new JsonArray());
        return data;
    }

    /** Takes a sale notice's read mark and answers it back. */
    private JsonObject setInstaRead(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String id = required(input, "id");
        JsonElement read = input.get("is_read");
        boolean isRead = read != null && !read.isJsonNull() && read.getAsBoolean();
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("is_read", isRead);
        return data;
    }
}
