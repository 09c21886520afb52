/*
 * Checks how the group info editor reacts to the app's chat-changed notice for an admin who is not
 * the owner. `openEditorAsAdmin` creates owner, admin and group at the backend and grants the
 * admin two rights. It then opens the editor in the app as the admin and stores the accounts in
 * fields that `demote` needs. So it must run first in each test. A notice reloads the group's
 * info, or closes the editor when the rights are gone; while another screen covers the editor,
 * that work waits until the editor is on top again.
 */
package ir.velsavan.iptv.fragment.messanger;

import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.ask;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.auth;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.create;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.guid;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.makeAdmin;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.openManagement;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.signUp;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.tapRow;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.text;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditInfoFragmentSyncJobsTest {

    /**
     * Set by `openEditorAsAdmin` and read by `demote`; null until the editor has been opened.
     */
    private JsonObject owner;
    private JsonObject admin;
    private String group;

    /** The app's user, an admin of the owner's group with ChangeInfo and SetJoinLink, in the group's info editor. */
    private ChannelEditInfoFragment openEditorAsAdmin(String ownerPhone, String adminPhone) throws Exception {
        owner = signUp(ownerPhone, "Owner");
        admin = signUp(adminPhone, "Admin");
        // The admin is added as a member when the group is created, since only a member can be
        // made admin.
        group = create("addGroup", auth(owner), "Rowers", guid(admin));
        // Both rights are granted so the editor shows the info fields and the invite-link row that
        // the second test taps.
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(admin), "ChangeInfo", "SetJoinLink");
        // The app signs in as the admin, not the owner, so losing the rights applies to the app's
        // user.
        openManagement(adminPhone, group, ChatObject.ChatType.Group);
        tapRow(text(R.string.info));
        return (ChannelEditInfoFragment) top();
    }

    /** The owner takes the admin's rights away at the server. */
    private void demote() throws Exception {
        ask("setGroupAdmin", auth(owner), "group_guid", group, "member_guid", guid(admin), "action", "UnsetAdmin");
    }

    /** The chat-change notice the app posts for a chat (as the management screen does after an ownership reply). */
    private static void chatChanged(String group) {
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.chatInfoChanged, group);
    }

    private static boolean editorOpen() {
        // Checks the whole stack rather than the top, because in the covered case the editor lies
        // under another screen.
        return MainActivity.fragmentStack.stream().anyMatch(screen -> screen instanceof ChannelEditInfoFragment);
    }

    // A change notice for the chat reloads its info (the owner's new title arrives, the
    // admin keeps the editor); once the owner has taken the admin's rights, the next notice closes it.
    @Test
    public void editorReloadsOnChangeAndClosesOnLostRights() throws Exception {
        ChannelEditInfoFragment editor = openEditorAsAdmin("989421000001", "989421000002");

        JsonObject rename = new JsonObject();
        rename.addProperty("group_guid", group);
        rename.addProperty("title", "Rowers Club");
        JsonArray changed = new JsonArray();
        changed.add("title");
        rename.add("updated_parameters", changed);
        // The rename goes straight to the backend as the owner, so the editor learns of it only
        // through the notice posted next.
        TestBackend.call("editGroupInfo", rename, auth(owner));
        chatChanged(group);
        // The reloaded `groupInfo` carrying the new title shows that the notice made the editor
        // fetch again.
        TestBackend.await(() -> editor.editInfoInput.groupInfo != null && "Rowers Club".equals(editor.editInfoInput.groupInfo.group_title));
        // With the rights still in place, the reload must leave the editor open and on top.
        assertTrue(top() == editor);

        demote();
        chatChanged(group);
        // After the demotion the same kind of notice makes the editor close itself.
        TestBackend.await(() -> !editorOpen());
    }

    // A notice that arrives while the editor is covered (its invite-link screen on top)
    // waits for it; the reload, and the close on lost rights, come when the user returns to it.
    @Test
    public void noticeWhileCoveredReloadsOnReturn() throws Exception {
        ChannelEditInfoFragment editor = openEditorAsAdmin("989421000011", "989421000012");
        String link = ask("getGroupLink", auth(owner), "group_guid", group).get("join_link").getAsString();
        // The link row is filled asynchronously; waiting for the backend's link text makes sure
        // the tap opens the invite-link screen.
        TestBackend.await(() -> GroupAdminTest.findText(editor.groupInviteLinkView, link) != null);
        editor.groupInviteLinkView.performClick();
        assertTrue(top() instanceof InviteLinkFragment);

        demote();
        chatChanged(group);
        // Runs the main looper for about half a second (20 × 25 ms), long enough for a notice to
        // be handled had the editor not been covered.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The editor is still open, so nothing was done while it was covered.
        assertTrue(editorOpen());

        // Closing the invite-link screen brings the editor back to the top, and only then does the
        // pending reload find the lost rights and close it.
        top().finishFragment();
        TestBackend.await(() -> !editorOpen());
    }
}
