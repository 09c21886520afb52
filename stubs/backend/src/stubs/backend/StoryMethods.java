package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the backend STAND-IN (see StandInBackend): the story editor's hashtag suggestions.
 * Every story added (addStory, answered by the highlight part, which this part builds on) has its
 * hashtag stickers counted here; getInstaHashTags answers the hashtags used so far that start
 * with the typed text, the most used first, counting the posts whose captions hold them too.
 */
final class StoryMethods {

    /** How many stories used each hashtag, by tag (lower case, without '#'). */
    private final Map<String, Integer> hashtagUses = new TreeMap<>();
    private final StandInBackend backend;

    private StoryMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        StoryMethods methods = new StoryMethods(backend);
        final StandInBackend.Method addStory = backend.registered("addStory");
        if (addStory != null) {
            backend.register("addStory", (input, caller) -> {
                JsonObject answer = addStory.call(input, caller);
                methods.countHashtags(input);
                return answer;
            });
        }
        backend.register("getInstaHashTags", methods::getInstaHashTags);
    }

    /** Counts the hashtag widgets of an added story, each tag once a story. */
    private synchronized void countHashtags(JsonObject input) {
        JsonElement widgets = input.get("widget_story_list");
        if (widgets == null || !widgets.isJsonArray()) {
            return;
        }
        List<String> seen = new ArrayList<>();
        for (JsonElement widget : widgets.getAsJsonArray()) {
            if (!widget.isJsonObject() || !widget.getAsJsonObject().has("hashtag")) {
                continue;
            }
            String tag = StandInBackend.text(widget.getAsJsonObject().getAsJsonObject("hashtag"), "hashtag");
            if (tag == null) {
                continue;
            }
            tag = tag.trim().replace("#", "").toLowerCase();
            if (!tag.isEmpty() && !seen.contains(tag)) {
                seen.add(tag);
                hashtagUses.merge(tag, 1, Integer::sum);
            }
        }
    }

    /** The used hashtags starting with content (all when empty), most used first, at most limit. */
    private synchronized JsonObject getInstaHashTags(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String content = StandInBackend.text(input, "content");
        String prefix = content == null ? "" : content.trim().replace("#", "").toLowerCase();
        int limit = input.has("limit") && input.get("limit").getAsInt() > 0 ? input.get("limit").getAsInt() : Integer.MAX_VALUE;
        Map<String, Integer> uses = new TreeMap<>(hashtagUses);
        MelvGridMethods.postTagUses(backend).forEach((tag, count) -> uses.merge(tag, count, Integer::sum));
        List<Map.Entry<String, Integer>> matches = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : uses.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                matches.add(entry);
            }
        }
        matches.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, Integer> entry : matches) {
            if (tags.size() >= limit) {
                break;
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("content", entry.getKey());
            tag.addProperty("post_count", entry.getValue());
            tags.add(tag);
        }
        JsonObject data = new JsonObject();
        data.add("hash_tags", tags);
        return data;
    }
}
