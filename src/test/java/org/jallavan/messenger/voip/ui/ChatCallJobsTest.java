/*
 * Drives a group voice chat from start to end in Robolectric. Each test signs two users in at
 * TestBackend, makes a group, and opens the group's profile through MessengerManager2. It then
 * starts the call through the profile's popup menu and confirm dialog, and acts on the ChatCall
 * that comes back. Assertions read ChatCall's collections (participants, sortedParticipants,
 * absObject, invitedUsers) and its call model. They wait with TestBackend.await wherever a change
 * arrives through the app's own polling. startVoiceChat sets the fields main, me and groupGuid,
 * and chatInput and the assertions read them, so startVoiceChat must run first in every test.
 */
package org.jallavan.messenger.voip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import testsupport.TestBackend;

/**
 * A group voice chat started from the group's profile (menu "start voice chat"), as the app
 * keeps it in ChatCall: its participants, the updates it polls, its title and local state.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallJobsTest {

    /**
     * The activity built in startVoiceChat; the await on its last fragment reads it to find the
     * profile screen.
     */
    private MainActivity main;
    /**
     * Guid of the app's signed-in user, read from AppPreferences instance 0 after signInApp; the
     * key the loaded participant map is expected to hold.
     */
    private String me;
    /**
     * Guid of the group that addGroup returns; chatInput and every getVoiceChatCall lookup use it.
     */
    private String groupGuid;

    /**
     * Runs the tasks already queued on the main looper without moving its clock, so work that a
     * menu action posted has happened before the next line reads its result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** I make a group with the other user in it, and start its voice chat from its profile. */
    private ChatCall startVoiceChat(String myPhone, String otherPhone) throws Exception {
        // The static fragment stack is cleared first, so getLastFragment below can only return a
        // screen this test opened.
        MainActivity.fragmentStack.clear();
        // The other user signs in and gets the first name Bahar before the app starts; the polling
        // test later looks for that name in a fetched title.
        String other = TestBackend.signIn(otherPhone);
        TestBackend.name(other, "Bahar", null);
        TestBackend.signInApp(myPhone);
        // Read after signInApp, so it is the guid of the user the app itself is signed in as.
        me = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsonObject group = new JsonObject();
        group.addProperty("title", "Hikers");
        // The group is made with a separate token of the same phone, and its guid is read from the
        // answer's group object.
        groupGuid = TestBackend.call("addGroup", group, TestBackend.signIn(myPhone)).getAsJsonObject("group").get("group_guid").getAsString();

        // Fetching the chat info puts the group into chatsByGuid, and the profile is opened only
        // after the await sees it there.
        MessengerManager2.getInstance(0).getChatInfo(groupGuid, ChatObject.ChatType.Group, null, null, null, null, null, null).subscribe();
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(groupGuid));
        MessengerManager2.getInstance(0).openUserProfile(groupGuid, ChatObject.ChatType.Group, null, null, null, null, null, null, false);
        TestBackend.await(() -> main.getLastFragment() instanceof ProfileActivity);
        ProfileActivity profile = (ProfileActivity) main.getLastFragment();
        // Waits until the action bar holds a view tagged 10, then clicks it; ShadowPopupMenu
        // records the popup that the click shows.
        TestBackend.await(() -> profile.actionBar.findViewWithTag(10) != null);
        profile.actionBar.findViewWithTag(10).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires menu item 15 directly instead of touching a row, and idle() runs what the action
        // posted, so the latest dialog is the one whose positive button is clicked next.
        popup.getMenu().performIdentifierAction(15, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getVoiceChatCall(groupGuid, false) is polled until it is non-null, because the call
        // appears some time after the confirm click.
        TestBackend.await(() -> MessengerManager2.getInstance(0).getVoiceChatCall(groupGuid, false) != null);
        ChatCall call = MessengerManager2.getInstance(0).getVoiceChatCall(groupGuid, false);
        // The method returns only once me is in the participant map, so every test starts from a
        // loaded list.
        TestBackend.await(() -> call.participants.containsKey(me));
        return call;
    }

    /**
     * Input that the server's voice-chat methods take: the group guid and the call's
     * voice_chat_id. groupGuid must already be set by startVoiceChat.
     */
    private JsonObject chatInput(ChatCall call) {
        JsonObject input = new JsonObject();
        input.addProperty("chat_guid", groupGuid);
        input.addProperty("voice_chat_id", call.call.voice_chat_id);
        return input;
    }

    // Starting the group's voice chat from its profile loads its participants: me, who may manage it.
    @Test
    public void startFromProfile_loadsTheParticipants() throws Exception {
        ChatCall call = startVoiceChat("989320000201", "989320000202");
        // With only me in the call, the sorted list and the model's participant_count both show
        // one. reloadingMembers being false means no member load is still running.
        assertEquals(1, call.sortedParticipants.size());
        assertTrue(call.participants.get(me).can_manage_voice_chat);
        assertEquals(1, call.call.participant_count);
        assertFalse(call.reloadingMembers);
    }

    // The poll brings another member's join, whose name is then fetched from the server.
    @Test
    public void polling_bringsAJoin_withTheName() throws Exception {
        ChatCall call = startVoiceChat("989320000203", "989320000204");
        String bahar = TestBackend.signIn("989320000204");
        // The other user's guid comes from adding their phone to my address book, whose answer
        // carries the user object.
        String baharGuid = TestBackend.call("addAddressBook", phone("989320000204"), TestBackend.signIn("989320000203"))
                .getAsJsonObject("user").get("user_guid").getAsString();
        // Bahar joins at the server with her own token, so the app learns of the join only through
        // its update poll.
        TestBackend.call("joinGroupVoiceChat", chatInput(call), bahar);

        // absObject is keyed by guid, so this wait covers both the polled join and the fetch of
        // Bahar's user object.
        TestBackend.await(() -> call.absObject.containsKey(baharGuid));
        assertEquals(2, call.sortedParticipants.size());
        assertTrue(call.absObject.get(baharGuid).getTitle().contains("Bahar"));
    }

    // An edit that only mutes a participant leaves the time they were last active as it was.
    @Test
    public void muteOnlyEdit_keepsTheActiveDate() throws Exception {
        ChatCall call = startVoiceChat("989960000001", "989960000002");
        GroupCallModels.GroupVoiceChatParticipant mine = call.participants.get(me);
        // active_date is saved before the update so it can be compared after the edit.
        int activeDate = mine.active_date;
        GroupCallModels.GroupVoiceChatParticipantUpdate update = new GroupCallModels.GroupVoiceChatParticipantUpdate();
        update.participant_object_guid_type = mine.participant_object_guid_type;
        update.action = GroupCallModels.GroupVoiceChatParticipantUpdateAction.Edit;
        // The update carries a new participant object with only is_mute set, and
        // updated_parameters names is_mute as the only field the edit changes. The new object's
        // other fields, active_date among them, must therefore not replace the stored ones.
        update.group_voice_chat_participant = new GroupCallModels.GroupVoiceChatParticipant();
        update.group_voice_chat_participant.is_mute = true;
        update.updated_parameters.add("is_mute");
        // One past the participant's allTimeStamp, so the update is newer than what the
        // participant holds.
        update.timestamp = mine.allTimeStamp + 1;
        // A mutable ArrayList copy is passed in place of the immutable List.of list.
        call.processParticipantsUpdate(new ArrayList<>(List.of(update)), true);
        // mine is the object held in participants, so the edit is visible on it without looking it
        // up again.
        assertTrue(mine.is_mute);
        assertEquals(activeDate, mine.active_date);
    }

    /**
     * Input for addAddressBook: the phone number alone.
     */
    private static JsonObject phone(String phone) {
        JsonObject input = new JsonObject();
        input.addProperty("phone", phone);
        return input;
    }

    // Renaming sends the title to the server, and the server's answer renames the local chat.
    @Test
    public void setTitle_renamesTheChatAtTheServerAndHere() throws Exception {
        ChatCall call = startVoiceChat("989320000205", "989320000206");
        call.setTitle("Morning walk");
        // setTitle goes to the server first, so the local call.title changes only after the
        // answer; the test waits for it.
        TestBackend.await(() -> "Morning walk".equals(call.call.title));
        // A new poll, with another token of the owner and state "0", reads the title back from the
        // server, which shows it was stored there and not only locally.
        JsonObject poll = chatInput(call);
        poll.addProperty("state", "0");
        assertEquals("Morning walk", TestBackend.call("getGroupVoiceChatUpdates", poll, TestBackend.signIn("989320000205"))
                .getAsJsonObject("group_voice_chat").get("title").getAsString());
    }

    // Invites skip those already in the call; hanging up takes me off the list.
    @Test
    public void invitesAndHangUp() throws Exception {
        ChatCall call = startVoiceChat("989320000207", "989320000208");
        call.addInvitedUser(me);
        call.addInvitedUser("u-invited");
        call.addInvitedUser("u-invited");
        assertEquals(List.of("u-invited"), call.invitedUsers);
        assertEquals(me, call.getSelfId());
        // hangUp removes me from the map and from the sorted list before it returns, since the
        // assertions follow without waiting.
        call.hangUp();
        assertFalse(call.participants.containsKey(me));
        assertTrue(call.sortedParticipants.isEmpty());
    }

    // Once the chat is ended at the server, the poll marks it discarded, and a reload that finds it gone does not block the next.
    @Test
    public void endedChat_isMarkedDiscarded_andReloadsStayPossible() throws Exception {
        ChatCall call = startVoiceChat("989320000209", "989320000210");
        // The owner ends the chat at the server; the app notices only on its next poll, hence the
        // wait on the state.
        TestBackend.call("discardGroupVoiceChat", chatInput(call), TestBackend.signIn("989320000209"));
        TestBackend.await(() -> call.call.state == GroupCallModels.StateGroupVoiceChat.Discarded);
        // Asks for a reload of a chat the server has ended. The wait proves reloadingMembers is
        // cleared even then, and the map still holds only me afterwards.
        call.loadMembers(true);
        TestBackend.await(() -> !call.reloadingMembers);
        assertEquals(new ArrayList<>(List.of(me)), new ArrayList<>(call.participants.keySet()));
    }
}
