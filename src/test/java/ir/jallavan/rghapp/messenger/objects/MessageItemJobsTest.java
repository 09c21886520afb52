/*
 * Robolectric tests of MessageItem, the object built from an RGHMessage that carries what a chat
 * cell shows. Helpers build a bare message with id 5, optionally with a file whose name, mime,
 * size and time are fixed. They wrap it in an item for account 0 in a group chat and store a
 * signed-in user. The tests then read the item's kind code, predicates, event text, chat-list
 * preview, payment keypad and caption links.
 */
package ir.jallavan.rghapp.messenger.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.melvavio.main.R;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.messenger.ObjectGuidType;
import ir.velsavan.iptv.model.messenger.MessagePaymentDataObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.UserObject2;

/** What a chat cell shows for one message, as MessageItem computes it. */
@RunWith(RobolectricTestRunner.class)
public class MessageItemJobsTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static RGHMessage message(RGHMessage.MessageTypeEnum type, FileInlineObject.FileInlineType fileType) {
        RGHMessage message = new RGHMessage();
        message.message_id = 5;
        message.type = type;
        if (fileType != null) {
            message.file_inline = new FileInlineObject();
            message.file_inline.type = fileType;
            message.file_inline.file_name = "report";
            // Name "report" and mime "pdf" give the full name "report.pdf" the file test expects,
            // and time 42 is what getDuration returns for the voice message.
            message.file_inline.mime = "pdf";
            message.file_inline.size = 2048;
            message.file_inline.time = 42;
        }
        return message;
    }

    private static MessageItem item(RGHMessage message) {
        // Account 0 is the same account signedInAs stores the user under.
        return new MessageItem(0, "g989300001001", ChatObject.ChatType.Group, message);
    }

    private static ChatAbsObject person(String guid, String first) {
        ChatAbsObject abs = new ChatAbsObject();
        abs.object_guid = guid;
        abs.type = ChatObject.ChatType.User;
        abs.first_name = first;
        // An empty last name lets the expected texts name each person by first name alone.
        abs.last_name = "";
        return abs;
    }

    private static void signedInAs(String guid) {
        UserObject2 me = new UserObject2();
        me.user_guid = guid;
        me.first_name = "Me";
        // The stored user's guid decides between the "you" and the named event texts below.
        AppPreferences.getInstance(0).putUser(me);
    }

    // Each kind of message gets its kind code and the matching predicates.
    @Test
    public void kindCodesAndPredicates() {
        assertEquals(0, item(message(RGHMessage.MessageTypeEnum.Text, null)).messageKind);
        assertEquals(1, item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Image)).messageKind);
        MessageItem voice = item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Voice));
        assertEquals(2, voice.messageKind);
        assertTrue(voice.isVoice());
        assertEquals(42, voice.getDuration());
        assertEquals(3, item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Video)).messageKind);
        MessageItem gif = item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Gif));
        assertEquals(8, gif.messageKind);
        assertTrue(gif.isGif());
        MessageItem file = item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.File));
        assertEquals(9, file.messageKind);
        assertEquals("report.pdf", file.getFullFileName());
        assertFalse(file.isMusic());
        assertEquals(12, item(message(RGHMessage.MessageTypeEnum.ContactMessage, null)).messageKind);
        assertEquals(14, item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Music)).messageKind);
    }

    // Removing several members names them all, with the "removed" text,
    // and a group made by someone else names its maker.
    @Test
    public void eventTexts() {
        signedInAs("u989300001002");
        // One message object is reused and changed between the three items. Each item is built
        // after the change, and updateEventText recomputes its text.
        RGHMessage message = message(RGHMessage.MessageTypeEnum.Event, null);
        message.event_data = new RGHMessage.EventObject();
        message.event_data.type = RGHMessage.EventType.RemoveGroupMembers;
        message.event_data.performer_object = new ObjectGuidType();
        message.event_data.performer_object.object_guid = "u989300001003";
        message.event_data.performer_object_abs = person("u989300001003", "Sara");
        message.event_data.peer_objects = new ArrayList<>();
        message.event_data.map_object_abs = new HashMap<>();
        for (String[] peer : new String[][]{{"u989300001004", "Reza"}, {"u989300001005", "Nima"}}) {
            ObjectGuidType guid = new ObjectGuidType();
            guid.object_guid = peer[0];
            message.event_data.peer_objects.add(guid);
            message.event_data.map_object_abs.put(peer[0], person(peer[0], peer[1]));
        }
        MessageItem removed = item(message);
        removed.updateEventText();
        // The performer is not the signed-in user, so ActionKickUser applies: un2 becomes the
        // peers joined with ", " in list order, and un1 becomes the performer's first name.
        assertEquals(string(R.string.ActionKickUser).replace("un2", "Reza, Nima").replace("un1", "Sara"), removed.displayText.toString());

        // With the performer now the signed-in user, the text switches to ActionYouKickUser, which
        // names only the removed members.
        message.event_data.performer_object.object_guid = "u989300001002";
        MessageItem mine = item(message);
        mine.updateEventText();
        assertEquals(string(R.string.ActionYouKickUser).replace("un2", "Reza, Nima"), mine.displayText.toString());

        // The event type changes and the performer goes back to the other user, so
        // ActionCreateGroup names them in un1.
        message.event_data.type = RGHMessage.EventType.GroupCreated;
        message.event_data.performer_object.object_guid = "u989300001003";
        MessageItem created = item(message);
        created.updateEventText();
        assertEquals(string(R.string.ActionCreateGroup).replace("un1", "Sara"), created.displayText.toString());
    }

    // The chat list shows at most 150 characters of a text, and a label for media.
    @Test
    public void chatListPreview() {
        RGHMessage text = message(RGHMessage.MessageTypeEnum.Text, null);
        // 200 'a' characters, built by replacing the NUL characters of a fresh array, are cut to
        // 150 in the preview.
        text.text = new String(new char[200]).replace('\0', 'a');
        assertEquals(150, item(text).toChatMessage().text.length());
        // A picture's preview is the Image string, while a file's is its bare name without the
        // mime.
        assertEquals(string(R.string.Image), item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.Image)).toChatMessage().text);
        assertEquals("report", item(message(RGHMessage.MessageTypeEnum.FileInline, FileInlineObject.FileInlineType.File)).toChatMessage().text);
    }

    // A payment message gets one keypad row with its payment state.
    @Test
    public void paymentStateButton() {
        RGHMessage message = message(RGHMessage.MessageTypeEnum.Payment, null);
        message.payment_data = new MessagePaymentDataObject();
        message.payment_data.status = MessagePaymentDataObject.Status.Paid;
        MessageItem paid = item(message);
        // The keypad is read off the message right after the item is built, so the constructor
        // itself adds the payment row.
        assertEquals(1, paid.message.inline_keypad.rows.size());
        // Paid status labels the row's first button with the Paind string.
        assertEquals(string(R.string.Paind), paid.message.inline_keypad.rows.get(0).buttons.get(0).button_text);
    }

    // A caption's web address becomes a link.
    @Test
    public void captionLinkIsLinked() {
        RGHMessage message = message(RGHMessage.MessageTypeEnum.FileInlineCaption, FileInlineObject.FileInlineType.Image);
        message.text = "menu at https://example.org/menu";
        MessageItem image = item(message);
        // buildLayout(null) is the only call before displayText is read, and it leaves a Spanned
        // text with the link span.
        image.buildLayout(null);
        URLSpan[] links = ((Spanned) image.displayText).getSpans(0, image.displayText.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The span's URL is the address alone, without the words before it.
        assertEquals("https://example.org/menu", links[0].getURL());
    }
}
