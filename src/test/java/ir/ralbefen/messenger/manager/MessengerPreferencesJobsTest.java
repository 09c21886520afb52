/*
 * Robolectric tests that drive MessengerPreferences for account 0, one against TestBackend. One
 * test checks that updateFoldersState swaps in the new JSON only when the expected state matches
 * the stored one, and that otherwise it starts a folder sync from the server. The other checks
 * that drafts and data settings hold until clearAll resets them.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.messenger.DataSettingObject;
import testsupport.TestBackend;

/** The account's messenger preferences as the managers keep and reset them. */
@RunWith(RobolectricTestRunner.class)
public class MessengerPreferencesJobsTest {

    // A folder state that still matches is replaced at once; a stale one makes the
    // manager fetch the folders again and keep the server's list.
    @Test
    public void staleFolderStateIsSyncedAgain() throws Exception {
        TestBackend.signInApp("989300000401");
        JsonObject folder = new JsonObject();
        folder.addProperty("name", "Family 401");
        // The folder is created on the server with the app's stored auth1 token, so a later folder
        // sync has something to bring back besides the local state.
        TestBackend.call("addFolder", folder, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
        MessengerPreferences preferences = MessengerPreferences.getInstance(0);
        String current = preferences.getFoldersState();
        // The value just read is passed as the expected state, which is what makes the replacement
        // apply at once; the assertion then checks the exact string.
        preferences.updateFoldersState(current, "{\"folders\":[]}");
        assertEquals("{\"folders\":[]}", preferences.getFoldersState());

        // "stale" cannot match the stored state, so the given list is not kept; the await waits
        // for the fetched server list holding the folder added above.
        preferences.updateFoldersState("stale", "{\"folders\":[{\"name\":\"lost\"}]}");
        TestBackend.await(() -> preferences.getFoldersState().contains("Family 401"));
        // The sync also records lastTimeSyncFolders, so a value above the default 0 shows the
        // fetch really ran.
        assertTrue(preferences.getLongPref(MessengerPreferences.Key.lastTimeSyncFolders, 0) > 0);
    }

    // A draft is kept per chat, an empty one removes it, and clearing the
    // account's preferences on logout drops drafts and returns settings to their defaults.
    @Test
    public void draftsAndSettingsAreWipedOnLogout() {
        MessengerPreferences preferences = MessengerPreferences.getInstance(0);
        preferences.setDialogDraft("u989300000402", "see you at 5");
        preferences.setDialogDraft("u989300000403", "other");
        // An empty draft removes the chat's earlier draft, and the getter then reports "".
        preferences.setDialogDraft("u989300000403", "");
        assertEquals("see you at 5", preferences.getDialogDraft("u989300000402"));
        assertEquals("", preferences.getDialogDraft("u989300000403"));
        DataSettingObject data = preferences.getDataSetting();
        // Auto download is turned off first so the later check that it is true again after
        // clearAll proves a reset.
        data.auto_download_media = false;
        preferences.setDataSetting(data);

        preferences.clearAll();
        assertEquals("", preferences.getDialogDraft("u989300000402"));
        assertTrue(preferences.getDataSetting().auto_download_media);
    }
}
