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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend STAND-IN (see StandInBackend): the photo network's posts and what is built
 * on them (explore, explore topics, hashtag and bookmark lists), another page's profile info,
 * the counts in every page's info, follow requests of private pages and the event list. Posts,
 * bookmarks, private pages, requests, the likes that other areas report and the events each page
 * fetched are kept here in memory; pages are named from their records in ProfileMethods;
 * follows stay where MelvMethods keeps them, and this class reads and changes them through
 * MelvMethods' own methods (follow lists, requestFollow). Every answer is computed from that state
 * and the request.
 */
final class MelvGridMethods {

    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    private final StandInBackend backend;
    /** Posts by id, oldest first. */
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /** The post ids each page bookmarked, newest first. */
    private final Map<String, List<String>> bookmarks = new HashMap<>();
    /** Pages whose followers must be accepted first. */
    private final Set<String> privatePages = new LinkedHashSet<>();
    /** Pending follow requests by id: "from" asks to follow "to". */
    private final Map<String, String[]> requests = new LinkedHashMap<>();
    /** The time each follow request was made or accepted, for the event list. */
    private final Map<String, Long> requestTimes = new HashMap<>();
    /** The likes of a page's post or comment, by event id: model, liker, liked page, post id and time. */
    private final Map<String, JsonObject> likes = new LinkedHashMap<>();
    /** The event ids getNewEvents answered to each page. */
    private final Map<String, Set<String>> fetchedEvents = new HashMap<>();
    /** MelvMethods' follow, which an accepted request makes. */
    private StandInBackend.Method plainFollow;
    private int nextPost = 1;
    private int nextRequest = 1;

    private MelvGridMethods(StandInBackend backend) {
        this.backend = backend;
    }

    /** Each backend's instance, for the methods other files build on its posts. */
    private static final Map<StandInBackend, MelvGridMethods> INSTANCES = new java.util.WeakHashMap<>();

    /** A copy of a post as answers give it: its page named as it now is. */
    static synchronized JsonObject postJson(StandInBackend backend, JsonObject post) {
        JsonObject copy = post.deepCopy();
        JsonObject page = INSTANCES.get(backend).page(post.get("profile_id").getAsString());
        copy.add("post_profile_username", page.get("username"));
        if (page.has("full_thumbnail_url")) {
            copy.add("full_post_profile_thumbnail_url", page.get("full_thumbnail_url"));
        }
        return copy;
    }

    /** A page as answers name it (see page). */
    static synchronized JsonObject pageJson(StandInBackend backend, String pageId) {
        return INSTANCES.get(backend).page(pageId);
    }

    /**
     * Keeps (liked) or drops the event that page liker likes a post or comment (model LikePost or
     * LikeComment, recordId) of page owner, on post postId; a page's like of its own is no event.
     */
    static synchronized void like(StandInBackend backend, String model, String recordId, String liker, String owner, String postId, boolean liked) {
        Map<String, JsonObject> likes = INSTANCES.get(backend).likes;
        String id = "like-" + recordId + "-" + liker;
        if (!liked || liker.equals(owner)) {
            likes.remove(id);
        } else if (!likes.containsKey(id)) {
            JsonObject like = new JsonObject();
            like.addProperty("model", model);
            like.addProperty("liker", liker);
            like.addProperty("owner", owner);
            like.addProperty("post_id", postId);
            like.addProperty("time", System.currentTimeMillis() / 1000);
            likes.put(id, like);
        }
    }

    /** The live posts of a backend (by id, oldest first), or an empty map before install. */
    static synchronized Map<String, JsonObject> posts(StandInBackend backend) {
        MelvGridMethods methods = INSTANCES.get(backend);
        return methods != null ? methods.posts : new LinkedHashMap<>();
    }

