/*
 * Opens the blocked-users screen, taps its second action-bar menu item to push the contact picker,
 * and checks the order of the permission steps. No system request may exist while the explanation
 * dialog is up, and the dialog's positive button then starts the request. The finally block runs
 * however the assertions end. It waits for the contacts import to finish, then wipes account 0's
 * messenger preferences.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.MsgViews;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectFragmentJobsTest {

    // The blocked-users "+" picker first explains why it needs the contacts, then asks
    // the system for the contacts permissions.
    @Test
    public void pickerAsksForContactsPermission() throws Exception {
        MsgViews.open("989310000421", new BlockedUsersFragment());
        // The screen on top after the tap must be the picker, or the cast below fails.
        MsgViews.top().getActionBar().createMenu().getItem(1).performClick();
        ContactSelectFragment picker = (ContactSelectFragment) MsgViews.top();

        try {
            ShadowActivity activity = shadowOf(picker.getParentActivity());
            // A null here proves the picker explains itself before asking; a request made before
            // the dialog would fail this line.
            assertNull(activity.getLastRequestedPermission());
            assertNotNull(MsgViews.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    picker.getParentActivity().getString(app.melvavio.main.R.string.ContactsPermissionAlert)));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the button posted, so the permission request is
            // recorded before it is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The request code and the presence of READ_CONTACTS are both checked; other
            // permissions may be in the same request.
            assertEquals(5, activity.getLastRequestedPermission().requestCode);
            assertTrue(Arrays.asList(activity.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        } finally {
            // The picker started the contacts sync, whose progress is kept for the device: reset
            // it as signing out does, so the next user's picker syncs from the start.
            testsupport.TestBackend.await(() -> !ir.ralbefen.messenger.manager.ContactsManager.getInstance(0).isImportRunning());
            ir.ralbefen.messenger.manager.MessengerPreferences.getInstance(0).clearAll();
        }
    }
}
