/*
 * Drives the search screen inside a fully started MainActivity and checks that a typed username
 * brings up the matching page. Two private depth-first helpers walk the view tree: one finds the
 * first TextView whose text equals a string exactly, and the other finds the first EditText. While
 * polling, every lookup is preceded by an exact 480 by 800 measure and layout, so result rows are
 * placed before they are searched.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MelvavioSearchTest {

    /**
     * Pre-order search in child order. The first exact, case-sensitive match wins, and null comes
     * back when nothing matches. text must not be null, since equals is called on it.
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

    /**
     * Both specs are EXACTLY, so the view is forced to 480 by 800 whatever size it would prefer.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A username typed in the search field lists the matching page. */
    @Test
    public void typedUsernameListsMatchingProfile() throws Exception {
        String other = TestBackend.signIn("989150030011");
        // The other account asks for its page list under its own sign-in. The test then expects
        // that account's page, named user followed by its number, to be found.
        TestBackend.call("getMelvavioProfileListAlt6", new JsonObject(), other);
        // The static fragment stack is cleared first, so the search screen pushed by the click
        // below is at index 0.
        MainActivity.fragmentStack.clear();
        // The app signs in as a different account from the page owner, so the result comes from a
        // search rather than the user's own page.
        TestBackend.signInApp("989150030010");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_search)).performClick();
        MelvavioSearchFragment screen = (MelvavioSearchFragment) MainActivity.fragmentStack.get(0);
        View page = screen.getFragmentView();
        ((EditText) findEdit(screen.getActionBar())).setText("user989150030011");
        // The page view is laid out again before each lookup, because the results arrive after the
        // text change.
        TestBackend.await(() -> {
            layout(page);
            return find(page, "user989150030011") != null;
        });
    }

    /**
     * Stops at the first EditText in pre-order and returns null if there is none. The test takes
     * the action bar's first EditText to be the search field.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
