/*
 * Robolectric tests of another user's or a group's profile screen, checked both in its views and
 * in the backend state after each action. start signs in the app user and builds MainActivity into
 * main. other, addContact and group prepare the other side, open shows the profile, and tapRow,
 * tapChild, menu and pick drive the rows, popup and dialogs. Results are checked through
 * TestBackend calls, toasts, clipboard, started intents or the fragment on top. Contacts a test
 * adds are recorded in contacts and deleted in an After hook, and another After hook closes the
 * screens, because the manager singletons keep them for later tests.
 */
package ir.jallavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ChatSelectActivity;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.messanger.GroupAdminTest;
import ir.velsavan.iptv.fragment.messanger.ChatFragment;
import ir.velsavan.iptv.fragment.messanger.InviteMembersFragment;
import ir.velsavan.iptv.fragment.messanger.SharedMediaFragment;
import ir.velsavan.iptv.fragment.messanger.StoryActionEvent;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.MelvViews;
import testsupport.TestBackend;

/**
 * The profile screen of another user and of a group, opened as the app opens it
 * (MessengerManager2.openUserProfile): its rows, its menu and what they send to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityJobsTest {

    /**
     * Set by start; every test calls start before it opens a profile or reads the top fragment.
     */
    private MainActivity main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike the share sheet's search, EditTexts match as well, and SimpleTextView is checked
     * separately through its own getText. String.valueOf turns a null text into "null" instead of
     * throwing.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view.isShown() && view instanceof SimpleTextView && String.valueOf(((SimpleTextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs me in, starts the main screen and returns my guid. */
    private String start(String phone) throws Exception {
        // fragmentStack is static, so it is cleared before the activity is built.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        // setup drives the activity through create, start and resume, so its fragments exist when
        // this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return AppPreferences.getInstance(0).getCurrentUser().user_guid;
    }

    /** Signs another user in at the server with a name and returns the token. */
    private static String other(String phone, String first) throws Exception {
        // The token is returned and used for later backend calls as that user; the name is set
        // with a null last name.
        String auth = TestBackend.signIn(phone);
        TestBackend.name(auth, first, null);
        return auth;
    }

    /**
     * JUnit creates a new instance for each test, so this list only holds the guids the current
     * test added.
     */
    private final java.util.List<String> contacts = new java.util.ArrayList<>();

    /** Adds a phone number to my contacts as the add-contact screen does; returns the user. */
    private UserObject2 addContact(String phone, String first) throws Exception {
        // The holder carries the added user out of the lambda. Errors are ignored, so a failed add
        // leaves the await waiting.
        AtomicReference<UserObject2> added = new AtomicReference<>();
        ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput(phone, first, ""))
                .subscribe(output -> added.set(output.data.user), e -> { });
        TestBackend.await(() -> added.get() != null);
        contacts.add(added.get().user_guid);
        return added.get();
    }

    /** The stored contacts outlive the test: they are removed again, so other tests' lists start without them. */
    @org.junit.After
    public void removeContacts() throws Exception {
        // The counter starts at the number of contacts, and both success and error decrement it,
        // so the await ends even when a delete fails. With no contacts it is zero at once.
        java.util.concurrent.atomic.AtomicInteger left = new java.util.concurrent.atomic.AtomicInteger(contacts.size());
        for (String guid : contacts) {
            ContactsManager.getInstance(0).deleteContact(new ir.velsavan.iptv.model.messenger.DeleteContactInput(guid))
                    .subscribe(output -> left.decrementAndGet(), e -> left.decrementAndGet());
        }
        TestBackend.await(() -> left.get() == 0);
    }

    /** The screens a test opened close with it, so their loads end before the next test. */
    @org.junit.After
    public void closeScreens() {
        testsupport.MsgViews.closeScreens();
    }

    /** The app reads the group's info from the server, which stores its chat as a chat list sync would. */
    private static void storeChat(String guid) throws Exception {
        // Fetching the group info stores the chat in chatsByGuid; waiting for the entry makes sure
        // the app knows the chat before a screen needs it.
        MessengerManager2.getInstance(0).getChatInfo(guid, ChatObject.ChatType.Group, null, null, null, null, null, null).subscribe();
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(guid));
    }

    /** Opens the profile; a group's is returned once the info it fetches at once has been applied. */
    private ProfileActivity open(String guid, ChatObject.ChatType type) throws Exception {
        // Non-group profiles start as loaded, so only groups wait for chatInfoDidLoad. The
        // observer is registered before storeChat and openUserProfile so a load that fires during
        // them is not missed. |= keeps the flag set once this guid's load was seen, and loads of
        // other chats do not count.
        boolean[] loaded = {type != ChatObject.ChatType.Group};
        NotificationCenter.NotificationCenterDelegate onLoad = (id, account, args) -> loaded[0] |= guid.equals(args[0]);
        NotificationCenter.getInstance(0).addObserver(onLoad, NotificationCenter.chatInfoDidLoad);
        if (type == ChatObject.ChatType.Group) {
            storeChat(guid);
        }
        MessengerManager2.getInstance(0).openUserProfile(guid, type, null, null, null, null, null, null, false);
        TestBackend.await(() -> main.getLastFragment() instanceof ProfileActivity && loaded[0]);
        // The observer is removed so it cannot outlive this call and fire during later tests.
        NotificationCenter.getInstance(0).removeObserver(onLoad, NotificationCenter.chatInfoDidLoad);
        return (ProfileActivity) main.getLastFragment();
    }

    /** Taps the list row that shows text. */
    private static void tapRow(ProfileActivity profile, String text) throws Exception {
        TestBackend.await(() -> find(profile.getFragmentView(), text) != null);
        View view = find(profile.getFragmentView(), text);
        // Precondition: the text is inside a RecyclerView2 row. The loop climbs until its parent
        // is the list, which makes the view the row that handles the click.
        while (!(view.getParent() instanceof RecyclerView2)) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Opens the overflow menu and picks the entry with this id; returns its title. */
    private static String menu(ProfileActivity profile, int id) {
        profile.actionBar.findViewWithTag(10).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The title is read before the action runs, because the action may close the menu or open
        // another screen. idle then lets the work it posts run.
        String title = popup.getMenu().findItem(id).getTitle().toString();
        popup.getMenu().performIdentifierAction(id, 0);
        idle();
        return title;
    }

    private static AlertDialog dialog() {
        // Precondition: the latest dialog is an AlertDialog, otherwise the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps choice index of the dialog's list. */
    private static void pick(int index) {
        android.widget.ListView list = MelvViews.first(dialog().getWindow().getDecorView(), android.widget.ListView.class);
        // The item view is built through the adapter and the click is sent with position and id
        // both equal to index, so the dialog's item listener receives that choice.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the text of the first item of the primary clip; it throws when no clip has been
        // set.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // The phone row offers call and copy; copy puts "+98…" on the clipboard, call opens the dialer.
    @Test
    public void phoneRow_copiesTheNumber_andDialsIt() throws Exception {
        start("989320000101");
        other("989320000102", "Nima");
        UserObject2 nima = addContact("989320000102", "Nima");
        ProfileActivity profile = open(nima.user_guid, ChatObject.ChatType.User);
        tapRow(profile, "+98 932 000 0102");
        // Choice 1 copies and choice 0 dials; both expectations use the number formatted as the
        // row shows it.
        pick(1);
        assertEquals("+98 932 000 0102", clipboard());

        tapRow(profile, "+98 932 000 0102");
        pick(0);
        // The dial intent is the next activity main started, and its data is "tel:" followed by
        // the same formatted number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+98 932 000 0102", dial.getData().toString());
    }

    // A contact's menu edits it (the contact screen opens) or deletes it at the server.
    @Test
    public void contactMenu_editsAndDeletesTheContact() throws Exception {
        start("989320000103");
        other("989320000104", "Sina");
        UserObject2 sina = addContact("989320000104", "Sina");
        ProfileActivity profile = open(sina.user_guid, ChatObject.ChatType.User);
        assertEquals("ویرایش مخاطب", menu(profile, 4));
        // Entry 4 opens the contact edit screen. Finishing it returns to the profile before entry
        // 5 is picked.
        assertTrue(main.getLastFragment() instanceof StoryActionEvent);
        main.getLastFragment().finishFragment();
        idle();

        assertEquals("حذف مخاطب", menu(profile, 5));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String auth = TestBackend.signIn("989320000103");
        // The count of the app user's contacts is polled; serverCount gives -1 while the read
        // fails, so only a real zero ends the wait.
        TestBackend.await(() -> serverCount(() -> TestBackend.call("getContact", new JsonObject(), auth).getAsJsonArray("users").size()) == 0);
    }

    // "share" sends the contact card to the chat picked in the chat list.
    @Test
    public void shareContact_sendsTheCardToThePickedChat() throws Exception {
        String me = start("989320000105");
        String owner = other("989320000106", "Owner");
        UserObject2 rana = addContact("989320000106", "Rana");
        String groupGuid = group(owner, me, "Friends");
        // The group must be stored so the chat picker can list it.
        storeChat(groupGuid);

        ProfileActivity profile = open(rana.user_guid, ChatObject.ChatType.User);
        menu(profile, 3);
        // Entry 3 opens the chat picker as the last fragment.
        ChatSelectActivity select = (ChatSelectActivity) main.getLastFragment();
        // Picker rows are found by their title and clicked through the nearest ancestor that has a
        // click listener.
        tapChild(select.getFragmentView(), "Friends");
        JsonObject query = new JsonObject();
        query.addProperty("object_guid", groupGuid);
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getMessages", query, owner).getAsJsonArray("messages").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject card = TestBackend.call("getMessages", query, owner).getAsJsonArray("messages").get(0).getAsJsonObject()
                .getAsJsonObject("contact_message");
        // The card carries the number with a leading plus even though the contact was added
        // without one.
        assertEquals("+989320000106", card.get("phone_number").getAsString());
        assertEquals(rana.user_guid, card.get("user_guid").getAsString());
    }

    // The start loads the chat list, so the picker lists a private chat and a group never opened.
    @Test
    public void shareContact_pickerListsTheChatsLoadedAtTheStart() throws Exception {
        // Before the app starts, a message and a group are created at the backend. The chat list
        // loaded during start is then the only way the app can learn these chats, since none of
        // them is opened.
        String me = TestBackend.userGuid(TestBackend.signIn("989610000010"));
        String dara = other("989610000011", "Dara");
        String daraGuid = TestBackend.userGuid(dara);
        JsonObject hello = new JsonObject();
        hello.addProperty("object_guid", me);
        hello.addProperty("text", "Hello");
        TestBackend.call("sendMessage", hello, dara);
        String groupGuid = group(other("989610000012", "Owner"), me, "Painters");
        start("989610000010");
        other("989610000013", "Rana");
        UserObject2 rana = addContact("989610000013", "Rana");
        // Waiting for both guids in chatsByGuid checks that the start's chat list load stored them
        // without any getChatInfo call.
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(groupGuid)
                && MessengerManager2.getInstance(0).chatsByGuid.containsKey(daraGuid));

        menu(open(rana.user_guid, ChatObject.ChatType.User), 3);
        View picker = main.getLastFragment().getFragmentView();
        assertNotNull(find(picker, "Dara"));
        assertNotNull(find(picker, "Painters"));
    }

    /**
     * Climbs from the matched text to the nearest view that has a click listener, the text view
     * itself included. Precondition: some ancestor has one.
     */
    private static void tapChild(View root, String text) throws Exception {
        TestBackend.await(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    // Reporting a user sends the chosen reason and says so.
    @Test
    public void report_sendsTheReason() throws Exception {
        start("989320000107");
        other("989320000108", "Reza");
        UserObject2 reza = addContact("989320000108", "Reza");
        ProfileActivity profile = open(reza.user_guid, ChatObject.ChatType.User);
        assertEquals("گزارش", menu(profile, 17));
        // Choice 0 is the first report reason; the confirmation toast is awaited because the
        // report is answered asynchronously.
        pick(0);
        TestBackend.await(() -> "گزارش فرستاده شد".equals(ShadowToast.getTextOfLatestToast()));
    }

    // On another user's profile the floating button opens the chat.
    @Test
    public void floatingButton_opensTheChat_orOnTheOwnProfileOffersAPhotoSource() throws Exception {
        String me = start("989320000109");
        other("989320000110", "Tara");
        UserObject2 tara = addContact("989320000110", "Tara");
        ProfileActivity profile = open(tara.user_guid, ChatObject.ChatType.User);
        profile.floatingButton.performClick();
        // Another user's profile opens the chat. On the user's own profile the same button shows a
        // dialog with two choices instead.
        assertTrue(main.getLastFragment() instanceof ir.velsavan.iptv.fragment.messanger.ChatFragment);

        ProfileActivity own = open(me, ChatObject.ChatType.User);
        own.floatingButton.performClick();
        idle();
        assertEquals(2, MelvViews.first(dialog().getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount());
    }

    /** Taps the bio's link span that shows link. */
    private static void tapLink(TextView bio, String link) {
        // The bio text must be Spanned. Every ClickableSpan whose covered text equals link exactly
        // is clicked, so a link covered by several spans is clicked once per span.
        Spanned text = (Spanned) bio.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(bio);
            }
        }
        idle();
    }

    // An @username in a bio opens the chat of the channel or user of that name; an unknown one opens the web page.
    @Test
    public void bioUsernames_openTheChannelAndTheUserChats() throws Exception {
        start("989810000001");
        String kaveh = other("989810000002", "Kaveh");
        JsonObject name = new JsonObject();
        name.addProperty("username", "kaveh98981");
        TestBackend.call("updateUsername", name, kaveh);
        JsonObject create = new JsonObject();
        create.addProperty("title", "Hiking news");
        JsonObject channel = new JsonObject();
        channel.addProperty("channel_guid", TestBackend.call("addChannel", create, kaveh).getAsJsonObject("channel").get("channel_guid").getAsString());
        channel.addProperty("username", "hiking98981");
        TestBackend.call("updateChannelUsername", channel, kaveh);
        // The bio names the channel, the user and one name that matches nothing at the backend.
        TestBackend.bio(kaveh, "News at @hiking98981, me at @kaveh98981, not @nobody_here");

        ProfileActivity profile = open(addContact("989810000002", "Kaveh").user_guid, ChatObject.ChatType.User);
        // The bio loads with the profile, and its TextView is found through the unknown name,
        // which occurs nowhere else.
        TestBackend.await(() -> find(profile.getFragmentView(), "@nobody_here") != null);
        TextView text = (TextView) find(profile.getFragmentView(), "@nobody_here");
        // Each pair is a link and the title the opened chat's action bar must show. The chat is
        // removed afterwards so the next link is tapped on the profile again.
        for (String[] link : new String[][]{{"@hiking98981", "Hiking news"}, {"@kaveh98981", "Kaveh"}}) {
            tapLink(text, link[0]);
            TestBackend.await(() -> main.getLastFragment() instanceof ChatFragment
                    && testsupport.MsgViews.text(main.getLastFragment().getActionBar(), link[1]) != null);
            main.removeFragment(main.getLastFragment());
            idle();
        }
        tapLink(text, "@nobody_here");
        // The unknown name starts an activity whose data ends with the name's path, and the
        // profile stays the top fragment.
        assertTrue(TestBackend.awaitStarted(main).getData().toString().endsWith("/nobody_here"));
        assertTrue(main.getLastFragment() == profile);
    }

    // Tapping the avatar fetches the user's avatars and shows them in the viewer.
    @Test
    public void avatarTap_showsTheAvatarGallery() throws Exception {
        start("989320000124");
        String auth = other("989320000125", "Leyla");
        UserObject2 leyla = addContact("989320000125", "Leyla");
        // Two avatars are uploaded for the user, so the viewer's counter must read "1 / 2" on the
        // first image.
        for (String file : new String[]{"7101", "7102"}) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("object_guid", leyla.user_guid);
            avatar.addProperty("main_file_id", file);
            TestBackend.call("uploadAvatar", avatar, auth);
        }
        ProfileActivity profile = open(leyla.user_guid, ChatObject.ChatType.User);
        profile.avatarContainer.performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && counter(ShadowDialog.getLatestDialog().getWindow().getDecorView()).equals("1 / 2"));
    }

    /** The text of the first TextView under view, or "". */
    private static String counter(View view) {
        // Pre-order search for the first non-empty TextView text: an empty TextView returns "",
        // which makes the parent loop go on with the next child. The result is "" when none has
        // text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = counter(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    // With the chat known, the menu blocks the user at the server, says so, and then offers to unblock.
    @Test
    public void blockMenu_blocksTheUser_thenOffersUnblock() throws Exception {
        start("989320000126");
        other("989320000127", "Omid");
        UserObject2 omid = addContact("989320000127", "Omid");
        // The user's chat is stored before the profile opens, because the block entry is checked
        // with the chat already known.
        ContactsManager.getInstance(0).getUserInfo(omid.user_guid).subscribe(info -> { }, e -> { });
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(omid.user_guid));
        ProfileActivity profile = open(omid.user_guid, ChatObject.ChatType.User);
        assertEquals("مسدود کردن", menu(profile, 2));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> "کاربر مسدود شد".equals(ShadowToast.getTextOfLatestToast()));
        // The blocked list is read with the app user's own token.
        JsonObject blocked = TestBackend.call("getBlockedUsers", new JsonObject(), TestBackend.signIn("989320000126"));
        assertTrue(blocked.toString().contains(omid.user_guid));
        // Each poll opens the menu again, because the entry's title only changes once the block
        // answer has been applied.
        TestBackend.await(() -> {
            profile.actionBar.findViewWithTag(10).performClick();
            return "حذف از لیست مسدود شده ها".equals(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2).getTitle().toString());
        });
    }

    // "add to home screen" pins a launcher shortcut that opens this chat.
    @Test
    public void addToHomeScreen_pinsAShortcutToTheChat() throws Exception {
        String me = start("989320000128");
        String guid = group(other("989320000129", "Owner"), me, "Cyclists");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        // The entry is only picked once the profile has its chatHolder set.
        TestBackend.await(() -> profile.chatHolder != null);
        assertEquals("افزودن به صفحه اصلی", menu(profile, 14));
        android.content.pm.ShortcutManager shortcuts = main.getSystemService(android.content.pm.ShortcutManager.class);
        // The first pinned shortcut must carry the group guid as its id and as the object_guid
        // extra, and the group title as its label.
        android.content.pm.ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(guid, pinned.getId());
        assertEquals("Cyclists", pinned.getShortLabel().toString());
        assertEquals(guid, pinned.getIntent().getStringExtra("object_guid"));
    }

    /** A group that owner makes with me in it; returns its guid. */
    private static String group(String owner, String me, String title) throws Exception {
        // The owner creates the group with me as member; the guid comes from
        // GroupAdminTest.create.
        return GroupAdminTest.create("addGroup", owner, title, me);
    }

    // The notifications row turns the group's notifications off at the server and the row says so.
    @Test
    public void notificationsRow_mutesTheGroup() throws Exception {
        String me = start("989320000111");
        String owner = other("989320000112", "Owner");
        String guid = group(owner, me, "Runners");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        tapRow(profile, "اعلان ها");
        // The turn-off option is matched by the app's NotificationsTurnOff string inside the
        // notifications dialog.
        TextView off = (TextView) find(dialog().getWindow().getDecorView(), main.getString(app.melvavio.main.R.string.NotificationsTurnOff));
        off.performClick();
        idle();
        // The row's text changes once the mute has been applied.
        TestBackend.await(() -> find(profile.getFragmentView(), "خاموش") != null);
        JsonObject mute = new JsonObject();
        mute.addProperty("object_guid", guid);
        mute.addProperty("action", "Pin");
        // The setChatAction answer carries the chat, whose is_mute flag must be true.
        assertTrue(TestBackend.call("setChatAction", mute, TestBackend.signIn("989320000111")).getAsJsonObject("chat").get("is_mute").getAsBoolean());
    }

    // The group lists its members page by page; tapping a member opens that member's profile.
    @Test
    public void members_areListed_andOpenTheirProfile() throws Exception {
        String me = start("989320000113");
        String owner = other("989320000114", "Golnar");
        String guid = group(owner, me, "Climbers");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        // The owner is listed among the members. Tapping the name opens another ProfileActivity,
        // which is told apart from the group's profile by identity.
        tapChild(profile.getFragmentView(), "Golnar");
        TestBackend.await(() -> main.getLastFragment() != profile && main.getLastFragment() instanceof ProfileActivity);
        assertNotNull(find(main.getLastFragment().getFragmentView(), "Golnar"));
    }

    // Shared media opens the media screen of this chat.
    @Test
    public void sharedMediaRow_opensTheMediaScreen() throws Exception {
        String me = start("989320000115");
        String guid = group(other("989320000116", "Owner"), me, "Readers");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        tapRow(profile, "فایل های اشتراکی");
        assertTrue(main.getLastFragment() instanceof SharedMediaFragment);
    }

    // The links tab of shared files lists the chat's link message from the server, not its other text.
    @Test
    public void sharedMedia_linksTabListsTheLinkMessage() throws Exception {
        String me = start("989610000014");
        String owner = other("989610000015", "Owner");
        String guid = group(owner, me, "Linkers");
        // One message contains a link and one does not; only the first may appear under the links
        // tab.
        for (String text : new String[]{"see https://example.org/page", "plain words"}) {
            JsonObject message = new JsonObject();
            message.addProperty("object_guid", guid);
            message.addProperty("text", text);
            TestBackend.call("sendMessage", message, owner);
        }
        tapRow(open(guid, ChatObject.ChatType.Group), "فایل های اشتراکی");
        View media = main.getLastFragment().getFragmentView();
        // The links tab is found by its title and opened by its clickable ancestor.
        tapChild(media, "پیوند");
        TestBackend.await(() -> find(media, "https://example.org/page") != null);
        assertNull(find(media, "plain words"));
    }

    // With the chat's messages stored (its chat was opened), the links tab lists only the two link messages.
    @Test
    public void sharedMedia_linksTabListsOnlyTheStoredLinkMessages() throws Exception {
        String me = start("989700000040");
        String owner = other("989700000041", "Owner");
        String guid = group(owner, me, "Linkers");
        // The two links use different forms, one with a scheme and one starting with www, and both
        // must be recognized.
        for (String text : new String[]{"see https://example.org/one", "plain words", "and www.example.org/two"}) {
            JsonObject message = new JsonObject();
            message.addProperty("object_guid", guid);
            message.addProperty("text", text);
            TestBackend.call("sendMessage", message, owner);
        }
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        // Opening the chat through the floating button loads and stores its three messages. Chat
        // and profile are then removed, and a fresh profile opens the media screen from the stored
        // messages.
        profile.floatingButton.performClick();
        View chat = main.getLastFragment().getFragmentView();
        TestBackend.await(() -> MelvViews.first(chat, RecyclerView2.class).getAdapter().getItemCount() == 3);
        main.removeFragment(main.getLastFragment());
        main.removeFragment(profile);
        tapRow(open(guid, ChatObject.ChatType.Group), "فایل های اشتراکی");
        View media = main.getLastFragment().getFragmentView();
        tapChild(media, "پیوند");
        TestBackend.await(() -> find(media, "https://example.org/one") != null && find(media, "www.example.org/two") != null);
        assertNull(find(media, "plain words"));
    }

    // The add-member row opens the picker, and the picked user is added at the server and listed.
    @Test
    public void addMember_addsThePickedUser() throws Exception {
        String me = start("989320000117");
        other("989320000119", "Parsa");
        UserObject2 parsa = addContact("989320000119", "Parsa");
        JsonObject create = new JsonObject();
        create.addProperty("title", "Mine");
        // The group is created with the app user's own token, so the app user can add members. The
        // expected count of 2 is the creator plus the picked user.
        String guid = TestBackend.call("addGroup", create, TestBackend.signIn("989320000117")).getAsJsonObject("group").get("group_guid").getAsString();
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        tapRow(profile, "افزودن عضو");
        InviteMembersFragment picker = (InviteMembersFragment) main.getLastFragment();
        tapChild(picker.getFragmentView(), "Parsa");
        // The picker's action bar view tagged 1 is clicked after the row, and the added member
        // then appears in the profile's list.
        picker.actionBar.findViewWithTag(1).performClick();
        idle();
        TestBackend.await(() -> find(profile.getFragmentView(), "Parsa") != null);
        assertEquals(2, TestBackend.call("getGroupInfo", query(guid), TestBackend.signIn("989320000117"))
                .getAsJsonObject("group").get("count_members").getAsInt());
    }

    // Leaving the group asks first, then leaves at the server and goes back to the main page.
    @Test
    public void leave_asksThenLeavesTheGroup() throws Exception {
        String me = start("989320000120");
        String owner = other("989320000121", "Owner");
        String guid = group(owner, me, "Walkers");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        // Entry 7 must carry the leaveGroup string. After the confirmation, the owner's member
        // count dropping to 1 shows the app user left.
        assertEquals(main.getString(app.melvavio.main.R.string.leaveGroup), menu(profile, 7));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> serverCount(() -> TestBackend.call("getGroupInfo", query(guid), owner).getAsJsonObject("group").get("count_members").getAsInt()) == 1);
    }

    // A member removed elsewhere leaves the list; the chat being left elsewhere closes the screen.
    @Test
    public void notifications_dropARemovedMember_andCloseOnLeave() throws Exception {
        String me = start("989320000122");
        String guid = group(other("989320000123", "Kian"), me, "Swimmers");
        ProfileActivity profile = open(guid, ChatObject.ChatType.Group);
        TestBackend.await(() -> find(profile.getFragmentView(), "Kian") != null);
        // The notifications are posted to the profile's own center. The member guid is read from
        // the row's tag so it matches what the list holds.
        profile.getNotificationCenter().postNotificationName(ir.jallavan.messenger.NotificationCenter.chatMemberDidRemove, guid,
                memberGuid(profile, "Kian"));
        idle();
        assertNull(find(profile.getFragmentView(), "Kian"));

        profile.getNotificationCenter().postNotificationName(ir.jallavan.messenger.NotificationCenter.chatDidLeave, guid);
        idle();
        // Closing is checked by the profile no longer being in the static fragment stack.
        assertFalse(MainActivity.fragmentStack.contains(profile));
    }

    /**
     * Unlike a standard supplier, read may throw checked exceptions, which lets backend calls be
     * passed as lambdas.
     */
    interface ServerRead {
        int read() throws Exception;
    }

    /** A number read from the server, or -1 while the read fails. */
    private static int serverCount(ServerRead read) {
        // The -1 never equals the counts the tests wait for, so a failing read keeps the await
        // waiting instead of ending the test.
        try {
            return read.read();
        } catch (Exception e) {
            return -1;
        }
    }

    private static JsonObject query(String guid) {
        JsonObject query = new JsonObject();
        // getGroupInfo takes the guid under group_guid, not object_guid.
        query.addProperty("group_guid", guid);
        return query;
    }

    private static String memberGuid(ProfileActivity profile, String name) {
        View cell = find(profile.getFragmentView(), name);
        // Climbs from the name text to the ancestor carrying the viewTag2 tag, which holds an
        // InChatMember. Precondition: the name is shown inside such a row, otherwise the climb
        // fails.
        while (cell.getTag(app.melvavio.main.R.id.viewTag2) == null) {
            cell = (View) cell.getParent();
        }
        return ((ir.velsavan.iptv.model.messenger.InChatMember) cell.getTag(app.melvavio.main.R.id.viewTag2)).member_guid;
    }
}
