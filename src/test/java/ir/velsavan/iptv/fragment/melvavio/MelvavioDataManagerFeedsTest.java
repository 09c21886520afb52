/*
 * Tests the reads that MelvavioDataManager makes for the photo network's screens against the test
 * backend: my pages, other pages, paged post lists, posts by id, related, topic and search lists,
 * private-page refusal, following search, hashtags, comments with replies, and the answers of a
 * story slider. Each test calls start, which clears the static fragment stack, signs in as a page,
 * builds MainActivity and returns the account-0 manager, and then seeds the server through addPost
 * and createPage. Rx results are read with RxAwait.first or RxAwait.error, and notification events
 * through observers registered on NotificationCenter. Post lists are turned into id lists so that
 * order is part of each assertion.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.MelvViews;
import testsupport.RxAwait;
import testsupport.TestBackend;

/** The data the photo network's screens load through the data manager: pages, posts, lists, comments. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioDataManagerFeedsTest {

    /**
     * Set by start and used when a test writes as my own page.
     */
    private String myAuth;

    /**
     * The activity is built only for its start-up effects on account 0; the manager returned is
     * the shared instance for that account.
     */
    private MelvavioDataManager start(String phone, String page) throws Exception {
        MainActivity.fragmentStack.clear();
        myAuth = MelvViews.signInAsPage(phone, page);
        Robolectric.buildActivity(MainActivity.class).setup();
        return MelvavioDataManager.getInstance(0);
    }

    /**
     * Adds a post as the given page and returns the new post's id from the "post" object of the
     * reply.
     */
    private static String addPost(String auth, String page, String caption) throws Exception {
        JsonObject post = new JsonObject();
        post.addProperty("caption", caption);
        return MelvViews.callAs("addPost", post, page, auth).getAsJsonObject("post").get("id").getAsString();
    }

    /**
     * Creates a page with the given username for the signed-in account and returns its id.
     */
    private static String createPage(String auth, String username) throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("username", username);
        return TestBackend.call("createMelvavioProfile", create, auth).getAsJsonObject("profile").get("id").getAsString();
    }

    /**
     * Keeps the list's order, so comparing to a list checks both which posts came and in what
     * order.
     */
    private static List<String> ids(Melvavio.PostObjectList list) {
        List<String> ids = new ArrayList<>();
        for (MelvavioPostObject post : list.posts) {
            ids.add(post.post.id);
        }
        return ids;
    }

    // Refreshing the profile data stores my pages and my own page as the server has them; with no own page it fails.
    @Test
    public void refreshProfileDataStoresPages() throws Exception {
        String auth = TestBackend.signIn("989330000231");
        String first = createPage(auth, "m1page231a");
        createPage(auth, "m1page231b");
        MelvavioDataManager dm = start("989330000231", first);

        // The first value emitted by a successful refresh is 1; afterwards both created pages are
        // stored and my page is the one start selected.
        assertEquals(Integer.valueOf(1), RxAwait.first(dm.refreshProfileData(true, true)));
        assertEquals(2, AppMelvavioPreferences.getInstance(0).getProfileList().profiles.size());
        assertEquals("m1page231a", AppMelvavioPreferences.getInstance(0).getMyProfile().username);

        // With an empty profile stored as mine, the same refresh must end in an error.
        AppMelvavioPreferences.getInstance(0).setMyProfile(new MelvavioProfileObject());
        RxAwait.error(dm.refreshProfileData(true, false));
    }

    // Fetching another page caches it and tells the screens; a page that does not exist is reported as failed.
    @Test
    public void fetchProfileLoadsOrFails() throws Exception {
        String otherPage = createPage(TestBackend.signIn("989330000242"), "m1page242a");
        MelvavioDataManager dm = start("989330000241", "tc-m1-fp-a");
        List<Object> loaded = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        // Each observer keeps args[0], the page id the event is about, so the two fetches can be
        // told apart.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args[0]), NotificationCenter.melvavioProfileLoaded);
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> failed.add(args[0]), NotificationCenter.melvavioProfileLoadFailed);

        dm.fetchProfile(new CompositeDisposable(), false, otherPage, true);
        // An id that no page has, so only the failure event can carry it.
        dm.fetchProfile(new CompositeDisposable(), false, "page-nobody-m1", true);
        // Both events are awaited together because the two fetches may finish in either order.
        TestBackend.await(() -> loaded.contains(otherPage) && failed.contains("page-nobody-m1"));
        assertEquals("m1page242a", dm.profileCache.get(otherPage).username);
        // My page has not followed the other page, so isFollowing is false for the cached entry.
        assertTrue(!dm.isFollowing(dm.profileCache.get(otherPage)));
    }

    // A page's posts come newest first and page on from the last one; my own list, posts by id, related, topic and search lists hold them too.
    @Test
    public void postFeeds() throws Exception {
        MelvavioDataManager dm = start("989330000251", "tc-m1-fd-a");
        String other = TestBackend.signIn("989330000252");
        String older = addPost(other, "tc-m1-fd-b", "Dawn over the hills #m1feeds");
        String newer = addPost(other, "tc-m1-fd-b", "Dusk over the hills #m1feeds");
        String mine = addPost(myAuth, "tc-m1-fd-a", "My own view");

        // With a limit of 1 and FromMax, the first page holds only the newest post; nextStartId is
        // the cursor that the second call passes on.
        Melvavio.PostObjectList first = RxAwait.first(dm.getPostList(false, "tc-m1-fd-b", null, null, 1, Melvavio.SortEnum.FromMax));
        assertEquals(Collections.singletonList(newer), ids(first));
        Melvavio.PostObjectList next = RxAwait.first(dm.getPostList(false, "tc-m1-fd-b", null, first.nextStartId, 1, Melvavio.SortEnum.FromMax));
        assertEquals(Collections.singletonList(older), ids(next));
        // true asks for my own list with no page id, which holds only my post.
        assertEquals(Collections.singletonList(mine), ids(RxAwait.first(dm.getPostList(true, null, null, null, 10, Melvavio.SortEnum.FromMax))));
        // Starting at the older post's id returns that post alone, since nothing older exists on
        // the page.
        assertEquals(Collections.singletonList(older), ids(RxAwait.first(dm.getPostByMaxId("tc-m1-fd-b", older, true))));

        List<Melvavio.MelvavioProfilePostId> asked = new ArrayList<>();
        asked.add(new Melvavio.MelvavioProfilePostId("tc-m1-fd-b", older));
        assertEquals(Collections.singletonList(older), ids(RxAwait.first(dm.getPostsByIds(asked))));

        // Related posts are asked for the newer post: the result keeps it as selectedPost and
        // lists the other tagged post but not the selected one itself.
        Melvavio.PostObjectList related = RxAwait.first(dm.getRelatedPosts(first.posts.get(0), null, null, 10));
        assertEquals(first.posts.get(0), related.selectedPost);
        assertTrue(ids(related).contains(older));
        assertTrue(!ids(related).contains(newer));

        // The topic is given without "#" and the search with it; both list the two tagged posts
        // newest first.
        assertEquals(java.util.Arrays.asList(newer, older), ids(RxAwait.first(dm.getTopicPosts("m1feeds", null, 10))));
        assertEquals(java.util.Arrays.asList(newer, older), ids(RxAwait.first(dm.searchPosts("#m1feeds", null, 10))));
    }

    // A private page's posts are refused to a page that does not follow it.
    @Test
    public void privatePagePostsRefused() throws Exception {
        String owner = TestBackend.signIn("989330000262");
        String page = createPage(owner, "m1page262a");
        JsonObject privacy = new JsonObject();
        // Making the page Private means a page that does not follow it may not read its posts.
        privacy.addProperty("profile_status", "Private");
        TestBackend.call("updateInstaProfile", privacy, owner);
        addPost(owner, page, "Family only");
        MelvavioDataManager dm = start("989330000261", "tc-m1-pv-a");

        // The read from a non-following page must end in an error instead of an empty list.
        assertNotNull(RxAwait.error(dm.getPostList(false, page, null, null, 10, Melvavio.SortEnum.FromMax)));
    }

    // Searching a page's followings by username (with or without "@") finds only the matching followed page.
    @Test
    public void searchFollowingByUsername() throws Exception {
        MelvavioDataManager dm = start("989330000271", "tc-m1-sf-a");
        // These calls are made as the two other pages with their own sign-ins; the searches below
        // expect each page's username to be "user" plus its phone.
        MelvViews.callAs("getMelvavioProfileListAlt2", new JsonObject(), "tc-m1-sf-b", TestBackend.signIn("989330000272"));
        MelvViews.callAs("getMelvavioProfileListAlt2", new JsonObject(), "tc-m1-sf-c", TestBackend.signIn("989330000273"));
        for (String page : new String[]{"tc-m1-sf-b", "tc-m1-sf-c"}) {
            JsonObject follow = new JsonObject();
            follow.addProperty("followee_id", page);
            follow.addProperty("f_type", "Follow");
            MelvViews.callAs("requestFollow", follow, "tc-m1-sf-a", myAuth);
        }

        // The leading "@" is ignored, and the full username matches only the first followed page.
        Melvavio.ProfileListObject found = RxAwait.first(dm.searchFollowing("tc-m1-sf-a", "@user989330000272", Melvavio.FollowingTypeEnum.Following, null, 20));
        assertEquals(1, found.profiles.size());
        assertEquals("tc-m1-sf-b", found.profiles.get(0).id);
        // The prefix fits both pages' usernames, yet the Follower list is empty because neither
        // page follows mine.
        assertEquals(0, RxAwait.first(dm.searchFollowing("tc-m1-sf-a", "user98933000027", Melvavio.FollowingTypeEnum.Follower, null, 20)).profiles.size());
    }

    // The hashtag list counts the posts of each tag, most used first; a search (with or without "#") lists only matching tags.
    @Test
    public void hashtagListsAndSearch() throws Exception {
        MelvavioDataManager dm = start("989330000281", "tc-m1-ht-a");
        String other = TestBackend.signIn("989330000282");
        addPost(other, "tc-m1-ht-b", "Waves #m1htsea #m1htsunrise");
        addPost(other, "tc-m1-ht-b", "Sky #m1htsunrise");

        List<String> all = new ArrayList<>();
        int sunrise = -1;
        // A limit of 100 is used so both test tags appear in the list.
        for (Melvavio.HashtagObject tag : RxAwait.first(dm.getHashtags(null, 100)).hashtags) {
            all.add(tag.content);
            if (tag.content.equals("m1htsunrise")) {
                sunrise = tag.post_count;
            }
        }
        // The sunrise tag is in both posts, so its count is 2 against 1 for the sea tag.
        assertEquals(2, sunrise);
        // Most used first means the tag counted 2 comes before the tag counted 1.
        assertTrue(all.indexOf("m1htsunrise") < all.indexOf("m1htsea"));

        // The "#" is dropped and the rest matches as a prefix, so only the sunrise tag fits.
        Melvavio.HashtagListObject searched = RxAwait.first(dm.searchHashtags("#m1htsun", null, 50));
        assertEquals(1, searched.hashtags.size());
        assertEquals("m1htsunrise", searched.hashtags.get(0).content);
    }

    // A comment and a reply written through the manager count on the cached post, the reply lists under its comment, and deleting it counts down.
    @Test
    public void commentReplyAndDelete() throws Exception {
        MelvavioDataManager dm = start("989330000291", "tc-m1-cm-a");
        String postId = addPost(TestBackend.signIn("989330000292"), "tc-m1-cm-b", "Market day");
        // Loading the page's list first puts the post in the manager's cache, which getCachedPost
        // reads below.
        RxAwait.first(dm.getPostList(false, "tc-m1-cm-b", null, null, 1, Melvavio.SortEnum.FromMax));

        MelvavioCommentObject comment = RxAwait.first(dm.addComment("tc-m1-cm-b", postId, "Lovely stalls", 7)).comment;
        assertEquals("Lovely stalls", comment.comment.content);
        // The cached post's comment_count goes up on the add, and the comment is kept in its
        // myComments.
        assertEquals(1, dm.getCachedPost(postId).post.comment_count);
        assertTrue(dm.getCachedPost(postId).myComments.contains(comment));

        RxAwait.first(dm.addReply("tc-m1-cm-b", postId, "Thank you", 8, comment.comment.id));
        // A reply counts toward the post's comment total as well: one comment plus one reply gives
        // 2.
        assertEquals(2, dm.getCachedPost(postId).post.comment_count);
        Melvavio.CommentListObject replies = RxAwait.first(dm.getCommentReplies(postId, comment.comment.id, null, 10));
        assertEquals(1, replies.commentObjects.size());
        assertEquals("Thank you", replies.commentObjects.get(0).comment.content);
        // Replies are read under their parent comment's id and are marked isReply.
        assertTrue(replies.commentObjects.get(0).isReply);

        // Deleting the reply counts the cached total back from 2 to 1 and empties the reply list
        // at the server.
        RxAwait.first(dm.deleteComment(replies.commentObjects.get(0)));
        assertEquals(1, dm.getCachedPost(postId).post.comment_count);
        assertEquals(0, RxAwait.first(dm.getCommentReplies(postId, comment.comment.id, null, 10)).commentObjects.size());
    }

    // The slider result cell shows the answer count; "see answers" opens each page's answer as the server has it.
    @Test
    public void storyAnswerResults() throws Exception {
        start("989330000301", "tc-m1-sa-a");
        // Two other accounts answer the slider with 0.25 and 0.75.
        for (String[] answer : new String[][]{{"989330000302", "0.25"}, {"989330000303", "0.75"}}) {
            JsonObject slider = new JsonObject();
            slider.addProperty("story_id", "tc-m1-story");
            slider.addProperty("answer", Float.parseFloat(answer[1]));
            TestBackend.call("addEmojiSliderAnswer", slider, TestBackend.signIn(answer[0]));
        }
        ir.velsavan.iptv.model.StoryObject story = new ir.velsavan.iptv.model.StoryObject();
        story.id = "tc-m1-story";
        ir.velsavan.iptv.model.WidgetStoryObject widget = new ir.velsavan.iptv.model.WidgetStoryObject();
        widget.type = ir.velsavan.iptv.model.WidgetStoryObject.WidgetTypeEnum.EmojiSlider;
        widget.emoji_slider = new ir.velsavan.iptv.model.EmojiSliderObject();
        // The count and average are set on the widget by hand; the cell shows them without asking
        // the server.
        widget.emoji_slider.answer_count = 2;
        widget.emoji_slider.average_float_answer = 0.5f;
        story.widget_story_list.add(widget);
        MainActivity main = (MainActivity) ir.velsavan.iptv.ApplicationLoader.mainActivity;
        EmojiSliderResultView cell = new EmojiSliderResultView(main);
        cell.setData(story);
        android.widget.TextView result = cell.findViewById(app.melvavio.main.R.id.textView);
        // The result text starts with the answer count formatted by NumberFormatter.
        assertTrue(result.getText().toString().startsWith(ir.velsavan.iptv.helper.NumberFormatter.formatNumber(2)));
        android.view.View seeAnswers = cell.findViewById(app.melvavio.main.R.id.seeAnswersView);
        assertEquals(android.view.View.VISIBLE, seeAnswers.getVisibility());

        MelvViews.tap(seeAnswers);
        // The answers screen opened by the tap is the top of the static fragment stack.
        android.view.View answers = MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1).getFragmentView();
        // Each answer is listed as the username, two spaces and the answer as a percentage: 0.25
        // shows as 25% and 0.75 as 75%.
        TestBackend.await(() -> MelvViews.containing(answers, "user989330000302  25%") != null
                && MelvViews.containing(answers, "user989330000303  75%") != null);
    }
}
