/*
 * Tests other users' pages and posts as seen by the signed-in user: a page reached from a
 * contact's messenger profile, a liked post opened from explore, the hashtag search tab, and a
 * like that reaches the badge and events screen. Each test builds backend state as another phone's
 * user through TestBackend and the post and like helpers, then opens the app with openWithOwnPage,
 * which sets main for tapMainRow, and checks the screens. The posts, comments and likes exist
 * before the app opens, so screens only need to wait for their loads.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.MelvViews.post;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.melvavio.main.R;
import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.SearchTabsFragment;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** Other pages as the stand-in names them, likes, comment counts, hashtags. */
@RunWith(RobolectricTestRunner.class)
public class PageRecordTest {

    private MainActivity main;

    /**
     * Runs after every test so its screens do not stay on the stack in the next.
     */
    @After
    public void close() {
        MsgViews.closeScreens();
    }

    /**
     * Likes the post as the user whose token is given, through a sendLikeAction with action type
     * Like.
     */
    private static void like(String auth, String postId) throws Exception {
        JsonObject like = new JsonObject();
        like.addProperty("post_id", postId);
        like.addProperty("action_type", "Like");
        TestBackend.call("sendLikeAction", like, auth);
    }

    /**
     * Taps the main-list row whose exact text is the given title; main must be set first.
     */
    private void tapMainRow(int title) {
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(title)).performClick();
    }

    /** Another user's profile → photo-network row opens the page under its username and name, with its counts. */
    @Test
    public void profileRowOpensPageUnderItsName() throws Exception {
        String other = TestBackend.signIn("989730000402");
        // Takes the other user's first page as the page to rename and view.
        String page = TestBackend.call("getMelvavioProfileList", new JsonObject(), other)
                .getAsJsonArray("profiles").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject name = new JsonObject();
        name.addProperty("username", "rasht_potter73");
        TestBackend.call("updateUsername", name, other);
        // The same object is reused, so updateInstaProfile receives the username, the page id and
        // the display name together.
        name.addProperty("profile_id", page);
        name.addProperty("name", "Rasht Potter");
        TestBackend.call("updateInstaProfile", name, other);
        // Two posts, so the page header must count 2.
        post(other, "a clay bowl");
        post(other, "a clay jug");
        main = MsgViews.openWithOwnPage("989730000401");
        // The user is known as a contact, added as the add-contact screen adds one.
        AtomicReference<UserObject2> added = new AtomicReference<>();
        // The error handler ignores failures, so a failed add leaves added null and shows only as
        // the wait below never being met.
        ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput("989730000402", "Reza", "")).subscribe(o -> added.set(o.data.user), e -> { });
        TestBackend.await(() -> added.get() != null);

        // Opens the contact's messenger profile by its guid as a User chat; the other arguments
        // are left null or false.
        MessengerManager2.getInstance(0).openUserProfile(added.get().user_guid, ChatObject.ChatType.User, null, null, null, null, null, null, false);
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);
        MsgViews.tapRow(main.getString(R.string.melvavioPage, main.getString(R.string.MelvavioNameFarsi)));
        assertTrue(MsgViews.top() instanceof MelvavioProfileFragment);
        View header = MsgViews.top().getFragmentView();
        // Both the post count of 2 and the display name must show; the action bar's title must be
        // the username, not the name.
        TestBackend.await(() -> NumberFormatter.format(2).equals(((TextView) header.findViewById(R.id.textViewPostCount)).getText().toString())
                && "Rasht Potter".equals(((TextView) header.findViewById(R.id.textViewUserName)).getText().toString()));
        assertEquals("rasht_potter73", String.valueOf(MsgViews.top().getActionBar().getTitleTextView().getText()));
    }

    /** A post the user liked, with two comments, opens from explore as liked and counting 2 comments. */
    @Test
    public void likedPostOpensLikedWithItsCommentCount() throws Exception {
        String other = TestBackend.signIn("989730000502");
        // post answers the created post's JSON, whose id the comments and like refer to.
        String postId = post(other, "copper pots of Isfahan 73").get("id").getAsString();
        for (String text : new String[]{"Shiny", "Where is this?"}) {
            JsonObject comment = new JsonObject();
            comment.addProperty("post_id", postId);
            comment.addProperty("content", text);
            TestBackend.call("addMelvavioComment", comment, other);
        }
        // The like is given by the same user who then opens the app, so the post must show as
        // liked by them.
        like(TestBackend.signIn("989730000501"), postId);
        main = MsgViews.openWithOwnPage("989730000501");

        tapMainRow(R.string.screen_melvavio_explore);
        View grid = MsgViews.top().getFragmentView();
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(grid, "copper pots of Isfahan 73") != null);
        MelvavioPostGridFragmentTest.postCell(grid, "copper pots of Isfahan 73").performClick();
        View screen = MsgViews.top().getFragmentView();
        // The comments label must read the label, a space and the formatted count 2.
        assertNotNull(MelvViews.containing(screen, main.getString(R.string.melvavioComments) + " " + NumberFormatter.format(2)));
        // The like button is the first child of the row holding the comments label; its state is
        // read from the drawable resource it was created from.
        ImageView likeButton = (ImageView) ((ViewGroup) MelvViews.exact(screen, main.getString(R.string.melvavioComments)).getParent()).getChildAt(0);
        assertEquals(R.drawable.melvavio_comment_liked, Shadows.shadowOf(likeButton.getDrawable()).getCreatedFromResId());
    }

    /** Home → search → the hashtag tab finds a tag of two posts, whose tap opens their grid. */
    @Test
    public void hashtagTabOpensTheTagsGrid() throws Exception {
        String other = TestBackend.signIn("989730000602");
        post(other, "rose water #kashan73");
        post(other, "copper bowls #kashan73");
        main = MsgViews.openWithOwnPage("989730000601");
        tapMainRow(R.string.screen_melvavio_home);
        MelvavioHomeFragment home = (MelvavioHomeFragment) MsgViews.top();
        // The search button is the last child of the toolbar's left layout.
        home.toolbar.leftLayout.getChildAt(home.toolbar.leftLayout.getChildCount() - 1).performClick();
        SearchTabsFragment tabs = (SearchTabsFragment) MsgViews.top();

        // The strip shows the first category; the last one is scrolled to, as a finger does.
        TestBackend.await(() -> tabs.tabData != null);
        // The wait on tabData comes first because the strip's adapter count is read only after the
        // categories are loaded.
        tabs.tabHolder.recyclerView.scrollToPosition(tabs.tabHolder.recyclerView.getAdapter().getItemCount() - 1);
        TestBackend.await(() -> tabs.tabHolder != null && MelvViews.exact(tabs.tabHolder.recyclerView, "هشتگ‌ها") != null);
        MelvViews.tap(MelvViews.exact(tabs.tabHolder.recyclerView, "هشتگ‌ها"));
        // The query is a prefix of the tag, and the result must still list the full tag.
        tabs.searchEditText.setText("kashan7");
        // Submitted as the keyboard's search action rather than by a button.
        tabs.searchEditText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TestBackend.await(() -> MelvViews.exact(tabs.getFragmentView(), "#kashan73") != null);
        MelvViews.tap(MelvViews.exact(tabs.getFragmentView(), "#kashan73"));
        assertTrue(MsgViews.top() instanceof MelvavioPostGridFragment);
        View grid = MsgViews.top().getFragmentView();
        // The tag's grid must hold both tagged posts.
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(grid, "rose water #kashan73") != null
                && MelvavioPostGridFragmentTest.postCell(grid, "copper bowls #kashan73") != null);
    }

    /** Another user's like on the user's post shows on the home's badge and is listed on the events screen. */
    @Test
    public void likeReachesBadgeAndEvents() throws Exception {
        // The post's owner is the user who opens the app; a second user likes it.
        String postId = post(TestBackend.signIn("989730003501"), "saffron rice 73").get("id").getAsString();
        like(TestBackend.signIn("989730003502"), postId);
        main = MsgViews.openWithOwnPage("989730003501");

        tapMainRow(R.string.screen_melvavio_home);
        NotificationBadgeView badge = MelvViews.first(MsgViews.top().getFragmentView(), NotificationBadgeView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The primary text of the badge holds the like count, where the follow test reads the
        // secondary text.
        assertEquals(NumberFormatter.format(1), badge.primaryLayout.getText().toString());
        // The home screen is removed so the main list's events row can be tapped.
        main.removeFragment(MsgViews.top());
        tapMainRow(R.string.screen_melvavio_events);
        View events = MsgViews.top().getFragmentView();
        // The event names the liker by the default name "user" followed by the phone number.
        TestBackend.await(() -> MelvViews.containing(events, "user989730003502 liked your post") != null);
    }
}
