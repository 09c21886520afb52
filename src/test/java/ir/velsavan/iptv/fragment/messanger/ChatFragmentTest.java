/*
 * Tests the chat screen and the profile reached from it, opening each chat through the Blocked
 * users list. `blockedWriter` starts the app as one user, has a second user send messages to them
 * at the backend, and blocks that sender. `openFromBlockedList` then taps the sender's row and
 * waits for the first page. `texts` binds every adapter position to read the message texts,
 * including rows not laid out. `profileOf`, `unblock` and `tapText` carry the steps into the
 * profile, and `closeScreens` runs after each test so the static fragment stack starts empty.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.ChatSelectActivity;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ProfileActivity;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.RxAwait;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Set by `blockedWriter`, so every test calls that helper before using it.
     */
    private MainActivity main;

    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /**
     * Starts the program signed in as me; other (named first) writes the texts to me at the
     * stand-in and I block them. Returns other's guid.
     */
    private String blockedWriter(String me, String other, String first, String... texts) throws Exception {
        // Opens the app as `me` first, so the app's stored guid and auth belong to that user.
        main = MsgViews.open(me, null);
        String myGuid = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        String auth = TestBackend.signIn(other);
        // Naming the sender makes their row and chat title show `first`, which later lookups tap
        // by text.
        TestBackend.name(auth, first, null);
        for (String text : texts) {
            JsonObject send = new JsonObject();
            send.addProperty("object_guid", myGuid);
            send.addProperty("text", text);
            TestBackend.call("sendMessage", send, auth);
        }
        String guid = TestBackend.userGuid(auth);
        JsonObject block = new JsonObject();
        block.addProperty("user_guid", guid);
        block.addProperty("action", "Block");
        // The block is made with the app user's auth, so the sender shows in that user's Blocked
        // users list.
        TestBackend.call("setBlockUser", block, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
        return guid;
    }

    /** Opens Blocked users and taps the user's row; returns the chat screen once its first page is shown. */
    private ChatFragment openFromBlockedList(String first) throws Exception {
        main.presentFragment(new BlockedUsersFragment());
        MsgViews.tapRow(first);
        // Waiting for at least one text makes sure the first page has arrived before the chat is
        // returned.
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && !texts((ChatFragment) MsgViews.top()).isEmpty());
        return (ChatFragment) MsgViews.top();
    }

    /** The texts of the chat's messages in list order (top first). */
    @SuppressWarnings("unchecked")
    public static List<String> texts(ChatFragment chat) {
        RecyclerView2 list = MelvViews.first(chat.getFragmentView(), RecyclerView2.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for each position, so every message is read
            // even if its row is off-screen; any item that is not a `MessageCell` would make the
            // cast fail.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((ChatFragment.MessageCell) holder.itemView).getMessageObject().message.text);
        }
        return texts;
    }

    /** Taps the chat's title and returns the profile it opens. */
    private static ProfileActivity profileOf(ChatFragment chat, String title) throws Exception {
        TestBackend.await(() -> MsgViews.text(chat.getActionBar(), title) != null);
        // Tapping the title view in the action bar opens the user's profile.
        MelvViews.tap(MsgViews.text(chat.getActionBar(), title));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);
        return (ProfileActivity) MsgViews.top();
    }

    /** Unblocks the profile's user from its menu, as a user confirms it, and waits until the chat says so. */
    private static void unblock(ProfileActivity profile, String guid) throws Exception {
        // Menu item 2 is unblock; it asks for confirmation, which the next step accepts.
        MsgViews.pickMenu(profile, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cached chat's `is_blocked` flag clearing shows that the backend reply has reached
        // the app.
        TestBackend.await(() -> !MessengerManager2.getInstance(0).chatsByGuid.get(guid).chat.is_blocked);
    }

    /** Taps the view showing text (or its nearest tappable parent) once the screen shows it. */
    private static void tapText(View root, String text) throws Exception {
        TestBackend.await(() -> MsgViews.text(root, text) != null);
        MelvViews.tap(MsgViews.text(root, text));
    }

    /**
     * A blocked user's chat opens from Blocked users with their messages in order; its
     * title opens their profile, whose common groups open the group's chat, whose title opens the
     * group's profile with its management screen.
     */
    @Test
    public void blockedUserOpensTheirChat_andOnToTheCommonGroup() throws Exception {
        String other = blockedWriter("989500000010", "989500000011", "Sara", "hello", "how are you");
        JsonObject group = new JsonObject();
        group.addProperty("title", "Hikers");
        JsonArray members = new JsonArray();
        members.add(other);
        group.add("member_guids", members);
        // The app user creates the group with the other user as member, so both share it.
        TestBackend.call("addGroup", group, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));

        ChatFragment chat = openFromBlockedList("Sara");
        assertEquals(List.of("hello", "how are you"), texts(chat));
        MelvViews.tap(MsgViews.text(chat.getActionBar(), "Sara"));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);

        MsgViews.tapRow(main.getString(app.melvavio.main.R.string.GroupsInCommon));
        CommonGroupsFragment common = (CommonGroupsFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.text(common.getFragmentView(), "Hikers") != null);
        MelvViews.tap(MsgViews.text(common.getFragmentView(), "Hikers"));
        assertTrue(MsgViews.top() instanceof ChatFragment);
        ChatFragment groupChat = (ChatFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.text(groupChat.getActionBar(), "Hikers") != null);
        MelvViews.tap(MsgViews.text(groupChat.getActionBar(), "Hikers"));
        // The wait also needs menu item 12, the management item, which the profile adds once the
        // group's info has loaded.
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity && MsgViews.top().getActionBar().createMenu().getItem(12) != null);
        MsgViews.top().getActionBar().createMenu().getItem(12).performClick();
        assertTrue(MsgViews.top() instanceof ChatMemberManageFragment);
    }

    /** The first page holds the newest messages; reaching the top of the list loads the older ones above. */
    @Test
    public void olderPageLoadsAtTheTop() throws Exception {
        String[] sent = new String[55];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = "m" + (i + 1);
        }
        blockedWriter("989500000012", "989500000013", "Nima", sent);
        ChatFragment chat = openFromBlockedList("Nima");
        // The first page holds the newest 50 of the 55 messages: m6 to m55.
        assertEquals(List.of(sent).subList(5, 55), texts(chat));

        RecyclerView2 list = MelvViews.first(chat.getFragmentView(), RecyclerView2.class);
        list.scrollToPosition(0);
        // The list is laid out on every poll, so reaching the top can trigger the older page; it
        // ends when all 55 are present.
        TestBackend.await(() -> {
            MsgViews.layout(chat.getFragmentView(), 800);
            return texts(chat).size() == 55;
        });
        // After the older page loads, m1 to m5 sit above the rest and the full order holds.
        assertEquals(List.of(sent), texts(chat));
    }

    /**
     * The contact card sent from the user's profile reaches their chat, which still opens
     * And shows it; the card is drawn with the contact's name and number.
     */
    @Test
    public void contactCardFromTheProfileShowsInTheirChat() throws Exception {
        String other = blockedWriter("989600000010", "989600000011", "Sara", "hello", "how are you");
        ProfileActivity profile = profileOf(openFromBlockedList("Sara"), "Sara");
        // Unblocking first lets the card then be sent into this user's chat.
        unblock(profile, other);
        // Menu item 3 shares the user's contact card and opens a chat picker, where the same
        // user's chat is chosen.
        MsgViews.pickMenu(profile, 3);
        tapText(((ChatSelectActivity) MsgViews.top()).getFragmentView(), "Sara");
        // The picker closes itself after sending and returns to the profile.
        TestBackend.await(() -> MsgViews.top() == profile);
        main.removeFragment(profile);
        // Removing the profile and then the chat leaves the Blocked users screen on top, whose row
        // reopens the chat with its new content.
        main.removeFragment(MsgViews.top());
        MsgViews.tapRow("Sara");
        // Three items: the two texts plus the contact card sent from the profile.
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && texts((ChatFragment) MsgViews.top()).size() == 3);
        ChatFragment chat = (ChatFragment) MsgViews.top();
        assertEquals(List.of("hello", "how are you"), texts(chat).subList(0, 2));
        RecyclerView2 list = MelvViews.first(chat.getFragmentView(), RecyclerView2.class);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 2);
        // The card carries the other user's number with a leading plus sign.
        assertEquals("+989600000011", ((ChatFragment.MessageCell) holder.itemView).getMessageObject().message.contact_message.phone_number);
        // The cell is laid out at 300 px wide before its drawn text is read, since the card draws
        // its name and number only after layout.
        MsgViews.layout(holder.itemView, 300);
        String drawn = MsgViews.drawnText(holder.itemView);
        assertTrue(drawn, drawn.contains("Sara") && drawn.contains("+989600000011"));
    }

    /** The profile of a user who uploaded an avatar, opened from their chat, draws that picture. */
    @Test
    public void profileOpenedFromTheChatDrawsTheUsersAvatar() throws Exception {
        String other = blockedWriter("989700000050", "989700000051", "Lale", "hello");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A blank 40 × 40 bitmap is compressed to JPEG at quality 90 to make a real image file to
        // upload.
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        ir.velsavan.iptv.model.RequestSendFileInput file = new ir.velsavan.iptv.model.RequestSendFileInput();
        file.file_name = "lale.jpg";
        file.mime = "jpg";
        file.size = jpeg.size();
        ir.velsavan.iptv.apiMessanger.ApiMessangerClient client = ir.velsavan.iptv.apiMessanger.ApiMessangerClient.getInstance(0);
        // The file is first registered to get an upload slot, whose URL, hash and id the upload
        // then uses.
        ir.velsavan.iptv.model.RequestSendFileOutput slot = RxAwait.first(client.requestSendFile(file)).data;
        RxAwait.first(client.sendFile(slot.upload_url, jpeg.toByteArray(), 1, 1, slot.access_hash_send, String.valueOf(slot.id)));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("object_guid", other);
        avatar.addProperty("main_file_id", String.valueOf(slot.id));
        // The avatar is set with the other user's auth, so it becomes that user's picture.
        TestBackend.call("uploadAvatar", avatar, TestBackend.signIn("989700000051"));

        ProfileActivity profile = profileOf(openFromBlockedList("Lale"), "Lale");
        // The profile's avatar view must end up holding an image, so the picture was downloaded
        // and shown.
        TestBackend.await(() -> MelvViews.first(profile.getFragmentView(), ir.jallavan.rghapp.components.AvatarImageView.class).hasImage());
    }

    /** A chat whose oldest message has id 1 shows each message once, also when reopened. */
    @Test
    @Config(instrumentedPackages = "own.sandbox") // a sandbox of its own: its stand-in is new, so the first message has id 1
    public void chatStartingAtMessageOneShowsEachMessageOnceWhenReopened() throws Exception {
        blockedWriter("989600000012", "989600000013", "Nika", "hello", "how are you");
        assertEquals(List.of("hello", "how are you"), texts(openFromBlockedList("Nika")));
        main.removeFragment(MsgViews.top());
        ChatFragment again = openFromBlockedList("Nika");
        // The list is laid out a while, as shown, so an older page it asks for would arrive.
        for (int i = 0; i < 40; i++) {
            MsgViews.layout(again.getFragmentView(), 800);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Still exactly two texts after the layout passes, so no duplicate messages were added on
        // reopening.
        assertEquals(List.of("hello", "how are you"), texts(again));
    }

    /** The chat's title bar has the bars' colour and the messages start below it. */
    @Test
    public void chatTitleBarIsColouredWithTheListBelowIt() throws Exception {
        blockedWriter("989600000014", "989600000015", "Tina", "hello");
        ChatFragment chat = openFromBlockedList("Tina");
        // The whole window is laid out so the bar and the list have real positions and sizes.
        MsgViews.layout(main.getWindow().getDecorView(), 800);
        View bar = chat.getActionBar();
        assertEquals(ThemeUtils.getColor("actionBarDefault"), ((ColorDrawable) bar.getBackground()).getColor());
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        MelvViews.first(chat.getFragmentView(), RecyclerView2.class).getLocationInWindow(listAt);
        assertTrue(bar.getHeight() > 0);
        // The list's top edge is at or below the bar's bottom edge, so no message is hidden under
        // the bar.
        assertTrue(listAt[1] >= barAt[1] + bar.getHeight());
    }

    /** The home-screen shortcut made from the user's profile, launched, opens their chat. */
    @Test
    public void shortcutFromTheProfileOpensTheChat() throws Exception {
        blockedWriter("989600000016", "989600000017", "Dana", "hello", "how are you");
        // Menu item 14 pins a home-screen shortcut for the chat; its intent is then read from the
        // shortcut manager.
        MsgViews.pickMenu(profileOf(openFromBlockedList("Dana"), "Dana"), 14);
        Intent shortcut = main.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // All screens are closed so the new activity can only show the chat by acting on the
        // shortcut's intent.
        MsgViews.closeScreens();
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        // The stack must be non-empty before `top()` is called, since the new activity fills it
        // asynchronously.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty() && MsgViews.top() instanceof ChatFragment
                && texts((ChatFragment) MsgViews.top()).size() == 2);
        assertEquals(List.of("hello", "how are you"), texts((ChatFragment) MsgViews.top()));
    }

    /**
     * A profile's link items and photo-network row take taps: openchat links open a
     * channel's chat, whose profile offers to join and joins, and a bot's chat, whose profile
     * stops the bot and starts it again; the photo-network row opens the page.
     */
    @Test
    public void profileLinksOpenChannelAndBot_andPhotoNetworkRowOpensThePage() throws Exception {
        String other = blockedWriter("989600000018", "989600000019", "Roya", "hello");
        String auth = TestBackend.signIn("989600000019");
        JsonObject create = new JsonObject();
        create.addProperty("title", "Trail news");
        create.addProperty("channel_type", "Public");
        // A public channel, so the app user can join it from its profile.
        String channel = TestBackend.call("addChannel", create, auth).getAsJsonObject("channel").get("channel_guid").getAsString();
        JsonArray items = new JsonArray();
        items.add(openChatItem("Our channel", channel, "Channel"));
        items.add(openChatItem("Our bot", "b0pagerbot", "Bot"));
        JsonObject links = new JsonObject();
        links.add("link_items", items);
        TestBackend.call("setProfileLinkItems", links, auth);
        JsonObject page = new JsonObject();
        page.addProperty("username", "roya_pics");
        TestBackend.call("createMelvavioProfile", page, auth);
        // The same `username` body is sent to both calls: one creates the photo-network page and
        // the other sets the account username that the profile row uses.
        TestBackend.call("updateUsername", page, auth);

        ProfileActivity profile = profileOf(openFromBlockedList("Roya"), "Roya");
        MsgViews.tapRow("Our channel");
        ProfileActivity channelProfile = profileOf((ChatFragment) MsgViews.top(), "Trail news");
        MsgViews.tapRow("پیوستن به کانال");
        JsonObject info = new JsonObject();
        info.addProperty("channel_guid", channel);
        // Two members, the creator and the app user, show the join went through; while a read
        // fails it gives -1, and the poll goes on.
        TestBackend.await(() -> serverRead(() -> TestBackend.call("getChannelInfo", info, auth).getAsJsonObject("channel").get("count_members").getAsInt()) == 2);
        main.removeFragment(channelProfile);
        // Removes the channel's profile and then its chat, leaving the first profile on top for
        // the bot row.
        main.removeFragment(MsgViews.top());

        // Each pass taps the same profile menu item 18 once: the first stops the running bot and
        // the second starts it again, so the expected status alternates.
        for (String status : new String[]{"Stopped", "Active"}) {
            MsgViews.tapRow("Our bot");
            MsgViews.pickMenu(profileOf((ChatFragment) MsgViews.top(), "Pager"), 18);
            JsonObject bot = new JsonObject();
            bot.addProperty("user_guid", "b0pagerbot");
            String me = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
            // The read gives 1 only when the bot's status equals the one expected for this pass.
            TestBackend.await(() -> serverRead(() -> TestBackend.call("getUserInfo", bot, me).getAsJsonObject("chat").get("status").getAsString().equals(status) ? 1 : 0) == 1);
            // Removes the bot's profile and chat so the next pass starts again from the first
            // profile.
            main.removeFragment(MsgViews.top());
            main.removeFragment(MsgViews.top());
        }
        // The row label is built from the photo-network page string filled with the network's
        // name, as the profile builds it.
        MsgViews.tapRow(main.getString(app.melvavio.main.R.string.melvavioPage, main.getString(app.melvavio.main.R.string.MelvavioNameFarsi)));
        TestBackend.await(() -> MsgViews.top() instanceof MelvavioProfileFragment);
    }

    /**
     * The profile tells when the user was last seen, and unblocking them from it keeps
     * their chat's title, which a shortcut made then takes as its label.
     */
    @Test
    public void profileShowsLastSeen_andUnblockingKeepsTheChatTitle() throws Exception {
        String other = blockedWriter("989600000020", "989600000021", "Mina", "hello");
        ProfileActivity profile = profileOf(openFromBlockedList("Mina"), "Mina");
        // The whole window is searched, since the last-seen text appears in the profile's header.
        TestBackend.await(() -> MsgViews.text(main.getWindow().getDecorView(), "آخرین بازدید") != null);
        unblock(profile, other);
        MsgViews.pickMenu(profile, 14);
        // The shortcut label is the chat title, which must still be the user's name after the
        // unblock.
        assertEquals("Mina", main.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts().get(0).getShortLabel().toString());
    }

    /** A profile link item that opens the chat guid of the type. */
    private static JsonObject openChatItem(String title, String guid, String type) {
        // The chat to open: its guid and its type.
        JsonObject chat = new JsonObject();
        chat.addProperty("object_guid", guid);
        chat.addProperty("type", type);
        // A link of type `openchat` that carries the chat to open.
        JsonObject link = new JsonObject();
        link.addProperty("type", "openchat");
        link.add("open_chat_data", chat);
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.add("link", link);
        return item;
    }

    /**
     * A read that may throw, so `serverRead` can turn any failure into -1.
     */
    interface ServerRead {
        int read() throws Exception;
    }

    /** A number read from the stand-in, or -1 while the read fails. */
    private static int serverRead(ServerRead read) {
        try {
            return read.read();
        } catch (Exception e) {
            return -1;
        }
    }
}
