/*
 * Drives group and channel management screens end to end under Robolectric against a test backend.
 * Each group test first builds its own group through openGroupProfile, which sets the shared auth,
 * group and members fields that later backend queries read. Screens are reached by taps and menu
 * items. Asynchronous steps are waited on with TestBackend.await, while settle idles the main
 * looper to let late search pages land before rows are counted. Each test uses its own phone
 * numbers so tests share no users, and closeScreens runs after every test to pop screens and
 * delete the contacts recorded in contacts.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/**
 * A group of 25 (me its owner, Sara and Mem1..Mem23), reached from the start as a user
 * does: Blocked users, Sara's chat, her profile, Groups in common, the group's chat, its title.
 * The stand-in lists members newest first (Mem23 .. Mem1, Sara, me), so Sara's row is the list's end.
 * The tests go on there: paging after a closed search, added members searched, a channel's transfer text.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonGroupManageTest {

    /**
     * Auth token of the signed-in owner, read from preferences after the program opens; it stays
     * null until openGroupProfile runs, so backend queries must come after that call.
     */
    private String auth;
    private String group;
    /**
     * Index 0 holds Sara's guid and indexes 1..23 hold those of Mem1..Mem23; with the owner this
     * makes the 25-member group.
     */
    private final String[] members = new String[24];
    /**
     * Synchronized because addAddressBook results arrive in subscribe callbacks while the test
     * thread polls the list's size.
     */
    private final List<String> contacts = Collections.synchronizedList(new ArrayList<>());

    /**
     * Runs even when a test fails, so a screen left open or a contact added does not carry over
     * into the next test.
     */
    @After
    public void closeScreens() throws Exception {
        MsgViews.closeScreens();
        ContactsAdapterJobsTest.deleteContacts(contacts);
    }

    /**
     * Starts the program signed in as me, makes the group with Sara blocked, and walks to its
     * profile; Mem1..Mem23 have phones of other's prefix.
     */
    private ProfileActivity openGroupProfile(String me, String other, String title) throws Exception {
        MainActivity main = MsgViews.open(me, null);
        auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        for (int i = 0; i < members.length; i++) {
            // Index 0 signs in with other itself, and the rest use other's first five digits, four
            // zeros and 100+i; for example, other 989620000011 and i=5 give 989620000105, so every
            // member number in a test is distinct and differs from other.
            String member = TestBackend.signIn(i == 0 ? other : other.substring(0, 5) + "0000" + (100 + i));
            TestBackend.name(member, i == 0 ? "Sara" : "Mem" + i, null);
            members[i] = TestBackend.userGuid(member);
        }
        // Passes all 24 guids to create, so the members are in the group from the start, and keeps
        // the returned group guid for later backend queries.
        group = GroupAdminTest.create("addGroup", auth, title, members);
        // Sara is blocked so that she is listed on the Blocked users screen, where the walk below
        // starts.
        GroupAdminTest.ask("setBlockUser", auth, "user_guid", members[0], "action", "Block");

        main.presentFragment(new BlockedUsersFragment());
        MsgViews.tapRow("Sara");
        // Waits for the chat screen and for Sara's name in its action bar, because tapping that
        // name is what opens her profile next.
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && MsgViews.text(MsgViews.top().getActionBar(), "Sara") != null);
        MelvViews.tap(MsgViews.text(MsgViews.top().getActionBar(), "Sara"));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);
        MsgViews.tapRow(main.getString(R.string.GroupsInCommon));
        ActionBarHost common = MsgViews.top();
        // Groups in common load asynchronously, so the title must be on screen before it can be
        // tapped.
        TestBackend.await(() -> MsgViews.text(common.getFragmentView(), title) != null);
        MelvViews.tap(MsgViews.text(common.getFragmentView(), title));
        ActionBarHost chat = MsgViews.top();
        TestBackend.await(() -> MsgViews.text(chat.getActionBar(), title) != null);
        MelvViews.tap(MsgViews.text(chat.getActionBar(), title));
        // The presence of menu item 12 is the sign that the group profile has built its action-bar
        // menu, which every caller then clicks.
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity && MsgViews.top().getActionBar().createMenu().getItem(12) != null);
        return (ProfileActivity) MsgViews.top();
    }

    /** Scrolls the screen's list down until its last member (Sara) shows, so it has loaded all members. */
    private static void loadAllMembers(ActionBarHost screen) throws InterruptedException {
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        TestBackend.await(() -> {
            // Each poll scrolls to the current last position; as pages arrive the item count
            // grows, so repeated polls reach further down until Sara, the last member, is bound.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return MsgViews.row(screen, "Sara") != null;
        });
    }

    /** Runs the main looper a little longer, so a search page already answered is shown. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of idling the main looper and then sleeping 25 ms give about half a
            // second for background answers to post back and be handled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The rows of the screen's list that show a member matching name. */
    private static int matchRows(ActionBarHost screen, String name) {
        // Only rows attached as child views are counted, so the layout call runs first to attach
        // the search results.
        MsgViews.layout(screen.getFragmentView(), 2400);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The count of 5 expected for Mem2 relies on Mem20..Mem23 matching here as well as
            // Mem2 itself.
            rows += MsgViews.text(list.getChildAt(i), name) != null ? 1 : 0;
        }
        return rows;
    }

    /** Opens the profile's members screen from its overflow menu's search-members entry. */
    private static ChannelUsersFragment searchMembers(ProfileActivity profile) {
        profile.getActionBar().createMenu().getItem(10).performClick();
        // Reads the popup through Robolectric's latest-popup shadow, so this must run right after
        // the overflow click that shows it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(16, 0);
        // The cast fails the test at once if the menu entry opened any other screen.
        return (ChannelUsersFragment) MsgViews.top();
    }

    /** Promoting a member shows the rights ticked; unticking one and pressing done promotes with the rest. */
    @Test
    public void promotingShowsTheTickedRights() throws Exception {
        // Item 12 opens the ChatMemberManageFragment, as the later tests cast it, and the admin
        // pages are reached from there.
        openGroupProfile("989620000010", "989620000011", "Potters").getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.admins));
        MsgViews.tapRow(GroupAdminTest.text(R.string.ChannelAddAdmin));
        // Mem5 is members[5], whose admin access list is queried at the end.
        MsgViews.tapRow("Mem5");
        ChannelRightsEditFragment rights = (ChannelRightsEditFragment) MsgViews.top();
        View pin = MsgViews.row(rights, GroupAdminTest.text(R.string.EditAdminPinMessages));
        assertNotNull(MsgViews.text(rights.getFragmentView(), GroupAdminTest.text(R.string.EditAdminPinMessages)));
        // Pin-messages starts ticked; the tap below unticks it, which is why no pin right is in
        // the expected set.
        assertTrue(((CheckBoxCell) pin).isChecked());
        pin.performClick();
        rights.getActionBar().createMenu().getItem(1).performClick();

        // The rights screen leaving the top marks the promotion as sent; only then is the server's
        // list read.
        TestBackend.await(() -> !(MsgViews.top() instanceof ChannelRightsEditFragment));
        JsonArray granted = GroupAdminTest.ask("getGroupAdminAccessList", auth, "group_guid", group, "member_guid", members[5]).getAsJsonArray("access_list");
        HashSet<String> names = new HashSet<>();
        granted.forEach(right -> names.add(right.getAsString()));
        // Compared as sets, so the order the server returns the rights in does not matter; exactly
        // these four must remain.
        assertEquals(new HashSet<>(Arrays.asList("ChangeInfo", "DeleteGlobalAllMessages", "BanMember", "SetJoinLink")), names);
    }

    /** Once all members are loaded, searching "mem2" lists Mem2 and Mem20..Mem23 once, on both search screens. */
    @Test
    public void memberSearchListsEachMatchOnce() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000020", "989620000021", "Rowers");
        loadAllMembers(profile);
        ChannelUsersFragment search = searchMembers(profile);
        search.getActionBar().createMenu().getItem(0).getSearchField().setText("mem2");
        // Waits until the search reports no further pages and the match Mem23 is shown; settle
        // then flushes any late page that could add duplicate rows.
        TestBackend.await(() -> !search.searchHasMore && MsgViews.row(search, "Mem23") != null);
        settle();
        assertEquals(5, matchRows(search, "Mem2"));

        // Removes the first search screen so the profile is on top again before its management
        // screen is opened.
        ir.velsavan.iptv.ApplicationLoader.mainActivity.removeFragment(search);
        profile.getActionBar().createMenu().getItem(12).performClick();
        ChatMemberManageFragment hub = (ChatMemberManageFragment) MsgViews.top();
        loadAllMembers(hub);
        hub.getActionBar().createMenu().getItem(1).performClick();
        hub.getActionBar().createMenu().getItem(1).getSearchField().setText("mem2");
        // On this screen the wait holds while searchFinished is false, and Sara's row being gone
        // shows that the list now holds search results rather than all members.
        TestBackend.await(() -> !hub.searchFinished && MsgViews.row(hub, "Mem23") != null && MsgViews.row(hub, "Sara") == null);
        settle();
        assertEquals(5, matchRows(hub, "Mem2"));
    }

    /** Deleting the group from its info editor closes the editor and the group's profile. */
    @Test
    public void deletedGroupClosesItsProfile() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000030", "989620000031", "Sailors");
        profile.getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) MsgViews.top();
        // deleteButton is clicked directly on the editor, and confirm then accepts the dialog it
        // raises.
        editor.deleteButton.performClick();
        GroupAdminTest.confirm();

        // Only the editor's removal is awaited; the profile is checked straight after, so both
        // must leave the stack together.
        TestBackend.await(() -> !MainActivity.fragmentStack.contains(editor));
        assertFalse(MainActivity.fragmentStack.contains(profile));
    }

    /** While a transfer waits for the chosen admin, the change-owner list says it is pending. */
    @Test
    public void pendingTransferShowsPendingText() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000040", "989620000041", "Singers");
        // Makes members[5] an admin with ChangeInfo, then asks the server to move ownership to
        // that user, so the transfer is still pending when the list opens.
        GroupAdminTest.makeAdmin("setGroupAdmin", "group_guid", auth, group, members[5], "ChangeInfo");
        GroupAdminTest.ask("requestChangeObjectCreator", auth, "object_guid", group, "new_owner_user_guid", members[5]);
        profile.getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.changeCreator));

        ActionBarHost list = MsgViews.top();
        TestBackend.await(() -> MsgViews.row(list, GroupAdminTest.text(R.string.pendingCreator)) != null);
        View info = MsgViews.row(list, GroupAdminTest.text(R.string.changeCreatorInfo2));
        assertNotNull(info);
        // The info row must contain this exact literal text, so changing that string resource
        // breaks the test.
        assertNotNull(MsgViews.text(info, "انتقال مالکیت در انتظار"));
    }

    /** After a search is closed, scrolling the members screen loads the rest of the members. */
    @Test
    public void membersScreenPagesAfterClosedSearch() throws Exception {
        ProfileActivity profile = openGroupProfile("989710000010", "989710000011", "Drummers");
        // Waits for the profile's first member rows, so member loading has started before the
        // search screen opens.
        TestBackend.await(() -> MsgViews.row(profile, "Mem") != null);
        ChannelUsersFragment screen = searchMembers(profile);
        ActionBarMenuItem search = screen.getActionBar().createMenu().getItem(0);
        search.getSearchField().setText("mem1");
        // Mem19 is one of the matches for mem1, and seeing it with no further pages means the
        // search has finished.
        TestBackend.await(() -> !screen.searchHasMore && MsgViews.row(screen, "Mem19") != null);
        // A second click on the search item closes the search, after which the list must page on
        // through all members instead of staying on the results.
        search.performClick();
        loadAllMembers(screen);
    }

    /** After a search is closed, scrolling the management list loads the rest of the members. */
    @Test
    public void managementPagesAfterClosedSearch() throws Exception {
        openGroupProfile("989710000020", "989710000021", "Fiddlers").getActionBar().createMenu().getItem(12).performClick();
        ChatMemberManageFragment hub = (ChatMemberManageFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.row(hub, "Mem") != null);
        ActionBarMenuItem search = hub.getActionBar().createMenu().getItem(1);
        // Here the search item is clicked open before its field is filled, unlike the members
        // screen, where the field is filled directly.
        search.performClick();
        search.getSearchField().setText("mem1");
        TestBackend.await(() -> !hub.searchFinished && MsgViews.row(hub, "Mem19") != null);
        search.performClick();
        // settle runs first so that answers still pending from the search are handled before
        // paging starts.
        settle();
        loadAllMembers(hub);
    }

    /** Members just added from the profile are found once by a member search. */
    @Test
    public void addedMembersAreFoundOnce() throws Exception {
        ProfileActivity profile = openGroupProfile("989710000030", "989710000031", "Harpists");
        TestBackend.await(() -> MsgViews.row(profile, "Mem") != null);
        String[][] added = {{"989710000032", "Kaveh"}, {"989710000033", "Laleh"}};
        for (String[] user : added) {
            TestBackend.name(TestBackend.signIn(user[0]), user[1], null);
            ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput(user[0], user[1], ""))
                    .subscribe(output -> contacts.add(output.data.user.user_guid), e -> { });
        }
        TestBackend.await(() -> contacts.size() == added.length);
        MsgViews.tapRow("افزودن عضو");
        InviteMembersFragment picker = (InviteMembersFragment) MsgViews.top();
        for (String[] user : added) {
            TestBackend.await(() -> MsgViews.text(picker.getFragmentView(), user[1]) != null);
            MelvViews.tap(MsgViews.text(picker.getFragmentView(), user[1]));
        }
        // The picker's confirm control is found by view tag 1 in its action bar.
        picker.getActionBar().findViewWithTag(1).performClick();
        // Waits for the profile to be back on top with Laleh, the last user picked, listed before
        // searching.
        TestBackend.await(() -> MsgViews.top() == profile && MsgViews.row(profile, "Laleh") != null);

        ChannelUsersFragment screen = searchMembers(profile);
        screen.getActionBar().createMenu().getItem(0).getSearchField().setText("lal");
        TestBackend.await(() -> !screen.searchHasMore && MsgViews.row(screen, "Laleh") != null);
        settle();
        // A count of exactly 1 is the check that the just-added member is not listed twice.
        assertEquals(1, matchRows(screen, "Laleh"));
    }

    /** A channel's transfer-ownership header does not call it a group. */
    @Test
    public void channelTransferHeaderSaysNoGroup() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989710000041", "Owner");
        JsonObject admin = GroupAdminTest.signUp("989710000042", "Nima");
        // Nima is passed to create so he is already in the channel when he is made admin and later
        // listed as a possible new owner.
        String channel = GroupAdminTest.create("addChannel", GroupAdminTest.auth(owner), "Poems", GroupAdminTest.guid(admin));
        GroupAdminTest.makeAdmin("setChannelAdmin", "channel_guid", GroupAdminTest.auth(owner), channel, GroupAdminTest.guid(admin), "ChangeInfo");
        // Opens management for the channel as the owner's number directly, instead of the
        // blocked-user walk used for groups.
        GroupAdminTest.openManagement("989710000041", channel, ChatObject.ChatType.Channel);
        MsgViews.tapRow(GroupAdminTest.text(R.string.changeCreator));

        ActionBarHost list = MsgViews.top();
        TestBackend.await(() -> MsgViews.row(list, "Nima") != null);
        View info = MsgViews.row(list, GroupAdminTest.text(R.string.changeCreatorInfo));
        assertNotNull(info);
        // Asserts that no view in the header row shows this literal word.
        assertNull(MsgViews.text(info, "گروه"));
    }
}
