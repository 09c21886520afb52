/*
 * Carries one chat message as a flat set of public fields on top of MessageObject2. A type
 * constant says which kind of content the message has, and the matching nullable payload field
 * holds that content. Server fields sit beside client-only ones (rnd, send_state, out,
 * auhtorAbsObject, reply) that the app fills while sending or displaying. EventObject describes
 * service messages and can tell, for a given account, whether the signed-in user performed them.
 */
package ir.velsavan.iptv.model.messenger;

import ir.jallavan.rghapp.messenger.objects.MessageObject2;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.KeyPadObject;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.StickerObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * A chat message with everything it can carry (file, sticker, poll, location, payment, call,
 * live, event, shared post or story ...), as the server sends it and the local database keeps
 * it. The id, author and text come from MessageObject2, which also gives AuthorTypeEnum.
 */
public class RGHMessage extends MessageObject2 {
    /**
     * Values for send_state. An int field defaults to 0, which equals SEND_STATE_QUEUED, so a
     * fresh object reads as queued until send_state is set.
     */
    public static final int SEND_STATE_QUEUED = 0;
    public static final int SEND_STATE_SENDING = 1;
    public static final int SEND_STATE_UPLOADING = 2;
    public static final int SEND_STATE_FAILED = 3;

    /** Random id the client gives a message it sends, to match the server's answer. */
    public int rnd;
    /** Local send progress of an own message, one of the SEND_STATE_ values. */
    public int send_state;
    /**
     * Kind of content; the payload fields below are named after the kinds, for example sticker for
     * Sticker and poll for Poll.
     */
    public MessageTypeEnum type;
    public FileInlineObject file_inline;
    public ContactMessageObject contact_message;
    /**
     * Id of the message this one replies to; it stays 0 unless set.
     */
    public long reply_to_message_id;
    public int count_seen;
    public boolean is_edited;
    public ForwardFromObject forwarded_from;
    public ForwardedNoLinkObject forwarded_no_link;
    public int reply_timeout;
    public LocationObject location;
    public LiveLocationObject live_location;
    public StickerObject sticker;
    public PollObject poll;
    public boolean is_local_deleted;
    public KeyPadObject inline_keypad;
    public MessagePaymentDataObject payment_data;
    public MessageCallData message_call;
    public LiveModels.LiveMessage live_data;
    public MetaDataObject metadata;
    public EventObject event_data;
    public String author_signature;
    public MelvavioPostData melvavio_post_data;
    public MelvavioStoryData melvavio_story_data;
    public String via_bot_guid;
    public media.MessageObject videoEditedInfo;
    public AuxDataObject aux_data;
    /** Guid of the chat the message belongs to. */
    public String to_id;
    /** Set when the message is shown; see MessageItem.initFromMessage. */
    public boolean out;
    /** The author's profile, filled locally for display (the name keeps its old spelling). */
    public ChatAbsObject auhtorAbsObject;
    /** The message this one replies to, when the client has it at hand (not sent by the server). */
    public transient RGHMessage reply;

    /**
     * Empty constructor so an instance can be created first and filled field by field.
     */
    public RGHMessage() {
    }

    /**
     * Poll and Poll2 are separate constants, so code that switches on type has to handle both.
     */
    public enum MessageTypeEnum {
        Text, FileInline, FileInlineCaption, Sticker, ContactMessage, Location, LiveLocation, Poll,
        Poll2, Payment, Call, Live, Event, MelvavioPost, MelvavioStory
    }

    public enum ForwardFromType {
        User, Channel, Bot
    }

    /**
     * Where a forwarded message comes from; the forwarded_for_send_ fields name the original
     * while an own forward is still being sent.
     */
    public static class ForwardFromObject {
        /**
         * Says whether object_guid names a user, a channel or a bot.
         */
        public ForwardFromType type_from;
        public long message_id;
        public String object_guid;
        public String forwarded_for_send_object_guid;
        public long forwarded_for_send_message_id;
        /** The source's profile, filled locally for display. */
        public ChatAbsObject forwardAbsObject;
    }

    public enum EventType {
        CreateGroupVoiceChat, StopGroupVoiceChat, GroupCreated, LeaveGroup, RemoveGroupMembers,
        AddedGroupMembers, JoinedGroupByLink, PhotoUpdate, TitleUpdate, RemovePhoto,
        ChannelCreated, PinnedMessageUpdated
    }

    /**
     * A service message: who did what (the performer) to whom (the peers), with their profiles.
     */
    public static class EventObject {
        public EventType type;
        public ObjectGuidType performer_object;
        public ChatAbsObject performer_object_abs;
        public ArrayList<ObjectGuidType> peer_objects;
        public Map<String, ChatAbsObject> map_object_abs;
        /** Length of a finished voice chat in seconds. */
        public int group_voice_chat_duration;
        public String title;

        /**
         * Whether the account's own user performed the event.
         */
        public boolean isPerformerMe(int account) {
            // A missing performer or performer guid returns false instead of failing, so events
            // without a performer never count as the account's own.
            if (performer_object == null || performer_object.object_guid == null) {
                return false;
            }
            // The account index picks whose stored user is compared, and String.equals makes the
            // guid match exact and case-sensitive.
            return performer_object.object_guid.equals(AppPreferences.getInstance(account).getUser().user_guid);
        }
    }
}
