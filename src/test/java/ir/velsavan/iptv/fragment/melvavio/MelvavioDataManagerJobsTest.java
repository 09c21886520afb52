/*
 * Tests the actions MelvavioDataManager runs on posts, pages, events and follow requests:
 * confirmed deletes of posts, pages and events, switching pages from the page sheet, the
 * notification badge, declining a request, like, bookmark, report, share links and opening shared
 * links. Each test calls start, which signs in as a page, builds MainActivity and waits until the
 * start-up page list is stored, then seeds data on the backend and drives the manager or its
 * dialogs. Dialog rows are chosen by their string resources through tapInLatestDialog, and
 * outcomes are checked at the server, in the manager's cache, in stored preferences, in
 * NotificationCenter events collected by listen, and in toasts. Several actions change local state
 * at once and reach the server later, so those results are polled with TestBackend.await.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import io.reactivex.disposables.CompositeDisposable;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.PostFragment;
import ir.velsavan.iptv.fragment.ProfileCreateFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.MelvViews;
import testsupport.RxAwait;
import testsupport.TestBackend;

/** The photo network's actions on posts, pages, events and requests, as the data manager runs them. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioDataManagerJobsTest {

    /**
     * Fixed toast text that a sent report shows; the report tests compare the latest toast against
     * it.
     */
    private static final String REPORT_SENT = "\u06af\u0632\u0627\u0631\u0634 \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f";

    private MainActivity main;
    private String myAuth;

    /**
     * Sets main and myAuth for the test, which the helpers and dialog taps below rely on.
     */
    private MelvavioDataManager start(String phone, String page) throws Exception {
        MainActivity.fragmentStack.clear();
        myAuth = MelvViews.signInAsPage(phone, page);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page list that the start fetches is stored before the test changes it, so it undoes nothing.
        TestBackend.await(() -> AppMelvavioPreferences.getInstance(0).getProfileList() != null);
        return MelvavioDataManager.getInstance(0);
    }

    private static String addPost(String auth, String page, String caption) throws Exception {
        JsonObject post = new JsonObject();
        post.addProperty("caption", caption);
        return MelvViews.callAs("addPost", post, page, auth).getAsJsonObject("post").get("id").getAsString();
    }

    /** A page's newest post as the manager loads it. */
    private static MelvavioPostObject loadPost(MelvavioDataManager dm, String page) throws Exception {
        // A limit of 1 with FromMax gives the page's newest post, which the manager then has
        // cached.
        return RxAwait.first(dm.getPostList(false, page, null, null, 1, Melvavio.SortEnum.FromMax)).posts.get(0);
    }

    /** The field of a post as the server keeps it, seen in the page's own list. */
    private static JsonObject serverPost(String auth, String page, String postId) throws Exception {
        // Scans the page's own list at the server for the id; null means the post is no longer
        // there.
        for (JsonElement post : MelvViews.callAs("getMelvavioPosts", new JsonObject(), page, auth).getAsJsonArray("posts")) {
            if (postId.equals(post.getAsJsonObject().get("id").getAsString())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private static String createPage(String auth, String username) throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("username", username);
        return TestBackend.call("createMelvavioProfile", create, auth).getAsJsonObject("profile").get("id").getAsString();
    }

    /**
     * The ids of the account's pages at the server, in the order it lists them.
     */
    private static List<String> serverPages(String auth) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement page : TestBackend.call("getMelvavioProfileList", new JsonObject(), auth).getAsJsonArray("profiles")) {
            ids.add(page.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * Registers an observer for the event on account 0 and returns the list it fills with each
     * event's args; the observer is never removed.
     */
    private static List<Object[]> listen(int id) {
        List<Object[]> seen = new ArrayList<>();
        NotificationCenter.getInstance(0).addObserver((event, account, args) -> seen.add(args), id);
        return seen;
    }

    // Deleting my post, once confirmed, removes it at the server and from the cache; another page's post is refused and stays.
    @Test
    public void confirmDeletePostRemovesOnlyOwnPost() throws Exception {
        MelvavioDataManager dm = start("989330000101", "tc-m1-dp-a");
        String mine = addPost(myAuth, "tc-m1-dp-a", "My breakfast");
        String otherAuth = TestBackend.signIn("989330000102");
        String theirs = addPost(otherAuth, "tc-m1-dp-b", "Their lunch");
        MelvavioPostObject myPost = loadPost(dm, "tc-m1-dp-a");
        MelvavioPostObject theirPost = loadPost(dm, "tc-m1-dp-b");
        List<Object[]> removed = listen(NotificationCenter.melvavioPostRemoved);

        // The other page's post is tried first with the same confirm row; the server refuses it,
        // so it must not end up removed.
        dm.confirmDeletePost(theirPost);
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        dm.confirmDeletePost(myPost);
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        // Only a successful delete sends the removed event, so exactly one event is expected, and
        // it must be for my post.
        TestBackend.await(() -> removed.size() == 1);

        // args[0] of the removed event is the post's id.
        assertEquals(mine, removed.get(0)[0]);
        assertNull(serverPost(myAuth, "tc-m1-dp-a", mine));
        assertNull(dm.getCachedPost(mine));
        assertNotNull(serverPost(otherAuth, "tc-m1-dp-b", theirs));
        assertNotNull(dm.getCachedPost(theirs));
    }

    // Deleting one of my pages, once confirmed, drops it at the server and from the stored page list.
    @Test
    public void confirmDeletePageDropsIt() throws Exception {
        String auth = TestBackend.signIn("989330000111");
        String first = createPage(auth, "m1page111a");
        String second = createPage(auth, "m1page111b");
        MelvavioDataManager dm = start("989330000111", first);
        TestBackend.await(() -> AppMelvavioPreferences.getInstance(0).getProfileList() != null
                && AppMelvavioPreferences.getInstance(0).getProfileList().profiles.size() == 2);
        // The second page is deleted so the page start acts as remains, and the check below
        // expects only it.
        MelvavioProfileObject page = AppMelvavioPreferences.getInstance(0).getProfile(second);

        dm.confirmDeletePage(page);
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePage));
        TestBackend.await(() -> AppMelvavioPreferences.getInstance(0).getProfileList().profiles.size() == 1);

        assertEquals(first, AppMelvavioPreferences.getInstance(0).getProfileList().profiles.get(0).id);
        // The server's list must match the stored list: only the first page is left.
        assertEquals(java.util.Collections.singletonList(first), serverPages(auth));
    }

    // The page sheet lists my pages as the server has them, and a tap on one makes it the page I act as.
    @Test
    public void profileSheetSwitchesPage() throws Exception {
        String auth = TestBackend.signIn("989330000121");
        String first = createPage(auth, "m1page121a");
        String second = createPage(auth, "m1page121b");
        MelvavioDataManager dm = start("989330000121", first);

        ProfileListSheet sheet = dm.createProfileListSheet(main);
        sheet.show();
        // The sheet fills from the server, so the row of the second page is awaited before it is
        // used.
        TestBackend.await(() -> MelvViews.exact(sheet.getWindow().getDecorView(), "m1page121b") != null);
        View row = MelvViews.exact(sheet.getWindow().getDecorView(), "m1page121b");
        // Climbs from the username text to its row view, which is the item the list handles.
        while (!(row instanceof ProfileListSheet.ProfileRowView)) {
            row = (View) row.getParent();
        }
        // The row is touched through the sheet's RecyclerListView so the list's own item handling
        // picks it, as a tap in the app would.
        MelvViews.touch(MelvViews.first(sheet.getWindow().getDecorView(), RecyclerListView.class), row);
        TestBackend.await(() -> second.equals(AppMelvavioPreferences.getInstance(0).getActiveProfile().id));
        // Choosing a page closes the sheet as well as switching the active page.
        assertTrue(sheet.isDismissed());
        // The sheets' closing animations end, and with them their listening for page lists.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    // The badge shows both counts; a tap clears them and opens the events. A private page keeps its request count.
    @Test
    public void badgeTapClearsCounts() throws Exception {
        start("989330000131", "tc-m1-bd-a");
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(0).getMyProfile();
        // The counts are set directly on the stored profile object, which the badge's tap then
        // clears in place.
        me.new_general_count = 4;
        me.new_follow_request_count = 2;
        NotificationBadgeView badge = new NotificationBadgeView(main);
        badge.setTexts("4", "2", 0);
        // Both layouts must exist, one for each of the two counts given to setTexts.
        assertNotNull(badge.primaryLayout);
        assertNotNull(badge.secondaryLayout);
        List<Object[]> cleared = listen(NotificationCenter.melvavioNotificationCountsCleared);

        badge.performClick();
        assertEquals(0, me.new_general_count);
        assertEquals(0, me.new_follow_request_count);
        // The tap sends the cleared event once and opens MelvavioEventsFragment.
        assertEquals(1, cleared.size());
        assertTrue(main.getLastFragment() instanceof MelvavioEventsFragment);

        // On a private page the tap clears only the general count; the 3 pending requests stay.
        me.profile_status = MelvavioProfileObject.ProfileStatusEnum.Private;
        me.new_general_count = 1;
        me.new_follow_request_count = 3;
        badge.performClick();
        assertEquals(0, me.new_general_count);
        assertEquals(3, me.new_follow_request_count);
    }

    // Deleting an event (from the page's event list) from its sheet, once confirmed, takes it off the page's event list at the server.
    @Test
    public void deleteEventNotification() throws Exception {
        MelvavioDataManager dm = start("989330000141", "tc-m1-ev-a");
        MelvViews.callAs("getMelvavioProfileListAlt2", new JsonObject(), "tc-m1-ev-a", myAuth);
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", "tc-m1-ev-a");
        follow.addProperty("f_type", "Follow");
        // The other page following mine gives my page exactly one new event.
        MelvViews.callAs("requestFollow", follow, "tc-m1-ev-b", TestBackend.signIn("989330000142"));
        Melvavio.NewEventsListObject events = RxAwait.first(dm.getNewEvents(null, 20));
        assertEquals(1, events.events.size());
        String eventId = events.events.get(0).event.id;
        List<Object[]> removed = listen(NotificationCenter.melvavioNotificationRemoved);

        // Deleting takes two taps with the same label: the first on the event's sheet, the second
        // in the confirm dialog it opens.
        MelvavioDataManager.showDeleteNewEventAlert(0, main, new CompositeDisposable(), eventId, "tc-m1-ev-a");
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeleteNewEventNotification));
        // The question dialog is awaited before the second tap, so that tap lands on the confirm
        // dialog and not on the sheet again.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null
                && MelvViews.exact(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.melvavioDeleteNewEventNotificationQuestion)) != null);
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeleteNewEventNotification));
        TestBackend.await(() -> removed.size() == 1);

        assertEquals(0, RxAwait.first(dm.getNewEvents(null, 20)).events.size());
    }

    // Declining a request (from the page's request list) is remembered at once and reaches the server; the asker does not follow.
    @Test
    public void declineFollowRequest() throws Exception {
        String auth = TestBackend.signIn("989330000151");
        String myPage = createPage(auth, "m1page151a");
        JsonObject privacy = new JsonObject();
        privacy.addProperty("profile_status", "Private");
        // The page is made Private before the follow, so the follow arrives as a request instead
        // of a follower.
        TestBackend.call("updateInstaProfile", privacy, auth);
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", myPage);
        follow.addProperty("f_type", "Follow");
        TestBackend.call("requestFollow", follow, TestBackend.signIn("989330000152"));
        MelvavioDataManager dm = start("989330000151", myPage);
        Melvavio.NewEventsListObject requests = RxAwait.first(dm.getFollowRequests(null, 20));
        assertEquals(1, requests.events.size());
        String requestId = requests.events.get(0).event.request_id;
        // No action is recorded for the request before the decline.
        assertFalse(dm.hasRequestAction(requestId));

        dm.declineRequest(requestId);
        // The decline is recorded at once, before the server has answered.
        assertTrue(dm.hasRequestAction(requestId));
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getFollowRequests", new JsonObject(), auth).getAsJsonArray("requests").size() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JsonObject followers = new JsonObject();
        followers.addProperty("target_profile_id", myPage);
        followers.addProperty("f_type", "Follower");
        // After the decline the asker is not among my page's followers.
        assertEquals(0, TestBackend.call("getMelvavioProfileListAlt2", followers, auth).getAsJsonArray("profiles").size());
    }

    // A like of a post counts at once on the post and at the server; unlike takes it back.
    @Test
    public void likeAndUnlikePost() throws Exception {
        MelvavioDataManager dm = start("989330000161", "tc-m1-lk-a");
        String otherAuth = TestBackend.signIn("989330000162");
        String postId = addPost(otherAuth, "tc-m1-lk-b", "Morning fog");
        MelvavioPostObject post = loadPost(dm, "tc-m1-lk-b");

        // The post object changes at once, its liked flag set and its count raised from 0 to 1;
        // the server is polled separately.
        dm.setPostLike(post, Melvavio.LikeActionTypeEnum.Like);
        assertTrue(post.isLiked);
        assertEquals(1, post.post.likes_count);
        TestBackend.await(() -> likes(otherAuth, postId) == 1);

        dm.setPostLike(post, Melvavio.LikeActionTypeEnum.Unlike);
        assertFalse(post.isLiked);
        assertEquals(0, post.post.likes_count);
        TestBackend.await(() -> likes(otherAuth, postId) == 0);
    }

    /**
     * Reads likes_count from the post as listed on the other page at the server.
     */
    private static int likes(String auth, String postId) {
        try {
            return serverPost(auth, "tc-m1-lk-b", postId).get("likes_count").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A bookmark puts the post in my bookmarks at the server; unbookmark takes it out.
    @Test
    public void bookmarkAndUnbookmarkPost() throws Exception {
        MelvavioDataManager dm = start("989330000171", "tc-m1-bm-a");
        String postId = addPost(TestBackend.signIn("989330000172"), "tc-m1-bm-b", "Old bridge");
        MelvavioPostObject post = loadPost(dm, "tc-m1-bm-b");

        dm.setBookmark(post, Melvavio.BookMarkActionEnum.Bookmark);
        // The post's flag changes at once; the server list is polled after.
        assertTrue(post.isBookmarked);
        TestBackend.await(() -> bookmarks().contains(postId));
        dm.setBookmark(post, Melvavio.BookMarkActionEnum.Unbookmark);
        assertFalse(post.isBookmarked);
        TestBackend.await(() -> !bookmarks().contains(postId));
    }

    /**
     * Returns my page's bookmarked posts as JSON text; the checks look for the post id as a
     * substring of it.
     */
    private String bookmarks() {
        try {
            return MelvViews.callAs("getMelvavioPostsAlt2", new JsonObject(), "tc-m1-bm-a", myAuth).getAsJsonArray("posts").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Reporting a post tells the screens which post it was and the user that it was sent; a page report says so too.
    @Test
    public void reportPostAndProfile() throws Exception {
        MelvavioDataManager dm = start("989330000181", "tc-m1-rp-a");
        String postId = addPost(TestBackend.signIn("989330000182"), "tc-m1-rp-b", "Spam offer");
        MelvavioPostObject post = loadPost(dm, "tc-m1-rp-b");
        List<Object[]> reported = listen(NotificationCenter.melvavioPostReported);

        // The report event and the toast come at once, with no wait: args hold the post id and
        // then its page id.
        dm.reportPost(post, 1);
        assertEquals(postId, reported.get(0)[0]);
        assertEquals("tc-m1-rp-b", reported.get(0)[1]);
        assertEquals(REPORT_SENT, ShadowToast.getTextOfLatestToast());

        // The toast record is reset so the next assertion sees only the page report's toast.
        ShadowToast.reset();
        MelvavioProfileObject page = new MelvavioProfileObject();
        page.id = "tc-m1-rp-b";
        dm.reportProfile(page, 2);
        assertEquals(REPORT_SENT, ShadowToast.getTextOfLatestToast());
    }

    // Copying a post's link fetches it from the server once; sharing then offers the same link; a page's link is its web address.
    @Test
    public void shareAndCopyLinks() throws Exception {
        MelvavioDataManager dm = start("989330000191", "tc-m1-sh-a");
        addPost(TestBackend.signIn("989330000192"), "tc-m1-sh-b", "Harbour lights");
        MelvavioPostObject post = loadPost(dm, "tc-m1-sh-b");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // true copies the link: the manager fetches share_url from the server, stores it on the
        // post and puts it on the clipboard.
        dm.sharePost(true, false, new CompositeDisposable(), post);
        TestBackend.await(() -> post.post.share_url != null && clipboard.hasPrimaryClip());
        assertEquals(post.post.share_url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The link is built on the test backend's own address.
        assertTrue(post.post.share_url.startsWith(TestBackend.get().url()));

        // false shares instead, reusing the share_url already stored on the post.
        dm.sharePost(false, false, new CompositeDisposable(), post);
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent carrying the
        // link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(post.post.share_url, send.getStringExtra(Intent.EXTRA_TEXT));

        MelvavioProfileObject page = new MelvavioProfileObject();
        page.username = "harbourpage";
        dm.shareProfileLink(page);
        assertEquals("https://" + main.getString(R.string.appHostDomainPlain) + "/harbourpage",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static String shareToken(String auth, String postId) throws Exception {
        JsonObject ask = new JsonObject();
        ask.addProperty("post_id", postId);
        String url = TestBackend.call("getPostShareLink", ask, auth).get("share_url").getAsString();
        // The token is the part of share_url after its last slash.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // A shared link of a public page's post opens the post; a private page's post is refused to a non-follower with its message.
    @Test
    public void openSharedPostLink() throws Exception {
        String publicAuth = TestBackend.signIn("989330000202");
        String publicPage = createPage(publicAuth, "m1page202a");
        String openToken = shareToken(publicAuth, addPost(publicAuth, publicPage, "Open view"));
        String privateAuth = TestBackend.signIn("989330000203");
        String privatePage = createPage(privateAuth, "m1page203a");
        JsonObject privacy = new JsonObject();
        privacy.addProperty("profile_status", "Private");
        TestBackend.call("updateInstaProfile", privacy, privateAuth);
        String closedToken = shareToken(privateAuth, addPost(privateAuth, privatePage, "Closed view"));
        MelvavioDataManager dm = start("989330000201", "tc-m1-sl-a");

        RxAwait.first(dm.getPostByShareLink(openToken, true));
        // The public post's link opens a PostFragment at the top of the fragment stack.
        assertTrue(MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1) instanceof PostFragment);

        Melvavio.GetPostByShareLinkOutput closed = RxAwait.first(dm.getPostByShareLink(closedToken, true)).data;
        // For the private page's post, has_access is false and the message comes as a toast,
        // compared with fixed text.
        assertFalse(closed.has_access);
        assertEquals("\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u067e\u0633\u062a \u0627\u0628\u062a\u062f\u0627 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0646\u06cc\u062f",
                ShadowToast.getTextOfLatestToast());
    }

    // With no page of my own, a shared link opens page creation instead.
    @Test
    public void sharedLinkWithoutPageOpensCreation() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989330000211");
        List<Object[]> loaded = listen(NotificationCenter.melvavioProfileLoaded);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start stores the default page that the stand-in gives every user; it is dropped here.
        TestBackend.await(() -> !loaded.isEmpty());
        // An empty profile and no active page leave the account with no page of its own.
        AppMelvavioPreferences.getInstance(0).setMyProfile(new MelvavioProfileObject());
        AppMelvavioPreferences.getInstance(0).setActiveProfile(null);

        // With no page the call returns null instead of an observable, and opens
        // ProfileCreateFragment.
        assertNull(MelvavioDataManager.getInstance(0).getPostByShareLink("s1", true));
        assertTrue(MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1) instanceof ProfileCreateFragment);
    }
}