    static void install(StandInBackend backend) {
        MelvGridMethods methods = new MelvGridMethods(backend);
        synchronized (MelvGridMethods.class) {
            INSTANCES.put(backend, methods);
        }
        backend.register("addPost", methods::addPost);
        backend.register("publishPost", methods::publishPost);
        backend.register("getMelvavioPostsAlt2", methods::getBookmarks);
        backend.register("getMelvavioPostsAlt3", methods::getTopicPosts);
        backend.register("getMelvavioPostsAlt4", methods::getPostsByContent);
        backend.register("getMelvavioPostsAlt5", methods::getExplorePosts);
        backend.register("sendBookmarkAction", methods::bookmark);
        backend.register("getExploreTopics", methods::getExploreTopics);
        backend.register("getMelvavioProfileInfoAlt", methods::getProfileInfo);
        backend.register("getNewEvents", methods::fetchNewEvents);
        backend.register("getFollowRequests", methods::getFollowRequests);
        backend.register("actionOnRequest", methods::actionOnRequest);
        // Built on the methods of other areas, which must be installed before this one.
        final StandInBackend.Method follow = backend.registered("requestFollow");
        methods.plainFollow = follow;
        backend.register("requestFollow", (input, caller) -> methods.requestFollow(follow, input, caller));
        final StandInBackend.Method updatePage = backend.registered("updateInstaProfile");
        if (updatePage != null) {
            backend.register("updateInstaProfile", (input, caller) -> methods.updatePage(updatePage, input, caller));
        }
        final StandInBackend.Method info = backend.registered("getMelvavioProfileInfo");
        if (info != null) {
            backend.register("getMelvavioProfileInfo", (input, caller) -> methods.withCounts(info.call(input, caller), input, caller));
        }
    }

    // Helpers

    private static int limit(JsonObject input) {
        JsonElement value = input.get("limit");
        int limit = value == null || value.isJsonNull() ? 50 : value.getAsInt();
        return Math.max(1, Math.min(100, limit));
    }

