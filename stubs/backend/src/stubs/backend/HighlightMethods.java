package stubs.backend;

import static stubs.backend.StandInBackend.required;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods of the photo network's story
 * strip, story highlights and global search. Pages are known here once a signed-in user acts as
 * them (adds a story, reads or changes highlights); the first user who acts as a page owns it.
 * A page is named from its record in ProfileMethods when it has one.
 * Stories are kept per page in the order they were added, highlights per page, and which stories
 * each page has seen. Every answer is computed from that state.
 */
final class HighlightMethods {

    /** A page as this part knows it: its id, username and owner. */
    private static final class Page {
        String id;
        String username;
        StandInBackend.User owner;
        /** The sequence number of the page's newest story (stories are numbered as added). */
        int newestStory;
        final List<JsonObject> stories = new ArrayList<>();
        final Map<String, JsonObject> highlights = new LinkedHashMap<>();
    }

    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, JsonObject> storiesById = new HashMap<>();
    private int nextStory = 1;
    private int nextHighlight = 1;
    private final StandInBackend backend;

    private HighlightMethods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        HighlightMethods methods = new HighlightMethods(backend);
        backend.register("addStory", methods::addStory);
        backend.register("getProfilesStories", methods::getProfilesStories);
        backend.register("getProfilesStoryList", methods::getProfilesStoryList);
        backend.register("getHighlightList", methods::getHighlightList);
        backend.register("addStoryToHighlight", methods::addStoryToHighlight);
        backend.register("removeStoryFromHighlight", methods::removeStoryFromHighlight);
        backend.register("getSearchStructure", methods::getSearchStructure);
        backend.register("getInstaProfiles", methods::getInstaProfiles);
        backend.register("searchQuery", methods::searchQuery);
        // Built on ProfileMethods' page info, which must be installed before this one.
        final StandInBackend.Method info = backend.registered("getMelvavioProfileInfo");
        if (info != null) {
            backend.register("getMelvavioProfileInfo", (input, caller) -> methods.withStoryStatus(info.call(input, caller), caller));
        }
    }

    /** Adds the page's story status for the caller: no story, some not seen yet, or all seen. */
    private JsonObject withStoryStatus(JsonObject data, StandInBackend.User caller) {
        Page page = pages.get(data.getAsJsonObject("profile").get("id").getAsString());
        String status = page == null || page.stories.isEmpty() ? "NoStory" : "AllStoriesViewed";
        for (JsonObject story : page == null ? new ArrayList<JsonObject>() : page.stories) {
            if (!seenBy(caller).contains(story.get("id").getAsString())) {
                status = "HasNewStory";
            }
        }
        data.addProperty("story_status", status);
        return data;
    }

    /**
     * The page the caller acts as (input profile_id, else the caller's own default page), made
     * the first time; a page owned by another user is refused.
     */
    private Page actingPage(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String pageId = MelvMethods.callerPageId(input, caller);
        Page page = pages.get(pageId);
        if (page == null) {
            page = new Page();
            page.id = pageId;
            String digits = user.phone != null ? user.phone.replaceAll("\\D", "") : user.guid;
            page.username = "user" + digits;
            page.owner = user;
            pages.put(pageId, page);
        } else if (page.owner != user) {
            throw new StandInBackend.Failure("ERROR_ACTION", "ACCESS_DENIED");
        }
        return page;
    }

    /** A page as answers name it: its record in ProfileMethods, else its id and username here. */
    private JsonObject pageJson(String id) {
        JsonObject json = ProfileMethods.page(backend, id);
        if (json == null) {
            json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("username", pages.get(id).username);
        }
        return json;
    }

    /** Ids of the stories a viewer page has seen, kept in the viewer's user state. */
    @SuppressWarnings("unchecked")
    private static List<String> seenBy(StandInBackend.User viewer) {
        return (List<String>) viewer.extra.computeIfAbsent("highlight.seenStories", k -> new ArrayList<String>());
    }

    // Stories

    /** A new story of the acting page from an uploaded file, with its widgets; answers the story. */
    private JsonObject addStory(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        Page page = actingPage(input, caller);
        String file = required(input, "file_id");
        String thumbnail = StandInBackend.text(input, "thumbnail_file_id");
        JsonObject story = new JsonObject();
        page.newestStory = nextStory;
        story.addProperty("id", "story-" + nextStory++);
        story.addProperty("profile_id", page.id);
        story.addProperty("full_file_url", backend.url() + "files/" + file);
        story.addProperty("full_thumbnail_url", backend.url() + "files/" + (thumbnail != null ? thumbnail : file));
        story.addProperty("create_time", System.currentTimeMillis() / 1000);
        if (input.has("widget_story_list")) {
            story.add("widget_story_list", input.get("widget_story_list").deepCopy());
        }
        page.stories.add(story);
        storiesById.put(story.get("id").getAsString(), story);
        JsonObject data = new JsonObject();
        data.add("story", story.deepCopy());
        return data;
    }

    /**
     * The pages with stories, the acting page first and then the others by their newest story,
     * each with its story ids and whether the caller has seen them all; at most limit pages.
     */
    private JsonObject getProfilesStories(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        Page me = actingPage(input, caller);
        int limit = input.has("limit") && input.get("limit").getAsInt() > 0 ? input.get("limit").getAsInt() : Integer.MAX_VALUE;
        List<Page> withStories = new ArrayList<>();
        for (Page page : pages.values()) {
            if (!page.stories.isEmpty() && page != me) {
                withStories.add(page);
            }
        }
        withStories.sort((a, b) -> Integer.compare(b.newestStory, a.newestStory));
        if (!me.stories.isEmpty()) {
            withStories.add(0, me);
        }
        List<String> seen = seenBy(caller);
        JsonArray profiles = new JsonArray();
        for (Page page : withStories) {
            if (profiles.size() >= limit) {
                break;
            }
            JsonObject item = new JsonObject();
            item.add("profile", pageJson(page.id));
            JsonArray ids = new JsonArray();
            boolean allSeen = true;
            for (JsonObject story : page.stories) {
                String id = story.get("id").getAsString();
                ids.add(id);
                allSeen &= seen.contains(id);
            }
            item.add("story_ids", ids);
            item.addProperty("is_all_seen", allSeen);
            profiles.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("profiles", profiles);
        return data;
    }

    /** The stories of target_profile_id, oldest first; they count as seen by the caller. */
    private JsonObject getProfilesStoryList(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        Page target = pages.get(required(input, "target_profile_id"));
        JsonArray stories = new JsonArray();
        if (target != null) {
            List<String> seen = seenBy(caller);
            for (JsonObject story : target.stories) {
                stories.add(story.deepCopy());
                String id = story.get("id").getAsString();
                if (!seen.contains(id)) {
                    seen.add(id);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("stories", stories);
        return data;
    }

    // Highlights

    /** The highlights of profile_id (any signed-in user may read them), oldest first. */
    private JsonObject getHighlightList(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        Page page = pages.get(required(input, "profile_id"));
        JsonArray list = new JsonArray();
        if (page != null) {
            for (JsonObject highlight : page.highlights.values()) {
                list.add(highlight.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("highlights", list);
        return data;
    }

    /** The acting page's own story story_id; another page's story or an unknown one is refused. */
    private JsonObject ownStory(Page page, JsonObject input) throws StandInBackend.Failure {
        JsonObject story = storiesById.get(required(input, "story_id"));
        if (story == null || !page.id.equals(story.get("profile_id").getAsString())) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        return story;
    }

    /**
     * Adds the page's story to highlight_id, or, without one, to a new highlight named by title
     * (its cover is cover_url, else the story's thumbnail). Answers the highlight.
     */
    private JsonObject addStoryToHighlight(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        Page page = actingPage(input, caller);
        JsonObject story = ownStory(page, input);
        String highlightId = StandInBackend.text(input, "highlight_id");
        JsonObject highlight;
        if (highlightId != null) {
            highlight = page.highlights.get(highlightId);
            if (highlight == null) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
        } else {
            String title = required(input, "title").trim();
            if (title.isEmpty()) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
            String cover = StandInBackend.text(input, "cover_url");
            highlight = new JsonObject();
            highlight.addProperty("highlight_id", "highlight-" + nextHighlight++);
            highlight.addProperty("title", title);
            highlight.addProperty("cover_url", cover != null ? cover : story.get("full_thumbnail_url").getAsString());
            highlight.add("story_ids", new JsonArray());
            page.highlights.put(highlight.get("highlight_id").getAsString(), highlight);
        }
        JsonArray ids = highlight.getAsJsonArray("story_ids");
        if (!ids.contains(story.get("id"))) {
            ids.add(story.get("id"));
        }
        JsonObject data = new JsonObject();
        data.add("highlight", highlight.deepCopy());
        return data;
    }

    /** Takes the story out of highlight_id; a highlight left with no story is removed. */
    private JsonObject removeStoryFromHighlight(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        Page page = actingPage(input, caller);
        JsonObject story = ownStory(page, input);
        JsonObject highlight = page.highlights.get(required(input, "highlight_id"));
        if (highlight == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonArray ids = highlight.getAsJsonArray("story_ids");
        ids.remove(story.get("id"));
        if (ids.size() == 0) {
            page.highlights.remove(highlight.get("highlight_id").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("removed_highlight", ids.size() == 0);
        return data;
    }

    // Search

    /** The server list of pages that have stories, as a search category names it. */
    private static final String STORY_PAGES = "storyPages";

    /**
     * The search screen's categories: one for each kind of thing this stand-in can search (pages
     * by username, its list of pages with stories, and hashtags), with whether it suggests anything
     * for an empty text.
     */
    private JsonObject getSearchStructure(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        JsonArray structure = new JsonArray();
        JsonObject pagesTab = new JsonObject();
        pagesTab.addProperty("tab_id", "melvavioProfile");
        pagesTab.addProperty("title", "صفحه‌ها");
        pagesTab.addProperty("type", "melvavioProfile");
        pagesTab.addProperty("has_tabs", false);
        pagesTab.addProperty("has_suggestion", !pages.isEmpty());
        structure.add(pagesTab);
        JsonObject storyPagesTab = new JsonObject();
        storyPagesTab.addProperty("tab_id", STORY_PAGES);
        storyPagesTab.addProperty("title", "صفحه‌های دارای استوری");
        storyPagesTab.addProperty("type", "serverList");
        storyPagesTab.addProperty("view_tag", STORY_PAGES);
        storyPagesTab.addProperty("has_tabs", false);
        storyPagesTab.addProperty("has_suggestion", true);
        structure.add(storyPagesTab);
        JsonObject hashtagsTab = new JsonObject();
        hashtagsTab.addProperty("tab_id", "melvavioHashtag");
        hashtagsTab.addProperty("title", "هشتگ‌ها");
        hashtagsTab.addProperty("type", "melvavioHashtag");
        hashtagsTab.addProperty("has_tabs", false);
        hashtagsTab.addProperty("has_suggestion", true);
        structure.add(hashtagsTab);
        JsonObject data = new JsonObject();
        data.add("structure", structure);
        return data;
    }

    /**
     * Searches the server list named by view_tag for search_text: for the list of pages with
     * stories, those whose username contains the text, each item titled by its username. An
     * unknown list is refused.
     */
    private JsonObject searchQuery(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        if (!STORY_PAGES.equals(StandInBackend.text(input, "view_tag"))) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String text = StandInBackend.text(input, "search_text");
        String query = text == null ? "" : text.trim().toLowerCase();
        JsonArray items = new JsonArray();
        for (Page page : pages.values()) {
            JsonObject item = pageJson(page.id);
            if (!page.stories.isEmpty() && item.get("username").getAsString().toLowerCase().contains(query)) {
                item.addProperty("title", item.get("username").getAsString());
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** The pages (known here or made by ProfileMethods) whose username contains the text (without a leading @), at most limit. */
    private JsonObject getInstaProfiles(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String text = StandInBackend.text(input, "username");
        String query = text == null ? "" : text.replace("@", "").trim().toLowerCase();
        int limit = input.has("limit") && input.get("limit").getAsInt() > 0 ? input.get("limit").getAsInt() : 50;
        JsonArray profiles = new JsonArray();
        java.util.Set<String> ids = new java.util.LinkedHashSet<>(pages.keySet());
        ids.addAll(ProfileMethods.pageIds(backend));
        for (String id : ids) {
            if (profiles.size() >= limit) {
                break;
            }
            JsonObject page = pageJson(id);
            if (page.get("username").getAsString().toLowerCase().contains(query)) {
                profiles.add(page);
            }
        }
        JsonObject data = new JsonObject();
        data.add("profiles", profiles);
        return data;
    }
}
