package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the video-on-demand methods of the media
 * detail screen and the cast list (kt area). The stand-in holds a small catalogue of media with
 * their cast; each user's like or dislike of a media is kept in User.extra, and a media's like and
 * dislike counts are counted from every user's current choice. getMediaInfo answers a media with
 * the caller's own choice; getMediaPage lists the media a cast member (by id) worked in.
 */
final class KtVodMethods {

    /** Key of a user's choices (media id to LIKED / DISLIKED) in StandInBackend.User.extra. */
    private static final String LIKES = "kt.vod.likes";
    private static final int PAGE_SIZE = 10;

    /** The catalogue, by media id. */
    private final Map<String, JsonObject> media = new LinkedHashMap<>();
    /** The cast member ids of each media. */
    private final Map<String, List<String>> cast = new HashMap<>();
    /** Every user who chose something, to count the choices of a media. */
    private final Map<String, StandInBackend.User> voters = new HashMap<>();

    private KtVodMethods() {
        add("vod1", "Movie", "The Long Road", "Two brothers cross the country.", 2019, "cast1", "cast2");
        add("vod2", "Series", "Harbour Lights", "A harbour town and its secrets.", 2021, "cast2");
        add("vod3", "Movie", "Winter Garden", "A gardener waits for spring.", 2017, "cast1");
    }

    private void add(String id, String type, String title, String description, int year, String... castIds) {
        JsonObject item = new JsonObject();
        item.addProperty("media_id", id);
        item.addProperty("media_type", type);
        item.addProperty("title", title);
        item.addProperty("short_description", description);
        item.addProperty("year", year);
        media.put(id, item);
        cast.put(id, Arrays.asList(castIds));
    }

    static void install(StandInBackend backend) {
        KtVodMethods vod = new KtVodMethods();
        backend.register("getMediaInfo", vod::getMediaInfo);
        backend.register("sendLikeMedia", vod::sendLikeMedia);
        backend.register("getMediaPage", vod::getMediaPage);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> choices(StandInBackend.User user) {
        return (Map<String, String>) user.extra.computeIfAbsent(LIKES, k -> new HashMap<String, String>());
    }

    private JsonObject find(JsonObject input) throws StandInBackend.Failure {
        JsonObject item = media.get(StandInBackend.text(input, "media_id"));
        if (item == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return item;
    }

    /** The media as the caller sees it: its fields, the caller's choice and everyone's counts. */
    private JsonObject view(JsonObject item, StandInBackend.User user) {
        String id = item.get("media_id").getAsString();
        JsonObject copy = item.deepCopy();
        int likes = 0;
        int dislikes = 0;
        for (StandInBackend.User voter : voters.values()) {
            String choice = choices(voter).get(id);
            if ("LIKED".equals(choice)) {
                likes++;
            } else if ("DISLIKED".equals(choice)) {
                dislikes++;
            }
        }
        copy.addProperty("like_count", likes);
        copy.addProperty("dislike_count", dislikes);
        copy.addProperty("like_status", choices(user).getOrDefault(id, "NONE"));
        return copy;
    }

    private JsonObject getMediaInfo(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject data = new JsonObject();
        data.add("media", view(find(input), user));
        return data;
    }

    private JsonObject sendLikeMedia(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject item = find(input);
        String status = StandInBackend.text(input, "like_status");
        if (!"LIKED".equals(status) && !"DISLIKED".equals(status) && !"NONE".equals(status)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String id = item.get("media_id").getAsString();
        if ("NONE".equals(status)) {
            choices(user).remove(id);
        } else {
            choices(user).put(id, status);
        }
        voters.put(user.guid, user);
        JsonObject data = new JsonObject();
        data.add("media", view(item, user));
        return data;
    }

    /** The media a cast member worked in, PAGE_SIZE at a time from start_id (an index). */
    private JsonObject getMediaPage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String castId = StandInBackend.text(input, "media_id");
        if (castId == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<JsonObject> works = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : media.entrySet()) {
            if (cast.get(entry.getKey()).contains(castId)) {
                works.add(entry.getValue());
            }
        }
        int start;
        try {
            String startId = StandInBackend.text(input, "start_id");
            start = startId == null || startId.isEmpty() ? 0 : Integer.parseInt(startId);
        } catch (NumberFormatException e) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if (start < 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        int end = Math.min(works.size(), start + PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(works.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("medias", page);
        data.addProperty("has_continue", end < works.size());
        data.addProperty("next_start_id", String.valueOf(end));
        return data;
    }
}
