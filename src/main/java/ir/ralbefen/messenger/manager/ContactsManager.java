/*
 * Keeps one account's contacts in step between the device address book, the local database and the
 * server, and builds sorted lists for display. importContacts drives a sync: getContactsPage pulls
 * the full server list page by page, then, for automatic syncs, readPhoneBook is diffed against
 * the stored phone book and the changes are uploaded in batches through ImportBatchTransformer,
 * each followed by a ContactUpdateTransformer step that may call updateContactsFromServer. The
 * paging position, server state string and last update time live in MessengerPreferences, so these
 * steps share them and they persist between runs. Other methods wrap member, admin and mention
 * paging requests and turn their replies into MembersPage objects.
 */
package ir.ralbefen.messenger.manager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.melvavio.main.R;

import com.google.gson.annotations.SerializedName;

import localization.StringResources;
import logging.ErrorLogger;

import model.ChatListItem;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import app.display.ExceptionLogger;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.Contact;
import ir.velsavan.iptv.model.GetContactInput;
import ir.velsavan.iptv.model.GetContactOutput;
import ir.velsavan.iptv.model.GetContactUpdateInput;
import ir.velsavan.iptv.model.GetContactUpdateOutput;
import ir.velsavan.iptv.model.GetMessagesUpdateOutput;
import ir.velsavan.iptv.model.GetUserInfoInput;
import ir.velsavan.iptv.model.GetUserInfoOutput;
import ir.velsavan.iptv.model.ImportAddressBookInput;
import ir.velsavan.iptv.model.ImportAddressBookOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.messenger.AddAddressBookOutput;
import ir.velsavan.iptv.model.messenger.DeleteContactInput;
import ir.velsavan.iptv.model.messenger.DeleteContactOutput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelAdminMembersOutput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersInput;
import ir.velsavan.iptv.model.messenger.GetChannelMembersOutput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineInput;
import ir.velsavan.iptv.model.messenger.GetContactsLastOnlineOutput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsInput;
import ir.velsavan.iptv.model.messenger.GetGroupAdminsMemberOutput;
import ir.velsavan.iptv.model.messenger.GetGroupMembersInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListInput;
import ir.velsavan.iptv.model.messenger.GetGroupMentionListOutput;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.velsavan.iptv.model.messenger.getGroupAllMembersOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jallavan.messenger.Utilities;

import phoneutils.PhoneNumbers;

import mainthread.MainScheduler;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.rx.IoScheduler;

public class ContactsManager extends AccountServices {
    /**
     * Hash of the most recently updated device phone rows, set when the contact observer is
     * registered and after an automatic sync that found nothing to upload.
     */
    public String recentContactsHash = "";
    /**
     * Number of phone-book entries sent per import request; with 250 changed entries
     * importContacts sends the slices [0,100), [100,200) and [200,250).
     */
    int importBatchSize = 100;
    /**
     * Set true when importContacts starts and back to false by the sync observer's callbacks or by
     * stopImport.
     */
    public boolean isSyncing = false;
    /**
     * Minimum gap between unforced incremental server updates: 60 * 1000 = 60000 ms, one minute,
     * compared by ContactUpdateFunction against lastContactUpdateTime.
     */
    int contactUpdateIntervalMs = 60 * 1000;
    /**
     * One slot per account index; getInstance with an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static volatile ContactsManager[] Instance = new ContactsManager[3];
    /**
     * Recent-contacts hash captured at the start of an automatic sync and saved as
     * lastImportedContactHash when no entries need uploading.
     */
    private String lastContactHash;
    /**
     * Subscription of the running sync; while it is non-null and not disposed, importContacts
     * starts no other sync unless told to interrupt.
     */
    private DisposableObserver<Integer> contactSyncDisposable;
    /**
     * While true, ContactObserver ignores address-book changes; it is read under observerLock.
     */
    private boolean isImporting;
    private final Object observerLock = new Object();


