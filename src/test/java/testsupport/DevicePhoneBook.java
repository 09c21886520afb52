/*
 * A Robolectric content provider that answers the app's contact queries from a static list of
 * people. install fills the list, registers the provider under the contacts authority and grants
 * READ_CONTACTS. Each query then returns one row per person, filling each asked-for column through
 * value. Phone-row uris get the number and mobile type, and other uris get the given and family
 * names. endSync waits for the app's contact import to finish and clears MessengerPreferences, so
 * the next test's sync starts fresh.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerPreferences;

/**
 * The device's phone book, as the system contacts provider answers it: one mobile number per
 * person, with a given and a family name. The app may read it once installed.
 */
public class DevicePhoneBook extends QueryOnlyProvider {
    /** The people: {given name, family name, number}. */
    private static final List<String[]> people = new ArrayList<>();

    /** Fills the phone book with people ({given, family, number} each) and allows the app to read it. */
    public static void install(String[]... entries) {
        people.clear();
        for (String[] entry : entries) {
            people.add(entry);
        }
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries through a
        // resolver to this class.
        Robolectric.setupContentProvider(DevicePhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Waits for the contacts sync that a screen started, then forgets its progress as signing out
     * does, so the next signed-in user syncs from the start.
     */
    public static void endSync() throws InterruptedException {
        // Waits until ContactsManager reports that no import is running, then clears all of
        // MessengerPreferences.
        TestBackend.await(() -> !ContactsManager.getInstance(0).isImportRunning());
        MessengerPreferences.getInstance(0).clearAll();
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Phone rows at data/phones; the name rows (all structured names) at data.
        boolean phones = uri.getPath().startsWith("/data/phones");
        // With no projection the cursor has three columns: LOOKUP_KEY, NUMBER and
        // CONTACT_LAST_UPDATED_TIMESTAMP.
        if (projection == null) {
            projection = new String[]{Phone.LOOKUP_KEY, Phone.NUMBER, Phone.CONTACT_LAST_UPDATED_TIMESTAMP};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // Every person gives one row: selection, its arguments and the sort order are never read.
        for (String[] person : people) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(projection[i], phones, person);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Example: for {"Given", "Family", "123"}, LOOKUP_KEY gives "lookup-123" and DISPLAY_NAME
     * gives "Given Family" on both kinds of rows.
     */
    private static Object value(String column, boolean phones, String[] person) {
        if (Phone.LOOKUP_KEY.equals(column)) {
            return "lookup-" + person[2];
        }
        if (Phone.DISPLAY_NAME.equals(column)) {
            return person[0] + " " + person[1];
        }
        // The same fixed "1" for everyone, so every contact carries one equal last-updated value.
        if (Phone.CONTACT_LAST_UPDATED_TIMESTAMP.equals(column)) {
            return "1";
        }
        // Phone rows answer NUMBER with the number and TYPE with TYPE_MOBILE; any other column is
        // null.
        if (phones) {
            if (Phone.NUMBER.equals(column)) {
                return person[2];
            }
            return Phone.TYPE.equals(column) ? Phone.TYPE_MOBILE : null;
        }
        // Name rows answer the given and family names; any other column, NUMBER included, is null.
        if (StructuredName.GIVEN_NAME.equals(column)) {
            return person[0];
        }
        return StructuredName.FAMILY_NAME.equals(column) ? person[1] : null;
    }
}
