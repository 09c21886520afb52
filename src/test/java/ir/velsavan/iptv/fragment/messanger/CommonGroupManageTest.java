package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashSet;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ProfileActivity;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/**
 * Issue 28: a group of 25 (me its owner, Sara and Mem1..Mem23), reached from the start as a user
 * does: Blocked users, Sara's chat, her profile, Groups in common, the group's chat, its title.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonGroupManageTest {

    private String auth;
    private String group;
    private final String[] members = new String[24];

    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /** Starts the program signed in as me, makes the group with Sara blocked, and walks to its profile. */
    private ProfileActivity openGroupProfile(String me, String other, String title) throws Exception {
        MainActivity main = MsgViews.open(me, null);
        auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        for (int i = 0; i < members.length; i++) {
            String member = TestBackend.signIn(i == 0 ? other : "989620000" + (100 + i));
            TestBackend.name(member, i == 0 ? "Sara" : "Mem" + i, null);
            members[i] = TestBackend.userGuid(member);
        }
        group = GroupAdminTest.create("addGroup", auth, title, members);
        GroupAdminTest.ask("setBlockUser", auth, "user_guid", members[0], "action", "Block");

        main.presentFragment(new BlockedUsersFragment());
        MsgViews.tapRow("Sara");
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && MsgViews.text(MsgViews.top().getActionBar(), "Sara") != null);
        MelvViews.tap(MsgViews.text(MsgViews.top().getActionBar(), "Sara"));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);
        MsgViews.tapRow(main.getString(R.string.GroupsInCommon));
        ActionBarHost common = MsgViews.top();
        TestBackend.await(() -> MsgViews.text(common.getFragmentView(), title) != null);
        MelvViews.tap(MsgViews.text(common.getFragmentView(), title));
        ActionBarHost chat = MsgViews.top();
        TestBackend.await(() -> MsgViews.text(chat.getActionBar(), title) != null);
        MelvViews.tap(MsgViews.text(chat.getActionBar(), title));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity && MsgViews.top().getActionBar().createMenu().getItem(12) != null);
        return (ProfileActivity) MsgViews.top();
    }

    /** Scrolls the screen's list down until its last member shows, so it has loaded all members. */
    private static void loadAllMembers(ActionBarHost screen) throws InterruptedException {
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        TestBackend.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return MsgViews.row(screen, "Mem23") != null;
        });
    }

    /** Runs the main looper a little longer, so a search page already answered is shown. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The rows of the screen's list that show a member matching "mem2". */
    private static int matchRows(ActionBarHost screen) {
        MsgViews.layout(screen.getFragmentView(), 2400);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += MsgViews.text(list.getChildAt(i), "Mem2") != null ? 1 : 0;
        }
        return rows;
    }

    /** Item 1: promoting a member shows the rights ticked; unticking one and pressing done promotes with the rest. */
    @Test
    public void promotingShowsTheTickedRights() throws Exception {
        openGroupProfile("989620000010", "989620000011", "Potters").getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.admins));
        MsgViews.tapRow(GroupAdminTest.text(R.string.ChannelAddAdmin));
        MsgViews.tapRow("Mem5");
        ChannelRightsEditFragment rights = (ChannelRightsEditFragment) MsgViews.top();
        View pin = MsgViews.row(rights, GroupAdminTest.text(R.string.EditAdminPinMessages));
        assertNotNull(MsgViews.text(rights.getFragmentView(), GroupAdminTest.text(R.string.EditAdminPinMessages)));
        assertTrue(((CheckBoxCell) pin).isChecked());
        pin.performClick();
        rights.getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> !(MsgViews.top() instanceof ChannelRightsEditFragment));
        JsonArray granted = GroupAdminTest.ask("getGroupAdminAccessList", auth, "group_guid", group, "member_guid", members[5]).getAsJsonArray("access_list");
        HashSet<String> names = new HashSet<>();
        granted.forEach(right -> names.add(right.getAsString()));
        assertEquals(new HashSet<>(Arrays.asList("ChangeInfo", "DeleteGlobalAllMessages", "BanMember", "SetJoinLink")), names);
    }

    /** Item 2: once all members are loaded, searching "mem2" lists Mem2 and Mem20..Mem23 once, on both search screens. */
    @Test
    public void memberSearchListsEachMatchOnce() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000020", "989620000021", "Rowers");
        loadAllMembers(profile);
        profile.getActionBar().createMenu().getItem(10).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(16, 0);
        ChannelUsersFragment search = (ChannelUsersFragment) MsgViews.top();
        search.getActionBar().createMenu().getItem(0).getSearchField().setText("mem2");
        TestBackend.await(() -> !search.searchHasMore && MsgViews.row(search, "Mem23") != null);
        settle();
        assertEquals(5, matchRows(search));

        ir.velsavan.iptv.ApplicationLoader.mainActivity.removeFragment(search);
        profile.getActionBar().createMenu().getItem(12).performClick();
        ChatMemberManageFragment hub = (ChatMemberManageFragment) MsgViews.top();
        loadAllMembers(hub);
        hub.getActionBar().createMenu().getItem(1).performClick();
        hub.getActionBar().createMenu().getItem(1).getSearchField().setText("mem2");
        TestBackend.await(() -> !hub.searchFinished && MsgViews.row(hub, "Mem23") != null && MsgViews.row(hub, "Sara") == null);
        settle();
        assertEquals(5, matchRows(hub));
    }

    /** Item 3: deleting the group from its info editor closes the editor and the group's profile. */
    @Test
    public void deletedGroupClosesItsProfile() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000030", "989620000031", "Sailors");
        profile.getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) MsgViews.top();
        editor.deleteButton.performClick();
        GroupAdminTest.confirm();

        TestBackend.await(() -> !MainActivity.fragmentStack.contains(editor));
        assertFalse(MainActivity.fragmentStack.contains(profile));
    }

    /** Item 4: while a transfer waits for the chosen admin, the change-owner list says it is pending. */
    @Test
    public void pendingTransferShowsPendingText() throws Exception {
        ProfileActivity profile = openGroupProfile("989620000040", "989620000041", "Singers");
        GroupAdminTest.makeAdmin("setGroupAdmin", "group_guid", auth, group, members[5], "ChangeInfo");
        GroupAdminTest.ask("requestChangeObjectCreator", auth, "object_guid", group, "new_owner_user_guid", members[5]);
        profile.getActionBar().createMenu().getItem(12).performClick();
        MsgViews.tapRow(GroupAdminTest.text(R.string.changeCreator));

        ActionBarHost list = MsgViews.top();
        TestBackend.await(() -> MsgViews.row(list, GroupAdminTest.text(R.string.pendingCreator)) != null);
        View info = MsgViews.row(list, GroupAdminTest.text(R.string.changeCreatorInfo2));
        assertNotNull(info);
        assertNotNull(MsgViews.text(info, "انتقال مالکیت در انتظار"));
    }
}
