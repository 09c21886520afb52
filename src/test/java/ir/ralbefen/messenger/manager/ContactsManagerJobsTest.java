/*
 * Drives ContactsManager for account 0 against TestBackend. Other users are signed in and named
 * directly on the backend, and the app then signs in as a further number before calling the
 * manager's Observable methods. The await helper blocks until a value or an error arrives, and
 * isContact reads DatabaseHelper's stored contacts. So the assertions check what the manager
 * persisted, not only what it returned. Each test uses its own phone numbers, so users made on the
 * shared backend do not collide between tests.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;
import api.ApiException;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.TestBackend;

/** The account's contacts as ContactsManager syncs, adds and reads them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsManagerJobsTest {

    /** Signs phone in at the stand-in with a name; returns its guid. */
    private static String user(String phone, String first) throws Exception {
        String auth = TestBackend.signIn(phone);
        // The last name is passed as null, so only the first name is set.
        TestBackend.name(auth, first, null);
        return TestBackend.userGuid(auth);
    }

    /**
     * Reads account 0's auth token, which is only set after signInApp; tests use it to call the
     * backend directly as the signed-in account.
     */
    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /**
     * Subscribes, then polls until either the value or the error holder is filled. A stored error
     * is rethrown, so server refusals reach the test as exceptions such as ApiException. Otherwise
     * it returns the value held when the wait ends.
     */
    private static <T> T await(Observable<T> source) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        source.subscribe(value::set, error::set);
        TestBackend.await(() -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            throw (Exception) error.get();
        }
        return value.get();
    }

    /**
     * Linear scan of the contacts stored for account 0; it gives false when none are stored.
     */
    private static boolean isContact(String guid) {
        for (UserObject2 user : DatabaseHelper.getInstance(0).getContacts()) {
            if (guid.equals(user.user_guid)) {
                return true;
            }
        }
        return false;
    }

    // Adding a number that has an account stores that user as a contact.
    @Test
    public void addedNumberBecomesStoredContact() throws Exception {
        String bahar = user("989300000601", "Bahar");
        TestBackend.signInApp("989300000603");
        ContactsManager contacts = ContactsManager.getInstance(0);
        // This number is registered, so user_exist is true and the user must now be stored as a
        // contact with its name.
        assertTrue(await(contacts.addAddressBook(new AddAddressBookInput("989300000601", "Bahar", ""))).data.user_exist);
        assertTrue(isContact(bahar));
        assertEquals("Bahar", contacts.getUser(bahar).first_name);

        // This number has no account, so user_exist is false.
        assertFalse(await(contacts.addAddressBook(new AddAddressBookInput("989300000699", "Nobody", ""))).data.user_exist);
    }

    // A sync pages in the server's contacts; later changes are pulled at
    // most once a minute, and the contacts list is sectioned by first letter.
    @Test
    public void syncPullsContactsThenUpdatesOncePerMinute() throws Exception {
        String bahar = user("989300000611", "Bahar");
        String cyrus = user("989300000612", "Cyrus");
        TestBackend.signInApp("989300000613");
        JsonObject add = new JsonObject();
        add.addProperty("phone", "989300000611");
        // The contact is added on the server directly, not through the manager, so only an import
        // can bring it into local storage.
        TestBackend.call("addAddressBook", add, auth());
        MessengerManager2.getInstance(0).resetContacts();
        ContactsManager contacts = ContactsManager.getInstance(0);

        contacts.importContacts(true, false);
        // The wait also needs isImportRunning to be false, so the next import is not started while
        // this one is still running.
        TestBackend.await(() -> isContact(bahar) && !contacts.isImportRunning());

        add.addProperty("phone", "989300000612");
        TestBackend.call("addAddressBook", add, auth());
        // This import comes right after the last one, inside the one-minute window. So the second
        // contact just added on the server is not pulled yet.
        contacts.importContacts(true, false);
        TestBackend.await(() -> !contacts.isImportRunning());
        assertFalse(isContact(cyrus));

        // Setting lastContactUpdateTime to 0 makes the last update look old, so the next import
        // fetches the change.
        contacts.getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastContactUpdateTime, 0);
        contacts.importContacts(true, false);
        TestBackend.await(() -> isContact(cyrus) && !contacts.isImportRunning());
        // After the update pull, the stored contactState is "2".
        assertEquals("2", contacts.getMessengerPreferences().getStringPref(MessengerPreferences.Key.contactState));

        ContactsManager.SortedUsers sorted = await(contacts.getUsersSectioned());
        // Section keys are ordered by letter, and the user whose first name starts with B is first
        // under "B".
        assertTrue(sorted.sectionKeys.indexOf("B") < sorted.sectionKeys.indexOf("C"));
        assertEquals(bahar, sorted.usersByLetter.get("B").get(0).user_guid);
    }

    // A user's profile is fetched and cached; an empty guid fetches the account itself;
    // an unknown guid is the server's error.
    @Test
    public void profileIsFetchedAndCached() throws Exception {
        String bahar = user("989300000621", "Bahar");
        TestBackend.signInApp("989300000622");
        ContactsManager contacts = ContactsManager.getInstance(0);
        // Nothing is cached before the fetch; getUserInfo stores the profile, so getUser can
        // return it afterwards.
        assertNull(contacts.getUser(bahar));
        MessengerManager2.ChatInfo info = await(contacts.getUserInfo(bahar));
        assertEquals("Bahar", info.userInfo.first_name);
        assertFalse(info.userInfo.isContact);
        assertEquals("Bahar", contacts.getUser(bahar).first_name);

        // An empty guid asks for the signed-in account itself, which is checked by its phone
        // number.
        MessengerManager2.ChatInfo me = await(contacts.getUserInfo(""));
        assertEquals("989300000622", me.userInfo.phone);
        try {
            await(contacts.getUserInfo("u-none-622"));
            // Reached only if the unknown guid returned a value; the expected path is an
            // ApiException rethrown by await.
            throw new AssertionError("unknown user answered");
        } catch (ApiException expected) {
            // the stand-in refuses an unknown guid
        }
    }

    // Phone-book entries sent to the server are remembered, and the numbers with an
    // account become contacts there.
    @Test
    public void importedPhoneBookIsRemembered() throws Exception {
        String bahar = user("989300000631", "Bahar");
        TestBackend.signInApp("989300000632");
        List<PhoneBookObject> book = new ArrayList<>();
        // One number is registered and one is not. The local phone book keeps both entries by
        // phone, but only the registered user shows up in the server's contact page.
        for (String phone : new String[]{"989300000631", "989300000639"}) {
            PhoneBookObject entry = new PhoneBookObject();
            entry.phone = phone;
            entry.first_name = "Entry " + phone;
            book.add(entry);
        }
        // importAddressBookBatch is static and takes the manager to use as its first argument.
        await(ContactsManager.importAddressBookBatch(ContactsManager.getInstance(0), book));
        assertEquals("Entry 989300000639", DatabaseHelper.getInstance(0).getPhoneBook().get("989300000639").first_name);
        JsonObject page = TestBackend.call("getContact", new JsonObject(), auth());
        assertEquals(bahar, page.getAsJsonArray("users").get(0).getAsJsonObject().get("user_guid").getAsString());
    }

    // Deleting a contact takes it off the server's list and clears its stored contact flag.
    @Test
    public void deletedContactIsNoLongerStoredAsContact() throws Exception {
        String bahar = user("989300000641", "Bahar");
        TestBackend.signInApp("989300000642");
        ContactsManager contacts = ContactsManager.getInstance(0);
        await(contacts.addAddressBook(new AddAddressBookInput("989300000641", "Bahar", "")));
        assertTrue(isContact(bahar));
        // Deleting must clear the stored contact flag and also empty the server's list, which is
        // queried directly.
        await(contacts.deleteContact(new DeleteContactInput(bahar)));
        assertFalse(isContact(bahar));
        assertEquals(0, TestBackend.call("getContact", new JsonObject(), auth()).getAsJsonArray("users").size());
    }

    // A group's members come a page at a time, and a search narrows them by name.
    @Test
    public void groupMembersArePagedAndSearched() throws Exception {
        String bahar = user("989300000651", "Bahar");
        String cyrus = user("989300000652", "Cyrus");
        TestBackend.signInApp("989300000653");
        JsonObject group = new JsonObject();
        group.addProperty("title", "Team 653");
        JsonArray members = new JsonArray();
        members.add(bahar);
        members.add(cyrus);
        group.add("member_guids", members);
        // The backend creates the group with the two members plus the signed-in creator, so a full
        // listing holds three.
        String guid = TestBackend.call("addGroup", group, auth()).getAsJsonObject("group").get("group_guid").getAsString();
        ContactsManager contacts = ContactsManager.getInstance(0);

        // Null paging and search arguments ask for the first page; all three members fit, so
        // hasContinue is false.
        ContactsManager.MembersPage all = await(contacts.getMembers(true, guid, null, null));
        assertEquals(3, all.inChatMembers.size());
        assertFalse(all.hasContinue);
        // "Cyr" matches only one member's first name.
        ContactsManager.MembersPage found = await(contacts.getMembers(true, guid, null, "Cyr"));
        assertEquals(1, found.inChatMembers.size());
        assertEquals(cyrus, found.inChatMembers.get(0).member_guid);

        // Typing "@Bah" in the group's composer suggests the matching member.
        ContactsManager.MembersPage mention = await(contacts.getGroupMentionList(true, guid, null, "Bah"));
        // The mention list takes the same arguments and narrows by name the same way.
        assertEquals(1, mention.inChatMembers.size());
        assertEquals(bahar, mention.inChatMembers.get(0).member_guid);
    }

    // The people of a chat, for its member search, are the stored users who wrote in it.
    @Test
    public void chatUsersAreItsStoredAuthors() throws Exception {
        String bahar = user("989300000661", "Bahar");
        TestBackend.signInApp("989300000662");
        ContactsManager contacts = ContactsManager.getInstance(0);
        // The author's profile is fetched first so that a stored user exists for getGroupUsers to
        // return.
        await(contacts.getUserInfo(bahar));
        ir.velsavan.iptv.model.messenger.RGHMessage message = new ir.velsavan.iptv.model.messenger.RGHMessage();
        message.message_id = 98930662;
        message.author_object_guid = bahar;
        message.text = "hello";
        // The message is saved straight into the local cache under this chat guid, with no server
        // call.
        DatabaseHelper.getInstance(0).saveMessages("g989300000662", new ArrayList<>(List.of(message)), 0, 98930662);
        ContactsManager.UserList users = await(contacts.getGroupUsers("g989300000662"));
        assertEquals(1, users.users.size());
        assertEquals(bahar, users.users.get(0).user_guid);
        // A chat with no stored messages has no users.
        assertTrue(await(contacts.getGroupUsers("g989300000663")).users.isEmpty());
    }

    // Once allowed to read contacts, the manager watches the address book, and a change
    // there marks the phone book for a fresh import.
    @Test
    public void addressBookChangeAsksForReimport() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // READ_CONTACTS is granted so that account 2's manager registers its address-book
        // observer.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        ContactsManager third = ContactsManager.getInstance(2);
        // The flag is set to true first, so a later false shows that the observer ran.
        third.getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.isOnTimeImportAllContact, true);
        android.net.Uri contactsUri = android.provider.ContactsContract.Contacts.CONTENT_URI;
        // Notifying before any observer is registered would go unseen, so the test waits for
        // registration.
        TestBackend.await(() -> !org.robolectric.Shadows.shadowOf(app.getContentResolver()).getContentObservers(contactsUri).isEmpty());
        app.getContentResolver().notifyChange(contactsUri, null);
        // The default passed is true, so this wait only ends once the flag is explicitly stored as
        // false.
        TestBackend.await(() -> !third.getMessengerPreferences().getBooleanPref(MessengerPreferences.Key.isOnTimeImportAllContact, true));
    }

    // Phone numbers keep only digits (and the plus when asked); names join with one space.
    @Test
    public void phoneAndNameHelpers() {
        // Only digits are kept: "+98 (930) 1-23" becomes "98930123", and passing true also keeps
        // the leading plus.
        assertEquals("98930123", ContactsManager.normalizePhone("+98 (930) 1-23", false));
        assertEquals("+98930123", ContactsManager.normalizePhone("+98 (930) 1-23", true));
        // Each part is trimmed, a null part is skipped, and the rest are joined by one space; two
        // nulls give an empty string.
        assertEquals("Bahar Data", ContactsManager.joinNames(" Bahar ", "Data"));
        assertEquals("Data", ContactsManager.joinNames(null, "Data"));
        assertEquals("", ContactsManager.joinNames(null, null));
    }
}