    /**
     * Creates the manager for an index on first request; the second read inside the class lock
     * keeps two racing threads from both constructing one for the same slot.
     */
    public static ContactsManager getInstance(int num) {
        ContactsManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsManager(num);
                }
            }
        }
        return localInstance;
    }


    public ContactsManager(int instance_id) {
        super(instance_id);
        // Registering the observer queries the content provider, so it is handed to the global
        // queue instead of running inside the constructor.
        Utilities.globalQueue.postRunnable(this::registerContactObserver);

    }

    /**
     * Trims both parts and returns "first last", whichever one is non-empty, or an empty string;
     * for example ("  Ann ", "Lee") gives "Ann Lee", (null, " Lee") gives "Lee" and two nulls give
     * "".
     */
    public static String joinNames(String first, String last) {
        if (first != null)
            first = first.trim();
        if (last != null)
            last = last.trim();

        // Capacity is both lengths plus one for the separating space.
        StringBuilder result = new StringBuilder((first != null ? first.length() : 0) + (last != null ? last.length() : 0) + 1);

        if (first != null && first.length() > 0) {
            result.append(first);
            if (last != null && last.length() > 0)
                result.append(" ").append(last);
        } else if (last != null && last.length() > 0)
            result.append(last);
        return result.toString();
    }

    private ObservableTransformer<Integer, Integer> createContactUpdateTransformer(boolean force) {
        return new ContactUpdateTransformer(this, force);
    }

    /**
     * Asks the server for contact changes since the stored contactState string. Without a stored
     * state, which getContactsPage writes from the first page of a full fetch, it emits 1 and
     * sends nothing. On an OK reply the deleted and the changed users are saved, differing only in
     * the last saveUsers flag, and the new state replaces the old one.
     */
    private Observable<Integer> updateContactsFromServer(boolean force) {
        String state = getMessengerPreferences().getStringPref(MessengerPreferences.Key.contactState, null);
        if (state == null) {
            return Observable.just(1);
        }
        GetContactUpdateInput input = new GetContactUpdateInput();
        input.state = state;
        return getApiController().getContactsUpdates(input).flatMap(new Function<MessangerOutput<GetContactUpdateOutput>, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(MessangerOutput<GetContactUpdateOutput> output) throws Exception {
                // The time is stamped before the status is checked, so every reply, OldState
                // included, restarts the throttle window in ContactUpdateFunction.
                getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastContactUpdateTime, System.currentTimeMillis());
                if (output.data.status == GetContactUpdateOutput.Status.OK) {
                    //Remove user
                    getDatabaseHelper().saveUsers(output.data.deleted_users, false, true, false);
                    //replace user
                    getDatabaseHelper().saveUsers(output.data.users, false, true, true);
                    // The new state is stored only after both user lists were saved, so a failure
                    // while saving keeps the old state for the next attempt.
                    getMessengerPreferences().putStringPref(MessengerPreferences.Key.contactState, output.data.new_state);
                    // contactsDidLoad is posted only when the reply actually removed or changed
                    // users.
                    if (output.data.deleted_users.size() > 0 || output.data.users.size() > 0) {
                        getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                    }
                }

                // On OldState the state, start id and completion flags are reset so the next
                // getContactsPage starts a fresh full fetch from the first page. The thrown
                // OldStateException ends this stream, and importContacts' onError reacts to it by
                // starting the sync again.
                if (output.data.status == GetContactUpdateOutput.Status.OldState) {
                    getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.isoneTimeGetAllContacts, false);

                    getMessengerPreferences().putStringPref(MessengerPreferences.Key.contactState, null);
                    getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.getContactHasContinue, true);
                    getMessengerPreferences().putStringPref(MessengerPreferences.Key.getContactStartId, null);
                    throw new GetMessagesUpdateOutput.OldStateException();
                } else {
                    return Observable.just(1);
                }
            }
        });
    }

    /**
     * Fetches the server contact list one page at a time, resuming from the start id saved in
     * preferences; once getContactHasContinue is false it emits 1 without a request. Each page
     * that has more calls this method again, so one subscription walks every remaining page: with
     * three pages, start id null saves the state and next id A, page A saves next id B, and page
     * B, having no continuation, sets isoneTimeGetAllContacts true and getContactHasContinue false
     * before emitting 1.
     */
    private Observable<Integer> getContactsPage() {
        if (!getMessengerPreferences().getBooleanPref(MessengerPreferences.Key.getContactHasContinue, true)) {
            return Observable.just(1);
        }
        GetContactInput input = new GetContactInput();
        input.start_id = getMessengerPreferences().getStringPref(MessengerPreferences.Key.getContactStartId, null);
        return getApiController().getContacts(input).flatMap(new Function<MessangerOutput<GetContactOutput>, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(MessangerOutput<GetContactOutput> output) throws Exception {
                // Only the first page, requested with a null start id, clears contact flags and
                // records the state used by incremental updates; later pages only add users.
                if (input.start_id == null) {
                    getDatabaseHelper().clearContactFlags();
                }
                getDatabaseHelper().saveUsers(output.data.users, false, true, true);
                if (input.start_id == null) {
                    getMessengerPreferences().putStringPref(MessengerPreferences.Key.contactState, output.data.state);
                }
                if (output.data.users.size() > 0) {
                    getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                }

                if (output.data.has_continue) {
                    // The next start id is saved before the recursive call, which reads it back;
                    // if the chain stops here, a later call resumes from this page.
                    getMessengerPreferences().putStringPref(MessengerPreferences.Key.getContactStartId, output.data.next_start_id);
                    return fetchContactsPage(ContactsManager.this);
                } else {
                    getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.isoneTimeGetAllContacts, true);
                    getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.getContactHasContinue, false);
                    return Observable.just(1);
                }

            }
        });
    }



    /**
     * Package-level entry to the private paging method; importContacts also starts the fetch
     * through it.
     */
    static Observable<Integer> fetchContactsPage(ContactsManager target) {
        return target.getContactsPage();
    }

    /**
     * Returns the incremental update observable itself, not a transformer; ContactUpdateFunction
     * calls this once it has decided the update should run.
     */
    static Observable<Integer> createUpdateContactsTransformer(ContactsManager target, boolean force) {
        return target.updateContactsFromServer(force);
    }

    /**
     * Builds the throttled update step that importContacts composes after each import batch or on
     * its own.
     */
    static ObservableTransformer<Integer, Integer> createUpdateTransformer(ContactsManager target, boolean force) {
        return target.createContactUpdateTransformer(force);
    }




    /**
     * From API 23 it checks the granted READ_CONTACTS permission. Below that it probes by querying
     * the phone table: a null cursor or zero rows counts as no permission, so an empty address
     * book also reads as false, while an exception is only logged and leaves the result true.
     */
    private boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return ApplicationLoader.applicationContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } else {
            boolean hasContactsPermission = true;
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = ApplicationLoader.applicationContext.getContentResolver();
                cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    hasContactsPermission = false;
                }
            } catch (Throwable e) {
                ExceptionLogger.log(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ExceptionLogger.log(e);
                    }
                }
            }
            return hasContactsPermission;
        }
    }

    /**
     * Column order matters: readPhoneBook reads index 0 as lookup key, 1 as number and 2 as type.
     */
    private String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};
    /**
     * Read by index in readPhoneBook: 0 lookup key, 1 given name, 2 family name, 3 display name, 4
     * middle name.
     */
    private String[] nameProjection = {ContactsContract.Data.LOOKUP_KEY, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};

    /**
     * Treats a name as unusable when it is empty or holds more than three digits; "Room 1234"
     * counts four digits and is rejected, "Ann 2" is kept. readPhoneContacts uses this to avoid
     * splitting number-like display names and to skip them when matching structured names; null
     * counts as empty, which keeps null away from the later contains checks.
     */
    private boolean isInvalidName(String otherName) {
        if (TextUtils.isEmpty(otherName)) {
            return true;
        }
        int len = otherName.length();
        int count = 0;
        for (int a = 0; a < len; a++) {
            char ch = otherName.charAt(a);
            if (ch >= '0' && ch <= '9') {
                count++;
            }
        }
        return count > 3;
    }

    /**
     * Uploads one batch of entries. Only after the server replies are the same entries written to
     * the local phone book and the returned chat updates applied, so a failed batch is not
     * recorded and shows up again in the next diff in importContacts.
     */
    private Observable<Integer> importAddressBook(List<PhoneBookObject> addressBook) {
        ImportAddressBookInput input = new ImportAddressBookInput();
        input.address_book_items = addressBook;
        return getApiController().importAddressBook(input).flatMap(new Function<MessangerOutput<ImportAddressBookOutput>, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(MessangerOutput<ImportAddressBookOutput> output) throws Exception {
                getDatabaseHelper().insertPhoneBooks(addressBook);
                getContactsController().processChatUpdates(output.data.chat_updates);
                return Observable.just(1);
            }
        });
    }

    /**
     * Raw-typed bridge that ImportBatchFunction uses to reach the private import method.
     */
    static Observable<Integer> importAddressBookBatch(ContactsManager target, List addressBook) {
        return target.importAddressBook(addressBook);
    }

    /**
     * Builds one import step; importContacts composes one per batch.
     */
    static ObservableTransformer<Integer, Integer> createImportBatchTransformer(ContactsManager target, List addressBook) {
        return target.createImportTransformer(addressBook);
    }

    private ObservableTransformer<Integer, Integer> createImportTransformer(List<PhoneBookObject> addressBook) {
        return new ImportBatchTransformer(this, addressBook);
    }

    /**
     * Watches the device contacts provider and marks that a fresh address-book import is needed
     * whenever something changes.
     */
    private class ContactObserver extends ContentObserver {
        public ContactObserver() {
            super(null);
            ErrorLogger.log("salam", "newContentObserver");
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            synchronized (observerLock) {
                if (isImporting) {
                    return;
                }
            }
            // Clearing isOnTimeImportAllContact marks the address book as changed; importContacts
            // sets it back to true only when a sync finds nothing to upload.
            getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.isOnTimeImportAllContact, false);
            ErrorLogger.log("salam", "ContactSyncing");
        }
    }


    /**
     * Registers the observer only when contacts can be read, on the contacts URI with descendants
     * included so a change to any contact row is reported, then seeds recentContactsHash. Any
     * failure here is swallowed.
     */
    private void registerContactObserver() {
        try {
            if (hasContactsPermission()) {
                final ContentObserver observer = new ContactObserver();
                ApplicationLoader.applicationContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
                recentContactsHash = getRecentContactsHash();
            }
        } catch (Throwable ignore) {

        }
    }




    /**
     * One device contact's numbers and names as built by readPhoneBook; the Gson names map "num"
     * to phoneNumbers, "f" to lastName and "n" to firstName.
     */
    public static class PhoneNameEntry {
        @SerializedName("num")
        public ArrayList<String> phoneNumbers = new ArrayList<>();
        @SerializedName("f")
        public String lastName;
        @SerializedName("n")
        public String firstName;
    }

    /**
     * Reads device contacts into Contact objects keyed by lookup key in two passes: phone rows
     * give numbers, types, account type and a display name split into first and last, then
     * StructuredName rows for the collected keys may replace those names. Numbers are deduplicated
     * across all contacts by their short form. It returns an empty map without permission, when
     * the phone table has no rows, or after any error, rather than a partly filled one.
     */
    private HashMap<String, Contact> readPhoneContacts() {
        if (!hasContactsPermission())
            return new HashMap<>();
        HashMap<String, Contact> result = null;

        // Read by index below: 0 lookup key, 1 number, 2 type, 3 custom label, 4 display name, 5
        // account type.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};
        // Read by index in the name pass: 0 lookup key, 1 given name, 2 family name, 3 middle
        // name.
        String[] data = {ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};

        Cursor pCur = null;
        boolean isError = false;
        try {
            StringBuilder idsBuilder = new StringBuilder();

            ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();


            // Short number to owning Contact; a number met again under any contact is not added a
            // second time.
            Map<String, Contact> contactsByPhone = new HashMap<>();
            // SQL-escaped lookup keys, later joined into the IN list of the name query.
            ArrayList<String> emails = new ArrayList<>();


            pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

            HashMap<String, Contact> contactsById;
            if (pCur != null) {
                int phoneCount = pCur.getCount();
                if (phoneCount > 0) {
                    contactsById = new HashMap<>(phoneCount);
                    result = contactsById;
                    // contact_id values come from a counter starting at 1 in cursor order, so they
                    // only hold within one read.
                    int currentContactId = 1;

                    while (pCur.moveToNext()) {
                        String phoneNumber = pCur.getString(1);
                        String provider = pCur.getString(5);
                        if (provider == null) {
                            provider = "";
                        }
                        // A row counts as good unless its account type starts with ".sim"; a null
                        // type becomes "" and is good, and "x.sim" is good because the match is at
                        // index 1, not 0.
                        boolean isGoodProvider = provider.indexOf(".sim") != 0;

                        if (TextUtils.isEmpty(phoneNumber)) {
                            continue;
                        }

                        // Rows whose number is empty before or after normalizing are skipped.
                        phoneNumber = PhoneNumbers.normalize(phoneNumber, true);
                        if (TextUtils.isEmpty(phoneNumber)) {
                            continue;
                        }
                        // The short form drops one leading "+", up to two leading "0", then a
                        // leading "98"; "+989120000000" becomes "9120000000", and "00989120000000"
                        // loses both zeros and then "98", also giving "9120000000".
                        String shortNumber = phoneNumber;
                        if (phoneNumber.startsWith("+")) {
                            shortNumber = phoneNumber.substring(1);
                        }
                        if (shortNumber.startsWith("0")) {
                            shortNumber = shortNumber.substring(1);
                        }
                        if (shortNumber.startsWith("0")) {
                            shortNumber = shortNumber.substring(1);
                        }
                        if (shortNumber.startsWith("98")) {
                            shortNumber = shortNumber.substring(2);
                        }
                        String key = pCur.getString(0);
                        idsBuilder.setLength(0);
                        // The lookup key is quoted and escaped as an SQL literal so it can go
                        // straight into the IN list; the builder is reset and reused for each row.
                        DatabaseUtils.appendEscapedSQLString(idsBuilder, key);
                        String id = idsBuilder.toString();

                        // When the short number already belongs to a contact, this row is dropped.
                        // The one exception: if that contact came from a non-good account and this
                        // row's account differs, the contact takes over this row's lookup key and
                        // account, and the IN list swaps the old key for the new one so the name
                        // pass queries the new key.
                        Contact existingContact = contactsByPhone.get(shortNumber);
                        if (existingContact != null) {
                            if (!existingContact.isGoodProvider && !provider.equals(existingContact.provider)) {
                                idsBuilder.setLength(0);
                                DatabaseUtils.appendEscapedSQLString(idsBuilder, existingContact.key);
                                String oldId = idsBuilder.toString();
                                emails.remove(oldId);
                                emails.add(id);

                                existingContact.key = key;
                                existingContact.isGoodProvider = isGoodProvider;
                                existingContact.provider = provider;
                            }
                            continue;
                        }
                        // Several numbers of one contact share a key, so the key enters the IN
                        // list once.
                        if (!emails.contains(id)) {
                            emails.add(id);
                        }
                        int type = pCur.getInt(2);

                        // The first row of a lookup key creates the Contact and derives its names
                        // from the display name; later rows of the same key only add numbers.
                        Contact contact = contactsById.get(key);
                        if (contact == null) {
                            contact = new Contact();
                            String fullName = pCur.getString(4);
                            if (fullName == null) {
                                fullName = "";
                            } else {
                                fullName = fullName.trim();
                            }
                            // A number-like display name goes whole into first_name; otherwise it
                            // is split at the last space, so "Mary Ann Lee" gives first "Mary Ann"
                            // and last "Lee", and a name without spaces becomes first_name alone.
                            if (isInvalidName(fullName)) {
                                contact.first_name = fullName;
                                contact.last_name = "";
                            } else {
                                int idx = fullName.lastIndexOf(' ');
                                if (idx != -1) {
                                    contact.first_name = fullName.substring(0, idx).trim();
                                    contact.last_name = fullName.substring(idx + 1, fullName.length()).trim();
                                } else {
                                    contact.first_name = fullName;
                                    contact.last_name = "";
                                }
                            }
                            contact.provider = provider;
                            contact.isGoodProvider = isGoodProvider;
                            contact.key = key;
                            contact.contact_id = currentContactId++;
                            contactsById.put(key, contact);
                        }
                        ErrorLogger.log("phones", shortNumber);
                        // shortPhones, phones, phoneDeleted and phoneTypes each gain one element
                        // per accepted number in the same order, so one index addresses the same
                        // number in all four.
                        contact.shortPhones.add(shortNumber);
                        contact.phones.add(phoneNumber);
                        contact.phoneDeleted.add(0);

                        // Type 0 takes the row's custom label, falling back to the mobile text
                        // when it is null; 1, 2, 3 and 12 map to home, mobile, work and main, and
                        // every other type to other.
                        if (type == 0) {
                            String customLabel = pCur.getString(3);
                            if (customLabel != null) {
                                contact.phoneTypes.add(customLabel);
                            } else {
                                contact.phoneTypes.add(StringResources.getString("PhoneMobile", R.string.PhoneMobile));
                            }
                        } else if (type == 1) {
                            contact.phoneTypes.add(StringResources.getString("PhoneHome", R.string.PhoneHome));
                        } else if (type == 2) {
                            contact.phoneTypes.add(StringResources.getString("PhoneMobile", R.string.PhoneMobile));
                        } else if (type == 3) {
                            contact.phoneTypes.add(StringResources.getString("PhoneWork", R.string.PhoneWork));
                        } else if (type == 12) {
                            contact.phoneTypes.add(StringResources.getString("PhoneMain", R.string.PhoneMain));
                        } else {
                            contact.phoneTypes.add(StringResources.getString("PhoneOther", R.string.PhoneOther));
                        }
                        contactsByPhone.put(shortNumber, contact);
                    }
                } else {
                    // No rows leaves result null; it becomes an empty map at the end.
                    contactsById = null;
                    result = null;
                }
                // The cursor is closed here and nulled so the finally block does not close it
                // again.
                try {
                    pCur.close();
                } catch (Exception ignore) {
                }
                pCur = null;
            } else {
                contactsById = null;
                result = null;
            }

            // The keys are already quoted, so joining them with commas gives a valid IN list; only
            // StructuredName rows are requested.
            String ids = TextUtils.join(",", emails);
            pCur = cr.query(ContactsContract.Data.CONTENT_URI, data, ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY + " IN (" + ids + ") AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);
            if (pCur != null) {
                while (pCur.moveToNext()) {
                    String id = pCur.getString(0);
                    String firstName = pCur.getString(1);
                    String lastName = pCur.getString(2);
                    String middleName = pCur.getString(3);
                    Contact contact = contactsById.get(id);
                    // Rows for keys not in the map are skipped, and only the first StructuredName
                    // row per contact is used because namesFilled is set after it.
                    if (contact == null || contact.namesFilled) {
                        continue;
                    }
                    // For contacts from a good account the structured given and family names
                    // replace the display-name split, a null part becoming "" and any middle name
                    // being appended to the first name.
                    if (contact.isGoodProvider) {
                        if (firstName != null) {
                            contact.first_name = firstName;
                        } else {
                            contact.first_name = "";
                        }
                        if (lastName != null) {
                            contact.last_name = lastName;
                        } else {
                            contact.last_name = "";
                        }
                        if (!TextUtils.isEmpty(middleName)) {
                            if (!TextUtils.isEmpty(contact.first_name)) {
                                contact.first_name += " " + middleName;
                            } else {
                                contact.first_name = middleName;
                            }
                        }
                    } else {
                        // For other accounts the structured names are used only if a usable given
                        // name and the current first name contain one another, or the same holds
                        // for the family and last names; with first "Ann" from the display name, a
                        // given name "Ann Marie" passes. Otherwise the display-name split stays,
                        // yet namesFilled is still set below.
                        if (!isInvalidName(firstName) && (contact.first_name.contains(firstName) || firstName.contains(contact.first_name)) || !isInvalidName(lastName) && (contact.last_name.contains(lastName) || lastName.contains(contact.last_name))) {
                            if (firstName != null) {
                                contact.first_name = firstName;
                            } else {
                                contact.first_name = "";
                            }
                            if (!TextUtils.isEmpty(middleName)) {
                                if (!TextUtils.isEmpty(contact.first_name)) {
                                    contact.first_name += " " + middleName;
                                } else {
                                    contact.first_name = middleName;
                                }
                            }
                            if (lastName != null) {
                                contact.last_name = lastName;
                            } else {
                                contact.last_name = "";
                            }
                        }
                    }
                    contact.namesFilled = true;
                }
                try {
                    pCur.close();
                } catch (Exception ignore) {
                }
                pCur = null;
            }


        } catch (Throwable e) {
            // On any failure the partly built map is cleared in the finally block, so callers get
            // an empty map.
            isError = true;
            ExceptionLogger.log(e);
        } finally {
            if (pCur != null) {
                try {
                    pCur.close();
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
            if (isError && result != null) {
                result.clear();
            }
        }
        if (result == null) {
            result = new HashMap<>();
        }
        return result;
    }


    /**
     * Keeps only digits, plus '+' when withPlus is true, and returns null for null; "+1 (555)
     * 010-0000" with withPlus false gives "15550100000".
     */
    public static String normalizePhone(String input, boolean withPlus) {
        if (input == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(input);
        String number = "0123456789";
        if (withPlus) {
            number += "+";
        }
        // Scanning from the end lets deleteCharAt remove a character without shifting the indices
        // still to be visited.
        for (int i = result.length() - 1; i >= 0; i--) {
            String character = result.substring(i, i + 1);
            if (!number.contains(character)) {
                result.deleteCharAt(i);
            }
        }
        return result.toString();
    }


    /**
     * Adds an address-book entry on the server. On the IO scheduler, if the user exists, the
     * returned chat update is processed and the user saved; userContactAdded is posted only when
     * there was no chat update. Then, on the main thread, contactsDidLoad is posted for an
     * existing user, and the reply passes on to the caller.
     */
    public Observable<MessangerOutput<AddAddressBookOutput>> addAddressBook(AddAddressBookInput input) {
        return getApiController().addAddressBook(input)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<MessangerOutput<AddAddressBookOutput>>() {
                    @Override
                    public void accept(MessangerOutput<AddAddressBookOutput> addAddressOutput) throws Exception {
                        if (addAddressOutput == null || addAddressOutput.data == null) {
                            return;
                        }
                        if (addAddressOutput.data.user_exist) {
                            if (addAddressOutput.data.chat_update != null)
                                getContactsController().processChatUpdate(addAddressOutput.data.chat_update);
                            if (addAddressOutput.data.user != null) {
                                getDatabaseHelper().saveUser(addAddressOutput.data.user, false, true, true);
                                if (addAddressOutput.data.chat_update == null)
                                    getNotificationCenter().postNotificationName(NotificationCenter.userContactAdded, addAddressOutput.data.user.user_guid);
                            }
                        }

                    }
                })
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new Consumer<MessangerOutput<AddAddressBookOutput>>() {
                    @Override
                    public void accept(MessangerOutput<AddAddressBookOutput> addAddressOutput) throws Exception {
                        if (addAddressOutput.data.user_exist) {
                            getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                        }
                    }
                });
    }

    /**
     * Deletes a contact on the server, then on the IO scheduler applies the returned chat update
     * and saves the returned user with the last saveUser flag false, where addAddressBook passes
     * true. contactsDidLoad is posted on the main thread for every reply.
     */
    public Observable<MessangerOutput<DeleteContactOutput>> deleteContact(DeleteContactInput input) {
        return getApiController().deleteContact(input)
                .observeOn(IoScheduler.io())
                .doOnNext(new Consumer<MessangerOutput<DeleteContactOutput>>() {
                    @Override
                    public void accept(MessangerOutput<DeleteContactOutput> deleteContactOutputMessangerOutput) throws Exception {
                        if (deleteContactOutputMessangerOutput == null || deleteContactOutputMessangerOutput.data == null) {
                            return;
                        }
                        if (deleteContactOutputMessangerOutput.data.chat_update != null)
                            getContactsController().processChatUpdate(deleteContactOutputMessangerOutput.data.chat_update);
                        if (deleteContactOutputMessangerOutput.data.user != null) {
                            getDatabaseHelper().saveUser(deleteContactOutputMessangerOutput.data.user, false, true, false);
                        }

                    }
                })
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new Consumer<MessangerOutput<DeleteContactOutput>>() {
                    @Override
                    public void accept(MessangerOutput<DeleteContactOutput> deleteContactOutputMessangerOutput) throws Exception {
                        getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
                    }
                });
    }


    /**
     * Loads one page of admins: isSuper selects the group admin request, otherwise the channel
     * admin request is used. Returned members are passed to linkPromotedByUsers; a reply without
     * data becomes an empty page with hasContinue false and nextStartId "".
     */
    public Observable<MembersPage> getGroupAdmins(boolean isGroup, boolean isSuper, String group_guid, String start_id, String search_text) {
        if (isSuper) {
            GetGroupAdminsInput input = new GetGroupAdminsInput();
            input.group_guid = group_guid;
            // An empty start id or search text is left unset, the same as null.
            if (start_id != null && !start_id.isEmpty())
                input.start_id = start_id;
            if (search_text != null && !search_text.isEmpty())
                input.search_text = search_text;

            return getApiController().getGroupAdminMembers(input).flatMap(new Function<MessangerOutput<GetGroupAdminsMemberOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<GetGroupAdminsMemberOutput> getGroupAdminsOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupAdminsOutput.data != null) {
                        result.hasContinue = getGroupAdminsOutput.data.has_continue;
                        result.inChatMembers = getGroupAdminsOutput.data.in_chat_members;
                        getContactsController().linkPromotedByUsers(result.inChatMembers);
                        result.nextStartId = getGroupAdminsOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });

        } else {
            GetChannelAdminMembersInput input = new GetChannelAdminMembersInput(group_guid);
            if (start_id != null && !start_id.isEmpty())
                input.start_id = start_id;
            if (search_text != null && !search_text.isEmpty())
                input.search_text = search_text;
            return getApiController().getChannelAdminMembers(input).flatMap(new Function<MessangerOutput<GetChannelAdminMembersOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<GetChannelAdminMembersOutput> getGroupAdminsOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupAdminsOutput.data != null) {
                        result.hasContinue = getGroupAdminsOutput.data.has_continue;
                        result.inChatMembers = getGroupAdminsOutput.data.in_chat_members;
                        getContactsController().linkPromotedByUsers(result.inChatMembers);
                        result.nextStartId = getGroupAdminsOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });
        }

    }

    /**
     * One page of channel members from the all-members request; empty start id or search text is
     * not sent, and a reply without data gives an empty final page.
     */
    public Observable<MembersPage> getChannelMembers(String channel_guid, String start_id, String search_text) {

        GetChannelMembersInput input = new GetChannelMembersInput(channel_guid);
        if (start_id != null && !start_id.isEmpty()) {
            input.start_id = start_id;
        }
        if (search_text != null && !search_text.isEmpty())
            input.search_text = search_text;
        return getApiController().getChannelAllMembers(input).flatMap(new Function<MessangerOutput<GetChannelMembersOutput>, Observable<MembersPage>>() {
            @Override
            public Observable<MembersPage> apply(MessangerOutput<GetChannelMembersOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                MembersPage result = new MembersPage();
                if (getGroupMembersOutputMessangerOutput.data != null) {
                    result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                    result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                    result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                } else {
                    result.hasContinue = false;
                    result.inChatMembers = new ArrayList<>();
                    result.nextStartId = "";
                }
                return Observable.just(result);
            }
        });

    }

    /**
     * Same paging as getChannelMembers, using the group all-members request.
     */
    public Observable<MembersPage> getGroupMembers(String group_guid, String start_id, String search_text) {

        GetGroupMembersInput input = new GetGroupMembersInput(group_guid);
        if (start_id != null && !start_id.isEmpty()) {
            input.start_id = start_id;
        }
        if (search_text != null && !search_text.isEmpty())
            input.search_text = search_text;
        return getApiController().getGroupAllMembers(input).flatMap(new Function<MessangerOutput<getGroupAllMembersOutput>, Observable<MembersPage>>() {
            @Override
            public Observable<MembersPage> apply(MessangerOutput<getGroupAllMembersOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                MembersPage result = new MembersPage();
                if (getGroupMembersOutputMessangerOutput.data != null) {
                    result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                    result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                    result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                } else {
                    result.hasContinue = false;
                    result.inChatMembers = new ArrayList<>();
                    result.nextStartId = "";
                }
                return Observable.just(result);
            }
        });

    }


    /**
     * isGroup selects the group or channel members request, not the all-members requests used
     * above; the reply is mapped to MembersPage the same way.
     */
    public Observable<MembersPage> getMembers(boolean isGroup, String group_guid, String start_id, String search_text) {
        if (isGroup) {
            GetGroupMembersInput input = new GetGroupMembersInput(group_guid);
            if (start_id != null && !start_id.isEmpty()) {
                input.start_id = start_id;
            }
            if (search_text != null && !search_text.isEmpty())
                input.search_text = search_text;
            return getApiController().getGroupMembers(input).flatMap(new Function<MessangerOutput<getGroupAllMembersOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<getGroupAllMembersOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupMembersOutputMessangerOutput.data != null) {
                        result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                        result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                        result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });
        } else {
            GetChannelMembersInput input = new GetChannelMembersInput(group_guid);
            if (start_id != null && !start_id.isEmpty()) {
                input.start_id = start_id;
            }
            if (search_text != null && !search_text.isEmpty())
                input.search_text = search_text;
            return getApiController().getChannelMembers(input).flatMap(new Function<MessangerOutput<GetChannelMembersOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<GetChannelMembersOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupMembersOutputMessangerOutput.data != null) {
                        result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                        result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                        result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });
        }
    }

    /**
     * One page of members; while hasContinue is true, pass nextStartId back as start_id to get the
     * next page.
     */
    public static class MembersPage {
        public boolean hasContinue;
        public String nextStartId;
        public ArrayList<InChatMember> inChatMembers;
    }


    /**
     * Contacts grouped by section letter; sectionKeys lists each letter once, sorted with "#"
     * last.
     */
    public static class ContactsSectioned {
        public HashMap<String, ArrayList<Contact>> contactsByLetter = new HashMap<>();
        public ArrayList<String> sectionKeys = new ArrayList<>();
    }

    /**
     * Builds the contact list grouped by first letter on the IO scheduler and delivers it on the
     * main thread. A contact's shown name is its server user's title when that user has a first or
     * last name, else the joined device names, else "+" with the user's phone or the first device
     * number.
     */
    public Observable<ContactsSectioned> getContactsSectioned() {
        return getContactsMapByPhone().flatMap(new Function<HashMap<String, Contact>, Observable<ContactsSectioned>>() {
            @Override
            public Observable<ContactsSectioned> apply(HashMap<String, Contact> contactsMapByPhone) throws Exception {
                HashMap<String, ArrayList<Contact>> contactsMapByLetter = new HashMap<>();
                ArrayList<String> sectionKeys = new ArrayList<>();
                HashMap<String, String> replace = new HashMap<>();
                replace.put("À", "A");
                replace.put("Á", "A");
                replace.put("Ä", "A");

                replace.put("Ù", "U");
                replace.put("Ú", "U");
                replace.put("Ü", "U");

                replace.put("Ì", "I");
                replace.put("Í", "I");
                replace.put("Ï", "I");

                replace.put("È", "E");
                replace.put("É", "E");
                replace.put("Ê", "E");
                replace.put("Ë", "E");

                replace.put("Ò", "O");
                replace.put("Ó", "O");
                replace.put("Ö", "O");

                replace.put("Ç", "C");
                replace.put("Ñ", "N");
                replace.put("Ÿ", "Y");
                replace.put("Ý", "Y");
                replace.put("Ţ", "T");

                ArrayList<Contact> contacts = new ArrayList<>();
                for (String key : contactsMapByPhone.keySet()) {
                    Contact contact = contactsMapByPhone.get(key);
                    if (contact.userObject2 != null && (!contact.userObject2.first_name.isEmpty() || !contact.userObject2.last_name.isEmpty())) {
                        contact.nameForUi = contact.userObject2.titleForUi;
                    }
                    if (contact.nameForUi == null || contact.nameForUi.isEmpty()) {
                        contact.nameForUi = joinNames(contact.first_name, contact.last_name);
                    }
                    if (contact.nameForUi.isEmpty()) {
                        if (contact.userObject2 != null) {
                            contact.nameForUi = "+" + contact.userObject2.phone;
                        } else {
                            contact.nameForUi = contact.phones.get(0);
                        }
                    }
                    contacts.add(contact);
                }

                // Contacts are sorted by shown name with String.compareTo, which orders by
                // character code, so upper-case initials come before lower-case ones.
                Collections.sort(contacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact o1, Contact o2) {
                        return o1.nameForUi.compareTo(o2.nameForUi);
                    }
                });


                // The section key is the first character upper-cased and folded through the
                // replace table, so "éclair" goes under "E"; an empty name goes under "#". Because
                // the list is already sorted, each section keeps that order, and keys are added in
                // first-seen order before their own sort.
                for (int i = 0; i < contacts.size(); i++) {
                    Contact contact = contacts.get(i);
                    String firstLetter = contact.nameForUi;
                    if (firstLetter.length() > 1) {
                        firstLetter = firstLetter.substring(0, 1);
                    }
                    if (firstLetter.length() == 0) {
                        firstLetter = "#";
                    } else {
                        firstLetter = firstLetter.toUpperCase();
                    }
                    String replacedLetter = replace.get(firstLetter);
                    if (replacedLetter != null) {
                        firstLetter = replacedLetter;
                    }
                    ArrayList<Contact> arrayList = contactsMapByLetter.get(firstLetter);
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                        contactsMapByLetter.put(firstLetter, arrayList);
                        sectionKeys.add(firstLetter);
                    }
                    arrayList.add(contact);
                }

                // Keys beginning with '#' sort after all others; the rest use plain string order.
                Collections.sort(sectionKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        char firstCh = o1.charAt(0), secondCh = o2.charAt(0);
                        if (firstCh == '#') {
                            return 1;
                        }
                        if (secondCh == '#') {
                            return -1;
                        }
                        return o1.compareTo(o2);
                    }
                });

                ContactsSectioned resultObject = new ContactsSectioned();
                resultObject.contactsByLetter = contactsMapByLetter;
                resultObject.sectionKeys = sectionKeys;
                if (contactSyncDisposable != null) {
                    if (!contactSyncDisposable.isDisposed()) {
                    }
                }
                return Observable.just(resultObject);
            }
        }).observeOn(MainScheduler.mainThread());
    }

    /**
     * Merges device contacts with server contacts on the IO scheduler into one map keyed by short
     * number. Each device contact is keyed by its first short number; each server user with a
     * phone longer than two characters is keyed by that phone minus its first two characters, then
     * attached to the matching device contact or wrapped in a new Contact of its own. A user phone
     * "989120000000" becomes "9120000000", matching a device number "+989120000000".
     */
    public Observable<HashMap<String, Contact>> getContactsMapByPhone() {
        return Observable.just(1).observeOn(IoScheduler.io()).flatMap(new Function<Integer, Observable<HashMap<String, Contact>>>() {
            @Override
            public Observable<HashMap<String, Contact>> apply(Integer integer) throws Exception {
                HashMap<String, Contact> contactHashMap = readContactsMap(ContactsManager.this);
                ArrayList<UserObject2> userArrayList = getDatabaseHelper().getContacts();
                HashMap<String, Contact> contactsMapByPhone = new HashMap<>();
                for (String key : contactHashMap.keySet()) {
                    Contact contact = contactHashMap.get(key);
                    if (contact != null) {
                        // Every Contact from readPhoneContacts has at least one number, since a
                        // contact is created only in the step that adds a number, so get(0)
                        // exists.
                        contactsMapByPhone.put(contact.shortPhones.get(0), contact);
                    }
                }
                for (UserObject2 user : userArrayList) {
                    if (user.phone != null && user.phone.length() > 2) {
                        String shortPhone = user.phone.substring(2);
                        Contact contact = contactsMapByPhone.get(shortPhone);
                        if (contact != null) {
                            contact.userObject2 = user;
                        } else {
                            contact = new Contact();
                            contact.userObject2 = user;
                            contactsMapByPhone.put(shortPhone, contact);
                        }
                    }

                }
                Observable<HashMap<String, Contact>> starSyncObservable = Observable.just(contactsMapByPhone);
                return starSyncObservable;
            }
        });
    }


    /**
     * Loads one page of mention candidates: groups use the mention-list request with
     * search_mention, channels use the channel members request with the text as search_text.
     */
    public Observable<MembersPage> getGroupMentionList(boolean isGroup, String group_guid, String start_id, String search_mention) {
        if (isGroup) {
            GetGroupMentionListInput input = new GetGroupMentionListInput(group_guid);
            if (start_id != null && !start_id.isEmpty()) {
                input.start_id = start_id;
            }
            if (search_mention != null && !search_mention.isEmpty())
                input.search_mention = search_mention;
            return getApiController().getGroupMentionList(input).flatMap(new Function<MessangerOutput<GetGroupMentionListOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<GetGroupMentionListOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupMembersOutputMessangerOutput.data != null) {
                        result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                        result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                        result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });
        } else {
            GetChannelMembersInput input = new GetChannelMembersInput(group_guid);
            if (start_id != null && !start_id.isEmpty()) {
                input.start_id = start_id;
            }
            if (search_mention != null && !search_mention.isEmpty())
                input.search_text = search_mention;
            return getApiController().getChannelMembers(input).flatMap(new Function<MessangerOutput<GetChannelMembersOutput>, Observable<MembersPage>>() {
                @Override
                public Observable<MembersPage> apply(MessangerOutput<GetChannelMembersOutput> getGroupMembersOutputMessangerOutput) throws Exception {
                    MembersPage result = new MembersPage();
                    if (getGroupMembersOutputMessangerOutput.data != null) {
                        result.hasContinue = getGroupMembersOutputMessangerOutput.data.has_continue;
                        result.inChatMembers = getGroupMembersOutputMessangerOutput.data.in_chat_members;
                        result.nextStartId = getGroupMembersOutputMessangerOutput.data.next_start_id;
                    } else {
                        result.hasContinue = false;
                        result.inChatMembers = new ArrayList<>();
                        result.nextStartId = "";
                    }
                    return Observable.just(result);
                }
            });
        }
    }

    /**
     * Server contacts by section letter, plus usersByRecent, a copy of the same users ordered by
     * recent activity.
     */
    public static class SortedUsers {
        public HashMap<String, ArrayList<UserObject2>> usersByLetter = new HashMap<>();
        public ArrayList<String> sectionKeys = new ArrayList<>();
        public ArrayList<UserObject2> usersByRecent;
    }

    /**
     * Builds sections from the database contacts on the IO scheduler, with the same letter folding
     * and "#" rule as getContactsSectioned but keyed by titleForUi, and delivers them on the main
     * thread.
     */
    public Observable<SortedUsers> getUsersSectioned() {
        return Observable.just(1).observeOn(IoScheduler.io()).flatMap(new Function<Integer, Observable<SortedUsers>>() {
            @Override
            public Observable<SortedUsers> apply(Integer integer) throws Exception {
                HashMap<String, ArrayList<UserObject2>> usersMapByLetter = new HashMap<>();
                ArrayList<String> sectionKeys = new ArrayList<>();

                HashMap<String, String> replace = new HashMap<>();
                replace.put("À", "A");
                replace.put("Á", "A");
                replace.put("Ä", "A");

                replace.put("Ù", "U");
                replace.put("Ú", "U");
                replace.put("Ü", "U");

                replace.put("Ì", "I");
                replace.put("Í", "I");
                replace.put("Ï", "I");

                replace.put("È", "E");
                replace.put("É", "E");
                replace.put("Ê", "E");
                replace.put("Ë", "E");

                replace.put("Ò", "O");
                replace.put("Ó", "O");
                replace.put("Ö", "O");

                replace.put("Ç", "C");
                replace.put("Ñ", "N");
                replace.put("Ÿ", "Y");
                replace.put("Ý", "Y");
                replace.put("Ţ", "T");

                ArrayList<UserObject2> userArrayList = getDatabaseHelper().getContacts();

                Collections.sort(userArrayList, new Comparator<UserObject2>() {
                    @Override
                    public int compare(UserObject2 o1, UserObject2 o2) {
                        return o1.titleForUi.compareTo(o2.titleForUi);
                    }
                });


                for (int i = 0; i < userArrayList.size(); i++) {
                    UserObject2 userObject = userArrayList.get(i);
                    String firstLetter = userObject.titleForUi;
                    if (firstLetter.length() > 1) {
                        firstLetter = firstLetter.substring(0, 1);
                    }
                    if (firstLetter.length() == 0) {
                        firstLetter = "#";
                    } else {
                        firstLetter = firstLetter.toUpperCase();
                    }
                    String replacedLetter = replace.get(firstLetter);
                    if (replacedLetter != null) {
                        firstLetter = replacedLetter;
                    }
                    ArrayList<UserObject2> arrayList = usersMapByLetter.get(firstLetter);
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                        usersMapByLetter.put(firstLetter, arrayList);
                        sectionKeys.add(firstLetter);
                    }
                    arrayList.add(userObject);
                }

                Collections.sort(sectionKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        char firstCh = o1.charAt(0), secondCh = o2.charAt(0);
                        if (firstCh == '#') {
                            return 1;
                        }
                        if (secondCh == '#') {
                            return -1;
                        }
                        return o1.compareTo(o2);
                    }
                });

                SortedUsers resultObject = new SortedUsers();
                resultObject.usersByLetter = usersMapByLetter;
                resultObject.sectionKeys = sectionKeys;
                // usersByRecent is a separate copy, so re-sorting it leaves the alphabetical list
                // used for the sections untouched.
                resultObject.usersByRecent = new ArrayList<>(userArrayList);
                // The bound is now minus 90 days, in seconds. The 1000l long literal matters: 1000
                // * 60 * 60 * 24 * 90 = 7,776,000,000 ms, beyond the int maximum of 2,147,483,647,
                // so int arithmetic would overflow.
                long lastOnlineBound = (System.currentTimeMillis() - 1000l * 60 * 60 * 24 * 90) / 1000;
                // Higher getLastOnlineForSort values come first; equal values keep their
                // alphabetical order because Collections.sort is stable.
                Collections.sort(resultObject.usersByRecent, new Comparator<UserObject2>() {
                    @Override
                    public int compare(UserObject2 o1, UserObject2 o2) {
                        if (o1.getLastOnlineForSort(lastOnlineBound) > o2.getLastOnlineForSort(lastOnlineBound)) {
                            return -1;
                        } else if (o1.getLastOnlineForSort(lastOnlineBound) < o2.getLastOnlineForSort(lastOnlineBound)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                if (contactSyncDisposable != null) {
                    if (!contactSyncDisposable.isDisposed()) {
                    }
                }
                return Observable.just(resultObject);
            }
        }).observeOn(MainScheduler.mainThread());
    }

    /**
     * Holder for a user list handed to the caller.
     */
    public static class UserList {
        public ArrayList<UserObject2> users;
    }

    /**
     * Database contacts sorted by titleForUi on the IO scheduler, delivered on the main thread.
     */
    public Observable<UserList> getUsersSorted() {
        return Observable.just(1).observeOn(IoScheduler.io()).flatMap(new Function<Integer, Observable<UserList>>() {
            @Override
            public Observable<UserList> apply(Integer integer) throws Exception {
                ArrayList<UserObject2> userArrayList = getDatabaseHelper().getContacts();
                Collections.sort(userArrayList, new Comparator<UserObject2>() {
                    @Override
                    public int compare(UserObject2 o1, UserObject2 o2) {
                        return o1.titleForUi.compareTo(o2.titleForUi);
                    }
                });
                UserList resultObject = new UserList();
                resultObject.users = userArrayList;
                if (contactSyncDisposable != null) {
                    if (!contactSyncDisposable.isDisposed()) {
                    }
                }
                return Observable.just(resultObject);
            }
        }).observeOn(MainScheduler.mainThread());
    }

    public UserObject2 getUser(String key) {
        return getDatabaseHelper().getUser(key);
    }

    /**
     * Fetches a user's profile and wraps it as a ChatInfo. An empty guid is sent as null, and in
     * that case, or with a null guid, a returned user is also saved to app preferences. The user
     * is saved, the chat updated in the contacts controller, and the cached chat list item taken
     * from chatsByGuid or, when absent, built from the reply's chat.
     */
    public Observable<MessengerManager2.ChatInfo> getUserInfo(String guid) {
        GetUserInfoInput input = new GetUserInfoInput();
        input.user_guid = guid;
        if (guid != null && guid.isEmpty())
            input.user_guid = null;
        return getApiController().getUserInfo(input).flatMap(new Function<MessangerOutput<GetUserInfoOutput>, Observable<MessengerManager2.ChatInfo>>() {
            @Override
            public Observable<MessengerManager2.ChatInfo> apply(MessangerOutput<GetUserInfoOutput> userInfoOutput) throws Exception {
                if ((guid == null || guid.isEmpty()) && userInfoOutput.data.user != null) {
                    getAppPreferences().saveUserInfo(userInfoOutput.data.user);
                }
                boolean debugEnabled = ErrorLogger.isDebug;
                MessengerManager2.ChatInfo chatInfo = new MessengerManager2.ChatInfo(accountId);
                chatInfo.guid = userInfoOutput.data.user.user_guid;
                chatInfo.type = ChatObject.ChatType.User;
                chatInfo.userInfo = userInfoOutput.data.user;
                chatInfo.userInfo.count_common_groups = userInfoOutput.data.count_common_groups;
                chatInfo.userInfo.isContact = userInfoOutput.data.is_in_contact;
                chatInfo.userInfo.can_receive_call = userInfoOutput.data.can_receive_call;
                chatInfo.userInfo.can_video_call = userInfoOutput.data.can_video_call;

                getDatabaseHelper().saveUser(userInfoOutput.data.user, false, false, false);
                getContactsController().updateChat(userInfoOutput.data.chat, userInfoOutput.data.timestamp, true);

                chatInfo.cachedChat = getContactsController().chatsByGuid.get(userInfoOutput.data.user.user_guid);
                if (chatInfo.cachedChat == null) {
                    chatInfo.cachedChat = new ChatListItem(accountId);
                    chatInfo.cachedChat.chat = userInfoOutput.data.chat;
                    chatInfo.cachedChat.refreshDisplay();
                }
                chatInfo.timestamp = System.currentTimeMillis();
                return Observable.just(chatInfo);
            }
        });
    }


    /**
     * Runs one contact sync. With shouldInterruptSync a running sync is disposed first; otherwise
     * a running sync makes this call return. The chain on the IO scheduler first finishes any
     * pending server full fetch, then either uploads changed address-book entries (isAutoSync) or
     * only runs the throttled server update, and reports back on the main thread.
     */
    public void importContacts(boolean shouldInterruptSync, boolean isAutoSync) {
        if (shouldInterruptSync && contactSyncDisposable != null) {
            contactSyncDisposable.dispose();
            contactSyncDisposable = null;
        }
        // Reached with a live subscription only when interruption was not requested; the retry
        // from onError passes this guard because the old subscription was just disposed.
        if (contactSyncDisposable != null && !contactSyncDisposable.isDisposed()) {
            return;
        }
        isSyncing = true;
        getNotificationCenter().notifyObservers(NotificationCenter.contactsSyncStateChanged);

        // subscribeWith returns the observer itself, which is stored so the callbacks below can
        // dispose it and isImportRunning can see it.
        contactSyncDisposable = Observable.just(1)
                .observeOn(IoScheduler.io())
                .flatMap(new Function<Integer, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> apply(Integer dummy) throws Exception {
                        return fetchContactsPage(ContactsManager.this);
                    }
                })
                .flatMap(new Function<Integer, Observable<Integer>>() {
                             @Override
                             public Observable<Integer> apply(Integer integer) throws Exception {
                                 if (isAutoSync) {
                                     HashMap<String, PhoneBookObject> phoneBookObjectHashMap = readPhoneBook();
                                     lastContactHash = getRecentContactsHash();
                                     Map<String, PhoneBookObject> lastSentContacts = getDatabaseHelper().getPhoneBook();
                                     ArrayList<PhoneBookObject> resultContacts = new ArrayList<>();
                                     // Each device entry is looked up by its raw phone string in
                                     // the stored phone book; entries that are missing there or
                                     // differ by equals are uploaded.
                                     for (PhoneBookObject phoneBookObject : phoneBookObjectHashMap.values()) {
                                         PhoneBookObject oldObj = lastSentContacts.get(phoneBookObject.phone);
                                         if (oldObj == null) {
                                             resultContacts.add(phoneBookObject);
                                         } else if (!phoneBookObject.equals(oldObj)) {
                                             resultContacts.add(phoneBookObject);
                                         }
                                     }
                                     int size = resultContacts.size();
                                     Observable<Integer> observable = Observable.just(1);
                                     if (size > 0) {
                                         // Batches are chained with compose, so each import waits
                                         // for the previous step's item and a failure stops the
                                         // rest. With 250 entries the batches end at 100, 200 and
                                         // 250, and only the third has lastBatch true, forcing its
                                         // server update past the one-minute throttle; earlier
                                         // updates run only if the interval has passed.
                                         for (int i = 0; i < size; i += importBatchSize) {
                                             int end = Math.min(i + importBatchSize, size);
                                             List<PhoneBookObject> phoneBookObjects = resultContacts.subList(i, end);
                                             boolean lastBatch = end == size;
                                             observable = observable
                                                     .compose(createImportBatchTransformer(ContactsManager.this, phoneBookObjects))
                                                     .compose(createUpdateTransformer(ContactsManager.this, lastBatch));
                                         }
                                     } else {
                                         // With nothing to upload, the address book is marked as
                                         // imported, the current hash saved as both the stored and
                                         // the in-memory recent hash, and only a throttled update
                                         // is chained.
                                         getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.isOnTimeImportAllContact, true);
                                         getMessengerPreferences().putStringPref(MessengerPreferences.Key.lastImportedContactHash, lastContactHash);
                                         recentContactsHash = lastContactHash;
                                         observable = observable.compose(createUpdateTransformer(ContactsManager.this, false));
                                         getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.contactChanged, false);

                                     }
                                     return observable;
                                 } else {
                                     // Without isAutoSync no device data is read; only the
                                     // throttled update runs.
                                     return Observable.just(1).compose(createUpdateTransformer(ContactsManager.this, false));
                                 }
                             }
                         }

                )
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    // The first item ends the sync: state is reset, listeners notified and the
                    // subscription disposed, so isImportRunning turns false.
                    @Override
                    public void onNext(Integer integer) {
                        ErrorLogger.log("ImportContart", "ImportContactDone");
                        isSyncing = false;
                        getNotificationCenter().notifyObservers(NotificationCenter.contactsSyncStateChanged);
                        contactSyncDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // OldStateException comes from updateContactsFromServer after it reset the
                        // paging preferences, so the sync starts again with the same isAutoSync
                        // and fetches the full list from the first page.
                        if (e instanceof GetMessagesUpdateOutput.OldStateException) {
                            contactSyncDisposable.dispose();
                            importContacts(false, isAutoSync);
                        } else {
                            ErrorLogger.logError(e);
                            isSyncing = false;
                            getNotificationCenter().notifyObservers(NotificationCenter.contactsSyncStateChanged);
                            contactSyncDisposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        isSyncing = false;
                        contactSyncDisposable.dispose();
                    }
                });
    }

    /**
     * True while the subscription from importContacts is live.
     */
    public boolean isImportRunning() {
        return contactSyncDisposable != null && !contactSyncDisposable.isDisposed();
    }

    /**
     * Disposes the running sync and clears isSyncing without posting contactsSyncStateChanged.
     */
    public void stopImport() {
        if (contactSyncDisposable != null)
            contactSyncDisposable.dispose();
        isSyncing = false;
    }

    /**
     * Builds a string from the number and last-updated timestamp of the five most recently updated
     * phone rows, so it changes whenever one of those rows is edited. Below API 18 it returns ""
     * because that timestamp column is not available there, and an error returns whatever was
     * built so far.
     */
    public String getRecentContactsHash() {
        if (Build.VERSION.SDK_INT < 18) {
            return "";
        }
        final StringBuilder hashBuilder = new StringBuilder();
        Cursor cursor = null;
        try {
            ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
            Map<String, Contact> phoneMap = new HashMap<>();
            ArrayList<String> ids = new ArrayList<>();
            int count = 5;
            // The limit is appended to the sort order, and the loop also stops after five rows.
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "contact_last_updated_timestamp Desc Limit " + count);

            ErrorLogger.log("contactRead", "2");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int index = 0;
                    while (cursor.moveToNext() && index < count) {
                        index++;
                        String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String time = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP));
                        hashBuilder.append(phone);
                        hashBuilder.append(time);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        return hashBuilder.toString();

    }

    /**
     * Reads the device phone book into PhoneBookObject entries keyed by digits-only number. Phone
     * rows are grouped by lookup key, then StructuredName rows for those keys fill in names; any
     * exception empties the result. Each entry keeps the raw number in phone and the last ten
     * digits in shortPhone.
     */
    public HashMap<String, PhoneBookObject> readPhoneBook() {
        Map<String, PhoneNameEntry> contacts = new HashMap<>();
        Cursor cursor = null;
        try {
            ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
            Map<String, PhoneNameEntry> contactsMap = new HashMap<>();
            ArrayList<String> ids = new ArrayList<>();
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, null);

            ErrorLogger.log("contactRead", "2");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String phone = cursor.getString(1);// data1 = phone number
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        // Duplicates are detected on the exact raw string, so "0912 000" and
                        // "0912000" both pass here; they can still collapse in the final map once
                        // normalized.
                        if (contactsMap.containsKey(phone)) {
                            continue;
                        }
                        String key = cursor.getString(0);//key = lookup_key
                        // Escaped lookup keys form the IN list of the name query; each key is
                        // added once.
                        String key2 = DatabaseUtils.sqlEscapeString(key);
                        if(!ids.contains(key2)){
                            ids.add(key2);
                        }
                        int type = cursor.getInt(2);

                        PhoneNameEntry phoneNameEntry = contacts.get(key);
                        if (phoneNameEntry == null) {
                            phoneNameEntry = new PhoneNameEntry();
                            phoneNameEntry.firstName = "";
                            phoneNameEntry.lastName = "";
                            contacts.put(key, phoneNameEntry);
                        }
                        phoneNameEntry.phoneNumbers.add(phone);
                        contactsMap.put(phone, phoneNameEntry);
                    }

                }
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
                cursor = null;
            }

            ErrorLogger.log("contactRead", "3");
            String ids2 = TextUtils.join(",", ids);
            cursor = cr.query(ContactsContract.Data.CONTENT_URI, nameProjection, ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY + " IN (" + ids2 + ") AND " +ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+"'", null, null);
            String key = null;
            String first_name = null;
            String last_name = null;
            String display_name = null;
            String middle_name = null;
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    key = cursor.getString(0);
                    first_name = cursor.getString(1);
                    last_name = cursor.getString(2);
                    display_name = cursor.getString(3);
                    middle_name = cursor.getString(4);
                    PhoneNameEntry phoneNameEntry = contacts.get(key);
                    // An entry whose names are already set is skipped, so the first row that gives
                    // a name wins; a row that left both names empty lets a later row try again.
                    if (phoneNameEntry == null || !TextUtils.isEmpty(phoneNameEntry.firstName) || !TextUtils.isEmpty(phoneNameEntry.lastName)) {
                        continue;
                    }
                    phoneNameEntry.firstName = first_name;
                    phoneNameEntry.lastName = last_name;
                    if (first_name == null) {
                        phoneNameEntry.firstName = "";
                    }
                    // The middle name is appended to the first name, or becomes it when the first
                    // name is empty.
                    if (!TextUtils.isEmpty(middle_name)) {
                        if (phoneNameEntry.firstName.length() != 0) {
                            phoneNameEntry.firstName += " " + middle_name;
                        } else {
                            phoneNameEntry.firstName = middle_name;
                        }
                    }


                    if (phoneNameEntry.lastName == null) {
                        phoneNameEntry.lastName = "";
                    }

                    // When the structured row gives neither first nor last name, the display name
                    // becomes the first name.
                    if (TextUtils.isEmpty(phoneNameEntry.lastName) && TextUtils.isEmpty(phoneNameEntry.firstName) && !TextUtils.isEmpty(display_name)) {
                        phoneNameEntry.firstName = display_name;
                    }
                }

                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            // A failure in either query discards everything read, so the caller gets an empty map.
            contacts.clear();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }

        ErrorLogger.log("contactRead", "4");
        HashMap<String, PhoneBookObject> phoneBookObjectHashMap = new HashMap<>();
        ArrayList<PhoneNameEntry> contactIds = new ArrayList<>(contacts.values());
        // One PhoneBookObject per number; two raw numbers with the same digits map to one key and
        // the later one wins.
        for (PhoneNameEntry contactItem : contactIds) {
            for (String phone : contactItem.phoneNumbers) {
                PhoneBookObject phoneBookObject = new PhoneBookObject();
                phoneBookObject.first_name = contactItem.firstName;
                phoneBookObject.last_name = contactItem.lastName;
                phoneBookObject.phone = phone;
                String shortPhone;
                phone = normalizePhone(phone, false);
                // "+98 912 000 0000" normalizes to "989120000000", twelve digits, whose last ten
                // give "9120000000"; numbers shorter than ten digits are used whole.
                if (phone.length() >= 10) {
                    shortPhone = phone.substring(phone.length() - 10);
                } else {
                    shortPhone = phone;
                }
                phoneBookObject.shortPhone = shortPhone;
                phoneBookObjectHashMap.put(phone, phoneBookObject);
            }
        }
        ErrorLogger.log("contactRead", "5");
        return phoneBookObjectHashMap;
    }


    /**
     * Package-level bridge to readPhoneContacts, used by getContactsMapByPhone.
     */
    static HashMap<String, Contact> readContactsMap(ContactsManager target) {
        return target.readPhoneContacts();
    }


    /**
     * Members of a chat from the local database; subscribeOn makes the read run on the IO
     * scheduler, and results are delivered on the main thread.
     */
    public Observable<UserList> getGroupUsers(String guid) {
        return Observable.just(0).subscribeOn(IoScheduler.io()).flatMap(new Function<Integer, Observable<UserList>>() {
            @Override
            public Observable<UserList> apply(Integer integer) throws Exception {
                ArrayList<UserObject2> users = getDatabaseHelper().getChatMemberUsers(guid, false);

                UserList userList = new UserList();
                userList.users = users;
                return Observable.just(userList);
            }
        }).observeOn(MainScheduler.mainThread());
    }

    /**
     * Filters the merged contacts of getContactsMapByPhone. Contacts whose server user has a name
     * match on that title, the user's phone or username; the others match only on their joined
     * device names. Each text is lower-cased but query is not, so callers pass a lower-case query;
     * an empty query matches every contact. nameForUi is set on every contact as a side effect,
     * and with no observeOn the results arrive on the IO scheduler.
     */
    public Observable<ArrayList<Contact>> searchContacts(String query) {

        return getContactsMapByPhone().flatMap(new Function<HashMap<String, Contact>, Observable<ArrayList<Contact>>>() {
            @Override
            public Observable<ArrayList<Contact>> apply(HashMap<String, Contact> contactsMapByPhone) throws Exception {
                ArrayList<Contact> filteredContacts = new ArrayList<>();
                for (String key : contactsMapByPhone.keySet()) {
                    Contact contact = contactsMapByPhone.get(key);
                    if (contact == null) {
                        continue;
                    }
                    boolean shouldAdd = false;
                    if (contact.userObject2 != null && (!contact.userObject2.first_name.isEmpty() || !contact.userObject2.last_name.isEmpty())) {
                        contact.nameForUi = contact.userObject2.titleForUi;
                        String lowerQuery = contact.nameForUi.toLowerCase();
                        shouldAdd = lowerQuery.contains(query);
                        if (contact.userObject2.phone != null) {
                            lowerQuery = contact.userObject2.phone.toLowerCase();
                            shouldAdd = shouldAdd || lowerQuery.contains(query);
                        }
                        if (contact.userObject2.username != null) {
                            lowerQuery = contact.userObject2.username.toLowerCase();
                            shouldAdd = shouldAdd || lowerQuery.contains(query);
                        }

                    } else {
                        contact.nameForUi = joinNames(contact.first_name, contact.last_name);
                    }
                    String lowerQuery = contact.nameForUi.toLowerCase();
                    shouldAdd = shouldAdd || lowerQuery.contains(query);
                    if (shouldAdd) {
                        filteredContacts.add(contact);
                    }
                }

                Observable<ArrayList<Contact>> filteredContactsObservable = Observable.just(filteredContacts);
                return filteredContactsObservable;
            }
        });
    }

    /**
     * After a two-second delay, asks the server for the last-online times of the given users,
     * copies each returned online_time into the matching object from the caller's list, then
     * writes the whole list to the database. An empty list emits 1 without a request.
     */
    public Observable<Integer> updateLastOnline(final List<UserObject2> users) {
        // Filled inside the deferred step from the current list; reply users whose guid is not in
        // it are ignored.
        final Map<String, UserObject2> usersMap = new HashMap<>();

        Observable<Integer> integerObservable = Observable.just(1).delay(2000, TimeUnit.MILLISECONDS).observeOn(IoScheduler.computation())
                .flatMap(new Function<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(Integer integer) throws Exception {

                        final GetContactsLastOnlineInput input = new GetContactsLastOnlineInput();
                        ArrayList<String> guids = new ArrayList<>();
                        for (UserObject2 user : users) {
                            guids.add(user.user_guid);
                            usersMap.put(user.user_guid, user);
                        }
                        input.user_guids = guids;

                        if (!guids.isEmpty()) {
                            Observable<Integer> observable = getApiController().getContactsLastOnline(input).observeOn(IoScheduler.io())
                                    .doOnNext(new Consumer<MessangerOutput<GetContactsLastOnlineOutput>>() {
                                        @Override
                                        public void accept(MessangerOutput<GetContactsLastOnlineOutput> getContactsLastOnlineOutputMessangerOutput) throws Exception {
                                            for (UserObject2 user : getContactsLastOnlineOutputMessangerOutput.data.users) {
                                                UserObject2 userObject2 = usersMap.get(user.user_guid);
                                                if (userObject2 != null) {
                                                    userObject2.online_time = user.online_time;
                                                }
                                            }
                                            getDatabaseHelper().updateUsersOnlineTime(users);
                                        }
                                    })
                                    .flatMap(new Function<MessangerOutput<GetContactsLastOnlineOutput>, Observable<Integer>>() {
                                        @Override
                                        public Observable<Integer> apply(MessangerOutput<GetContactsLastOnlineOutput> getContactsLastOnlineOutputMessangerOutput) throws Exception {
                                            return Observable.just(1);
                                        }
                                    });
                            return observable;
                        } else {
                            return Observable.just(1);
                        }
                    }
                });
        return integerObservable;
    }

}
