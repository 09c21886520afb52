/*
 * Robolectric tests of the start/stop entry in a bot profile's overflow menu, checked against the
 * bot's status at the backend. open drops the bot's chat from chatsByGuid, fetches it again when
 * asked to, and opens the profile through MessengerManager2.openUserProfile. botEntry opens the
 * popup and returns item 18, and performIdentifierAction on the latest popup triggers that item.
 * The status is then read back through getUserInfo, or the entry's title is polled until it flips.
 * Each test signs in with its own number but works on the same bot guid, BOT.
 */
package ir.jallavan.ui;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.melvavio.main.R;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.messanger.ChatFragment;
import ir.velsavan.iptv.fragment.messanger.ChatFragmentTest;
import ir.velsavan.iptv.model.ChatObject;
import localization.StringResources;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The bot profile's start/stop entry, opened as the app opens a profile (MessengerManager2.openUserProfile). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityBotJobsTest {

    /** The inline bot the stand-in plays. */
    private static final String BOT = "b0pagerbot";

    /** The screens a test opened close with it, so their loads end before the next test. */
    @org.junit.After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /** Opens the bot's profile; with known true the app first reads the bot's chat from the server. */
    private static ProfileActivity open(MainActivity main, boolean known) throws Exception {
        // Removing the cached chat first makes the known flag decide whether the profile starts
        // with the bot's chat, instead of an earlier test's cache deciding it.
        MessengerManager2.getInstance(0).chatsByGuid.remove(BOT);
        if (known) {
            // getUserInfo stores the bot's chat in chatsByGuid; its result and errors are ignored
            // and only the stored entry is awaited.
            ContactsManager.getInstance(0).getUserInfo(BOT).subscribe(info -> { }, e -> { });
            TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(BOT));
        }
        MessengerManager2.getInstance(0).openUserProfile(BOT, ChatObject.ChatType.Bot, null, null, null, null, null, null, false);
        // The profile is added asynchronously, so this waits until it is the last fragment before
        // casting.
        TestBackend.await(() -> main.getLastFragment() instanceof ProfileActivity);
        return (ProfileActivity) main.getLastFragment();
    }

    /** Opens the overflow menu; the start/stop entry (id 18), or null. */
    private static MenuItem botEntry(ProfileActivity profile) {
        // Clicking the action bar view tagged 10 shows a popup, and the shadow hands back the
        // popup shown most recently. findItem returns null while the menu has no item 18, for
        // example before the bot's chat has loaded.
        profile.actionBar.findViewWithTag(10).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup.getMenu().findItem(18);
    }

    private static String status(String auth) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("user_guid", BOT);
        // The chain throws if the answer has no chat object; every caller catches that and keeps
        // waiting.
        return TestBackend.call("getUserInfo", input, auth).getAsJsonObject("chat").get("status").getAsString();
    }

    // A running bot's menu offers Stop; choosing it stops the bot at the server.
    @Test
    public void runningBotIsStoppedFromTheMenu() throws Exception {
        MainActivity main = MsgViews.open("989380000021", null);
        // Signing in with the same number gives a token for backend calls made as the app user.
        String auth = TestBackend.signIn("989380000021");
        MenuItem entry = botEntry(open(main, true));
        assertEquals(StringResources.getString(R.string.StopBot), entry.getTitle().toString());
        // This acts on the popup that botEntry just opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
        TestBackend.await(() -> {
            try {
                return "Stopped".equals(status(auth));
            } catch (Exception e) {
                return false;
            }
        });
    }

    // A stopped bot's menu offers Restart; choosing it sends the start command, which runs the bot again.
    @Test
    public void stoppedBotIsRestartedFromTheMenu() throws Exception {
        MainActivity main = MsgViews.open("989380000022", null);
        String auth = TestBackend.signIn("989380000022");
        JsonObject stop = new JsonObject();
        stop.addProperty("bot_guid", BOT);
        // The bot is stopped at the backend before the profile opens. The chat read afterwards is
        // therefore stopped, and the entry must read Restart.
        TestBackend.call("stopBot", stop, auth);
        MenuItem entry = botEntry(open(main, true));
        assertEquals(StringResources.getString(R.string.RestartBot), entry.getTitle().toString());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
        TestBackend.await(() -> {
            try {
                return "Active".equals(status(auth));
            } catch (Exception e) {
                return false;
            }
        });
    }

    // A profile opened while the bot's chat is not known reads it from the server and offers Stop;
    // stopping the bot from the menu turns the entry to Restart, and restarting it back to Stop.
    @Test
    public void unknownBotChatIsReadFromTheServer_andTheEntryFollowsStopAndStart() throws Exception {
        MainActivity main = MsgViews.open("989700000030", null);
        ProfileActivity profile = open(main, false);
        // entryTitle opens a fresh popup on every poll. The title therefore follows the chat info
        // once it loads, and the next performIdentifierAction acts on the popup opened by the last
        // poll.
        TestBackend.await(() -> StringResources.getString(R.string.StopBot).equals(entryTitle(profile)));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
        TestBackend.await(() -> StringResources.getString(R.string.RestartBot).equals(entryTitle(profile)));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
        TestBackend.await(() -> StringResources.getString(R.string.StopBot).equals(entryTitle(profile)));
    }

    // A bot restarted twice from its profile shows both start commands in the chat the profile opens.
    @Test
    public void botRestartedTwiceShowsBothStartsInItsChat() throws Exception {
        MainActivity main = MsgViews.open("989820000001", null);
        ProfileActivity profile = open(main, false);
        // Each round stops the bot and restarts it. Each restart sends a start command, so two
        // rounds leave two of them in the chat.
        for (int i = 0; i < 2; i++) {
            TestBackend.await(() -> StringResources.getString(R.string.StopBot).equals(entryTitle(profile)));
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
            TestBackend.await(() -> StringResources.getString(R.string.RestartBot).equals(entryTitle(profile)));
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(18, 0);
        }
        // Waiting for Stop again makes sure the second restart has completed before the chat is
        // opened.
        TestBackend.await(() -> StringResources.getString(R.string.StopBot).equals(entryTitle(profile)));
        // The floating button opens the bot's chat, whose text messages are compared once exactly
        // two have been loaded.
        profile.floatingButton.performClick();
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && ChatFragmentTest.texts((ChatFragment) MsgViews.top()).size() == 2);
        assertEquals(java.util.List.of("/start", "/start"), ChatFragmentTest.texts((ChatFragment) MsgViews.top()));
    }

    /** The start/stop entry's title, or null. */
    private static String entryTitle(ProfileActivity profile) {
        // Null when the menu has no start/stop item at that moment, which keeps the polling awaits
        // false instead of throwing.
        MenuItem entry = botEntry(profile);
        return entry == null ? null : entry.getTitle().toString();
    }
}
