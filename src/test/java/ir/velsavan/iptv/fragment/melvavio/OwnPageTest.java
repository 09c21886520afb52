/*
 * Checks that a new user's own page is usable across the app: story settings, the home story
 * strip, the page and its edit button, the page-list sheet that creates a second page, and the
 * page row on the own messenger profile. Each test starts the app as a fresh phone number through
 * start, which sets main, then reaches a screen through tapMainRow; some tests also change backend
 * state by direct calls as the same user.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ProfileActivity;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.InstaEditProfileFragment;
import ir.velsavan.iptv.fragment.ProfileCreateFragment;
import ir.velsavan.iptv.fragment.messanger.StoryReplySettingsFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** A new user's own page, stored when the program starts and opened from the main list. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageTest {

    private MainActivity main;

    /** Starts the program as a new user and waits until the own page is stored and announced. */
    private void start(String phone) throws Exception {
        main = MsgViews.openWithOwnPage(phone);
    }

    /**
     * Finds the main-list row by its exact title text and clicks it; start must have set main
     * first.
     */
    private void tapMainRow(int title) {
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(title)).performClick();
    }

    /** The story-settings row shows the own page's settings, and its reply rule opens. */
    @Test
    public void storySettingsShowForNewUser() throws Exception {
        start("989510000011");
        tapMainRow(R.string.screen_story_settings);
        ActionBarHost screen = MsgViews.top();
        String reply = main.getString(R.string.storyAllowReply);
        // The reply row must exist and no longer contain the Loading string; only then are the
        // settings loaded and the tap can open the reply-rule screen.
        TestBackend.await(() -> MsgViews.row(screen, reply) != null
                && MsgViews.text(MsgViews.row(screen, reply), main.getString(R.string.Loading)) == null);
        MsgViews.tapRow(reply);
        assertTrue(MsgViews.top() instanceof StoryReplySettingsFragment);
    }

    /** The home strip shows the new user's own page first. */
    @Test
    public void homeStripShowsOwnCellFirst() throws Exception {
        start("989510000021");
        tapMainRow(R.string.screen_melvavio_home);
        MelvavioHomeFragment home = (MelvavioHomeFragment) MsgViews.top();
        // Waits for at least one cell; the first child must be a StoryProfileCell, or the cast
        // throws, and it must belong to the own profile's id.
        TestBackend.await(() -> home.storyListView.getChildCount() > 0);
        assertEquals(AppMelvavioPreferences.getInstance(0).getMyProfile().id,
                ((StoryProfileCell) home.storyListView.getChildAt(0)).profile.profileObject.id);
    }

    /** The own-page row opens the page, whose edit button opens the edit screen. */
    @Test
    public void ownPageRowOpensPage() throws Exception {
        start("989510000031");
        tapMainRow(R.string.screen_melvavio_my_page);
        View page = MsgViews.top().getFragmentView();
        // The page header shows the new user's default name, "user" followed by the phone number.
        TestBackend.await(() -> MelvViews.exact(page, "user989510000031") != null);
        MelvViews.tap(MelvViews.exact(page, main.getString(R.string.melvavioEditProfile)));
        assertTrue(MsgViews.top() instanceof InstaEditProfileFragment);
    }

    /** The page list lists the own page, and its add row makes a second page that the list then shows. */
    @Test
    public void pageListCreatesSecondPage() throws Exception {
        start("989510000041");
        tapMainRow(R.string.screen_melvavio_pages);
        // The pages row opens a dialog sheet rather than a screen, so its views are found through
        // the latest dialog's window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestBackend.await(() -> MelvViews.exact(sheet, "user989510000041") != null);
        View add = MelvViews.exact(sheet, main.getString(R.string.melvavioAddProfile));
        // Climbs from the add label to its ProfileRowView, then a touch is delivered on the
        // sheet's list at that row.
        while (!(add instanceof ProfileListSheet.ProfileRowView)) {
            add = (View) add.getParent();
        }
        MelvViews.touch(MelvViews.first(sheet, RecyclerListView.class), add);
        ProfileCreateFragment create = (ProfileCreateFragment) MsgViews.top();
        // The page's name goes in the create screen's first EditText.
        MelvViews.first(create.getFragmentView(), EditText.class).setText("tabriz_baker21");
        MelvViews.tap(MelvViews.exact(create.getFragmentView(), main.getString(R.string.melvavioCreateProfileButton)));
        // Creation is complete once the create screen has closed and the fragment stack is empty
        // again.
        TestBackend.await(MainActivity.fragmentStack::isEmpty);

        tapMainRow(R.string.screen_melvavio_pages);
        // The sheet is opened anew, so its list is loaded again and must now show both the new
        // page and the first one.
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestBackend.await(() -> MelvViews.exact(again, "tabriz_baker21") != null);
        assertTrue(MelvViews.exact(again, "user989510000041") != null);
        ShadowDialog.getLatestDialog().dismiss();
        // The sheets' closing animations end, and with them their listening for page lists.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The own profile shows the bio set, and the page row once the page takes the user's username. */
    @Test
    public void profileShowsPageWithOwnUsername() throws Exception {
        start("989510000051");
        // The auth token is read from the app's preferences after start, so the backend changes
        // below are made as the same signed-in user.
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        JsonObject name = new JsonObject();
        name.addProperty("username", "reza_tabriz51");
        TestBackend.call("updateUsername", name, auth);
        // The same object is reused, so updateInstaProfile receives both the username and the page
        // id and gives the page the user's username.
        name.addProperty("profile_id", AppMelvavioPreferences.getInstance(0).getMyProfile().id);
        TestBackend.call("updateInstaProfile", name, auth);
        TestBackend.bio(auth, "Baker in Tabriz");

        // Opens the app again with MsgViews.open rather than openWithOwnPage, so the profile
        // screen loads the username and bio set above.
        main = MsgViews.open("989510000051", null);
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(R.string.screen_my_profile)).performClick();
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);
        // The page row's title is the melvavioPage string filled with the network's name string.
        String row = main.getString(R.string.melvavioPage, main.getString(R.string.MelvavioNameFarsi));
        TestBackend.await(() -> MsgViews.row(MsgViews.top(), row) != null);
        assertTrue(MsgViews.row(MsgViews.top(), "Baker in Tabriz") != null);
    }
}