    /** The hashtags of a text, lower case, without '#'. */
    private static Set<String> hashtags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        if (text != null) {
            Matcher matcher = HASHTAG.matcher(text);
            while (matcher.find()) {
                tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    /** How many posts carry each hashtag, the tags in the order the posts first used them. */
    static Map<String, Integer> postTagUses(StandInBackend backend) {
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (JsonObject post : posts(backend).values()) {
            for (String tag : hashtags(post.get("caption").getAsString())) {
                uses.merge(tag, 1, Integer::sum);
            }
        }
        return uses;
    }

    /** The pages a page follows (following) or that follow it, as MelvMethods keeps them. */
    private List<String> follows(String pageId, boolean followers, StandInBackend.User caller) throws StandInBackend.Failure {
        List<String> ids = new ArrayList<>();
        StandInBackend.Method list = backend.registered("getMelvavioProfileListAlt2");
        if (list == null) {
            return ids;
        }
        // The caller asks as its own page, so no page is made in another's name.
        JsonObject input = new JsonObject();
        input.addProperty("target_profile_id", pageId);
        input.addProperty("f_type", followers ? "Follower" : "Following");
        input.addProperty("limit", 100);
        JsonObject data = list.call(input, caller);
        for (JsonElement profile : data.getAsJsonArray("profiles")) {
            ids.add(profile.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * A page as answers name it: its record in ProfileMethods, or, for a page with none, its id,
     * username and name (a default page is named for its user).
     */
    private JsonObject page(String pageId) {
        JsonObject page = ProfileMethods.page(backend, pageId);
        if (page == null) {
            page = new JsonObject();
            page.addProperty("id", pageId);
            StandInBackend.User owner = pageId.startsWith("page-") ? backend.userByGuid(pageId.substring(5)) : null;
            if (owner != null) {
                String digits = owner.phone != null ? owner.phone.replaceAll("\\D", "") : owner.guid;
                page.addProperty("username", "user" + digits);
                page.addProperty("name", (owner.firstName + " " + owner.lastName).trim());
            } else {
                page.addProperty("username", pageId);
            }
        }
        page.addProperty("profile_status", privatePages.contains(pageId) ? "Private" : "Public");
        return page;
    }

    /** How many posts the page has. */
    static int postCount(StandInBackend backend, String pageId) {
        int count = 0;
        for (JsonObject post : posts(backend).values()) {
            if (pageId.equals(post.get("profile_id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /** A page of posts (newest first) after max_id, with the caller's bookmarks among them (its likes: see MelvMoreMethods). */
    private JsonObject postsOutput(List<String> newestFirst, JsonObject input, String me) {
        String maxId = StandInBackend.text(input, "max_id");
        int start = maxId == null || maxId.isEmpty() ? 0 : newestFirst.indexOf(maxId) + 1;
        int end = Math.min(newestFirst.size(), start + limit(input));
        JsonArray list = new JsonArray();
        JsonArray bookmarked = new JsonArray();
        List<String> mine = bookmarks.getOrDefault(me, new ArrayList<>());
        for (int i = start; i < end; i++) {
            String id = newestFirst.get(i);
            list.add(postJson(backend, posts.get(id)));
            if (mine.contains(id)) {
                bookmarked.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("posts", list);
        data.add("bookmarked_posts", bookmarked);
        data.add("liked_posts", new JsonArray());
        if (end > start) {
            data.addProperty("next_start_id", newestFirst.get(end - 1));
        }
        return data;
    }

    private interface PostFilter {
        boolean keep(JsonObject post);
    }

    private List<String> newestFirst(PostFilter filter) {
        List<String> ids = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (filter.keep(post)) {
                ids.add(0, post.get("id").getAsString());
            }
        }
        return ids;
    }

    // Posts

    /** Makes a post of the acting page with its caption; addFilePost joins its files to it. */
    private JsonObject addPost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonObject post = new JsonObject();
        String id = "post" + nextPost++;
        post.addProperty("id", id);
        post.addProperty("profile_id", me);
        post.addProperty("post_profile_username", page(me).get("username").getAsString());
        String caption = StandInBackend.text(input, "caption");
        post.addProperty("caption", caption != null ? caption : "");
        JsonElement allow = input.get("allow_show_comment");
        post.addProperty("allow_show_comment", allow == null || allow.isJsonNull() || allow.getAsBoolean());
        post.addProperty("file_type", "Picture");
        post.addProperty("create_time", System.currentTimeMillis() / 1000);
        post.addProperty("likes_count", 0);
        post.addProperty("comment_count", 0);
        posts.put(id, post);
        JsonObject data = new JsonObject();
        data.add("post", postJson(backend, post));
        return data;
    }

    /** Answers a post of the acting page once its files are joined to it (see addFilePost). */
    private JsonObject publishPost(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject post = posts.get(required(input, "post_id"));
        if (post == null || !post.get("profile_id").getAsString().equals(callerPageId(input, caller))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.add("post", postJson(backend, post));
        return data;
    }

    /** Posts whose caption holds the content (a hashtag: the tag itself), newest first. */
    private JsonObject getPostsByContent(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        final String content = required(input, "content").toLowerCase(Locale.ROOT);
        final Set<String> tags = hashtags(content);
        return postsOutput(newestFirst(post -> {
            String caption = post.get("caption").getAsString().toLowerCase(Locale.ROOT);
            return content.startsWith("#") && !tags.isEmpty() ? hashtags(caption).containsAll(tags) : caption.contains(content);
        }), input, me);
    }

    /** The explore list: other pages' posts, newest first (private pages only when followed). */
    private JsonObject getExplorePosts(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        final String me = callerPageId(input, caller);
        final List<String> following = follows(me, false, caller);
        return postsOutput(newestFirst(post -> visibleToExplore(post, me, following)), input, me);
    }

    private boolean visibleToExplore(JsonObject post, String me, List<String> following) {
        String owner = post.get("profile_id").getAsString();
        return !owner.equals(me) && (!privatePages.contains(owner) || following.contains(owner));
    }

    /** A topic's posts (a topic is a hashtag, see getExploreTopics); no topic: the explore list. */
    private JsonObject getTopicPosts(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        final String me = callerPageId(input, caller);
        final String topic = StandInBackend.text(input, "topic_id");
        final List<String> following = follows(me, false, caller);
        return postsOutput(newestFirst(post -> visibleToExplore(post, me, following)
                && (topic == null || hashtags(post.get("caption").getAsString()).contains(topic.toLowerCase(Locale.ROOT)))), input, me);
    }

    /** Bookmark or Unbookmark of post_id for the acting page. */
    private JsonObject bookmark(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String postId = required(input, "post_id");
        if (!posts.containsKey(postId)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<String> mine = bookmarks.computeIfAbsent(me, k -> new ArrayList<>());
        mine.remove(postId);
        if (!"Unbookmark".equals(StandInBackend.text(input, "action_type"))) {
            mine.add(0, postId);
        }
        return new JsonObject();
    }

    /** The acting page's bookmarked posts, last bookmarked first. */
    private JsonObject getBookmarks(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        List<String> ids = new ArrayList<>();
        for (String id : bookmarks.getOrDefault(me, new ArrayList<>())) {
            if (posts.containsKey(id)) {
                ids.add(id);
            }
        }
        return postsOutput(ids, input, me);
    }

    /** The explore topics: the hashtags of the posts, most used first (at most 10). */
    private JsonObject getExploreTopics(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(postTagUses(backend).entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray topics = new JsonArray();
        for (int i = 0; i < sorted.size() && i < 10; i++) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", sorted.get(i).getKey());
            topic.addProperty("title", "#" + sorted.get(i).getKey());
            topic.addProperty("is_main", i == 0);
            topics.add(topic);
        }
        JsonObject data = new JsonObject();
        data.add("topics", topics);
        return data;
    }

    // Pages and follows

    /** Another page as the acting page sees it: its counts and the relation between them. */
    private JsonObject getProfileInfo(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String target = StandInBackend.text(input, "target_profile_id");
        if (target == null || target.isEmpty()) {
            target = me;
        }
        StandInBackend.User owner = target.startsWith("page-") ? backend.userByGuid(target.substring(5)) : null;
        if (owner == null && ProfileMethods.page(backend, target) == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        List<String> followers = follows(target, true, caller);
        JsonObject profile = page(target);
        profile.addProperty("post_count", postCount(backend, target));
        profile.addProperty("follower_count", followers.size());
        profile.addProperty("following_count", follows(target, false, caller).size());
        JsonObject data = new JsonObject();
        data.add("profile", profile);
        data.addProperty("in_following_list", followers.contains(me));
        data.addProperty("i_request", pendingRequest(me, target) != null);
        data.addProperty("in_blocked_list", false);
        return data;
    }

    /**
     * Adds the page's post, follower and following counts (none when it blocked the caller); the
     * page the caller acts as also gets how many of its events getNewEvents has not answered yet:
     * follows and follow requests (new_follow_request_count) and the others (new_general_count).
     */
    private JsonObject withCounts(JsonObject data, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject profile = data.getAsJsonObject("profile");
        String id = profile.get("id").getAsString();
        try {
            profile.addProperty("post_count", postCount(backend, id));
            profile.addProperty("follower_count", follows(id, true, caller).size());
            profile.addProperty("following_count", follows(id, false, caller).size());
        } catch (StandInBackend.Failure e) {
            // a page that blocked the caller shows no counts
        }
        if (id.equals(callerPageId(input, caller))) {
            int follows = 0;
            int general = 0;
            JsonObject ask = new JsonObject();
            ask.addProperty("profile_id", id);
            for (JsonElement event : getNewEvents(ask, caller).getAsJsonArray("records")) {
                JsonObject record = event.getAsJsonObject();
                if (!fetchedEvents.getOrDefault(id, new LinkedHashSet<>()).contains(record.get("id").getAsString())) {
                    String model = record.get("model").getAsString();
                    if (model.equals("Request") || model.equals("FollowingYou")) {
                        follows++;
                    } else {
                        general++;
                    }
                }
            }
            profile.addProperty("new_follow_request_count", follows);
            profile.addProperty("new_general_count", general);
        }
        return data;
    }

    private String pendingRequest(String from, String to) {
        for (Map.Entry<String, String[]> entry : requests.entrySet()) {
            if (entry.getValue()[0].equals(from) && entry.getValue()[1].equals(to)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Marks a page private (profile_status Private) or public, then changes its other fields. */
    private JsonObject updatePage(StandInBackend.Method update, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String status = StandInBackend.text(input, "profile_status");
        JsonObject data = update.call(input, caller);
        if (status != null) {
            String me = callerPageId(input, caller);
            if ("Private".equals(status)) {
                privatePages.add(me);
            } else {
                privatePages.remove(me);
            }
        }
        return data;
    }

    /**
     * A follow of a private page becomes a request that the page accepts or declines; an unfollow
     * also drops a pending request. Everything else is MelvMethods' follow.
     */
    private JsonObject requestFollow(StandInBackend.Method follow, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String followee = required(input, "followee_id");
        boolean unfollow = "Unfollow".equals(StandInBackend.text(input, "f_type"));
        String pending = pendingRequest(me, followee);
        if (unfollow && pending != null) {
            requests.remove(pending);
            return new JsonObject();
        }
        if (!unfollow && privatePages.contains(followee) && !follows(followee, true, caller).contains(me)) {
            if (pending == null) {
                String id = "request" + nextRequest++;
                requests.put(id, new String[]{me, followee});
                requestTimes.put(id, System.currentTimeMillis() / 1000);
            }
            JsonObject data = new JsonObject();
            data.addProperty("requested", true);
            return data;
        }
        return follow.call(input, caller);
    }

    /** Accept (the asker then follows the page) or Decline of a request made to the acting page. */
    private JsonObject actionOnRequest(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        String id = required(input, "request_id");
        String[] request = requests.get(id);
        if (request == null || !request[1].equals(me)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        requests.remove(id);
        if ("Accept".equals(StandInBackend.text(input, "action"))) {
            StandInBackend.User asker = request[0].startsWith("page-") ? backend.userByGuid(request[0].substring(5)) : null;
            JsonObject follow = new JsonObject();
            follow.addProperty("profile_id", request[0]);
            follow.addProperty("followee_id", me);
            follow.addProperty("f_type", "Follow");
            plainFollow.call(follow, asker != null ? asker : caller);
        }
        JsonObject data = new JsonObject();
        data.addProperty("request_id", id);
        return data;
    }

    private JsonObject event(String id, String model, String ownerId, String toPage, String text, long time) {
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("profile_id", toPage);
        event.addProperty("model", model);
        JsonArray owners = new JsonArray();
        owners.add(page(ownerId));
        event.add("owners", owners);
        event.addProperty("count_owners", 1);
        event.addProperty("text", text);
        event.addProperty("create_time", time);
        return event;
    }

    /** Follow requests made to the acting page, oldest first. */
    private JsonObject getFollowRequests(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> entry : requests.entrySet()) {
            if (entry.getValue()[1].equals(me)) {
                JsonObject event = event("event-" + entry.getKey(), "Request", entry.getValue()[0], me,
                        "asked to follow you", requestTimes.getOrDefault(entry.getKey(), 0L));
                event.addProperty("request_id", entry.getKey());
                list.add(event);
            }
        }
        JsonObject data = new JsonObject();
        data.add("requests", list);
        return data;
    }

    /** The acting page's events, which count as fetched from then on. */
    private JsonObject fetchNewEvents(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject data = getNewEvents(input, caller);
        Set<String> fetched = fetchedEvents.computeIfAbsent(callerPageId(input, caller), k -> new LinkedHashSet<>());
        for (JsonElement event : data.getAsJsonArray("records")) {
            fetched.add(event.getAsJsonObject().get("id").getAsString());
        }
        return data;
    }

    /**
     * The acting page's events: its pending requests, the likes of its posts and comments (newest
     * first), then its followers (newest follower first).
     */
    private JsonObject getNewEvents(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = callerPageId(input, caller);
        JsonArray records = getFollowRequests(input, caller).getAsJsonArray("requests");
        List<String> likeIds = new ArrayList<>(likes.keySet());
        for (int i = likeIds.size() - 1; i >= 0; i--) {
            JsonObject like = likes.get(likeIds.get(i));
            JsonObject post = posts.get(like.get("post_id").getAsString());
            if (me.equals(like.get("owner").getAsString()) && post != null) {
                String model = like.get("model").getAsString();
                JsonObject event = event(likeIds.get(i), model, like.get("liker").getAsString(), me,
                        model.equals("LikePost") ? "liked your post" : "liked your comment", like.get("time").getAsLong());
                event.add("post_id", post.get("id"));
                if (post.has("full_thumbnail_url")) {
                    event.add("full_post_thumbnail_url", post.get("full_thumbnail_url"));
                }
                records.add(event);
            }
        }
        List<String> followers = follows(me, true, caller);
        JsonArray following = new JsonArray();
        for (String id : follows(me, false, caller)) {
            following.add(id);
        }
        for (int i = followers.size() - 1; i >= 0; i--) {
            JsonObject event = event("follow-" + followers.get(i) + "-" + me, "FollowingYou", followers.get(i), me,
                    "started following you", 0);
            event.add("following_list", following);
            records.add(event);
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        return data;
    }
}
