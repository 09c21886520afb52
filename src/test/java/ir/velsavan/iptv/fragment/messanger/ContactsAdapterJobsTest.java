/*
 * Builds contacts through ContactsManager against the test backend and refreshes their last-seen
 * times. It then shows ContactsAdapter on a RecyclerView2 added to the main activity's content
 * view. contact() adds a user and blocks on a flag set by its subscription. stored() reads the
 * saved user back from account 0's database, and userRows lays the list out and reads the names.
 * deleteContacts is static and shared with ContactSelectFragmentTest; every guid added here is
 * removed after each test.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.melvavio.main.R;
import cells.UserCell;
import disposable.DisposableContainer;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.MsgViews;
import testsupport.TestBackend;

/**
 * The messenger-user list (nothing in the tree shows it yet, so it is shown here on a list in the
 * main activity) and the last-seen refresh it sorts by.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterJobsTest {

    /**
     * Guids in the order contact() added them; the last one is what contact() returns.
     */
    private final List<String> contacts = new ArrayList<>();

    /** Signs phone up at the stand-in (it is seen now) and adds it to my contacts; returns its guid. */
    private String contact(String phone, String first) throws Exception {
        // Signing the phone in first makes the account exist, and counts as it being seen at that
        // moment, before it is added to the address book.
        TestBackend.name(TestBackend.signIn(phone), first, null);
        AtomicBoolean added = new AtomicBoolean();
        // Only a successful add sets the flag and records the guid; the error handler does
        // nothing, so the wait below does not pass on that path.
        ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput(phone, first, ""))
                .subscribe(output -> {
                    contacts.add(output.data.user.user_guid);
                    added.set(true);
                }, e -> { });
        TestBackend.await(added::get);
        return contacts.get(contacts.size() - 1);
    }

    /**
     * A guid not among the stored contacts fails the test with an AssertionError that names it.
     */
    private static UserObject2 stored(String guid) {
        for (UserObject2 user : DatabaseHelper.getInstance(0).getContacts()) {
            if (guid.equals(user.user_guid)) {
                return user;
            }
        }
        throw new AssertionError("not a stored contact: " + guid);
    }

    /** The names of the list's user rows, top to bottom, after laying it out. */
    private static List<String> userRows(RecyclerView2 list) {
        // Only laid-out children can be read, so the layout comes first. Each UserCell's name is
        // taken from its second child, and rows of other kinds are skipped.
        MsgViews.layout(list, 2400);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof UserCell) {
                names.add(((android.widget.TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
            }
        }
        return names;
    }

    @After
    public void removeContacts() throws Exception {
        deleteContacts(contacts);
    }

    /** Takes the users off my contacts through ContactsManager; an error ends that one quietly. */
    static void deleteContacts(List<String> contacts) throws Exception {
        // Each deletion is waited on before the next starts. An error sets the same flag, so one
        // failed deletion does not stop the rest.
        for (String guid : contacts) {
            AtomicBoolean removed = new AtomicBoolean();
            ContactsManager.getInstance(0).deleteContact(new DeleteContactInput(guid))
                    .subscribe(output -> removed.set(true), e -> removed.set(true));
            TestBackend.await(removed::get);
        }
    }

    // The contacts' last-seen times are asked for after a 2-second
    // pause and stored; the user list shows the new-group and new-channel rows and the contacts by
    // letter, and sorted by last seen puts the one seen last first.
    @Test
    public void contactsListedByLetterAndByLastSeen() throws Exception {
        MainActivity main = MsgViews.open("989401000030", null);
        String arash = contact("989401000031", "Arash");
        // Sleeping over a second puts the second sign-in in a later whole second than the first,
        // so the seconds-based comparison below can be strict.
        Thread.sleep(1100);
        // Milliseconds divided by 1000 truncate to whole seconds; the second contact is seen at or
        // after this value.
        long seenAfter = System.currentTimeMillis() / 1000;
        String zohreh = contact("989401000032", "Zohreh");

        AtomicBoolean refreshed = new AtomicBoolean();
        List<UserObject2> users = List.of(stored(arash), stored(zohreh));
        // The subscription sets refreshed only when the refresh emits.
        ContactsManager.getInstance(0).updateLastOnline(users).subscribe(done -> refreshed.set(true));
        // Half a second in, with the main looper drained, the second contact still has no online
        // time, so the request has not yet been answered at that point.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored(zohreh).online_time);
        TestBackend.await(refreshed::get);
        // The new time is at least seenAfter, and the first contact, seen before the pause, has a
        // strictly earlier one.
        assertTrue(stored(zohreh).online_time.exact_time >= seenAfter);
        assertTrue(stored(arash).online_time.exact_time < stored(zohreh).online_time.exact_time);

        RecyclerView2 list = new RecyclerView2(main);
        list.setLayoutManager(new HorizontalLayoutManager(main, 1, false));
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(list);
        DisposableContainer disposables = new DisposableContainer();
        ContactsAdapter adapter = new ContactsAdapter(main, disposables, 0, false, null, false, true, false);
        list.setAdapter(adapter);
        // usersByLetter is static on ContactsAdapter. Waiting until Z holds the second contact
        // means the adapter's load includes it before any rows are read.
        TestBackend.await(() -> ContactsAdapter.usersByLetter.containsKey("Z")
                && ContactsAdapter.usersByLetter.get("Z").stream().anyMatch(u -> zohreh.equals(u.user_guid)));
        List<String> byLetter = userRows(list);
        assertNotNull(MsgViews.text(list, "گروه جدید"));
        assertNotNull(MsgViews.text(list, "کانال جدید"));
        assertNotNull(MsgViews.text(list, main.getString(R.string.Contacts)));
        assertTrue(byLetter.contains("Arash"));

        // Sort mode 2 shows the SortedByLastSeen heading, and the contact seen most recently must
        // then sit above the other.
        adapter.setSortMode(2);
        List<String> byLastSeen = userRows(list);
        assertNotNull(MsgViews.text(list, main.getString(R.string.SortedByLastSeen)));
        assertEquals(List.of("Zohreh", "Arash"), byLastSeen.subList(0, 2));
        // Disposing the container given to the adapter ends whatever work it registered there.
        disposables.dispose();
    }
}
