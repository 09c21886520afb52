/*
 * Exercises channel screens in the app against the backend: the username check and save in the
 * info editor, the subscribers list and its search, adding an admin or a subscriber, and whether
 * the profile offers management. Accounts and channels are made at the backend with
 * `GroupAdminTest` helpers. The app is then opened either on the management screen with
 * `openManagement` or on the channel profile through `MessengerManager2`. Backend reads after each
 * action confirm what the app sent.
 */
package ir.velsavan.iptv.fragment.messanger;

import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.ask;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.auth;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.create;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.guid;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.openManagement;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.row;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.signUp;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.tapRow;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.text;
import static ir.velsavan.iptv.fragment.messanger.GroupAdminTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

import app.melvavio.main.R;
import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import localization.StringResources;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    /**
     * A username another channel holds shows the taken message, a free one
     * the free message, and saving gives the channel that username.
     */
    @Test
    public void usernameCheckShowsTakenAndFree() throws Exception {
        JsonObject other = signUp("989157320001", "Other");
        String taken = create("addChannel", auth(other), "News");
        // Another account holds this username, so the editor's check must report it as taken.
        ask("updateChannelUsername", auth(other), "channel_guid", taken, "username", "citynews1");
        JsonObject owner = signUp("989157320002", "Owner");
        String channel = create("addChannel", auth(owner), "Daily");

        openManagement("989157320002", channel, ChatObject.ChatType.Channel);
        tapRow(text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) top();
        // Typed with different letter case from the stored name, yet the test expects the taken
        // message, so the check ignores case.
        editor.usernameEditText.setText("CityNews1");
        // The check runs asynchronously after typing, so the status text is polled for the exact
        // taken-name message.
        TestBackend.await(() -> "این نام قبلا استفاده شده است".equals(editor.usernameStatusView.getText().toString()));
        editor.usernameEditText.setText("dailynews1");
        TestBackend.await(() -> "این نام قابل استفاده است".equals(editor.usernameStatusView.getText().toString()));
        // Saving returns to the management screen, and the backend is read only after that.
        editor.doneButton.performClick();

        TestBackend.await(() -> top() instanceof ChatMemberManageFragment);
        assertEquals("dailynews1", ask("getChannelInfo", auth(owner), "channel_guid", channel)
                .getAsJsonObject("channel").get("username").getAsString());
    }

    /** The channel profile's subscribers row lists the subscribers; a search narrows it. */
    @Test
    public void subscribersListedAndSearched() throws Exception {
        JsonObject owner = signUp("989157320011", "Owner");
        JsonObject first = signUp("989157320012", "Mahsa");
        JsonObject second = signUp("989157320013", "Omid");
        String channel = create("addChannel", auth(owner), "Films", guid(first), guid(second));

        // The app's own sign-in and activity are needed for the profile path, which does not go
        // through `openManagement`.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157320011");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        // Resolving the channel first stores it in the chat cache; the wait on `cachedChat` makes
        // sure the profile opens with the channel known.
        MessengerManager2.getInstance(0).resolveChat(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null)
                .subscribe(info -> stored.set(info.cachedChat != null));
        TestBackend.await(stored::get);
        MessengerManager2.getInstance(0).openUserProfile(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null, false);
        TestBackend.await(() -> top() instanceof ProfileActivity);
        // Taps the profile row whose label is the subscribers text; the screen it opens is read
        // from the top of the stack.
        tapRow("مشترکین");
        ChannelUsersFragment subscribers = (ChannelUsersFragment) top();
        // Both names must appear before searching, or a missing row after the search would prove
        // nothing.
        TestBackend.await(() -> row(subscribers, "Mahsa") != null && row(subscribers, "Omid") != null);

        // Menu item 0 opens the search field; the field is then read from that same item.
        top().getActionBar().createMenu().getItem(0).performClick();
        // A mixed-case fragment that should keep only the matching name, so the search ignores
        // case and matches inside names.
        top().getActionBar().createMenu().getItem(0).getSearchField().setText("oMi");
        TestBackend.await(() -> row(subscribers, "Omid") != null && row(subscribers, "Mahsa") == null);
    }

    /** The admins list's add row picks a subscriber and saves the rights left ticked. */
    @Test
    public void subscriberPickedAsAdminGetsRights() throws Exception {
        JsonObject owner = signUp("989157320021", "Owner");
        JsonObject member = signUp("989157320022", "Parsa");
        String channel = create("addChannel", auth(owner), "Music", guid(member));

        openManagement("989157320021", channel, ChatObject.ChatType.Channel);
        tapRow(text(R.string.admins));
        tapRow(text(R.string.ChannelAddAdmin));
        // Picking the subscriber opens the rights editor with its default rights ticked; none are
        // changed here.
        tapRow("Parsa");
        assertTrue(top() instanceof ChannelRightsEditFragment);
        // Menu item 1 saves the rights, and the screen closes once the backend has answered.
        top().getActionBar().createMenu().getItem(1).performClick();

        TestBackend.await(() -> !(top() instanceof ChannelRightsEditFragment));
        JsonArray rights = ask("getChannelAdminAccess", auth(owner), "channel_guid", channel, "member_guid", guid(member)).getAsJsonArray("access_list");
        HashSet<String> names = new HashSet<>();
        rights.forEach(right -> names.add(right.getAsString()));
        // The rights left ticked by default include `ChangeInfo` and `AddMember` but not
        // `SetAdmin`.
        assertTrue(names.contains("ChangeInfo") && names.contains("AddMember") && !names.contains("SetAdmin"));
        assertNotNull(ask("getChannelAdminMembers", auth(owner), "channel_guid", channel));
    }

    /** A contact picked from the subscribers list's add row joins the channel and is listed. */
    @Test
    public void contactAddedAsSubscriber() throws Exception {
        JsonObject owner = signUp("989157320031", "Owner");
        JsonObject contact = signUp("989157320032", "Leila");
        String channel = create("addChannel", auth(owner), "Travel");

        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157320031");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // The contact must be in the address book before the add-member screen opens, since that
        // screen lists contacts.
        ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput("989157320032", "Leila", ""))
                .subscribe(output -> done.set(true));
        TestBackend.await(done::get);
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        MessengerManager2.getInstance(0).resolveChat(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null)
                .subscribe(info -> stored.set(info.cachedChat != null));
        TestBackend.await(stored::get);
        MessengerManager2.getInstance(0).openUserProfile(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null, false);
        TestBackend.await(() -> top() instanceof ProfileActivity);
        tapRow("مشترکین");
        ChannelUsersFragment subscribers = (ChannelUsersFragment) top();
        // The row label is looked up through `StringResources` by key with the resource id as
        // fallback, so it matches the text the screen shows.
        tapRow(StringResources.getString("AddSubscriber", R.string.AddSubscriber));
        assertTrue(top() instanceof AddMemberFragment);
        tapRow("Leila");

        // The subscribers screen must be back on top and list the new member, showing that the add
        // finished and the list reloaded.
        TestBackend.await(() -> top() == subscribers && row(subscribers, "Leila") != null);
        assertTrue(GroupAdminTest.listed("getChannelMembers", "channel_guid", auth(owner), channel).contains(guid(contact)));
    }

    /** A username the check found taken is not sent when saving; the channel keeps none. */
    @Test
    public void takenUsernameIsNotSaved() throws Exception {
        JsonObject other = signUp("989157320041", "Other");
        String taken = create("addChannel", auth(other), "Sports");
        // The other account holds this exact username, so the check reports it as taken.
        ask("updateChannelUsername", auth(other), "channel_guid", taken, "username", "sportsnow");
        JsonObject owner = signUp("989157320042", "Owner");
        String channel = create("addChannel", auth(owner), "Games");

        openManagement("989157320042", channel, ChatObject.ChatType.Channel);
        tapRow(text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) top();
        editor.usernameEditText.setText("sportsnow");
        TestBackend.await(() -> "این نام قبلا استفاده شده است".equals(editor.usernameStatusView.getText().toString()));
        // Saving after a taken result must leave out the username field, so the channel info
        // afterwards has no username at all.
        editor.doneButton.performClick();

        TestBackend.await(() -> top() instanceof ChatMemberManageFragment);
        assertTrue(!ask("getChannelInfo", auth(owner), "channel_guid", channel).getAsJsonObject("channel").has("username"));
    }

    /** A free username edited down to one too short is not sent when saving; the channel keeps none. */
    @Test
    public void shortenedUsernameIsNotSaved() throws Exception {
        JsonObject owner = signUp("989930410021", "Owner");
        String channel = create("addChannel", auth(owner), "Poems");

        openManagement("989930410021", channel, ChatObject.ChatType.Channel);
        tapRow(text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) top();
        // A free name first, so the later failure comes from the length rule and not from a taken
        // name.
        editor.usernameEditText.setText("poemsdaily");
        TestBackend.await(() -> "این نام قابل استفاده است".equals(editor.usernameStatusView.getText().toString()));
        // Four letters brings the status to the too-short message, which must win over the earlier
        // free result when saving.
        editor.usernameEditText.setText("poem");
        TestBackend.await(() -> "حداقل طول مجاز ۵ کاراکتر است".equals(editor.usernameStatusView.getText().toString()));
        editor.doneButton.performClick();

        TestBackend.await(() -> top() instanceof ChatMemberManageFragment);
        assertTrue(!ask("getChannelInfo", auth(owner), "channel_guid", channel).getAsJsonObject("channel").has("username"));
    }

    /** A subscriber without admin rights gets no management item on the channel's profile. */
    @Test
    public void subscriberHasNoManagementItem() throws Exception {
        JsonObject owner = signUp("989157320051", "Owner");
        JsonObject member = signUp("989157320052", "Yas");
        String channel = create("addChannel", auth(owner), "Recipes", guid(member));

        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157320052");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        MessengerManager2.getInstance(0).resolveChat(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null)
                .subscribe(info -> stored.set(info.cachedChat != null));
        TestBackend.await(stored::get);
        MessengerManager2.getInstance(0).openUserProfile(channel, ChatObject.ChatType.Channel, null, null, null, null, null, null, false);
        // Waiting for the channel title as well makes sure the profile has drawn its content
        // before the menu is checked.
        TestBackend.await(() -> top() instanceof ProfileActivity && GroupAdminTest.findText(top().getFragmentView(), "Recipes") != null);
        // Menu item 12 is the management item; a null item means the profile did not add it for a
        // plain subscriber.
        assertTrue(top().getActionBar().createMenu().getItem(12) == null);
    }
}
