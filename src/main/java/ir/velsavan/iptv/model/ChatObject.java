/*
 * Models one chat entry in a chat list: server-side state (access rights, unseen count, last
 * message, seen marks, pin and mute flags) alongside a parallel group of local_ fields held on the
 * device. The summary object abs_object supplies type, title and avatar. The access set drives the
 * permission checks, which treat a null set as no rights. equals walks the fields in a fixed order
 * and logs the first that differs, and copyLocalAttrFromChatObject moves the same local_ group
 * from one instance to another. generate builds randomized instances, and nested types hold the
 * last-message snapshot and the enum and string constants.
 */
package ir.velsavan.iptv.model;

import com.google.gson.annotations.SerializedName;

import model.MessageMeta;
import model.Utilities;
import model.ChatListItem;

import ir.jallavan.rghapp.messenger.objects.MessageObject2.AuthorTypeEnum;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.util.HashSet;

import logging.ErrorLogger;

import org.jallavan.messenger.voip.ui.ChatCall;

import presenter.ListItem;

public class ChatObject extends ListItem {
    public String object_guid;
    /**
     * Null and empty are not the same here: every access check returns false for null, and equals
     * treats a null set and an empty set as different.
     */
    public HashSet<ChatAccessEnum> access;
    public int count_unseen;
    public boolean is_mute;
    public boolean is_pinned;
    public String time_string;
    /**
     * Gson reads this field from the JSON key "last_message" or from "message", and writes it back
     * under "last_message".
     */
    @SerializedName(alternate = "message", value = "last_message")
    public ChatMessage last_message;
    public long last_seen_my_mid;
    public long last_seen_peer_mid;
    public ChatStatusEnum status;
    public ChatAbsObject abs_object;
    public long time;
    public long pinned_message_id;
    public boolean is_blocked;
    public long last_message_id;
    public long create_time;

    public ChatObject() {
    }

    /**
     * Returns false whenever abs_object or its type is missing, so a chat with no summary is never
     * a channel.
     */
    public boolean isChannel() {
        if (abs_object != null && abs_object.type != null && abs_object.type == ChatType.Channel)
            return true;

        return false;
    }

    public boolean isGroup() {
        if (abs_object != null && abs_object.type != null && abs_object.type == ChatType.Group)
            return true;

        return false;
    }

    /**
     * Because && binds tighter than ||, ViewMembers grants access only for channels. A group whose
     * set is {ViewMembers} gets false, while the same set on a channel gets true. ChangeInfo,
     * BanMember, SetAdmin or SetJoinLink grant access for any chat type.
     */
    public boolean hasAccessToViewSettingPage() {
        return access != null && (access.contains(ChatAccessEnum.ChangeInfo)
                || access.contains(ChatAccessEnum.BanMember)
                || isChannel() && access.contains(ChatAccessEnum.ViewMembers)
                || access.contains(ChatAccessEnum.SetAdmin) || access.contains(ChatAccessEnum.SetJoinLink));
    }

    /**
     * Stats are offered only for channels whose access set includes ChangeInfo.
     */
    public boolean hasAccessToViewStats() {
        return access != null && isChannel() && access.contains(ChatAccessEnum.ChangeInfo);
    }

    public int slow_mode_duration;
    public int group_my_last_send_time;
    public String group_voice_chat_id;

    /**
     * Returns null when there is no abs_object, so callers must handle a missing avatar.
     */
    public FileInlineObject getAvatar() {
        if (abs_object != null) {
            return abs_object.avatar_thumbnail;
        }

        return null;
    }

    /**
     * Returns null both when abs_object is missing and when its type is unset.
     */
    public ChatType getType() {
        if (abs_object != null) {
            return abs_object.type;
        }
        return null;
    }


    @Override
    public String getTitle() {
        // When there is no summary object, the fixed fallback string below is returned in its
        // place.
        if (abs_object != null) {
            return abs_object.getTitle();
        }
        return "\u0628\u062f\u0648\u0646 \u0646\u0627\u0645";
    }

