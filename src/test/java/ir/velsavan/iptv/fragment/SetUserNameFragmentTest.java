/*
 * Checks the username screens against the test backend. The page form must show a name held by
 * another account as taken in red and a new one as free. The own-user form must save a free name
 * both locally and on the server. An edit made right after a free result must be saved as it was
 * last typed. Typing, finding and clicking go through helpers in InstaEditProfileFragmentTest,
 * which are handed the exact status texts below.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.messanger.ChangeUsernameFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SetUserNameFragmentTest {

    /**
     * These are the exact status texts the screens show; the helpers match them in full.
     */
    private static final String TAKEN = "این نام کاربری توسط فرد دیگری گرفته شده است";
    private static final String FREE = "این نام کاربری قابل استفاده است.";

    /** A page username held by someone else shows as taken, a new one as free. */
    @Test
    public void checkShowsTakenAndFree() throws Exception {
        JsonObject page = new JsonObject();
        page.addProperty("username", "bakery_tabriz");
        // A second account creates a page holding this username, so it is taken for the signed-in
        // user.
        TestBackend.call("createMelvavioProfile", page, TestBackend.signIn("989150310001"));
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150310002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetUserNameFragment screen = new SetUserNameFragment("");
        main.presentFragment(screen);

        InstaEditProfileFragmentTest.typeUsername(screen, "bakery_tabriz", TAKEN);
        TextView status = (TextView) InstaEditProfileFragmentTest.find(screen.getFragmentView(), TAKEN);
        // A taken name shows its status in red_700.
        assertEquals(main.getResources().getColor(app.melvavio.main.R.color.red_700), status.getCurrentTextColor());

        InstaEditProfileFragmentTest.typeUsername(screen, "bakery_shiraz", FREE);
        assertNotNull(InstaEditProfileFragmentTest.find(screen.getFragmentView(), FREE));
    }

    /** The own username (user form) is saved with updateUsername once the check finds it free. */
    @Test
    public void ownUsernameIsSaved() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150310003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeUsernameFragment screen = new ChangeUsernameFragment();
        main.presentFragment(screen);

        InstaEditProfileFragmentTest.typeUsername(screen, "reza_photos", FREE);
        InstaEditProfileFragmentTest.click(InstaEditProfileFragmentTest.find(screen.getFragmentView(), "ثبت"));
        // An empty fragment stack shows that the screen closed after saving.
        TestBackend.await(MainActivity.fragmentStack::isEmpty);

        assertEquals("reza_photos", AppPreferences.getInstance(0).getCurrentUser().username);
        JsonObject check = new JsonObject();
        check.addProperty("username", "reza_photos");
        String other = TestBackend.signIn("989150310004");
        // Asked from another account, checkUsername reports the name as existing, which shows it
        // was saved on the server and not only in local preferences.
        assertEquals(true, TestBackend.call("checkUsername", check, other).get("exist").getAsBoolean());
    }

    /** A name edited right after the previous one showed as free is checked and saved as now typed. */
    @Test
    public void editedUsernameIsSavedAsTyped() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989930410001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeUsernameFragment screen = new ChangeUsernameFragment();
        main.presentFragment(screen);

        InstaEditProfileFragmentTest.typeUsername(screen, "sara_first", FREE);
        // The text is changed straight after the free result, with no new check awaited, so saving
        // has to use the current text rather than the name last checked.
        MelvViews.first(screen.getFragmentView(), EditText.class).setText("sara_second");
        InstaEditProfileFragmentTest.click(InstaEditProfileFragmentTest.find(screen.getFragmentView(), "ثبت"));
        TestBackend.await(MainActivity.fragmentStack::isEmpty);

        assertEquals("sara_second", AppPreferences.getInstance(0).getCurrentUser().username);
    }
}
