/*
 * Robolectric tests of follow, unfollow and block, done through the rows of the suggested profile
 * list. tapFollowButton prepares each test: it clears the screen stack and signs the app and a
 * token in as myPhone. It stores a profile holding only myPage's id as the user's own profile and
 * calls getMelvavioProfileListAlt2 once for each page. Then it opens the suggested list and taps
 * the follow button in the other page's row. Later steps open the row's sheet and tap buttons in
 * the newest dialog found through ShadowDialog, then check the server through iFollow. main and
 * myAuth are set only in tapFollowButton, so it must run first.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

/** Follow, unfollow and block of a page, as the rows of the suggested list ask for them. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioFollowBlockTest {

    private MainActivity main;
    private String myAuth;

    /**
     * Depth-first search for the first shown TextView or SimpleTextView whose text equals text
     * exactly. Hidden views are skipped, and null is returned when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof SimpleTextView && view.isShown() && text.equals(String.valueOf(((SimpleTextView) view).getText()))) {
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

    /** The row's follow button: its one clickable text. */
    private static View followButton(View view) {
        // Unlike find, this ignores visibility and takes the first TextView in depth-first order
        // that has a click listener.
        if (view instanceof TextView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = followButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        // Climbs from a label to the nearest ancestor that has a click listener. It assumes some
        // ancestor is clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens my suggested list and taps the follow button in the row of the other page. */
    private void tapFollowButton(String myPhone, String myPage, String otherPhone, String otherPage) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(myPhone);
        myAuth = TestBackend.signIn(myPhone);
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = myPage;
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        JsonObject asMe = new JsonObject();
        asMe.addProperty("profile_id", myPage);
        TestBackend.call("getMelvavioProfileListAlt2", asMe, myAuth);
        JsonObject asOther = new JsonObject();
        asOther.addProperty("profile_id", otherPage);
        TestBackend.call("getMelvavioProfileListAlt2", asOther, TestBackend.signIn(otherPhone));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stack was cleared above, so this list becomes index 0, which rowOf reads.
        main.presentFragment(new MelvavioProfileListFragment(MelvavioProfileListFragment.TYPE_SUGGESTED));
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        String username = "user" + otherPhone;
        // The tests expect each page's username to be "user" followed by its phone.
        TestBackend.await(() -> find(screen, username) != null);
        View row = find(screen, username);
        // Climbs to the ProfileItemView, so followButton searches only this row and not the whole
        // list.
        while (!(row instanceof ProfileItemView)) {
            row = (View) row.getParent();
        }
        followButton(row).performClick();
    }

    private boolean iFollow(String myPage, String otherPage) {
        JsonObject input = new JsonObject();
        input.addProperty("profile_id", myPage);
        input.addProperty("f_type", "Following");
        try {
            // The id is matched with its quotes, so "tc-page-fol-b" would not match inside a
            // longer id such as "tc-page-fol-bb".
            return TestBackend.call("getMelvavioProfileListAlt2", input, myAuth).toString().contains("\"" + otherPage + "\"");
        } catch (IOException e) {
            // A failed call is rethrown unchecked rather than read as not following.
            throw new IllegalStateException(e);
        }
    }

    private void tapInLatestDialog(String text) throws Exception {
        // Waits until the newest dialog is showing and holds the text. The dialog is fetched again
        // below because a newer one may have appeared.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(find(dialog.getWindow().getDecorView(), text));
    }

    /** The follow button follows the page at the server, and the sheet's unfollow undoes it; the row offers follow again. */
    @Test
    public void followThenUnfollow() throws Exception {
        tapFollowButton("989157700021", "tc-page-fol-a", "989157700022", "tc-page-fol-b");
        TestBackend.await(() -> iFollow("tc-page-fol-a", "tc-page-fol-b"));

        // The row is now followed, so its button opens the sheet holding unfollow.
        followButton(rowOf("user989157700022")).performClick();
        tapInLatestDialog(main.getString(R.string.melvavioUnfollow));
        TestBackend.await(() -> !iFollow("tc-page-fol-a", "tc-page-fol-b"));
        // After unfollowing, the row's button is labelled follow again.
        assertEquals(main.getString(R.string.melvavioFollowAction), ((TextView) followButton(rowOf("user989157700022"))).getText().toString());
    }

    /** Block from the sheet of a followed page, confirmed, shuts that page out at the server; the row then offers unblock. */
    @Test
    public void blockFromFollowSheet() throws Exception {
        tapFollowButton("989157700031", "tc-page-blk-a", "989157700032", "tc-page-blk-b");
        TestBackend.await(() -> iFollow("tc-page-blk-a", "tc-page-blk-b"));

        followButton(rowOf("user989157700032")).performClick();
        tapInLatestDialog(main.getString(R.string.melvavioBlock));
        // The same label is tapped twice: once in the sheet and once in the confirmation dialog
        // that follows.
        tapInLatestDialog(main.getString(R.string.melvavioBlock));
        String otherAuth = TestBackend.signIn("989157700032");
        JsonObject asOther = new JsonObject();
        asOther.addProperty("profile_id", "tc-page-blk-b");
        asOther.addProperty("target_profile_id", "tc-page-blk-a");
        // Asks, as the blocked page, for tc-page-blk-a as a follower. The test treats a null
        // answer as the block having taken effect.
        asOther.addProperty("f_type", "Follower");
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getMelvavioProfileListAlt2", asOther, otherAuth) == null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Checks once more after the wait, so a single null answer cannot pass by chance.
        assertNull(TestBackend.call("getMelvavioProfileListAlt2", asOther, otherAuth));
        TestBackend.await(() -> main.getString(R.string.melvavioUnBlock).equals(((TextView) followButton(rowOf("user989157700032"))).getText().toString()));
    }

    /**
     * Finds the row by username in the first screen of the stack and climbs to its
     * ProfileItemView. The assertion fails the test when the row is missing.
     */
    private View rowOf(String username) {
        View row = find(MainActivity.fragmentStack.get(0).getFragmentView(), username);
        assertNotNull(row);
        while (!(row instanceof ProfileItemView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
