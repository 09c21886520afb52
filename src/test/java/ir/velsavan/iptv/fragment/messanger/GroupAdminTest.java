/*
 * Robolectric tests that drive the app's group management screens from start to finish against
 * TestBackend. Each test creates users and a group through direct backend calls, starts
 * MainActivity signed in as one of them, and reaches the management screen from the chat's
 * profile. It then taps list rows, option buttons, list-dialog items and confirm buttons. Results
 * are checked by asking the backend or by polling the visible rows with TestBackend.await, because
 * answers arrive asynchronously. openManagement resets the static fragment stack and must run
 * before tapRow, tapOptions and row, which act on the top of that stack.
 * GroupMemberAccessFragmentJobsTest reuses these static helpers.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import ir.jallavan.rghapp.components.RecyclerView2;
import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import localization.StringResources;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    /** Signs a user in at the stand-in with a first name; returns the sign-in data (auth, user). */
    static JsonObject signUp(String phone, String firstName) throws Exception {
        // The user is signed in first and then named, because naming needs the auth token taken
        // from the sign-in data.
        JsonObject data = TestBackend.signInData(phone);
        TestBackend.name(data.get("auth").getAsString(), firstName, null);
        return data;
    }

    /**
     * Reads the "auth" token from the object signUp returns; every backend call that acts as that
     * user passes it.
     */
    static String auth(JsonObject signedIn) {
        return signedIn.get("auth").getAsString();
    }

    /**
     * Reads user.user_guid from the sign-in data; this is the id that member lists, admin calls
     * and pending-owner answers use.
     */
    static String guid(JsonObject signedIn) {
        return signedIn.getAsJsonObject("user").get("user_guid").getAsString();
    }

    /** Makes a group or channel at the stand-in, as another client of the owner would. */
    public static String create(String method, String auth, String title, String... members) throws Exception {
        // Builds {title, member_guids: [...]}. With no members the array is empty and the chat has
        // only its creator, as several tests below rely on.
        JsonObject input = new JsonObject();
        input.addProperty("title", title);
        JsonArray guids = new JsonArray();
        for (String member : members) {
            guids.add(member);
        }
        input.add("member_guids", guids);
        // The new chat's guid comes from chat_update.object_guid in the answer, whichever create
        // method is named.
        return TestBackend.call(method, input, auth).getAsJsonObject("chat_update").get("object_guid").getAsString();
    }

    /**
     * The last element of the static fragment stack is the screen on top. An empty stack throws,
     * so waits check isEmpty before calling this.
     */
    static ActionBarHost top() {
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
    }

    /**
     * Starts the program signed in as phone, opens the chat's profile as the app does, waits for
     * the chat's rights to arrive and taps the settings item: the management screen opens.
     */
    static ChatMemberManageFragment openManagement(String phone, String chatGuid, ChatObject.ChatType type) throws Exception {
        // The stack is static, so screens left by an earlier test would otherwise sit under this
        // test's screens.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        // The start loads the chat list in the background; its answer must land before the test changes a chat.
        boolean[] listed = {false};
        // The observer is added before the activity is built, so the chatsListUpdated notification
        // of the start cannot fire unseen.
        ir.jallavan.messenger.NotificationCenter.NotificationCenterDelegate onList = (id, account, args) -> listed[0] = true;
        ir.jallavan.messenger.NotificationCenter.getInstance(0).addObserver(onList, ir.jallavan.messenger.NotificationCenter.chatsListUpdated);
        Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> listed[0]);
        // Removing the observer stops later list updates from reaching this test's flag.
        ir.jallavan.messenger.NotificationCenter.getInstance(0).removeObserver(onList, ir.jallavan.messenger.NotificationCenter.chatsListUpdated);
        // The profile needs the chat in the local store; resolveChat fetches it as the screens do.
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        // resolveChat answers asynchronously. The flag is set only when the answer carries a
        // cachedChat, meaning the chat is now in the local store.
        MessengerManager2.getInstance(0).resolveChat(chatGuid, type, null, null, null, null, null, null)
                .subscribe(info -> stored.set(info.cachedChat != null));
        TestBackend.await(stored::get);
        MessengerManager2.getInstance(0).openUserProfile(chatGuid, type, null, null, null, null, null, null, false);
        // The profile is opened asynchronously, and menu item 12 exists only once the chat's
        // rights have arrived. The wait needs both before the tap.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty() && top() instanceof ProfileActivity
                && top().getActionBar().createMenu().getItem(12) != null);
        top().getActionBar().createMenu().getItem(12).performClick();
        assertTrue(top() instanceof ChatMemberManageFragment);
        return (ChatMemberManageFragment) top();
    }

    static void layout(View view) {
        // Measuring exactly at 480 by 4000 pixels and laying out gives the list a size, so the
        // RecyclerView creates child rows for its items. The tall height lets long lists show all
        // their rows at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /**
     * Depth-first search that returns the first view whose text contains the given text. Matching
     * is by substring, so "Hik" finds a title "Hikers Club". SimpleTextView text passes through
     * String.valueOf, so a null text is compared as "null" instead of throwing.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof SimpleTextView && String.valueOf(((SimpleTextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the screen's list that shows text, after laying the list out; or null. */
    static View row(ActionBarHost screen, String text) {
        // The list is laid out again on every call, so rows for data that arrived since the last
        // call are created before the search.
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                // Returns the list's direct child, not the matched text view, so a click lands on
                // the whole row.
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The caller's call to the stand-in with one guid field (and more key/value pairs). */
    static JsonObject ask(String method, String auth, String... keyValues) throws Exception {
        // keyValues is read in pairs, key then value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        JsonObject input = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            input.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return TestBackend.call(method, input, auth);
    }

    /** Makes a member an admin at the stand-in with the given rights, as the owner's other client would. */
    static void makeAdmin(String method, String key, String auth, String chatGuid, String memberGuid, String... rights) throws Exception {
        // key names the chat's guid field, for example "group_guid" with setGroupAdmin. The call
        // always sends action SetAdmin with the given right names as access_list. No rights gives
        // an empty list.
        JsonObject input = new JsonObject();
        input.addProperty(key, chatGuid);
        input.addProperty("member_guid", memberGuid);
        input.addProperty("action", "SetAdmin");
        JsonArray list = new JsonArray();
        for (String right : rights) {
            list.add(right);
        }
        input.add("access_list", list);
        TestBackend.call(method, input, auth);
    }

    /** The guids listed by a member-list method at the stand-in. */
    static HashSet<String> listed(String method, String key, String auth, String chatGuid) throws Exception {
        // A set is returned, so callers compare members without regard to order or repeats. The
        // guids are read from in_chat_members[].member_guid.
        HashSet<String> guids = new HashSet<>();
        for (com.google.gson.JsonElement member : ask(method, auth, key, chatGuid).getAsJsonArray("in_chat_members")) {
            guids.add(member.getAsJsonObject().get("member_guid").getAsString());
        }
        return guids;
    }

    static String text(int id) {
        // Labels are resolved through StringResources, so tests match the same text the screens
        // show.
        return StringResources.getString(id).toString();
    }

    /** Taps the row of the top screen's list that shows text (once it is there). */
    static void tapRow(String text) throws Exception {
        // The top screen is captured once, so the wait and the click act on the same screen even
        // if another screen opens meanwhile.
        ActionBarHost screen = top();
        // row lays the list out again on each poll, so a row whose data loads late still appears.
        TestBackend.await(() -> row(screen, text) != null);
        row(screen, text).performClick();
    }

    /** Taps the options button of the top screen's row that shows text. */
    static void tapOptions(String text) throws Exception {
        ActionBarHost screen = top();
        // The wait needs both the row and its visible clickable image, because the button may
        // appear after the row.
        TestBackend.await(() -> row(screen, text) != null && button(row(screen, text)) != null);
        button(row(screen, text)).performClick();
    }

    static View button(View view) {
        // The first visible ImageView with a click listener, found depth-first, counts as the
        // row's options button. A row without one yields null, which
        // adminManagesOnlyAdminsTheyPromoted asserts for an admin the caller may not manage.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the item showing text in the latest list dialog. */
    static void pickItem(String text) {
        // Items are compared by exact string equality with String.valueOf of each adapter item, in
        // the first ListView of the latest dialog. The click passes a null view, with i as both
        // position and id.
        ListView items = MelvViews.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matched, so a missing option fails the test with the text that
        // was sought.
        throw new AssertionError("no item " + text);
    }

    /**
     * Assumes the latest dialog is an android.app.AlertDialog, and presses its positive button.
     */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The owner reaches the group's management screen from its profile; it lists the members. */
    @Test
    public void ownerOpensManagementFromProfile() throws Exception {
        // Both users exist before create, because the group is built with the owner's auth and the
        // member's guid.
        JsonObject owner = signUp("989157310001", "Owner");
        JsonObject member = signUp("989157310002", "Bahar");
        String group = create("addGroup", auth(owner), "Hikers", guid(member));

        ChatMemberManageFragment hub = openManagement("989157310001", group, ChatObject.ChatType.Group);
        // The list loads asynchronously, so the test waits for the member's row. The owner's row
        // is then asserted directly from the same loaded list.
        TestBackend.await(() -> row(hub, "Bahar") != null);
        assertNotNull(row(hub, "Owner"));
    }

    /** The edited group title is saved at the server and the editor closes. */
    @Test
    public void editedGroupTitleIsSaved() throws Exception {
        JsonObject owner = signUp("989157310011", "Owner");
        String group = create("addGroup", auth(owner), "Hikers");

        openManagement("989157310011", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) top();
        // The editor's fields are set directly instead of by typing. The done click sends both
        // values together.
        editor.titleEditText.setText("Hikers Club");
        editor.descriptionEditText.setText("Weekend trips");
        editor.doneButton.performClick();

        // The editor closing back to the management screen is the sign that the save finished;
        // only then is the backend queried.
        TestBackend.await(() -> top() instanceof ChatMemberManageFragment);
        JsonObject info = ask("getGroupInfo", auth(owner), "group_guid", group).getAsJsonObject("group");
        assertEquals("Hikers Club", info.get("group_title").getAsString());
        assertEquals("Weekend trips", info.get("description").getAsString());
    }

    /** The group editor shows the group's invite link. */
    @Test
    public void groupEditorShowsInviteLink() throws Exception {
        JsonObject owner = signUp("989157310021", "Owner");
        String group = create("addGroup", auth(owner), "Readers");

        openManagement("989157310021", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) top();
        // The expected link is read from the backend and must appear, as a substring, in the
        // editor's invite-link view.
        String link = ask("getGroupLink", auth(owner), "group_guid", group).get("join_link").getAsString();
        TestBackend.await(() -> findText(editor.groupInviteLinkView, link) != null);
    }

    /** Deleting the group after the confirmation removes it at the server. */
    @Test
    public void deletedGroupIsRemoved() throws Exception {
        JsonObject owner = signUp("989157310031", "Owner");
        String group = create("addGroup", auth(owner), "Old friends");

        openManagement("989157310031", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.info));
        ((ChannelEditInfoFragment) top()).deleteButton.performClick();
        confirm();

        // Reads chat.status from getGroupInfo. Any exception while the group is changing counts as
        // "not yet", so polling goes on until status is ObjRemoved.
        TestBackend.await(() -> {
            try {
                return "ObjRemoved".equals(ask("getGroupInfo", auth(owner), "group_guid", group).getAsJsonObject("chat").get("status").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A member promoted from the member list gets the rights left ticked. */
    @Test
    public void promotedMemberGetsTickedRights() throws Exception {
        JsonObject owner = signUp("989157310041", "Owner");
        JsonObject member = signUp("989157310042", "Dara");
        String group = create("addGroup", auth(owner), "Chess", guid(member));

        openManagement("989157310041", group, ChatObject.ChatType.Group);
        tapOptions("Dara");
        // The dialog item is picked by its exact label as the options dialog shows it.
        pickItem("ارتقاء به مدیر");
        assertTrue(top() instanceof ChannelRightsEditFragment);
        // Tapping this rights row toggles it before action-bar item 1 is pressed. The screen then
        // closes back to management, which the wait below relies on.
        tapRow(text(R.string.EditAdminBanUsers));
        top().getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> top() instanceof ChatMemberManageFragment);
        JsonArray rights = ask("getGroupAdminAccessList", auth(owner), "group_guid", group, "member_guid", guid(member)).getAsJsonArray("access_list");
        HashSet<String> names = new HashSet<>();
        rights.forEach(right -> names.add(right.getAsString()));
        // Compared as sets, so the stored access list must hold exactly these four names in any
        // order.
        assertEquals(new HashSet<>(Arrays.asList("ChangeInfo", "PinMessages", "DeleteGlobalAllMessages", "SetJoinLink")), names);
    }

    /** A member removed from the group is blacklisted; lifting the ban clears it. */
    @Test
    public void removedMemberIsBannedAndLifted() throws Exception {
        JsonObject owner = signUp("989157310051", "Owner");
        JsonObject member = signUp("989157310052", "Kian");
        String group = create("addGroup", auth(owner), "Runners", guid(member));

        openManagement("989157310051", group, ChatObject.ChatType.Group);
        tapOptions("Kian");
        pickItem("حذف از گروه");
        // After the removal item is picked, polling goes on until getGroupAllMembers lists the
        // member's guid. Exceptions count as not yet.
        TestBackend.await(() -> {
            try {
                return listed("getGroupAllMembers", "group_guid", auth(owner), group).contains(guid(member));
            } catch (Exception e) {
                return false;
            }
        });

        // The black-list row opens a ChannelUsersFragment, where the same options button now
        // offers lifting the restriction.
        tapRow(text(R.string.black_list));
        assertTrue(top() instanceof ChannelUsersFragment);
        tapOptions("Kian");
        pickItem("رفع محدودیت");
        // Lifting is done once getGroupAllMembers returns an empty list for the group.
        TestBackend.await(() -> {
            try {
                return listed("getGroupAllMembers", "group_guid", auth(owner), group).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** An admin dismissed from the admins list is an admin no more. */
    @Test
    public void dismissedAdminLeavesAdmins() throws Exception {
        JsonObject owner = signUp("989157310061", "Owner");
        JsonObject member = signUp("989157310062", "Nika");
        String group = create("addGroup", auth(owner), "Cooks", guid(member));
        // The member is made admin through the backend before the app starts, so the admins list
        // already shows them when opened.
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(member), "PinMessages");

        openManagement("989157310061", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.admins));
        ChannelUsersFragment admins = (ChannelUsersFragment) top();
        tapOptions("Nika");
        pickItem("برکناری");

        // The row disappearing shows the screen updated. The backend must then list only the owner
        // as admin.
        TestBackend.await(() -> row(admins, "Nika") == null);
        assertEquals(new HashSet<>(Arrays.asList(guid(owner))), listed("getGroupAdmins", "group_guid", auth(owner), group));
    }

    /** Picking an admin in the change-owner list asks the server to hand the group over. */
    @Test
    public void ownershipTransferIsRequested() throws Exception {
        JsonObject owner = signUp("989157310071", "Owner");
        JsonObject member = signUp("989157310072", "Sina");
        String group = create("addGroup", auth(owner), "Band", guid(member));
        // Only an admin is offered in the change-owner list, so the member is promoted with one
        // right first.
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(member), "ChangeInfo");

        openManagement("989157310071", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.changeCreator));
        tapRow("Sina");
        confirm();

        TestBackend.await(() -> {
            try {
                // The request succeeded when pending_owner_user_guid names the member.
                return guid(member).equals(ask("getPendingObjectCreator", auth(owner), "object_guid", group).get("pending_owner_user_guid").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The admin offered the group accepts, becomes its owner, and the screen shows the owner's rows. */
    @Test
    public void offeredAdminAcceptsOwnership() throws Exception {
        JsonObject owner = signUp("989157310081", "Owner");
        JsonObject member = signUp("989157310082", "Tara");
        String group = create("addGroup", auth(owner), "Choir", guid(member));
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(member), "ChangeInfo");
        // The offer is made through the backend before the member's app starts, so the member's
        // management screen opens with the offer pending.
        ask("requestChangeObjectCreator", auth(owner), "object_guid", group, "new_owner_user_guid", guid(member));

        ChatMemberManageFragment hub = openManagement("989157310082", group, ChatObject.ChatType.Group);
        // Before accepting, the member's screen must not show the owner-only change-owner row.
        assertTrue(row(hub, text(R.string.changeCreator)) == null);
        tapRow(text(R.string.acceptCreator));
        confirm();

        TestBackend.await(() -> {
            try {
                // The transfer has taken place when the first entry of getGroupAdmins is the
                // member, with join_type Creator.
                JsonObject first = ask("getGroupAdmins", auth(owner), "group_guid", group).getAsJsonArray("in_chat_members").get(0).getAsJsonObject();
                return guid(member).equals(first.get("member_guid").getAsString()) && "Creator".equals(first.get("join_type").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
        // The screen must refresh by itself: the change-owner row appears and the accept row goes
        // away.
        TestBackend.await(() -> row(hub, text(R.string.changeCreator)) != null && row(hub, text(R.string.acceptCreator)) == null);
    }

    /** Typing in the management screen's search lists the matching members only. */
    @Test
    public void memberSearchNarrowsList() throws Exception {
        JsonObject owner = signUp("989157310091", "Owner");
        JsonObject first = signUp("989157310092", "Bahar");
        JsonObject second = signUp("989157310093", "Omid");
        String group = create("addGroup", auth(owner), "Painters", guid(first), guid(second));

        ChatMemberManageFragment hub = openManagement("989157310091", group, ChatObject.ChatType.Group);
        TestBackend.await(() -> row(hub, "Bahar") != null && row(hub, "Omid") != null);
        // Menu item 1 is tapped to open search, then the query is typed into its field. "BAH" in
        // capitals must still match the member's name, while the other member's row must vanish.
        hub.getActionBar().createMenu().getItem(1).performClick();
        hub.getActionBar().createMenu().getItem(1).getSearchField().setText("BAH");
        TestBackend.await(() -> row(hub, "Bahar") != null && row(hub, "Omid") == null);
    }

    /** Tapping the admin a transfer is pending for, and confirming, withdraws the offer. */
    @Test
    public void pendingTransferIsWithdrawn() throws Exception {
        JsonObject owner = signUp("989157310101", "Owner");
        JsonObject member = signUp("989157310102", "Roya");
        String group = create("addGroup", auth(owner), "Poets", guid(member));
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(member), "ChangeInfo");
        ask("requestChangeObjectCreator", auth(owner), "object_guid", group, "new_owner_user_guid", guid(member));

        openManagement("989157310101", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.changeCreator));
        ActionBarHost list = top();
        // The wait ensures the list shows the pending-owner label before the tap, so the tap goes
        // to an entry known to be pending.
        TestBackend.await(() -> row(list, text(R.string.pendingCreator)) != null);
        tapRow("Roya");
        confirm();

        TestBackend.await(() -> {
            try {
                // The offer is withdrawn once exist_pending_owner turns false.
                return !ask("getPendingObjectCreator", auth(owner), "object_guid", group).get("exist_pending_owner").getAsBoolean();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** An admin may dismiss the admins they promoted, but gets no options for one the owner promoted. */
    @Test
    public void adminManagesOnlyAdminsTheyPromoted() throws Exception {
        JsonObject owner = signUp("989157310111", "Owner");
        JsonObject admin = signUp("989157310112", "Arman");
        JsonObject byOwner = signUp("989157310113", "Shirin");
        JsonObject byAdmin = signUp("989157310114", "Kaveh");
        String group = create("addGroup", auth(owner), "Divers", guid(admin), guid(byOwner), guid(byAdmin));
        // The first admin gets SetAdmin, so that admin's own auth can promote the third member
        // below.
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(admin), "SetAdmin", "ChangeInfo");
        makeAdmin("setGroupAdmin", "group_guid", auth(owner), group, guid(byOwner), "PinMessages");
        makeAdmin("setGroupAdmin", "group_guid", auth(admin), group, guid(byAdmin), "PinMessages");

        openManagement("989157310112", group, ChatObject.ChatType.Group);
        tapRow(text(R.string.admins));
        ActionBarHost admins = top();
        TestBackend.await(() -> row(admins, "Shirin") != null && row(admins, "Kaveh") != null);
        // An admin promoted by the owner gets no options button in this admin's view.
        assertTrue(button(row(admins, "Shirin")) == null);
        tapOptions("Kaveh");
        pickItem("برکناری");
        TestBackend.await(() -> row(admins, "Kaveh") == null);
        // Only the admin this admin promoted is gone. The owner, this admin and the owner-promoted
        // admin remain.
        assertEquals(new HashSet<>(Arrays.asList(guid(owner), guid(admin), guid(byOwner))), listed("getGroupAdmins", "group_guid", auth(owner), group));
    }
}
