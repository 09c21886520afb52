package stubs.backend;

import static stubs.backend.MelvMethods.callerPageId;
import static stubs.backend.StandInBackend.required;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend STAND-IN (see StandInBackend): the photo network's post likes, share links,
 * removal of posts, pages and event notifications, the list of a user's own pages, a page's posts,
 * posts by id, related posts, the search in follow lists, the hashtag lists and the answers to
 * story emoji sliders. It keeps likes, share tokens, removed events, story answers and each
 * user's pages (as createMelvavioProfile made them) in memory; posts stay where MelvGridMethods
 * keeps them and pages where ProfileMethods keeps them. Every answer is computed from that state
 * and the request.
 */
final class MelvMoreMethods {

    private final StandInBackend backend;
    /** The pages that like each post. */
    private final Map<String, Set<String>> postLikes = new HashMap<>();
    /** Share tokens, each naming one post. */
    private final Map<String, String> shareTokens = new LinkedHashMap<>();
    /** The event ids each page removed from its event list. */
    private final Map<String, Set<String>> removedEvents = new HashMap<>();
    /** Each user's pages (by guid), in the order made; a removed page leaves the list. */
    private final Map<String, List<String>> ownPages = new HashMap<>();
    /** The emoji-slider answers of each story: the answering page and where it left the slider. */
    private final Map<String, Map<String, Float>> sliderAnswers = new HashMap<>();
    /** The answering pages as lists show them. */
    private final Map<String, JsonObject> answerers = new HashMap<>();
    private int nextToken = 1;

    private MelvMoreMethods(StandInBackend backend) {
        this.backend = backend;
    }

    /** Builds on MelvMethods, ProfileMethods and MelvGridMethods, which must be installed first. */
    static void install(StandInBackend backend) {
        MelvMoreMethods methods = new MelvMoreMethods(backend);
        backend.register("sendLikeAction", methods::likePost);
        backend.register("getPostShareLink", methods::getShareLink);
        backend.register("getPostByShareLink", methods::getPostByShareLink);
        backend.register("removeNotification", methods::removeNotification);
        // The client asks the blocked list by the same name, naming the acting page.
        final StandInBackend.Method blockedList = backend.registered("getMelvavioProfileList");
        backend.register("getMelvavioProfileList", (input, caller) -> StandInBackend.text(input, "profile_id") == null
                ? methods.getOwnPages(input, caller) : blockedList.call(input, caller));
        backend.register("getMelvavioPosts", methods::getOwnPosts);
        // MelvGridMethods' post lists (bookmarks, topics, content, explore), with the acting page's likes among them.
        for (String name : new String[]{"getMelvavioPostsAlt2", "getMelvavioPostsAlt3", "getMelvavioPostsAlt4", "getMelvavioPostsAlt5"}) {
            final StandInBackend.Method list = backend.registered(name);
            backend.register(name, (input, caller) -> methods.withLikes(list.call(input, caller), callerPageId(input, caller)));
        }
        backend.register("getMelvavioPostsAlt", methods::getPagePosts);
        backend.register("getProfilesPostList", methods::getPostsByIds);
        backend.register("getRelatedExplorePosts", methods::getRelatedPosts);
        backend.register("getMelvavioProfileListAlt4", methods::searchFollows);
        backend.register("getHashtagList", methods::getHashtags);
        backend.register("getHashtagListAlt", methods::getHashtags);
        backend.register("addEmojiSliderAnswer", methods::addSliderAnswer);
        backend.register("getEmojiResults", methods::getSliderAnswers);
        final StandInBackend.Method events = backend.registered("getNewEvents");
        backend.register("getNewEvents", (input, caller) -> methods.getNewEvents(events, input, caller));
        final StandInBackend.Method remove = backend.registered("removeRecord");
        backend.register("removeRecord", (input, caller) -> methods.removeRecord(remove, input, caller));
        final StandInBackend.Method create = backend.registered("createMelvavioProfile");
        backend.register("createMelvavioProfile", (input, caller) -> methods.createPage(create, input, caller));
    }

