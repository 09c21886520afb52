/*
 * Tests the page privacy screen against the backend. A page is created for the signed-in account.
 * open then signs the app in by phone, which may be a different account, refreshes the cached page
 * list and presents ProfilePrivacyFragment on the page id, waiting for the privacy switch row. One
 * test checks that turning the switch on makes the server report the page as Private. The other
 * opens another user's page and checks that the refusal shows the error toast and unchecks the
 * switch.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.InstaProfileObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfilePrivacyFragmentJobsTest {

    /**
     * Label text of the privacy switch row; rows are looked up by this exact text.
     */
    private static final String PRIVATE = "صفحه خصوصی";

    /** Makes a page for the signed-in user (auth) and returns its id. */
    private static String page(String auth, String username) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("username", username);
        return TestBackend.call("createMelvavioProfile", input, auth).getAsJsonObject("profile").get("id").getAsString();
    }

    /**
     * Reads the current token from stored preferences, so it changes whenever the app signs in
     * again.
     */
    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /** Opens the privacy screen of the page as the page header's settings item does; waits for the rows. */
    private static ProfilePrivacyFragment open(String phone, String pageId) throws Exception {
        ir.velsavan.iptv.activity.MainActivity main = MsgViews.open(phone, null);
        // The page header that opens this screen shows after the user's pages were fetched.
        AppMelvavioPreferences.getInstance(0).setProfileList(null);
        // The list is cleared first, so the await below waits for a fresh fetch rather than
        // passing on an older cached list.
        MelvavioDataManager.getInstance(0).refreshProfileList();
        TestBackend.await(() -> AppMelvavioPreferences.getInstance(0).getProfileList() != null);
        // The profile object carries only the page id.
        ProfilePrivacyFragment screen = new ProfilePrivacyFragment(new InstaProfileObject(pageId));
        main.presentFragment(screen);
        TestBackend.await(() -> MsgViews.row(screen, PRIVATE) != null);
        return screen;
    }

    // Switching the page to private is sent to the server, which keeps the page private.
    @Test
    public void pageIsMadePrivate() throws Exception {
        TestBackend.signInApp("989310001161");
        String pageId = page(auth(), "privacy_page_1161");
        ProfilePrivacyFragment screen = open("989310001161", pageId);
        TextSwitchCell row = (TextSwitchCell) MsgViews.row(screen, PRIVATE);
        // A new page starts out public.
        assertFalse(row.isChecked());

        row.performClick();
        // The switch flips at once, before any server reply.
        assertTrue(row.isChecked());
        JsonObject ask = new JsonObject();
        ask.addProperty("profile_id", pageId);
        // Polls getMelvavioProfileInfo until profile_status is Private, and a missing field counts
        // as not yet. An IOException becomes an AssertionError, so a failed call fails the test.
        TestBackend.await(() -> {
            try {
                JsonObject profile = TestBackend.call("getMelvavioProfileInfo", ask, auth()).getAsJsonObject("profile");
                return profile.has("profile_status") && "Private".equals(profile.get("profile_status").getAsString());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A change the server refuses (another user's page) shows the screen's error and puts the switch back. */
    @Test
    public void refusedChangeIsShownAndUndone() throws Exception {
        TestBackend.signInApp("989310001162");
        String pageId = page(auth(), "privacy_page_1162");
        // The page belongs to the account that created it, but the screen is opened signed in as a
        // different account.
        ProfilePrivacyFragment screen = open("989310001163", pageId);
        MsgViews.row(screen, PRIVATE).performClick();

        // The refusal arrives asynchronously, so both the toast and the reset switch are polled
        // for.
        TestBackend.await(() -> "خطا در تغییر تنظیمات".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up afresh on every poll rather than reused from before the click.
        TestBackend.await(() -> !((TextSwitchCell) MsgViews.row(screen, PRIVATE)).isChecked());
    }
}
