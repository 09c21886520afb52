/*
 * Builds the display state of one chat-list row from a chat object or an ad, picking the server's
 * last message, a locally stored one, or a cleared-history notice. refreshDisplay is the entry
 * point: it fills the public fields and calls exactly one of applyLocalLastMessage,
 * applyServerLastMessage or showHistoryCleared, unless an ad makes it return early. Per-account
 * singletons (DatabaseHelper, AppPreferences, MessengerManager) are looked up by currentAccount.
 * Equality compares the wrapped chats, and update timestamps live in a ChatParamUpdateTimeObject
 * created on first write.
 */
package model;

import app.melvavio.main.R;

import ir.jallavan.rghapp.TimeFormatter;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatAdsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import ir.velsavan.iptv.model.messenger.GroupCallModels;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.MessengerManager;

import java.util.HashSet;

import localization.StringResources;

/**
 * A display model for one row of the chat list; refreshDisplay fills the display fields from chat
 * or adsObject.
 */
public class ChatListItem {
    public String authorGuid;
    public String authorTitle;
    public FileInlineObject avatar;
    /**
     * When non-null, refreshDisplay treats the row as an ad and fills the display fields from this
     * object instead of from chat.
     */
    public ChatAdsObject adsObject;
    public boolean isAd;
    public long chatId;
    public boolean isVerified = false;
    public boolean isPinned = false;
    public boolean isChannel = false;
    public boolean isService = false;
    public boolean isGroup = false;
    public boolean isUser = false;
    public boolean isBot = false;
    /**
     * Account index passed to the DatabaseHelper, AppPreferences and MessengerManager lookups, so
     * each row reads the state of its own account.
     */
    public final int currentAccount;
    public String text;
    public ChatObject.ChatMessage.ChatMessageTypeEnum messageType;
    public boolean isMine;
    public ChatObject chat;
    public String title;
    /**
     * Timestamp of the message shown, taken from chat.time or chat.local_time depending on which
     * message refreshDisplay picked; it is formatted into formattedTime.
     */
    public long time;
    public String timeText;
    public String formattedTime;
    public boolean isMyChat = false;
    public GroupCallModels.DisplayAsGroupVoiceChat displayAsVoiceChat;
    /**
     * True only for a local message that has a client random id (rnd above 0) but still has
     * message id 0.
     */
    public boolean isPendingSend;
    /**
     * Created on first write by the setters; the getters return 0 while it is null.
     */
    public ChatParamUpdateTimeObject updateTimes;
    public int unreadCount;
    /**
     * Set for a pending message that MessengerManager reports it is not currently sending.
     */
    public boolean isUnsent;
    public long messageId;
    public int pendingCount;

