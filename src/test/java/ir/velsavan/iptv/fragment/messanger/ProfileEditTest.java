/*
 * Checks the bio and name editing screens against the backend. open clears the static fragment
 * stack, signs the app in, starts MainActivity and presents the screen, so a finished save shows
 * up as the stack becoming empty. fields collects the screen's EditTexts in tree order. The tests
 * fill them by index, press menu item 1, then read the user back through serverUser.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Returns the screen it was given, so callers can use the result directly.
     */
    private static ActionBarHost open(String phone, ActionBarHost screen) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(screen);
        return screen;
    }

    /**
     * Walks depth-first in child order and does not search an EditText's own children. found is
     * filled and returned, so callers pass a fresh list and index the result.
     */
    static java.util.List<EditText> fields(android.view.View view, java.util.List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                fields(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The stand-in's record of the app's user, from an updateProfile that changes nothing. */
    static JsonObject serverUser() throws Exception {
        // The empty list names no field to change, so the reply just carries the current user
        // record.
        JsonObject none = new JsonObject();
        none.add("updated_parameters", new JsonArray());
        return TestBackend.call("updateProfile", none,
                AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1)).getAsJsonObject("user");
    }

    /** A typed bio is saved on the server and the screen closes. */
    @Test
    public void bioIsSaved() throws Exception {
        ActionBarHost screen = open("989150010015", new ChangeBioFragment());
        // The first name is set through the backend first, so the bio is saved on a user that
        // already has a first name.
        JsonObject name = new JsonObject();
        JsonArray changed = new JsonArray();
        changed.add("first_name");
        name.add("updated_parameters", changed);
        name.addProperty("first_name", "Reza");
        TestBackend.call("updateProfile", name, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
        // The bio screen's first EditText is the bio field.
        fields(screen.getFragmentView(), new java.util.ArrayList<>()).get(0).setText("Painter from Tabriz");
        screen.getActionBar().createMenu().getItem(1).performClick();
        // The screen leaving the stack marks the save as done; the server is read only after that.
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        assertEquals("Painter from Tabriz", serverUser().get("bio").getAsString());
    }

    /** Typed first and last names are saved on the server and the screen closes. */
    @Test
    public void nameIsSaved() throws Exception {
        ActionBarHost screen = open("989150010016", new ChangeNameFragment());
        java.util.List<EditText> fields = fields(screen.getFragmentView(), new java.util.ArrayList<>());
        // Index 0 is the first name and 1 the last name, in view-tree order.
        fields.get(0).setText("Sara");
        fields.get(1).setText("Karimi");
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        JsonObject user = serverUser();
        assertEquals("Sara", user.get("first_name").getAsString());
        assertEquals("Karimi", user.get("last_name").getAsString());
    }
}
