/*
 * Opens the name-and-avatar screen from its entry on the main list, saves names through its action
 * bar, and reads the saved user back from the server via ProfileEditTest. One test saves valid
 * names. The other first submits blank ones, expects a toast and no change at the server, then
 * saves a corrected first name.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import localization.StringResources;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class EditNameAndAvatarActivityJobsTest {

    private static EditNameAndAvatarActivity openFromMainList(String phone) throws Exception {
        MainActivity main = MsgViews.open(phone, null);
        // The entry is found by its string-resource text in the main window; the screen on top
        // afterwards must be the edit screen, or the cast fails.
        MsgViews.text(main.getWindow().getDecorView(), main.getString(R.string.screen_edit_name_avatar)).performClick();
        return (EditNameAndAvatarActivity) MsgViews.top();
    }

    // Names typed on the name-and-avatar screen are saved at the server and the screen closes.
    @Test
    public void namesAreSaved() throws Exception {
        EditNameAndAvatarActivity screen = openFromMainList("989310000171");
        // fields fills the given list with the screen's EditTexts; index 0 is typed as the first
        // name and 1 as the last, matching the server fields checked below.
        java.util.List<EditText> fields = ProfileEditTest.fields(screen.getFragmentView(), new java.util.ArrayList<>());
        fields.get(0).setText("Nima");
        fields.get(1).setText("Rahimi");
        // Menu item 1 submits, and the empty fragment stack shows the screen has closed.
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        JsonObject user = ProfileEditTest.serverUser();
        assertEquals("Nima", user.get("first_name").getAsString());
        assertEquals("Rahimi", user.get("last_name").getAsString());
    }

    /** Blank names are refused with the screen's message and nothing is sent; a corrected name then saves. */
    @Test
    public void blankNamesAreRefusedThenCorrected() throws Exception {
        EditNameAndAvatarActivity screen = openFromMainList("989310000172");
        java.util.List<EditText> fields = ProfileEditTest.fields(screen.getFragmentView(), new java.util.ArrayList<>());
        // Spaces count as blank: three spaces and an empty string are both refused.
        fields.get(0).setText("   ");
        fields.get(1).setText("");
        screen.getActionBar().createMenu().getItem(1).performClick();
        assertEquals(StringResources.getString(R.string.invalidNameAndLastName).toString(), ShadowToast.getTextOfLatestToast());
        // The server's first name is still empty, so nothing was sent for the refused attempt.
        assertEquals("", ProfileEditTest.serverUser().get("first_name").getAsString());

        // Only the first name is filled and the last stays empty, yet this save goes through, so
        // one non-blank name is enough.
        fields.get(0).setText("Mina");
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        assertEquals("Mina", ProfileEditTest.serverUser().get("first_name").getAsString());
    }
}