    public ChatListItem(int currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Builds a row for a user who may have no chat yet: the ChatObject is marked NotExist, gets
     * six fixed access rights, and holds a User-typed abs_object with the user's guid, names,
     * avatar, verified and deleted flags before refreshDisplay fills the fields.
     */
    public static ChatListItem fromUser(int currentAccount, UserObject2 userObject2) {
        ChatObject chatObject = new ChatObject();
        chatObject.object_guid = userObject2.user_guid;
        chatObject.status = ChatObject.ChatStatusEnum.NotExist;
        chatObject.access = new HashSet();
        chatObject.access.add(ChatObject.ChatAccessEnum.SendMessages);
        chatObject.access.add(ChatObject.ChatAccessEnum.ViewInfo);
        chatObject.access.add(ChatObject.ChatAccessEnum.ViewMessages);
        chatObject.access.add(ChatObject.ChatAccessEnum.EditMyMessages);
        chatObject.access.add(ChatObject.ChatAccessEnum.DeleteGlobalMyMessages);
        chatObject.access.add(ChatObject.ChatAccessEnum.DeleteLocalMessages);
        chatObject.abs_object = new ChatAbsObject();
        chatObject.abs_object.first_name = userObject2.first_name;
        chatObject.abs_object.last_name = userObject2.last_name;
        chatObject.abs_object.object_guid = userObject2.user_guid;
        chatObject.abs_object.type = ChatObject.ChatType.User;
        chatObject.abs_object.avatar_thumbnail = userObject2.avatar_thumbnail;
        chatObject.abs_object.is_verified = userObject2.is_verified;
        chatObject.abs_object.is_deleted = userObject2.is_deleted;
        ChatListItem result = new ChatListItem(currentAccount);
        result.chat = chatObject;
        result.refreshDisplay();
        return result;
    }

    public boolean isSameChat(ChatListItem otherLog) {
        return ChatObjectUtils.isSameChat(chat, otherLog.chat);
    }

    public void refreshDisplay() {
        // A null chat is replaced with an empty ChatObject so the steps below can dereference it.
        if (this.chat == null) {
            this.chat = new ChatObject();
        }
        ChatAbsObject chatAbsObject;

        // Ads return early with a fixed timeText, so type flags, pin state and time formatting
        // below are skipped; notice_text is joined to an empty string, so a null notice shows as
        // the text "null".
        if (adsObject != null) {
            isAd = true;
            title = adsObject.title;
            avatar = adsObject.image;
            isVerified = false;
            isPinned = false;
            text = adsObject.text;
            messageType = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
            isMine = false;
            isPendingSend = false;
            isUnsent = false;
            formattedTime = "" + adsObject.notice_text;
            timeText = "9999";
            return;
        }
        // Ensures last_message is non-null, because applyServerLastMessage and showHistoryCleared
        // read it without checking.
        if (this.chat.last_message == null) {
            this.chat.last_message = new ChatObject.ChatMessage();
        }
        chatAbsObject = this.chat.abs_object;
        // Type flags must be set before the apply methods run, since those copy the author title
        // and guid only when isGroup is true.
        if (chatAbsObject != null) {
            if (chatAbsObject.type == ChatObject.ChatType.Channel) {
                isChannel = true;
            } else if (chatAbsObject.type == ChatObject.ChatType.Group) {
                isGroup = true;
            } else if (chatAbsObject.type == ChatObject.ChatType.User) {
                isUser = true;
            } else if (chatAbsObject.type == ChatObject.ChatType.Service) {
                isService = true;
            } else if (chatAbsObject.type == ChatObject.ChatType.Bot) {
                isBot = true;
            }
        }

        if (chatAbsObject != null) {
            title = chatAbsObject.getTitle();
            avatar = chatAbsObject.avatar_thumbnail;
            isVerified = chatAbsObject.is_verified;
        }

        // A local copy is used only when both the local message and its time string exist. It wins
        // when newer, e.g. local_time 120 against time 100; with local_time 100 against time 120
        // it still wins if the database already stores the server's last message id for this chat,
        // otherwise the server message is shown.
        if (chat.local_last_message != null && chat.local_time_string != null) {
            if (chat.local_time > chat.time) {
                applyLocalLastMessage();
            } else if (chat.last_message != null) {
                if (DatabaseHelper.getInstance(this.currentAccount).hasMessage(chat.object_guid, chat.last_message.message_id)) {
                    applyLocalLastMessage();
                } else {
                    applyServerLastMessage();
                }
            } else {
                applyServerLastMessage();
            }
        } else if (chat.is_delete_history_not_sent) {
            if (chat.history_deleted_mid_local == chat.last_message_id) {
                showHistoryCleared();
            } else {
                applyServerLastMessage();
            }
        } else {
            applyServerLastMessage();
        }

        // A pin change not yet sent overrides the server's pinned state.
        if (chat.local_is_pinned_not_sent) {
            isPinned = chat.local_is_pinned;
        } else {
            isPinned = chat.is_pinned;
        }

        if (chat.access == null) {
            chat.access = new HashSet();
        }
        // Formats whichever time the chosen branch stored in time.
        formattedTime = TimeFormatter.formatChatTime(time);
        // Marks the row when its chat guid equals the signed-in user's own guid.
        if (AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid.equals(chat.object_guid)) {
            isMyChat = true;
        }
    }

    /**
     * Shows a localized cleared-history notice with an empty author, while keeping the server last
     * message's id and the chat's server time and time string.
     */
    void showHistoryCleared() {
        text = "" + StringResources.getString(R.string.HistoryCleared);
        messageType = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
        isMine = false;
        ChatObject.ChatMessage chatMessage = chat.last_message;
        messageId = chatMessage.message_id;
        time = chat.time;
        timeText = chat.time_string;
        isPendingSend = false;
        isUnsent = false;



        authorTitle = "";
    }

    /**
     * Fills the row from chat.local_last_message, creating an empty one if absent, and from the
     * chat's local time fields.
     */
    void applyLocalLastMessage() {
        ChatObject.ChatMessage chatMessage;
        if (chat.local_last_message == null) {
            chat.local_last_message = new ChatObject.ChatMessage();
        }
        chatMessage = chat.local_last_message;
        text = chatMessage.text;
        messageType = chatMessage.type;
        isMine = chatMessage.is_mine;
        messageId = chatMessage.message_id;
        time = chat.local_time;
        timeText = chat.local_time_string;

        // A message with a client random id and message id 0 is treated as pending; it counts as
        // unsent when MessengerManager is not sending that rnd for this chat.
        if (chatMessage != null && chatMessage.rnd > 0 && messageId == 0) {
            isPendingSend = true;
            MessengerManager messengerManager = MessengerManager.getInstance(currentAccount);
            isUnsent = !messengerManager.isMessageSending(chat.object_guid, chat.local_last_message.rnd);
        } else {
            isPendingSend = false;
            isUnsent = false;
        }
        // Author fields are filled only for groups; for other chat types they keep their earlier
        // values.
        if (isGroup) {
            authorTitle = chat.local_last_message.author_title;
            authorGuid = chat.local_last_message.author_object_guid;
        }
    }

    /**
     * Fills the row from chat.last_message with the server time fields; a server message is never
     * marked pending or unsent.
     */
    void applyServerLastMessage() {
        ChatObject.ChatMessage chatMessage = chat.last_message;
        text = chatMessage.text;
        messageType = chatMessage.type;
        isMine = chatMessage.is_mine;
        messageId = chatMessage.message_id;
        time = chat.time;
        timeText = chat.time_string;
        isPendingSend = false;
        isUnsent = false;
        if (isGroup) {
            authorTitle = chatMessage.author_title;
            authorGuid = chatMessage.author_object_guid;
        }
    }

    /**
     * Two rows are equal when ChatObjectUtils.isSameChat holds for their chats; any
     * non-ChatListItem argument is unequal.
     */
    @Override
    public boolean equals(Object otherChat) {
        if (otherChat instanceof ChatListItem) {
            return isSameChat((ChatListItem) otherChat);
        }
        return false;
    }

    /**
     * If the current user wrote the last message, everything up to last_message_id counts as seen.
     * Otherwise the larger of the server and local last-seen ids is returned, e.g. 40 and 45 give
     * 45.
     */
    public long getLastSeenMessageId() {
        if (chat.last_message != null && AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid.equals(chat.last_message.author_object_guid)) {
            return chat.last_message_id;
        }
        return Math.max(chat.last_seen_my_mid, chat.local_last_seen_my_mid);
    }

    /**
     * Returns an empty string rather than null when there is no chat.
     */
    public String getObjectGuid() {
        if (chat != null) {
            return chat.object_guid;
        }
        return "";
    }

    /** Same as getObjectGuid; some callers use this name. */
    public String getGuid() {
        return getObjectGuid();
    }

    /**
     * Returns null when there is no chat.
     */
    public ChatObject.ChatType getChatType() {
        if (chat != null) {
            return chat.getType();
        }
        return null;
    }

    /**
     * Returns 0 when no update record has been created yet.
     */
    public long getUpdateTimestamp() {
        if (updateTimes != null) {
            return updateTimes.update_timestamp;
        }
        return 0;
    }

    /**
     * Returns 0 for any param while no update record exists.
     */
    public long getParamUpdateTimestamp(ChatParamUpdateTimeObject.Params param) {
        if (updateTimes != null) {
            return updateTimes.getLastUpdateTimestamp(param);
        }
        return 0;
    }

    /**
     * Creates the update record on first use, then stores the time for the given param.
     */
    public void setParamUpdateTimestamp(ChatParamUpdateTimeObject.Params param,long time) {
        if (updateTimes == null) {
            updateTimes = new ChatParamUpdateTimeObject();
        }
        updateTimes.setParamUpdateTimestamp(param,time);
    }

    /**
     * Creates the update record on first use, then sets its overall timestamp.
     */
    public void setUpdateTimestamp(long time) {
        if (updateTimes == null) {
            updateTimes = new ChatParamUpdateTimeObject();
        }
        updateTimes.update_timestamp = time;
    }

    /**
     * Re-formats time only for normal rows; ad rows keep their notice text in formattedTime.
     */
    public void refreshTimeText() {
        if (!isAd)
            formattedTime = TimeFormatter.formatChatTime(time);
    }
}
