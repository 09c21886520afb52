/*
 * Checks AutoDownloadManager.shouldAutoDownload against the rules saved by
 * DataAutoDownloadSettings. received() builds a file message of a chosen media type and size in a
 * user chat, and contactChat() builds a user chat marked as a contact. The video test reads the
 * contacts switch, flips it, saves through the action bar, and expects the decision to flip with
 * it. The music test relies on the rules in place right after loadSettings.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.ralbefen.messenger.manager.AutoDownloadManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.TestBackend;

/** Whether received media downloads by itself, as the data settings screen sets the rules. */
@RunWith(RobolectricTestRunner.class)
public class DataAutoDownloadSettingsJobsTest {

    /**
     * Depth-first search returning the first RecyclerView2 met, the view itself included; null
     * when the tree holds none.
     */
    private static RecyclerView2 find(android.view.View view) {
        if (view instanceof RecyclerView2) {
            return (RecyclerView2) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView2 found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only type and size vary; the id, file name and mime are fixed, and the message belongs to a
     * user chat of account 0.
     */
    private static MessageItem received(FileInlineObject.FileInlineType type, long size) {
        RGHMessage message = new RGHMessage();
        message.message_id = 7;
        message.type = RGHMessage.MessageTypeEnum.FileInline;
        message.file_inline = new FileInlineObject();
        message.file_inline.type = type;
        message.file_inline.size = size;
        message.file_inline.file_name = "clip.mp4";
        message.file_inline.mime = "mp4";
        return new MessageItem(0, "u989300000301", ChatObject.ChatType.User, message);
    }

    /**
     * Only the chat type and isContact are set, so the rules for contacts in user chats are the
     * ones exercised.
     */
    private static MessengerManager2.ChatInfo contactChat() {
        MessengerManager2.ChatInfo chat = new MessengerManager2.ChatInfo(0);
        chat.type = ChatObject.ChatType.User;
        chat.userInfo = new UserObject2();
        chat.userInfo.isContact = true;
        return chat;
    }

    // Turning video on mobile data for contacts, once saved, makes a
    // contact's video download by itself, up to the size limit.
    @Test
    public void savedVideoRuleDecidesAutoDownload() throws Exception {
        // Clearing the static stack keeps screens from an earlier test out of the isEmpty wait
        // below.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989300000301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataAutoDownloadSettings screen = new DataAutoDownloadSettings(DataAutoDownloadSettings.TYPE_VIDEO);
        main.presentFragment(screen);
        RecyclerView2 list = find(screen.getFragmentView());
        // More than two children means the row at adapter position 1 is bound and can be read.
        TestBackend.await(() -> list.getChildCount() > 2);
        TextSwitchCell contacts = (TextSwitchCell) list.findViewHolderForAdapterPosition(1).itemView;
        // The switch's starting state is read rather than assumed; the first assertion ties it to
        // the manager's answer whichever default it has.
        boolean before = contacts.isChecked();
        AutoDownloadManager downloads = AutoDownloadManager.getInstance(0);
        downloads.loadSettings();
        MessageItem video = received(FileInlineObject.FileInlineType.Video, 500_000);
        assertEquals(before, downloads.shouldAutoDownload(video, contactChat()));

        contacts.performClick();
        // Menu item 1 of the screen's action bar is pressed, and the wait on the empty stack shows
        // the screen has closed.
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(MainActivity.fragmentStack::isEmpty);

        // The same manager is asked again without another loadSettings, and its answer must follow
        // the saved switch.
        assertEquals(!before, downloads.shouldAutoDownload(video, contactChat()));
        // The same video at 5,000,000 bytes, ten times the 500,000 above, is refused, so the size
        // limit lies between the two.
        assertFalse(downloads.shouldAutoDownload(received(FileInlineObject.FileInlineType.Video, 5_000_000), contactChat()));
    }

    // Music follows the music rules (on for contacts by default, with their own size limit).
    @Test
    public void musicFollowsMusicRules() throws Exception {
        TestBackend.signInApp("989300000302");
        AutoDownloadManager downloads = AutoDownloadManager.getInstance(0);
        downloads.loadSettings();
        MessageItem song = received(FileInlineObject.FileInlineType.Music, 1_500_000);
        // The kind is asserted first, so a change in how MessageItem classifies this file fails
        // here rather than in the decisions below.
        assertEquals(14, song.messageKind);
        assertTrue(downloads.shouldAutoDownload(song, contactChat()));
        // A Bot chat with no userInfo gets a refusal for the same song that a contact's chat
        // accepts.
        MessengerManager2.ChatInfo unknown = new MessengerManager2.ChatInfo(0);
        unknown.type = ChatObject.ChatType.Bot;
        assertFalse(downloads.shouldAutoDownload(song, unknown));
    }
}
