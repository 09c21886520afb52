/*
 * Checks the blocked-users screen against the backend in both directions. One test blocks a user
 * at the backend and unblocks them from the list's long-press dialog. The other blocks a contact
 * picked through the screen's "+" item. Helpers read a user's guid from that user's sign-in data
 * and the app's stored auth for backend calls. Each test clears the static fragment stack and
 * signs in before building `MainActivity`.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cells.ContactCell;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest {

    /**
     * Signs in the other phone at the backend only to learn its user guid; it runs before
     * `signInApp`, so the app's own account is the one signed in last.
     */
    private static String guidOf(String phone) throws Exception {
        return TestBackend.signInData(phone).getAsJsonObject("user").get("user_guid").getAsString();
    }

    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /** The blocked user is listed, and a long press unblocks it. */
    @Test
    public void blockedUserIsListedAndUnblocked() throws Exception {
        // The other account must exist before the app's user can block it.
        String other = guidOf("989150020011");
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150020010");
        JsonObject block = new JsonObject();
        block.addProperty("user_guid", other);
        block.addProperty("action", "Block");
        // The block is set at the backend before the screen opens, so the screen's first load
        // already contains it.
        TestBackend.call("setBlockUser", block, auth());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockedUsersFragment screen = new BlockedUsersFragment();
        main.presentFragment(screen);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        // One blocked user gives two adapter items, and the wait also needs a laid-out child,
        // because only a child view can be long-pressed.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);

        // Child 0 is long-pressed, and the first entry of the dialog that opens unblocks the user.
        list.getChildAt(0).performLongClick();
        // `performItemClick` on the dialog's `ListView` chooses entry 0 as a tap would, without
        // needing a real touch.
        MelvViews.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        // An item count of 0 shows the list dropped the user after the unblock reply.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        // Confirms the unblock at the backend too, not only in the list.
        assertEquals(0, TestBackend.call("getBlockedUsers", new JsonObject(), auth()).getAsJsonArray("abs_users").size());
    }

    /** "+" opens the contacts; the picked contact is blocked after the confirmation. */
    @Test
    public void contactPickedFromContactsIsBlocked() throws Exception {
        String other = guidOf("989150020013");
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150020012");
        JsonObject contact = new JsonObject();
        contact.addProperty("phone", "989150020013");
        // Adding the phone to the address book makes it appear in the contact picker.
        TestBackend.call("addAddressBook", contact, auth());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockedUsersFragment screen = new BlockedUsersFragment();
        main.presentFragment(screen);
        // Menu item 1 is the "+" item; it pushes a `ContactSelectFragment`, read back from the top
        // of the stack.
        screen.getActionBar().createMenu().getItem(1).performClick();
        ContactSelectFragment picker = (ContactSelectFragment) MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
        RecyclerView2 contacts = MelvViews.first(picker.getFragmentView(), RecyclerView2.class);
        TestBackend.await(() -> contactCell(contacts, "989150020013") != null);
        contactCell(contacts, "989150020013").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast is the sign that the block request has finished, so the backend is read only
        // after it appears.
        TestBackend.await(() -> "کاربر مسدود شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(other, TestBackend.call("getBlockedUsers", new JsonObject(), auth()).getAsJsonArray("abs_users")
                .get(0).getAsJsonObject().get("object_guid").getAsString());
    }

    private static ContactCell contactCell(RecyclerView2 list, String phone) {
        // Robolectric does not lay the list out on its own, so it is measured and laid out at 480
        // × 800 each time to create its child rows; only rows that fit in that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts when it is a `ContactCell` and some view inside it shows the phone
            // number.
            if (list.getChildAt(i) instanceof ContactCell && MelvViews.containing(list.getChildAt(i), phone) != null) {
                return (ContactCell) list.getChildAt(i);
            }
        }
        return null;
    }
}
