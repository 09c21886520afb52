/*
 * Drives the running app under Robolectric through the user's own page: editing its header,
 * switching its privacy settings and deleting an event. Each test signs in a fresh phone number
 * through start, which sets main and opens a screen by tapping a main-list title. The test then
 * acts by taps and checks the result on screen and, through myPage or direct TestBackend calls, at
 * the backend. start must run before anything that reads main or the stored own profile, and close
 * empties the screens after every test so the next begins clean.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.InstaEditProfileFragment;
import ir.velsavan.iptv.fragment.messanger.ProfilePrivacyFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The own page's header after an edit, its privacy row, and deleting an event. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageActionsTest {

    private MainActivity main;

    /**
     * Runs after every test, passed or failed, so screens left open by one test are not on the
     * stack in the next.
     */
    @After
    public void close() {
        MsgViews.closeScreens();
    }

    /** Starts the program as a new user, waits until the own page is stored, and taps a main-list row. */
    private View start(String phone, int row) throws Exception {
        main = MsgViews.openWithOwnPage(phone);
        // The row is matched by its exact visible title, so the title string resource decides
        // which row is tapped.
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(row)).performClick();
        // Returns the view of the screen the tap pushed on top, not the main list.
        return MsgViews.top().getFragmentView();
    }

    /**
     * Reads the own page's saved record from the backend rather than from the screen. The id comes
     * from local preferences, so start must have stored the own page first.
     */
    private static JsonObject myPage() {
        JsonObject ask = new JsonObject();
        ask.addProperty("profile_id", AppMelvavioPreferences.getInstance(0).getMyProfile().id);
        // The query is made as the privacy test's own user, so it reads the page as its owner sees
        // it.
        try {
            return TestBackend.call("getMelvavioProfileInfo", ask, TestBackend.signIn("989630000031")).getAsJsonObject("profile");
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the method declares no checked exception and can be called
            // inside await conditions.
            throw new IllegalStateException(e);
        }
    }

    /** A name and bio saved on the edit screen show at once in the page's header. */
    @Test
    public void savedEditShowsInHeader() throws Exception {
        View page = start("989630000051", R.string.screen_melvavio_my_page);
        String id = AppMelvavioPreferences.getInstance(0).getMyProfile().id;
        // Waits until the page's first profile load is finished, so the header is filled before
        // the edit begins.
        TestBackend.await(() -> !MelvavioDataManager.getInstance(0).isProfileRequestPending(id));
        MelvViews.tap(MelvViews.exact(page, main.getString(R.string.melvavioEditProfile)));
        View edit = MsgViews.top().getFragmentView();
        // Each field is the first EditText under its label's parent, so label and field must stay
        // in one container.
        MelvViews.first((View) MelvViews.exact(edit, "نام").getParent(), EditText.class).setText("Sara");
        MelvViews.first((View) MelvViews.exact(edit, "بیوگرافی").getParent(), EditText.class).setText("Potter in Kashan");
        MelvViews.tap(MelvViews.exact(MsgViews.top().getActionBar(), "ذخیره"));
        // Saving is done once the edit screen is no longer on top; only then is the page's header
        // checked.
        TestBackend.await(() -> !(MsgViews.top() instanceof InstaEditProfileFragment));
        // The bio is awaited because the header updates after the screen closes; once it shows,
        // the name is asserted directly.
        TestBackend.await(() -> MelvViews.exact(page, "Potter in Kashan") != null);
        assertTrue(MelvViews.exact(page, "Sara") != null);
    }

    /** The privacy row opens the page's privacy screen, whose switches save. */
    @Test
    public void privacyRowSwitchesSave() throws Exception {
        start("989630000031", R.string.screen_melvavio_privacy);
        assertTrue(MsgViews.top() instanceof ProfilePrivacyFragment);
        MsgViews.tapRow("صفحه خصوصی");
        // has is checked before get because get would answer null for a missing field; the poll
        // passes only when the saved status reads Private.
        TestBackend.await(() -> myPage().has("profile_status") && "Private".equals(myPage().get("profile_status").getAsString()));
        // The message flag's value before the tap is read, so the test holds whatever the default
        // is; a missing field counts as false.
        boolean allowed = myPage().has("is_message_allowed") && myPage().get("is_message_allowed").getAsBoolean();
        MsgViews.tapRow("دریافت پیام خصوصی");
        // Passes only once the saved flag differs from the value read before the tap, that is,
        // once the switch flipped it.
        TestBackend.await(() -> myPage().has("is_message_allowed") && myPage().get("is_message_allowed").getAsBoolean() != allowed);
    }

    /** A long press on an event offers to delete it; deleting takes it off the list and the screen. */
    @Test
    public void longPressDeletesEvent() throws Exception {
        // The page's id and a follow from a second user are set up before the app starts, so an
        // event already exists when the events screen opens.
        String myPage = MelvavioProfileFragmentTest.pageOf(TestBackend.signIn("989630000041"));
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", myPage);
        follow.addProperty("f_type", "Follow");
        TestBackend.call("requestFollow", follow, TestBackend.signIn("989630000042"));
        View events = start("989630000041", R.string.screen_melvavio_events);
        // The follower is shown under its default display name, "user" followed by its phone
        // number.
        TestBackend.await(() -> MelvViews.containing(events, "user989630000042") != null);
        View row = MelvViews.containing(events, "user989630000042");
        // Climbs from the matched text to its NewEventView row; with no such ancestor, getParent
        // eventually answers null and the loop ends in a NullPointerException.
        while (!(row instanceof NewEventView)) {
            row = (View) row.getParent();
        }
        ((ViewGroup) row).getChildAt(0).performLongClick();
        String delete = main.getString(R.string.melvavioDeleteNewEventNotification);
        // Delete is tapped twice: in the dialog the long press opens, then in the dialog that
        // first tap opens, both labelled with the same string.
        MelvViews.tapInLatestDialog(delete);
        MelvViews.tapInLatestDialog(delete);
        TestBackend.await(() -> MelvViews.containing(events, "user989630000042") == null);
        // The event must also be gone at the backend: the user's event records must be empty.
        assertTrue(TestBackend.call("getNewEvents", new JsonObject(), TestBackend.signIn("989630000041")).getAsJsonArray("records").size() == 0);
    }
}
