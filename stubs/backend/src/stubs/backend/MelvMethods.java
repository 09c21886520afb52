package stubs.backend;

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
 * Part of the backend STAND-IN (see StandInBackend): the photo-network methods behind the
 * comments screen and the profile lists (followers, followings, comment likers, suggestions,
 * blocked pages).
 * A caller acts as the page named by profile_id in the input, or, when it sends none, as a page
 * of its own ("page-" + its guid). A page is named from its record in ProfileMethods; only a page
 * that has none yet (not made by createMelvavioProfile) is named here, for its user. The known
 * pages, comments and replies (in the order written), comment likes, follows, blocks and reports
 * are kept here in memory, and every answer is computed from them and the request.
 */
final class MelvMethods {

    private final StandInBackend backend;
    /** Pages by id, in the order they were first seen; the name of a page ProfileMethods has no record of. */
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();
    /** Comments (and replies) by id. */
    private final Map<String, JsonObject> comments = new HashMap<>();
    /** Top-level comment ids of each post, oldest first. */
    private final Map<String, List<String>> postComments = new HashMap<>();
    /** Reply ids of each top-level comment, oldest first. */
    private final Map<String, List<String>> replies = new HashMap<>();
    /** The pages that like each comment. */
    private final Map<String, Set<String>> commentLikes = new HashMap<>();
    /** The pages each page follows. */
    private final Map<String, Set<String>> following = new HashMap<>();
    /** The pages each page blocked. */
    private final Map<String, Set<String>> blocked = new HashMap<>();
    /** Reports sent, as the inputs that made them. */
    private final List<JsonObject> reports = new ArrayList<>();
    private int nextComment = 1;

