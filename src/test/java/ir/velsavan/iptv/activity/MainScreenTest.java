/*
 * Runs once for each row title listed in rows(). Each run signs in, launches MainActivity, and
 * finds the view whose text equals that title anywhere in the window. It then taps the view and
 * waits for a screen to be pushed onto the static fragment stack. After that it checks that
 * exactly one screen is shown, that back pops it, and that the row is visible again. The second
 * parameter only names the run in the report.
 */
package ir.velsavan.iptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

import app.melvavio.main.R;
import testsupport.TestBackend;

/** Each row of the main screen opens its screen, which shows, and back closes it again. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * name = "{1}" labels each run with the second element of its row, so a failure reads as the
     * screen's short name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> rows() {
        return Arrays.asList(new Object[][]{
                {R.string.screen_appearance, "appearance"},
                {R.string.screen_archived_stickers, "archived stickers"},
                {R.string.screen_change_bio, "bio"},
                {R.string.screen_change_name, "name"},
                {R.string.screen_edit_name_avatar, "name and avatar"},
                {R.string.screen_child_lock, "child lock"},
                {R.string.screen_auto_download, "auto download"},
                {R.string.screen_followers, "followers"},
                {R.string.screen_web, "web page"},
                {R.string.screen_barcode, "barcode"},
                {R.string.screen_location, "location"},
                {R.string.screen_story_gallery, "story gallery"},
                {R.string.screen_notifications, "notification settings"},
                {R.string.screen_privacy, "privacy and security"},
                {R.string.screen_live, "live settings"},
                {R.string.screen_wallpapers, "wallpapers"},
                {R.string.screen_melvavio_search, "melvavio search"},
                {R.string.screen_story_settings, "story settings"},
                {R.string.screen_services_home, "services home page"},
                {R.string.screen_my_profile, "own profile"},
        });
    }

    private final int title;

    /**
     * The runner passes both elements of each row to this constructor, so it must accept the name,
     * but only the title is kept.
     */
    public MainScreenTest(int title, String name) {
        this.title = title;
    }

    @Before
    public void signedIn() throws Exception {
        // Clearing the static stack before each run keeps the size check of 1 meaningful, since
        // the stack is not reset along with the activity.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150000001");
    }

    /**
     * Depth-first search from view that returns the first TextView whose full text equals text,
     * visiting a group's children in index order; it returns null when nothing matches, and
     * buttons match too since they are TextViews.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = find(main.getWindow().getDecorView(), main.getString(title));
        assertNotNull(row);
        row.performClick();
        // The screen appears on the stack only after the click is handled, so the test waits for
        // it and then idles the main looper, letting posted work and layout run before isShown()
        // is read.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.fragmentStack.size());
        assertTrue(MainActivity.fragmentStack.get(0).getFragmentView().isShown());
        // Back must pop the single screen and leave the same row object on display again.
        main.onBackPressed();
        assertTrue(MainActivity.fragmentStack.isEmpty());
        assertTrue(row.isShown());
    }
}
