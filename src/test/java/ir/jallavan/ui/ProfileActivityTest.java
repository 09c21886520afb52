/*
 * Signs an account in on TestBackend, opens that account's own profile through MessengerManager2,
 * and searches the profile fragment's view tree for the expected name and formatted phone text.
 * MainActivity.fragmentStack is static, so it is cleared first; that way index 0 is the profile
 * this test opens and not a screen left by another test. Both waits are needed because the profile
 * fragment is pushed, and its text filled in, asynchronously.
 */
package ir.jallavan.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Depth-first search that returns the first shown view whose text contains the substring, or
     * null if none does. SimpleTextView is checked on its own because the TextView check does not
     * cover it. isShown also needs every ancestor to be visible, so nothing inside a hidden
     * subtree can match.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view.isShown() && view instanceof SimpleTextView && String.valueOf(((SimpleTextView) view).getText()).contains(text)) {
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

    /** Opening one's own profile shows one's name and phone number. */
    @Test
    public void ownProfileShowsNameAndPhone() throws Exception {
        // The display name is set on the backend before the app signs in, so the profile can only
        // get it from the server.
        TestBackend.name(TestBackend.signIn("989157700051"), "Sara", "Tehrani");
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157700051");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessengerManager2.getInstance(0).openUserProfile(AppPreferences.getInstance(0).getCurrentUser().user_guid,
                ChatObject.ChatType.User, null, null, null, null, null, null, false);
        // The profile is pushed asynchronously, so indexing the stack before this wait could fail
        // on an empty list.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        assertTrue(MainActivity.fragmentStack.get(0) instanceof ProfileActivity);
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // The phone text is waited for, and the name is then asserted at once on the same view
        // tree.
        TestBackend.await(() -> find(screen, "+98 915 770 0051") != null);
        assertNotNull(find(screen, "Sara Tehrani"));
    }
}