    private MelvMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        MelvMethods methods = new MelvMethods(backend);
        backend.register("getMelvavioComments", methods::getComments);
        backend.register("getMelvavioCommentsAlt", methods::getReplies);
        backend.register("addMelvavioComment", methods::addComment);
        backend.register("addMelvavioCommentAlt", methods::addComment);
        backend.register("sendLikeAction2", methods::likeComment);
        backend.register("removeRecord", methods::removeRecord);
        backend.register("reportMelvavio", methods::report);
        backend.register("getMelvavioProfileListAlt", methods::getCommentLikers);
        backend.register("getMelvavioProfileListAlt2", methods::getFollowList);
        backend.register("getMelvavioProfileListAlt6", methods::getSuggested);
        backend.register("getMelvavioProfileListAlt5", methods::searchProfiles);
        backend.register("getMelvavioProfileList", methods::getBlockedList);
        backend.register("requestFollow", methods::requestFollow);
        backend.register("blockMelvavio", methods::block);
        // Built on ProfileMethods' page creation, which must be installed before this one.
        final StandInBackend.Method create = backend.registered("createMelvavioProfile");
        if (create != null) {
            backend.register("createMelvavioProfile", (input, caller) -> methods.createPage(create, input, caller));
        }
    }

    /** ProfileMethods' page creation; the new page is listed and found here from then on. */
    private JsonObject createPage(StandInBackend.Method create, JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject data = create.call(input, caller);
        JsonObject page = new JsonObject();
        page.add("id", data.getAsJsonObject("profile").get("id"));
        pages.put(page.get("id").getAsString(), page);
        return data;
    }

    // Pages

    /** The page the caller acts as (profile_id, else its default page "page-" + guid). */
    static String callerPageId(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String pageId = StandInBackend.text(input, "profile_id");
        return pageId == null || pageId.isEmpty() ? "page-" + user.guid : pageId;
    }

    /** The page the caller acts as, made the first time it is seen. */
    private String actingPage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String pageId = callerPageId(input, caller);
        if (!pages.containsKey(pageId)) {
            JsonObject page = new JsonObject();
            page.addProperty("id", pageId);
            String name = (user.firstName + " " + user.lastName).trim();
            String digits = user.phone != null ? user.phone.replaceAll("\\D", "") : user.guid;
            page.addProperty("username", "user" + digits);
            page.addProperty("name", name);
            pages.put(pageId, page);
        }
        return pageId;
    }

    /** The page as ProfileMethods now has it, else as it is known here (or null). */
    private JsonObject record(String pageId) {
        JsonObject record = ProfileMethods.page(backend, pageId);
        return record != null ? record : pages.get(pageId);
    }

    private JsonObject page(String pageId) {
        JsonObject page = record(pageId);
        if (page == null) {
            page = new JsonObject();
            page.addProperty("id", pageId);
            page.addProperty("username", pageId);
        }
        JsonObject copy = page.deepCopy();
        copy.addProperty("post_count", MelvGridMethods.postCount(backend, pageId));
        copy.addProperty("follower_count", followersOf(pageId).size());
        copy.addProperty("following_count", set(following, pageId).size());
        return copy;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private List<String> followersOf(String pageId) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : following.entrySet()) {
            if (entry.getValue().contains(pageId)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /** The limit asked for, 1..100 (50 when none). */
    private static int limit(JsonObject input) {
        JsonElement value = input.get("limit");
        int limit = value == null || value.isJsonNull() ? 50 : value.getAsInt();
        return Math.max(1, Math.min(100, limit));
    }

    /** The ids after max_id (the last one the caller has), at most limit of them. */
    private static List<String> page(List<String> ids, JsonObject input) {
        String maxId = StandInBackend.text(input, "max_id");
        int start = 0;
        if (maxId != null && !maxId.isEmpty()) {
            start = ids.indexOf(maxId) + 1;
        }
        int end = Math.min(ids.size(), start + limit(input));
        return start >= end ? new ArrayList<>() : new ArrayList<>(ids.subList(start, end));
    }

    // Comments

    private JsonObject commentsOutput(List<String> ids, String me) {
        JsonArray list = new JsonArray();
        JsonArray liked = new JsonArray();
        for (String id : ids) {
            list.add(commentJson(id));
            if (set(commentLikes, id).contains(me)) {
                liked.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("comments", list);
        data.add("liked_comments", liked);
        if (!ids.isEmpty()) {
            data.addProperty("next_start_id", ids.get(ids.size() - 1));
        }
        return data;
    }

    /** A copy of a comment, its page named as it now is. */
    private JsonObject commentJson(String id) {
        JsonObject comment = comments.get(id).deepCopy();
        JsonObject author = page(comment.get("profile_id").getAsString());
        comment.add("profile_username", author.get("username"));
        if (author.has("full_thumbnail_url")) {
            comment.add("full_profile_thumbnail_url", author.get("full_thumbnail_url"));
        }
        return comment;
    }

    /** A page of a post's top-level comments, oldest first, after max_id. */
    private JsonObject getComments(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String postId = required(input, "post_id");
        List<String> ids = postComments.getOrDefault(postId, new ArrayList<>());
        return commentsOutput(page(ids, input), me);
    }

    /** A page of the replies of comment_id, oldest first, after max_id. */
    private JsonObject getReplies(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String parentId = required(input, "comment_id");
        List<String> ids = replies.getOrDefault(parentId, new ArrayList<>());
        return commentsOutput(page(ids, input), me);
    }

    /**
     * Adds a comment on post_id, or (is_reply) a reply under the top-level comment
     * reply_to_comment_id, whose reply_count goes up by one.
     */
    private JsonObject addComment(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String postId = required(input, "post_id");
        String content = required(input, "content").trim();
        if (content.isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonElement isReply = input.get("is_reply");
        boolean reply = isReply != null && !isReply.isJsonNull() && isReply.getAsBoolean();
        JsonObject parent = null;
        if (reply) {
            parent = comments.get(required(input, "reply_to_comment_id"));
            if (parent == null || !postId.equals(parent.get("post_id").getAsString())) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
        }
        JsonObject comment = new JsonObject();
        String id = "c" + nextComment++;
        comment.addProperty("id", id);
        comment.addProperty("post_id", postId);
        comment.addProperty("profile_id", me);
        comment.addProperty("content", content);
        comment.addProperty("likes_count", 0);
        comment.addProperty("reply_count", 0);
        comment.addProperty("create_time", System.currentTimeMillis() / 1000);
        comments.put(id, comment);
        countComments(postId);
        if (parent != null) {
            String parentId = parent.get("id").getAsString();
            replies.computeIfAbsent(parentId, k -> new ArrayList<>()).add(id);
            parent.addProperty("reply_count", replies.get(parentId).size());
            comment.addProperty("parent_id", parentId);
        } else {
            postComments.computeIfAbsent(postId, k -> new ArrayList<>()).add(id);
            String postProfileId = StandInBackend.text(input, "post_profile_id");
            if (postProfileId != null) {
                comment.addProperty("post_profile_id", postProfileId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("comment", commentJson(id));
        return data;
    }

    /** Like or Unlike of comment_id by the acting page; the count is the number of likers, and the comment's page has the like among its events. */
    private JsonObject likeComment(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String commentId = required(input, "comment_id");
        JsonObject comment = comments.get(commentId);
        if (comment == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        Set<String> likers = set(commentLikes, commentId);
        if ("Unlike".equals(StandInBackend.text(input, "action_type"))) {
            likers.remove(me);
        } else {
            likers.add(me);
        }
        comment.addProperty("likes_count", likers.size());
        MelvGridMethods.like(backend, "LikeComment", commentId, me, comment.get("profile_id").getAsString(),
                comment.get("post_id").getAsString(), likers.contains(me));
        return new JsonObject();
    }

    /**
     * Removes a comment (model Comment): allowed for its author and for the owner of the post it
     * is on; a top-level comment takes its replies with it. Other records are not kept here.
     */
    private JsonObject removeRecord(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        if (!"Comment".equals(StandInBackend.text(input, "model"))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String id = required(input, "record_id");
        JsonObject comment = comments.get(id);
        if (comment == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String parentId = comment.has("parent_id") ? comment.get("parent_id").getAsString() : null;
        JsonObject top = parentId != null ? comments.get(parentId) : comment;
        boolean author = me.equals(comment.get("profile_id").getAsString());
        boolean postOwner = top != null && top.has("post_profile_id") && me.equals(top.get("post_profile_id").getAsString());
        if (!author && !postOwner) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        comments.remove(id);
        commentLikes.remove(id);
        if (parentId != null) {
            List<String> siblings = replies.get(parentId);
            siblings.remove(id);
            if (top != null) {
                top.addProperty("reply_count", siblings.size());
            }
        } else {
            postComments.getOrDefault(comment.get("post_id").getAsString(), new ArrayList<>()).remove(id);
            List<String> gone = replies.remove(id);
            if (gone != null) {
                for (String replyId : gone) {
                    comments.remove(replyId);
                    commentLikes.remove(replyId);
                }
            }
        }
        countComments(comment.get("post_id").getAsString());
        return new JsonObject();
    }

    /** Sets the post's comment_count (on the posts MelvGridMethods keeps) to its comments and replies now. */
    private void countComments(String postId) {
        JsonObject post = MelvGridMethods.posts(backend).get(postId);
        if (post != null) {
            int count = 0;
            for (JsonObject comment : comments.values()) {
                count += postId.equals(comment.get("post_id").getAsString()) ? 1 : 0;
            }
            post.addProperty("comment_count", count);
        }
    }

    /** Keeps a report of a comment, post, page or live. */
    private JsonObject report(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        required(input, "record_id");
        JsonObject report = input.deepCopy();
        report.addProperty("reporter", me);
        reports.add(report);
        return new JsonObject();
    }

    // Profile lists

    /** A page of the given page ids, with the acting page's relations to them. */
    private JsonObject profilesOutput(List<String> ids, JsonObject input, String me) {
        List<String> shown = page(ids, input);
        JsonArray profiles = new JsonArray();
        JsonArray followingList = new JsonArray();
        JsonArray iBlocked = new JsonArray();
        for (String id : shown) {
            profiles.add(page(id));
            if (set(following, me).contains(id)) {
                followingList.add(id);
            }
            if (set(blocked, me).contains(id)) {
                iBlocked.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("profiles", profiles);
        data.add("following_list", followingList);
        data.add("i_blocked", iBlocked);
        data.add("i_request", new JsonArray());
        if (!shown.isEmpty()) {
            data.addProperty("next_start_id", shown.get(shown.size() - 1));
        }
        return data;
    }

    /** The pages that like comment_id. */
    private JsonObject getCommentLikers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String commentId = required(input, "comment_id");
        return profilesOutput(new ArrayList<>(set(commentLikes, commentId)), input, me);
    }

    /** Followers (f_type Follower) or followings of target_profile_id (the acting page if none). */
    private JsonObject getFollowList(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String target = StandInBackend.text(input, "target_profile_id");
        if (target == null || target.isEmpty()) {
            target = me;
        }
        if (set(blocked, target).contains(me)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        boolean followers = "Follower".equals(StandInBackend.text(input, "f_type"));
        List<String> ids = followers ? followersOf(target) : new ArrayList<>(set(following, target));
        return profilesOutput(ids, input, me);
    }

    /** The pages the acting page blocked (asked with profile_id; without one MelvMoreMethods answers the own pages). */
    private JsonObject getBlockedList(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        return profilesOutput(new ArrayList<>(set(blocked, me)), input, me);
    }

    /** Pages the acting page neither is, follows, blocked nor is blocked by; newest pages first. */
    private JsonObject getSuggested(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        List<String> ids = new ArrayList<>();
        for (String id : pages.keySet()) {
            if (!id.equals(me) && !set(following, me).contains(id) && !set(blocked, me).contains(id)
                    && !set(blocked, id).contains(me)) {
                ids.add(0, id);
            }
        }
        return profilesOutput(ids, input, me);
    }

    /**
     * The pages whose username contains the searched username, those made by createMelvavioProfile
     * among them; pages that blocked the caller are hidden.
     */
    private JsonObject searchProfiles(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String query = required(input, "username").toLowerCase();
        List<String> ids = new ArrayList<>();
        for (String id : pages.keySet()) {
            String username = StandInBackend.text(record(id), "username");
            if (username != null && username.toLowerCase().contains(query) && !set(blocked, id).contains(me)) {
                ids.add(id);
            }
        }
        return profilesOutput(ids, input, me);
    }

    /** Follow or Unfollow of followee_id; a page that blocked the other cannot follow it. */
    private JsonObject requestFollow(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String followee = required(input, "followee_id");
        if (followee.equals(me) || !pages.containsKey(followee)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if ("Unfollow".equals(StandInBackend.text(input, "f_type"))) {
            set(following, me).remove(followee);
        } else {
            if (set(blocked, me).contains(followee) || set(blocked, followee).contains(me)) {
                throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
            }
            set(following, me).add(followee);
        }
        return new JsonObject();
    }

    /** Block (which ends following both ways) or Unblock of blocked_id. */
    private JsonObject block(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        String me = actingPage(input, caller);
        String other = required(input, "blocked_id");
        if (other.equals(me)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        if ("Unblock".equals(StandInBackend.text(input, "action"))) {
            set(blocked, me).remove(other);
        } else {
            set(blocked, me).add(other);
            set(following, me).remove(other);
            set(following, other).remove(me);
        }
        return new JsonObject();
    }
}