    private JsonObject post(String postId) throws StandInBackend.Failure {
        JsonObject post = MelvGridMethods.posts(backend).get(postId);
        if (post == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return post;
    }

    // Posts

    /** Like or Unlike of post_id by the acting page; the post's likes_count is its likers, and its page has the like among its events. */
    private JsonObject likePost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonObject post = post(required(input, "post_id"));
        Set<String> likers = postLikes.computeIfAbsent(post.get("id").getAsString(), k -> new LinkedHashSet<>());
        if ("Unlike".equals(StandInBackend.text(input, "action_type"))) {
            likers.remove(me);
        } else {
            likers.add(me);
        }
        post.addProperty("likes_count", likers.size());
        MelvGridMethods.like(backend, "LikePost", post.get("id").getAsString(), me, post.get("profile_id").getAsString(),
                post.get("id").getAsString(), likers.contains(me));
        return new JsonObject();
    }

    /** A link to post_id; asking again for the same post gives the same link. */
    private JsonObject getShareLink(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        callerPageId(input, caller);
        String postId = post(required(input, "post_id")).get("id").getAsString();
        String token = null;
        for (Map.Entry<String, String> entry : shareTokens.entrySet()) {
            if (entry.getValue().equals(postId)) {
                token = entry.getKey();
            }
        }
        if (token == null) {
            token = "s" + nextToken++;
            shareTokens.put(token, postId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("share_url", backend.url() + "p/" + token);
        return data;
    }

    /**
     * The post a share token names. A private page's post is given only to its followers; others
     * get the page alone (has_access false). A removed post comes back as no post.
     */
    private JsonObject getPostByShareLink(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String postId = shareTokens.get(required(input, "share_string"));
        if (postId == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        JsonObject post = MelvGridMethods.posts(backend).get(postId);
        if (post == null) {
            data.addProperty("has_access", true);
            return data;
        }
        String owner = post.get("profile_id").getAsString();
        JsonObject ask = new JsonObject();
        ask.addProperty("profile_id", me);
        ask.addProperty("target_profile_id", owner);
        JsonObject info = backend.registered("getMelvavioProfileInfoAlt").call(ask, caller);
        JsonObject profile = info.getAsJsonObject("profile");
        boolean access = owner.equals(me) || !"Private".equals(StandInBackend.text(profile, "profile_status"))
                || info.get("in_following_list").getAsBoolean();
        data.addProperty("has_access", access);
        data.add("profile", profile);
        if (access) {
            data.add("post", MelvGridMethods.postJson(backend, post));
        }
        return data;
    }

    /**
     * Removes a post (only its own page may), one of the caller's own pages (model Profile), or
     * anything else as the other files do.
     */
    private JsonObject removeRecord(StandInBackend.Method remove, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String model = StandInBackend.text(input, "model");
        if ("Post".equals(model)) {
            String me = callerPageId(input, caller);
            JsonObject post = post(required(input, "record_id"));
            if (!me.equals(post.get("profile_id").getAsString())) {
                throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
            }
            MelvGridMethods.posts(backend).remove(post.get("id").getAsString());
            postLikes.remove(post.get("id").getAsString());
            return new JsonObject();
        }
        if ("Profile".equals(model)) {
            StandInBackend.User user = StandInBackend.signedIn(caller);
            if (!ownPages.getOrDefault(user.guid, new ArrayList<>()).remove(required(input, "record_id"))) {
                throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
            }
            return new JsonObject();
        }
        return remove.call(input, caller);
    }

    /** The posts of a page, newest first. */
    private List<String> postsOf(String pageId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject post : MelvGridMethods.posts(backend).values()) {
            if (pageId.equals(post.get("profile_id").getAsString())) {
                ids.add(0, post.get("id").getAsString());
            }
        }
        return ids;
    }

    private static int limit(JsonObject input) {
        JsonElement value = input.get("limit");
        int limit = value == null || value.isJsonNull() ? 50 : value.getAsInt();
        return Math.max(1, Math.min(100, limit));
    }

    /**
     * A page of posts (newest first): after max_id, or from max_id on when equal is set, at most
     * limit of them.
     */
    private JsonObject postsOutput(List<String> newestFirst, JsonObject input) {
        String maxId = StandInBackend.text(input, "max_id");
        JsonElement equal = input.get("equal");
        boolean from = equal != null && !equal.isJsonNull() && equal.getAsBoolean();
        int start = 0;
        if (maxId != null && !maxId.isEmpty()) {
            int at = newestFirst.indexOf(maxId);
            start = at < 0 ? newestFirst.size() : from ? at : at + 1;
        }
        int end = Math.min(newestFirst.size(), start + limit(input));
        JsonArray posts = new JsonArray();
        JsonArray liked = new JsonArray();
        String me = StandInBackend.text(input, "profile_id");
        for (int i = start; i < end; i++) {
            String id = newestFirst.get(i);
            posts.add(MelvGridMethods.postJson(backend, MelvGridMethods.posts(backend).get(id)));
            if (postLikes.getOrDefault(id, new LinkedHashSet<>()).contains(me)) {
                liked.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("posts", posts);
        data.add("liked_posts", liked);
        data.add("bookmarked_posts", new JsonArray());
        if (end > start) {
            data.addProperty("next_start_id", newestFirst.get(end - 1));
        }
        return data;
    }

    /** Sets liked_posts to the listed posts that the page likes. */
    private JsonObject withLikes(JsonObject data, String me) {
        JsonArray liked = new JsonArray();
        for (JsonElement post : data.getAsJsonArray("posts")) {
            String id = post.getAsJsonObject().get("id").getAsString();
            if (postLikes.getOrDefault(id, new LinkedHashSet<>()).contains(me)) {
                liked.add(id);
            }
        }
        data.add("liked_posts", liked);
        return data;
    }

    /** The acting page's own posts. */
    private JsonObject getOwnPosts(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        input.addProperty("profile_id", callerPageId(input, caller));
        return postsOutput(postsOf(StandInBackend.text(input, "profile_id")), input);
    }

    /** Whether the acting page may see a page's posts: its own, a public page's, or a followed one's. */
    private boolean maySee(String me, String pageId, StandInBackend.User caller) throws StandInBackend.Failure {
        if (pageId.equals(me) || !pageId.startsWith("page-")) {
            return true;
        }
        JsonObject ask = new JsonObject();
        ask.addProperty("profile_id", me);
        ask.addProperty("target_profile_id", pageId);
        JsonObject info = backend.registered("getMelvavioProfileInfoAlt").call(ask, caller);
        return !"Private".equals(StandInBackend.text(info.getAsJsonObject("profile"), "profile_status"))
                || info.get("in_following_list").getAsBoolean();
    }

    /** Another page's posts (target_profile_id); a private page shows them only to its followers. */
    private JsonObject getPagePosts(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        input.addProperty("profile_id", me);
        String target = required(input, "target_profile_id");
        if (!maySee(me, target, caller)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        return postsOutput(postsOf(target), input);
    }

    /** The posts named in profile_post_ids that still exist and may be seen, in the order asked. */
    private JsonObject getPostsByIds(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        input.addProperty("profile_id", me);
        List<String> ids = new ArrayList<>();
        JsonElement asked = input.get("profile_post_ids");
        if (asked == null || !asked.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        for (JsonElement one : asked.getAsJsonArray()) {
            String id = StandInBackend.text(one.getAsJsonObject(), "post_id");
            JsonObject post = id == null ? null : MelvGridMethods.posts(backend).get(id);
            if (post != null && maySee(me, post.get("profile_id").getAsString(), caller)) {
                ids.add(id);
            }
        }
        input.remove("max_id");
        input.addProperty("limit", 100);
        return postsOutput(ids, input);
    }

    /** The post post_id and, after it, the explore list (as MelvGridMethods computes it) without it; the pages the caller follows. */
    private JsonObject getRelatedPosts(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonObject selected = post(required(input, "post_id"));
        if (!maySee(me, selected.get("profile_id").getAsString(), caller)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        JsonObject explore = new JsonObject();
        explore.addProperty("profile_id", me);
        explore.addProperty("limit", limit(input));
        String startId = StandInBackend.text(input, "start_id");
        if (startId != null) {
            explore.addProperty("max_id", startId);
        }
        JsonArray related = new JsonArray();
        String last = null;
        for (JsonElement post : backend.registered("getMelvavioPostsAlt5").call(explore, caller).getAsJsonArray("posts")) {
            last = post.getAsJsonObject().get("id").getAsString();
            if (!last.equals(selected.get("id").getAsString())) {
                related.add(post);
            }
        }
        JsonObject data = new JsonObject();
        data.add("selected_post", MelvGridMethods.postJson(backend, selected));
        data.add("related_posts", related);
        JsonObject follows = new JsonObject();
        follows.addProperty("profile_id", me);
        follows.addProperty("f_type", "Following");
        follows.addProperty("limit", 100);
        JsonArray following = new JsonArray();
        for (JsonElement page : backend.registered("getMelvavioProfileListAlt2").call(follows, caller).getAsJsonArray("profiles")) {
            following.add(page.getAsJsonObject().get("id"));
        }
        data.add("following_list", following);
        if (last != null) {
            data.addProperty("next_start_id", last);
        }
        return data;
    }

    /** The followers or followings (search_type) of target_profile_id whose username holds the username. */
    private JsonObject searchFollows(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String query = required(input, "username").toLowerCase(java.util.Locale.ROOT);
        JsonObject ask = input.deepCopy();
        ask.addProperty("f_type", "Follower".equals(StandInBackend.text(input, "search_type")) ? "Follower" : "Following");
        ask.addProperty("limit", 100);
        ask.remove("max_id");
        JsonObject data = backend.registered("getMelvavioProfileListAlt2").call(ask, caller);
        JsonArray found = new JsonArray();
        for (JsonElement profile : data.getAsJsonArray("profiles")) {
            String username = StandInBackend.text(profile.getAsJsonObject(), "username");
            if (username != null && username.toLowerCase(java.util.Locale.ROOT).contains(query)) {
                found.add(profile);
            }
        }
        data.add("profiles", found);
        data.remove("next_start_id");
        return data;
    }

    /**
     * The hashtags of all posts' captions, most used first, with their post counts; with a content,
     * only those that hold it. Paged after max_id (a tag).
     */
    private JsonObject getHashtags(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        Map<String, Integer> uses = MelvGridMethods.postTagUses(backend);
        String content = StandInBackend.text(input, "content");
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : uses.entrySet()) {
            if (content == null || entry.getKey().contains(content.toLowerCase(java.util.Locale.ROOT))) {
                sorted.add(entry);
            }
        }
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : sorted) {
            ids.add(entry.getKey());
        }
        String maxId = StandInBackend.text(input, "max_id");
        int start = maxId == null || maxId.isEmpty() ? 0 : ids.indexOf(maxId) + 1;
        int end = Math.min(ids.size(), start + limit(input));
        JsonArray tags = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", ids.get(i));
            tag.addProperty("content", ids.get(i));
            tag.addProperty("post_count", uses.get(ids.get(i)));
            tags.add(tag);
        }
        JsonObject data = new JsonObject();
        data.add("hash_tags", tags);
        if (end > start) {
            data.addProperty("next_start_id", ids.get(end - 1));
        }
        return data;
    }

    // Story answers

    /** The acting page, remembered as lists show it (a page of a user is named for its phone). */
    private String answerer(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonObject page = new JsonObject();
        page.addProperty("id", me);
        page.addProperty("username", caller.phone != null ? "user" + caller.phone.replaceAll("\\D", "") : me);
        answerers.put(me, page);
        return me;
    }

    /** Where the acting page left story_id's emoji slider (0 to 1); a new answer replaces its old one. */
    private JsonObject addSliderAnswer(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = answerer(input, caller);
        JsonElement answer = input.get("answer");
        if (answer == null || answer.isJsonNull() || answer.getAsFloat() < 0 || answer.getAsFloat() > 1) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        Map<String, Float> answers = sliderAnswers.computeIfAbsent(required(input, "story_id"), k -> new LinkedHashMap<>());
        answers.remove(me);
        answers.put(me, answer.getAsFloat());
        return new JsonObject();
    }

    /** A page of story_id's slider answers, oldest first, after start_id (a page id); a page is named by its record in ProfileMethods if it has one. */
    private JsonObject getSliderAnswers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        callerPageId(input, caller);
        Map<String, Float> answers = sliderAnswers.getOrDefault(required(input, "story_id"), new LinkedHashMap<>());
        JsonArray results = new JsonArray();
        String last = null;
        for (String page : after(new ArrayList<>(answers.keySet()), input)) {
            JsonObject result = new JsonObject();
            JsonObject record = ProfileMethods.page(backend, page);
            result.add("profile", record != null ? record : answerers.get(page).deepCopy());
            result.addProperty("answer_float", answers.get(page));
            results.add(result);
            last = page;
        }
        JsonObject data = new JsonObject();
        data.add("emoji_slider_results", results);
        if (last != null) {
            data.addProperty("next_start_id", last);
        }
        return data;
    }

    /** The ids after start_id, at most limit of them. */
    private static List<String> after(List<String> ids, JsonObject input) {
        String startId = StandInBackend.text(input, "start_id");
        int start = startId == null || startId.isEmpty() ? 0 : ids.indexOf(startId) + 1;
        int end = Math.min(ids.size(), start + limit(input));
        return start >= end ? new ArrayList<>() : new ArrayList<>(ids.subList(start, end));
    }

    // Pages

    /** ProfileMethods' page creation, remembered as one of the caller's pages. */
    private JsonObject createPage(StandInBackend.Method create, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject data = create.call(input, caller);
        ownPages.computeIfAbsent(caller.guid, k -> new ArrayList<>()).add(data.getAsJsonObject("profile").get("id").getAsString());
        return data;
    }

    /**
     * The caller's own pages, the default one first, as ProfileMethods has them now. A user who
     * never had a page gets the default one here, named as the other areas name it.
     */
    private JsonObject getOwnPages(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        if (!ownPages.containsKey(user.guid)) {
            JsonObject create = new JsonObject();
            create.addProperty("username", "user" + (user.phone != null ? user.phone.replaceAll("\\D", "") : user.guid));
            String name = (user.firstName + " " + user.lastName).trim();
            if (!name.isEmpty()) {
                create.addProperty("name", name);
            }
            backend.registered("createMelvavioProfile").call(create, caller);
        }
        JsonArray profiles = new JsonArray();
        StandInBackend.Method info = backend.registered("getMelvavioProfileInfo");
        for (String id : ownPages.getOrDefault(user.guid, new ArrayList<>())) {
            JsonObject ask = new JsonObject();
            ask.addProperty("target_profile_id", id);
            profiles.add(info.call(ask, caller).getAsJsonObject("profile"));
        }
        JsonObject data = new JsonObject();
        data.add("profiles", profiles);
        return data;
    }

    // Events

    /** The event list as MelvGridMethods computes it, less the events the page removed. */
    private JsonObject getNewEvents(StandInBackend.Method events, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject data = events.call(input, caller);
        Set<String> removed = removedEvents.getOrDefault(callerPageId(input, caller), new LinkedHashSet<>());
        JsonArray kept = new JsonArray();
        for (JsonElement event : data.getAsJsonArray("records")) {
            if (!removed.contains(event.getAsJsonObject().get("id").getAsString())) {
                kept.add(event);
            }
        }
        data.add("records", kept);
        return data;
    }

    /** Removes record_id, one of the acting page's events, from its event list. */
    private JsonObject removeNotification(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String id = required(input, "record_id");
        for (JsonElement event : backend.registered("getNewEvents").call(input, caller).getAsJsonArray("records")) {
            if (id.equals(event.getAsJsonObject().get("id").getAsString())) {
                removedEvents.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id);
                return new JsonObject();
            }
        }
        throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
    }
}