    public String getSubLabel() {
        String sub_label = null;
        return sub_label;
    }


    /**
     * The first source is the voice chat call: the manager is looked up with the list item's own
     * account, and the participant is looked up by the user guid from the preferences of
     * current_account. If that participant is present, their can_manage_voice_chat flag decides
     * the result.
     */
    public static boolean canManageCalls(int current_account,ChatListItem chatListItem) {
        try {
            ChatCall call = MessengerManager2.getInstance(chatListItem.currentAccount).getVoiceChatCall(chatListItem.getGuid(), false);
            if (call != null && call.participants != null) {
                GroupCallModels.GroupVoiceChatParticipant participant = call.participants.get(AppPreferences.getInstance(current_account).getMyUserInfo().user_guid);
                if (participant != null) {
                    return participant.can_manage_voice_chat;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        try {
            // A null chat or a null access set throws NullPointerException here. It is logged and
            // the method returns false.
            return chatListItem.chat.access.contains(ChatAccessEnum.ChangeInfo);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return false;
    }

    public static boolean canUserDoAdminAction(ChatListItem chatListItem, int actionType) {
        // Only ACTION_INVITE gives an answer drawn from data, namely whether the access set holds
        // AddMember. Every other action code, and any value outside 0 to 14, breaks out and
        // returns false.
        switch (actionType) {
            case ACTION_PIN:
                break;
            case ACTION_CHANGE_INFO:
                break;
            case ACTION_BLOCK_USERS:
                break;
            case ACTION_INVITE:
                try {
                    // If chat or access is null, the exception is logged and control breaks to the
                    // final false.
                    return chatListItem.chat.access.contains(ChatAccessEnum.AddMember);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                break;
            case ACTION_ADD_ADMINS:
                break;
            case ACTION_POST:
                break;
            case ACTION_SEND:
                break;
            case ACTION_SEND_MEDIA:
                break;
            case ACTION_SEND_STICKERS:
                break;
            case ACTION_EMBED_LINKS:
                break;
            case ACTION_SEND_POLLS:
                break;
            case ACTION_VIEW:
                break;
            case ACTION_EDIT_MESSAGES:
                break;
            case ACTION_DELETE_MESSAGES:
                break;
            case ACTION_MANAGE_CALLS:
                break;
        }


        return false;
    }

    public static int getParticipantVolume(GroupCallModels.GroupVoiceChatParticipant participant) {
        int volume = 10000;
        return volume;
    }
    public static boolean hasAdminRights(MessageMeta message) {
        return false;
    }

    public enum ChatAccessEnum {
        ChangeInfo, ViewInfo, ViewMembers, ViewAdmins,
        PinMessages, SendMessages, EditAllMessages,
        DeleteGlobalAllMessages, AddMember, BanMember,
        SetAdmin, SetJoinLink, RemoveObject,
        SetMemberAccess, ViewMessages, DeleteLocalMessages,
        EditMyMessages, DeleteGlobalMyMessages, SuperAdmin, AcceptOwner
    }

    public enum ChatStatusEnum {
        Active, ObjRemoved, NoAccess, Stopped, NotExist
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a ChatObject, including null, is unequal. Fields are compared in
        // the order below, and the name of the first differing field is logged before returning
        // false. slow_mode_duration, group_my_last_send_time, group_voice_chat_id, create_time,
        // last_deleted_mid, chat_keypad, is_in_contact and show_ask_spam take no part in the
        // comparison.
        if (obj instanceof ChatObject) {
            ChatObject chatObject = (ChatObject) obj;


            if (!Utilities.isTwoStringEquals(object_guid, chatObject.object_guid)) {
                ErrorLogger.log("ChatObject equal", "false guid");
                return false;
            }

            if (!isTwoAccessArrayEquals(access, chatObject.access)) {
                ErrorLogger.log("ChatObject equal", "false access");
                return false;
            }
            if (count_unseen != chatObject.count_unseen) {
                ErrorLogger.log("ChatObject equal", "false count_unseen");
                return false;
            }
            if (is_mute != chatObject.is_mute) {
                ErrorLogger.log("ChatObject equal", "false is_mute");
                return false;
            }
            if (is_pinned != chatObject.is_pinned) {
                ErrorLogger.log("ChatObject equal", "false is_pinned");
                return false;
            }
            if (!Utilities.isTwoStringEquals(time_string, chatObject.time_string)) {
                ErrorLogger.log("ChatObject equal", "false time_string");
                return false;
            }

            if (!Utilities.isTwoObjectEquals(last_message, chatObject.last_message)) {
                ErrorLogger.log("ChatObject equal", "false last_message");
                return false;
            }

            if (last_seen_my_mid != chatObject.last_seen_my_mid) {
                ErrorLogger.log("ChatObject equal", "false last_seen_my_mid");
                return false;
            }
            if (last_seen_peer_mid != chatObject.last_seen_peer_mid) {
                ErrorLogger.log("ChatObject equal", "false last_seen_peer_mid");
                return false;
            }
            if (status != chatObject.status) {
                ErrorLogger.log("ChatObject equal", "false status");
                return false;
            }
            if (!Utilities.isTwoObjectEquals(abs_object, chatObject.abs_object)) {
                ErrorLogger.log("ChatObject equal", "false abs_object");
                return false;
            }
            if (time != chatObject.time) {
                ErrorLogger.log("ChatObject equal", "false time");
                return false;
            }
            if (pinned_message_id != chatObject.pinned_message_id) {
                ErrorLogger.log("ChatObject equal", "false pinned_message_id");
                return false;
            }
            if (is_blocked != chatObject.is_blocked) {
                ErrorLogger.log("ChatObject equal", "false is_blocked");
                return false;
            }
            if (last_message_id != chatObject.last_message_id) {
                ErrorLogger.log("ChatObject equal", "false last_message_id");
                return false;
            }


            // The local_ group compared from here is the same set of fields that
            // copyLocalAttrFromChatObject transfers. After that copy, only the server-side fields
            // can still make two instances differ.
            if (is_local_deleted != chatObject.is_local_deleted) {
                ErrorLogger.log("ChatObject equal", "false is_local_deleted");
                return false;
            }
            if (history_deleted_mid_local != chatObject.history_deleted_mid_local) {
                ErrorLogger.log("ChatObject equal", "false history_deleted_mid_local");
                return false;
            }
            if (is_delete_history_not_sent != chatObject.is_delete_history_not_sent) {
                ErrorLogger.log("ChatObject equal", "false is_delete_history_sent");
                return false;
            }
            if (local_count_unseen != chatObject.local_count_unseen) {
                ErrorLogger.log("ChatObject equal", "false local_count_unseen");
                return false;
            }
            if (offset_count_seen != chatObject.offset_count_seen) {
                ErrorLogger.log("ChatObject equal", "false offset_count_seen");
                return false;
            }
            if (!Utilities.isTwoStringEquals(local_time_string , chatObject.local_time_string)) {
                ErrorLogger.log("ChatObject equal", "false local_time_string");
                return false;
            }
            if (!Utilities.isTwoObjectEquals(local_last_message, chatObject.local_last_message)) {
                ErrorLogger.log("ChatObject equal", "false local_last_message");
                return false;
            }
            if (!Utilities.isTwoObjectEquals(local_abs_object, chatObject.local_abs_object)) {
                ErrorLogger.log("ChatObject equal", "false local_abs_object");
                return false;
            }
            if (local_time != chatObject.local_time) {
                ErrorLogger.log("ChatObject equal", "false local_time");
                return false;
            }
            if (local_last_seen_my_mid != chatObject.local_last_seen_my_mid) {
                ErrorLogger.log("ChatObject equal", "false local_last_seen_my_mid");
                return false;
            }
            if (is_local_last_seen_my_mid_not_sent != chatObject.is_local_last_seen_my_mid_not_sent) {
                ErrorLogger.log("ChatObject equal", "false is_local_last_seen_my_mid_sent");
                return false;
            }
            if (local_is_pinned != chatObject.local_is_pinned) {
                ErrorLogger.log("ChatObject equal", "false local_is_pinned");
                return false;
            }
            if (local_is_pinned_not_sent != chatObject.local_is_pinned_not_sent) {
                ErrorLogger.log("ChatObject equal", "false local_is_pinned_sent");
                return false;
            }
            if (is_server_last_local_deleted != chatObject.is_server_last_local_deleted) {
                ErrorLogger.log("ChatObject equal", "false is_server_last_local_deleted");
                return false;
            }



            return true;
        } else {
            return false;
        }
    }

    // Only null-ness and size are compared, not the contents.
    private boolean isTwoAccessArrayEquals(HashSet<ChatAccessEnum> access1, HashSet<ChatAccessEnum> access2) {
        // Both null counts as equal, and exactly one null as unequal. With two non-null sets,
        // equal size followed by containsAll means the sets hold the same members. For example,
        // {ChangeInfo, AddMember} and {AddMember, ChangeInfo} match, while {ChangeInfo} and
        // {ChangeInfo, AddMember} fail on size.
        if (access1 == null && access2 == null)
            return true;


        if (access2 == null)
            return false;

        if (access1 == null)
            return false;


        if (access2.size() != access1.size())
            return false;

        return access1.containsAll(access2);
    }


    public enum ChatType {
        User, Channel, Group, Service, Bot
    }

    /**
     * Fills every compared field with random values, so the result can feed equality or rendering
     * checks. Nested objects are generated through the generate methods of ChatMessage and
     * ChatAbsObject.
     */
    public static ChatObject generate() {
        ChatObject chatObject = new ChatObject();
        chatObject.object_guid = Utilities.randomGuid();
        // Half the time access stays null, which exercises the null-set paths of the permission
        // checks.
        if (Utilities.randomBoolean()) {
            chatObject.access = new HashSet<ChatAccessEnum>();
            // For a start value n the loop runs n+1 times, counting down to 0. Repeated random
            // names fall into the HashSet only once, so the final set can be smaller than n+1.
            // Names that valueOf rejects are skipped silently.
            for (int i = Utilities.randomInt(0, 4); i >= 0; i--) {
                try {
                    chatObject.access.add(ChatAccessEnum.valueOf(Utilities.randomEnumName(ChatAccessEnum.class)));
                } catch (Exception e) {

                }
            }
        }
        chatObject.count_unseen = Utilities.randomInt(0, 100);
        // About 70% of the time the random count is overwritten with zero, so most generated chats
        // show no unseen messages.
        if (Math.random() < 0.7) {
            chatObject.count_unseen = 0;
        }
        chatObject.is_mute = Utilities.randomBoolean();
        chatObject.is_pinned = Utilities.randomChance(0.05f);
        chatObject.time_string = Utilities.randomText();


        if (Utilities.randomBoolean()) {
            chatObject.last_message = ChatMessage.generate();
        }

        chatObject.last_seen_my_mid = Utilities.randomLong();
        chatObject.last_seen_peer_mid = Utilities.randomLong();
        try {
            // If the random name is not a valid constant, status falls back to Active.
            chatObject.status = ChatStatusEnum.valueOf(Utilities.randomEnumName(ChatStatusEnum.class));
        } catch (Exception e) {
            chatObject.status = ChatStatusEnum.Active;
        }
        if (Utilities.randomBoolean()) {
            chatObject.abs_object = ChatAbsObject.generate();
        }
        chatObject.time = Utilities.randomLong();
        chatObject.pinned_message_id = Utilities.randomLong();
        chatObject.is_blocked = Utilities.randomBoolean();
        chatObject.last_message_id = Utilities.randomLong();


        chatObject.is_local_deleted = Utilities.randomBoolean();
        chatObject.history_deleted_mid_local = Utilities.randomLong();
        chatObject.is_delete_history_not_sent = Utilities.randomBoolean();
        // The local counters start at 1, unlike count_unseen, which can be 0.
        chatObject.local_count_unseen = Utilities.randomInt(1, 100);
        chatObject.offset_count_seen = Utilities.randomInt(1, 100);
        chatObject.local_time_string = Utilities.randomText();

        if (Utilities.randomBoolean()) {
            chatObject.local_last_message = ChatMessage.generate();
        }

        if (Utilities.randomBoolean()) {
            chatObject.local_abs_object = ChatAbsObject.generate();
        }


        chatObject.local_time = Utilities.randomLong();
        chatObject.local_last_seen_my_mid = Utilities.randomLong();
        chatObject.is_local_last_seen_my_mid_not_sent = Utilities.randomBoolean();
        chatObject.local_is_pinned = Utilities.randomBoolean();
        chatObject.local_is_pinned_not_sent = Utilities.randomBoolean();
        chatObject.is_server_last_local_deleted = Utilities.randomBoolean();
        return chatObject;
    }

    /**
     * Copies all fourteen local_ state fields that equals checks, so an instance built fresh from
     * server data keeps the local state of the one it replaces. local_last_message and
     * local_abs_object are assigned by reference, so both instances then share those objects. A
     * null argument throws NullPointerException on the first line.
     */
    public void copyLocalAttrFromChatObject(ChatObject chatObject) {
        is_local_deleted = chatObject.is_local_deleted;
        history_deleted_mid_local = chatObject.history_deleted_mid_local;
        is_delete_history_not_sent = chatObject.is_delete_history_not_sent;
        local_count_unseen = chatObject.local_count_unseen;
        offset_count_seen = chatObject.offset_count_seen;
        local_time_string = chatObject.local_time_string;
        local_last_message = chatObject.local_last_message;
        local_abs_object = chatObject.local_abs_object;
        local_time = chatObject.local_time;
        local_last_seen_my_mid = chatObject.local_last_seen_my_mid;
        is_local_last_seen_my_mid_not_sent = chatObject.is_local_last_seen_my_mid_not_sent;
        local_is_pinned = chatObject.local_is_pinned;
        local_is_pinned_not_sent = chatObject.local_is_pinned_not_sent;
        is_server_last_local_deleted = chatObject.is_server_last_local_deleted;
    }

    /**
     * Action codes 0 to 14 are the values that canUserDoAdminAction switches on.
     */
    public static final int ACTION_PIN = 0;
    public static final int ACTION_CHANGE_INFO = 1;
    public static final int ACTION_BLOCK_USERS = 2;
    public static final int ACTION_INVITE = 3;
    public static final int ACTION_ADD_ADMINS = 4;
    public static final int ACTION_POST = 5;
    public static final int ACTION_SEND = 6;
    public static final int ACTION_SEND_MEDIA = 7;
    public static final int ACTION_SEND_STICKERS = 8;
    public static final int ACTION_EMBED_LINKS = 9;
    public static final int ACTION_SEND_POLLS = 10;
    public static final int ACTION_VIEW = 11;
    public static final int ACTION_EDIT_MESSAGES = 12;
    public static final int ACTION_DELETE_MESSAGES = 13;
    public static final int ACTION_MANAGE_CALLS = 14;


    /**
     * Snapshot of a chat's last message as used in the list row. The defaults give an empty text
     * and guid and a message_id of 0 until the fields are filled.
     */
    public static class ChatMessage {
        public ChatMessageTypeEnum type;
        public long message_id = 0;
        public int rnd = 0;
        public String text = "";
        public String author_object_guid = "";
        public boolean is_mine = false;
        public AuthorTypeEnum author_type;
        public String author_title;

        public enum ChatMessageTypeEnum {
            Text, Other, NotMessage
        }

        public ChatMessage() {

        }

        public static ChatMessage generate() {
            ChatMessage chatMessge = new ChatMessage();

            // One is added to the random id, so a generated id differs from the default of 0
            // unless the random value is -1.
            chatMessge.message_id = Utilities.randomLong() + 1;
            try {
                chatMessge.type = ChatMessageTypeEnum.valueOf(Utilities.randomEnumName(ChatMessageTypeEnum.class));
            } catch (Exception e) {
                chatMessge.type = ChatMessageTypeEnum.Text;
            }
            chatMessge.text = Utilities.randomText();
            chatMessge.author_object_guid = Utilities.randomId();
            chatMessge.is_mine = Utilities.randomBoolean();
            // About 90% of generated authors are users and the rest are bots.
            if (Utilities.randomChance(0.9f)) {
                chatMessge.author_type = AuthorTypeEnum.User;
            } else {
                chatMessge.author_type = AuthorTypeEnum.Bot;
            }
            chatMessge.author_title = Utilities.randomText();


            return chatMessge;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses message_id, type, text, author_object_guid and is_mine. rnd,
            // author_type and author_title are ignored, so two snapshots differing only in author
            // title compare equal.
            if (obj instanceof ChatMessage  ) {
                ChatMessage chatObject = (ChatMessage) obj;
                if (message_id == chatObject.message_id && type == chatObject.type) {
                    if (
                            Utilities.isTwoStringEquals(text, chatObject.text) && Utilities.isTwoStringEquals(author_object_guid, chatObject.author_object_guid)
                                    && is_mine == chatObject.is_mine) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return false;
        }
    }


    /**
     * These string values match the names of three ChatStatusEnum constants.
     */
    public static class ChatStatus {
        public static final String Active = "Active";
        public static final String NoAccess = "NoAccess";
        public static final String ObjRemoved = "ObjRemoved";
    }

    public static class Strings {
        public static final String channelPersian = "کانال";
        public static final String groupPersian = "گروه";
        public static final String botPersian = "بات";
        public static final String userPersian="کاربر";
    }

    /**
     * Each constant name in this and the next two enums also exists in ChatAccessEnum, so a name
     * converts between them through valueOf.
     */
    public enum EnumSetChannelAdminAccess {
        ChangeInfo, ViewMembers, ViewAdmins,
        PinMessages, SendMessages, EditAllMessages,
        DeleteGlobalAllMessages, AddMember,
        SetJoinLink, SetAdmin,
    }

    public enum EnumSetGroupAdminAccess {
        ChangeInfo, PinMessages,
        DeleteGlobalAllMessages, BanMember,
        SetAdmin, SetJoinLink, SetMemberAccess,
    }

    public enum EnumSetGroupMemberAccess {
        ViewMembers, ViewAdmins, SendMessages, AddMember,
    }

    public ChatAbsObject local_abs_object;
    public ChatObject.ChatMessage local_last_message;
    public String local_time_string;
    public long local_time;
    public long local_last_seen_my_mid;
    /**
     * Not compared by equals and not copied by copyLocalAttrFromChatObject.
     */
    public long last_deleted_mid;
    public long history_deleted_mid_local;
    public KeyPadObject chat_keypad;
    public boolean is_in_contact;
    public boolean is_local_deleted;
    public boolean is_delete_history_not_sent;
    public int local_count_unseen;
    public int offset_count_seen;
    public boolean is_local_last_seen_my_mid_not_sent;
    public boolean local_is_pinned_not_sent;
    public boolean local_is_pinned;
    public boolean is_server_last_local_deleted;
    public boolean show_ask_spam;
}
