/*
 * Checks the own page's header counts, its story avatar and make-story picker, and the home
 * screen's notification badge in the running app. pageWithAFollower builds backend state as two
 * users, either before the app starts or while it runs; start sets main, which tapMainRow then
 * reads, so start must come before any tap. close empties the screen stack after each test.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.UIView.InsStoryAvatarView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.AddStoryFragment;
import ir.velsavan.iptv.fragment.LiveStreamFragment;
import ir.velsavan.iptv.fragment.StoryCreateFragment;
import ir.velsavan.iptv.fragment.StoryGalleryFragmentTest;
import ir.velsavan.iptv.helper.NumberFormatter;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The own page's counts and stories, the avatar's make-story screen and the home bar's badge. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageStoriesTest {

    private MainActivity main;

    /**
     * Runs after every test so its screens do not stay on the stack in the next.
     */
    @After
    public void close() {
        MsgViews.closeScreens();
    }

    /** Makes the user's own page and another user's, which posts and follows it; answers the own page's id. */
    private static String pageWithAFollower(String phone, String otherPhone) throws Exception {
        // Asks for the user's page list and takes the first entry's id as the own page; an empty
        // list throws here.
        String page = TestBackend.call("getMelvavioProfileList", new JsonObject(), TestBackend.signIn(phone))
                .getAsJsonArray("profiles").get(0).getAsJsonObject().get("id").getAsString();
        String other = TestBackend.signIn(otherPhone);
        TestBackend.call("addPost", new JsonObject(), other);
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", page);
        follow.addProperty("f_type", "Follow");
        // The follow is sent as the other user, so the own page gains exactly one follower: the
        // count 1 the header and badge checks expect.
        TestBackend.call("requestFollow", follow, other);
        return page;
    }

    /** Starts the program as the user and waits until the own page is stored and announced. */
    private void start(String phone) throws Exception {
        // Keeps the activity in main because tapMainRow and later lookups read it.
        main = MsgViews.openWithOwnPage(phone);
    }

    private void tapMainRow(int title) {
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(title)).performClick();
    }

    /** The own page shows its post, follower and following counts, and its story's ring opens the story. */
    @Test
    public void ownPageShowsCountsAndStory() throws Exception {
        String page = pageWithAFollower("989640000011", "989640000012");
        String auth = TestBackend.signIn("989640000011");
        // The user's own post makes the header's post count 1.
        TestBackend.call("addPost", new JsonObject(), auth);
        JsonObject story = new JsonObject();
        // The story is attached to the own page's id, so its ring shows on the own page's avatar.
        story.addProperty("profile_id", page);
        story.addProperty("file_id", "file-29");
        TestBackend.call("addStory", story, auth);
        start("989640000011");
        tapMainRow(R.string.screen_melvavio_my_page);
        View header = MsgViews.top().getFragmentView();
        // The post count is awaited because the header fills after a load; then the left number
        // must be the one follower and the right number 0, as the user follows no one. Numbers go
        // through NumberFormatter so their digits match what the app shows.
        TestBackend.await(() -> NumberFormatter.format(1).equals(((TextView) header.findViewById(R.id.textViewPostCount)).getText().toString()));
        assertEquals(NumberFormatter.format(1), ((TextView) header.findViewById(R.id.textViewLeftNumber)).getText().toString());
        assertEquals(NumberFormatter.format(0), ((TextView) header.findViewById(R.id.textViewRightNumber)).getText().toString());
        InsStoryAvatarView avatar = header.findViewById(R.id.imageView);
        // UNCLICKED is the avatar's state for a story not yet viewed.
        assertEquals(InsStoryAvatarView.Status.UNCLICKED, avatar.getStatus());
        avatar.performClick();
        TestBackend.await(() -> MsgViews.top() instanceof LiveStreamFragment);
        // The viewer must show "1/1": the first of one story.
        assertNotNull(MelvViews.exact(MsgViews.top().getFragmentView(), "1/1"));
    }

    /** A picture picked on the avatar's make-story screen opens the story editor. */
    @Test
    public void avatarMakeStoryPickOpensEditor() throws Exception {
        start("989640000021");
        // Registers the test's media provider under the MediaStore authority and grants read
        // permission, so the picker reads its rows; main must exist first, hence start above.
        Robolectric.setupContentProvider(StoryGalleryFragmentTest.Media.class, MediaStore.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapMainRow(R.string.screen_melvavio_my_page);
        MsgViews.top().getFragmentView().findViewById(R.id.imageView).performClick();
        RecyclerView grid = MelvViews.first(((StoryCreateFragment) MsgViews.top()).getFragmentView(), RecyclerView.class);
        // Waits until the picker's grid holds the three items it is expected to load from that
        // provider.
        TestBackend.await(() -> grid.getAdapter().getItemCount() == 3);
        // The grid is laid out at a height of 1920 so its rows are bound;
        // findViewHolderForAdapterPosition answers null for a position that has no bound holder.
        MsgViews.layout(grid, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the main thread's queued work so the editor screen is pushed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MsgViews.top() instanceof AddStoryFragment);
    }

    /** The home bar's badge shows the new follower, and a tap clears it. */
    @Test
    public void homeBadgeShowsNewFollowerUntilTapped() throws Exception {
        pageWithAFollower("989640000031", "989640000032");
        start("989640000031");
        tapMainRow(R.string.screen_melvavio_home);
        NotificationBadgeView badge = MelvViews.first(MsgViews.top().getFragmentView(), NotificationBadgeView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge's secondary text holds the follower count, formatted as the app formats it.
        assertEquals(NumberFormatter.format(1), badge.secondaryLayout.getText().toString());
        badge.performClick();
        // Tapping hides the badge at once, so no wait is needed.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A follower who comes while the program runs shows on the home's badge when the home opens. */
    @Test
    public void homeBadgeShowsAFollowerWhoCameAfterTheStart() throws Exception {
        // The app is started before the follow happens, unlike the previous test.
        start("989740000041");
        pageWithAFollower("989740000041", "989740000042");
        tapMainRow(R.string.screen_melvavio_home);
        NotificationBadgeView badge = MelvViews.first(MsgViews.top().getFragmentView(), NotificationBadgeView.class);
        // The follower arrives after the start, so the badge is awaited instead of asserted at
        // once.
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(NumberFormatter.format(1), badge.secondaryLayout.getText().toString());
    }
}
