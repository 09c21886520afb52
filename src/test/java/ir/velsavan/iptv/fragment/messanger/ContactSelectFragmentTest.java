/*
 * Drives the contact picker against the test backend and a device phone book filled by
 * DevicePhoneBook. openPicker builds the scene: prefix+"1" gets an account, the phone book lists
 * prefix+"1" and prefix+"2", prefix+"0" opens the blocked list, and its "+" item pushes the
 * picker. position maps a display name to a flat list position by walking the adapter's sections.
 * row scrolls to that position before looking the row up among those shown. Every account made is
 * kept in contacts, so forgetContacts can remove it after each test.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.model.Contact;
import testsupport.DevicePhoneBook;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The contact picker's list: the phone book merged with the account's contacts, and its search. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectFragmentTest {

    /** The users this test made contacts of. */
    private final java.util.List<String> contacts = new java.util.ArrayList<>();

    /** Signs phone up at the stand-in with a name; returns its guid. */
    private static String user(String phone, String first, String last) throws Exception {
        // The name is set with this phone's own token, so it applies to that account only.
        String auth = TestBackend.signIn(phone);
        TestBackend.name(auth, first, last);
        return TestBackend.userGuid(auth);
    }

    /**
     * Opens the blocked list's "+" picker for a new user whose phone book has "Dorsa family" (who
     * has an account) and "Zhila family" (who has none), and waits until its contacts sync ends
     * and both are listed.
     */
    private ContactSelectFragment openPicker(String prefix, String family) throws Exception {
        // Only prefix+"1" gets an account, and the phone book gives it another name than the
        // account's. A row showing the account's name therefore proves the merge, while prefix+"2"
        // covers a number with no account.
        contacts.add(user(prefix + "1", "Dorsa", family));
        DevicePhoneBook.install(new String[]{"Dori", "Phonebook", prefix + "1"}, new String[]{"Zhila", family, prefix + "2"});
        MsgViews.open(prefix + "0", new BlockedUsersFragment());
        MsgViews.top().getActionBar().createMenu().getItem(1).performClick();
        ContactSelectFragment picker = (ContactSelectFragment) MsgViews.top();
        // Both the sync flag and the two rows are polled, so the picker is returned only once its
        // list reflects the finished sync.
        TestBackend.await(() -> !ContactsManager.getInstance(0).isImportRunning()
                && position(picker, "Dorsa " + family) >= 0 && position(picker, "Zhila " + family) >= 0);
        return picker;
    }

    private static RecyclerView2 list(ContactSelectFragment picker) {
        return MelvViews.first(picker.getFragmentView(), RecyclerView2.class);
    }

    /** The list position of the contact named name, or -1. */
    private static int position(ContactSelectFragment picker, String name) {
        // Each flat position is turned into a section and an index within it. Items that are not a
        // Contact are skipped, names are compared exactly, the first match wins, and -1 comes back
        // when nothing matches.
        ContactListAdapter adapter = (ContactListAdapter) list(picker).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getContact(adapter.getSectionForPosition(i), adapter.getPositionInSectionForPosition(i));
            if (item instanceof Contact && name.equals(((Contact) item).nameForUi)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the picker's list to the contact named name and returns its row as shown. */
    private static View row(ContactSelectFragment picker, String name) {
        // The scroll comes before the lookup because MsgViews.row looks among the rows shown.
        list(picker).scrollToPosition(position(picker, name));
        return MsgViews.row(picker, name);
    }

    @After
    public void forgetContacts() throws Exception {
        // The phone book's sync is ended first, then every recorded guid is removed through the
        // helper shared with ContactsAdapterJobsTest.
        DevicePhoneBook.endSync();
        ContactsAdapterJobsTest.deleteContacts(contacts);
    }

    // The picker lists the phone book by first letter; a number that has an
    // account is shown under its user's name (found by the number), one without under the phone
    // book's name, and a contact missing from the phone book has a row of its own; tapping the
    // user picks it, and the blocked list asks to block it.
    @Test
    public void phoneBookIsListedByLetterWithAccountNames() throws Exception {
        contacts.add(user("989401000013", "Yara", "Kamali"));
        JsonObject add = new JsonObject();
        add.addProperty("phone", "989401000013");
        // The owner, prefix "0" of the picker below, has this account added to its server address
        // book before the picker opens. The number is not in the phone book, so its row can only
        // come from the account's contacts.
        TestBackend.call("addAddressBook", add, TestBackend.signIn("989401000010"));
        ContactSelectFragment picker = openPicker("98940100001", "Kamali");
        ContactListAdapter adapter = (ContactListAdapter) list(picker).getAdapter();
        // getSectionTitle takes the flat position found by name; each contact sits under the first
        // letter of its shown name, as D for a name starting with D.
        assertEquals("D", adapter.getSectionTitle(position(picker, "Dorsa Kamali")));
        assertEquals("Z", adapter.getSectionTitle(position(picker, "Zhila Kamali")));
        assertEquals("Y", adapter.getSectionTitle(position(picker, "Yara Kamali")));
        // The row of the number without an account shows the number itself.
        assertNotNull(MsgViews.text(row(picker, "Zhila Kamali"), "989401000012"));

        // Tapping the contact with an account closes the picker back to the blocked list, which
        // then shows its confirmation dialog.
        row(picker, "Dorsa Kamali").performClick();
        assertTrue(MsgViews.top() instanceof BlockedUsersFragment);
        assertNotNull(MsgViews.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "آیا می خواهید این کاربر را مسدود کنید؟"));
    }

    // The picker's search finds contacts by name in any case and by number; text that
    // matches none shows the screen's own message.
    @Test
    public void searchFindsByNameAndNumber() throws Exception {
        ContactSelectFragment picker = openPicker("98940100002", "Nadi");
        // Menu item 0 is used as the search item; openSearch(true) opens its field before any text
        // is typed.
        ActionBarMenuItem search = picker.getActionBar().createMenu().getItem(0);
        search.openSearch(true);
        RecyclerView2 list = list(picker);

        // Mixed-case text still finds the name, and the list must shrink to exactly one row.
        search.getSearchField().setText("zHIL");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1 && MsgViews.row(picker, "Zhila Nadi") != null);
        // A part of the number prefix+"1" finds the contact whose phone contains it.
        search.getSearchField().setText("9401000021");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1 && MsgViews.row(picker, "Dorsa Nadi") != null);

        // Text pairing an unknown name with the shared prefix matches nothing, so the count falls
        // to zero and the screen's empty-result text appears.
        search.getSearchField().setText("Nobody 98940100002");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        assertNotNull(MsgViews.text(picker.getFragmentView(), "هیچ نتیجه ای پیدا نشد."));
        assertNull(MsgViews.text(picker.getFragmentView(), "Dorsa Nadi"));
    }
}
