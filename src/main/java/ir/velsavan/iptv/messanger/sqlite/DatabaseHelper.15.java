package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.jallavan.rghapp.messenger.objects.MessageObject2;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.KeyPadObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.WarningObject;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String PRIMARY_QUERY;
    private static final String SECONDARY_QUERY;


    /**
     * A null list is a no-op. An empty list opens and commits an empty transaction.
     */
    public void insertNotifications(ArrayList<ShowNotificationObject> notificationObjects) {
        if (notificationObjects == null)
            return;

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // Each row has its own try/catch, so one bad notification is logged and skipped while the
        // rest of the batch is still written and committed.
        for (ShowNotificationObject notificationObject : notificationObjects) {
            try {
                // INSERT OR REPLACE leaves is_read12 out of the column list. Any row this
                // statement inserts or replaces gets that column's default, so a replaced
                // notification loses its earlier read state. The eleven placeholders must stay in
                // the same order as the columns listed here.
                String CREATE_TABLE =
                        "INSERT or Replace INTO " + TableName.notificationTable + "(" +
                                NotificationColumn.notification_id1 + "," +
                                NotificationColumn.type2 + "," +
                                NotificationColumn.title3 + "," +
                                NotificationColumn.text4 + "," +
                                NotificationColumn.image_file_id5 + "," +
                                NotificationColumn.message_data_object_guid6 + "," +
                                NotificationColumn.message_data_object_type7 + "," +
                                NotificationColumn.message_data_message_id8 + "," +
                                NotificationColumn.not_message_data_object_guid9 + "," +
                                NotificationColumn.not_message_data_object_type10 + "," +
                                NotificationColumn.not_message_data_time11 +
                                ") VALUES(?,?,?,?,?,?,?,?,?,?,? )";
                ErrorLogger.log("DatabaseHelper", CREATE_TABLE);
                db.execSQL(CREATE_TABLE, new String[]{
                        notificationObject.notification_id,
                        notificationObject.type != null ? "" + notificationObject.type : null,
                        notificationObject.title,
                        notificationObject.text,
                        "" + notificationObject.image_file_id,
                        notificationObject.message_data != null ? notificationObject.message_data.object_guid : null,
                        (notificationObject.message_data != null && notificationObject.message_data.object_type != null) ? "" + notificationObject.message_data.object_type : null,
                        notificationObject.message_data != null ? "" + notificationObject.message_data.message_id : null,
                        notificationObject.not_message_data != null ? notificationObject.not_message_data.object_guid : null,
                        (notificationObject.not_message_data != null && notificationObject.not_message_data.object_type != null) ? "" + notificationObject.not_message_data.object_type : null,
                        (notificationObject.not_message_data != null ? "" + notificationObject.not_message_data.time : null),
                });
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // This is reached even when some rows failed, so the transaction always commits whatever
        // rows succeeded.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Counts stored notifications that refer to the given chat guid and type.
     */
    public int countNotifications(String object_guid, ChatObject.ChatType chat_type) {
        try {
            // Null or empty input returns 0 without a query. An error is logged and also yields 0,
            // so callers cannot tell "none" from "failed".
            if (object_guid == null || object_guid.isEmpty() || chat_type == null) {
                return 0;
            }
            // A notification counts if either its message_data pair or its not_message_data pair
            // matches. The same guid and type are bound to both pairs, giving four parameters.
            String selectQuery = "SELECT  COUNT(*) FROM " + TableName.notificationTable + " WHERE (" +
                    NotificationColumn.message_data_object_guid6 + " =?  AND " +
                    NotificationColumn.message_data_object_type7 + " =?) OR ("+
                    NotificationColumn.not_message_data_object_guid9+" =?  AND "+
                    NotificationColumn.not_message_data_object_type10+ " =?)";
            ArrayList<String> params = new ArrayList<>();
            params.add(object_guid);
            // The type is matched through its string form ("" + enum). insertNotifications stores
            // it the same way, so the two conversions must stay in step.
            params.add("" + chat_type);
            params.add(object_guid);
            params.add("" + chat_type);

            ErrorLogger.log("DatabaseHelper", selectQuery);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, params.toArray(new String[0]));

            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            return count;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return 0;
    }


    /**
     * Column names come from these constant names through "" + constant. Renaming or renumbering a
     * constant changes the SQL name it refers to.
     */
    enum ChannelInfoColumn2 {
        channel_guid1,
        channel_title2,
        avatar_thumbnail_file_id3,
        avatar_thumbnail_access_hash4,
        count_members5,
        description6,
        username7,
        is_deleted8,
        is_verified9,
        updated_time10,
        avatar_thumbnail_dc_id11,
        warning_info_json12,
        sign_messages13,
        channel_type14,

    }

    /**
     * These names are used verbatim as SQL column names, the numeric suffix included, so renaming
     * one breaks lookups against existing rows.
     */
    enum NotificationColumn {
        notification_id1,
        type2,
        title3,
        text4,
        image_file_id5,
        message_data_object_guid6,
        message_data_object_type7,
        message_data_message_id8,
        not_message_data_object_guid9,
        not_message_data_object_type10,
        not_message_data_time11,
        is_read12,

    }


    /**
     * Maps one channel-info row to an object. The cursor must already sit on a row and expose
     * every ChannelInfoColumn2 name.
     */
    public ChannelInfoObject readChannelInfo(Cursor cursor) {
        ChannelInfoObject channelInfoObject = new ChannelInfoObject();
        channelInfoObject.channel_guid = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_guid1));
        channelInfoObject.channel_title = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_title2));
        long file_id = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_file_id3));
        // getLong returns 0 for a NULL column, so a file_id of 0 means no avatar. The access hash
        // and dc_id are read only when an avatar exists.
        if (file_id != 0) {
            AvatarFileInline avatar_thumbnail = new AvatarFileInline();
            avatar_thumbnail.file_id = file_id;
            avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_access_hash4));
            avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_dc_id11));
            channelInfoObject.avatar_thumbnail = avatar_thumbnail;
        }
        channelInfoObject.count_members = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.count_members5));
        channelInfoObject.description = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.description6));
        channelInfoObject.username = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.username7));
        channelInfoObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_deleted8)) == 1;
        channelInfoObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_verified9)) == 1;
        channelInfoObject.updated_time = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.updated_time10));
        String warning_info_json = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.warning_info_json12));
        try {
            // Empty or unparsable warning JSON leaves warning_info null instead of failing the
            // whole row.
            if(warning_info_json != null && !warning_info_json.isEmpty()){
                channelInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json,WarningObject.class);
            }
        }catch (Exception e){};
        channelInfoObject.sign_messages = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.sign_messages13)) == 1;

        try {
            channelInfoObject.channel_type = ChannelInfoObject.ChannelTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_type14)));
        } catch (Exception ignored) {
        }
        // A missing or unknown channel_type string makes valueOf throw. That is swallowed and the
        // type falls back to Public.
        if (channelInfoObject.channel_type == null){
            channelInfoObject.channel_type = ChannelInfoObject.ChannelTypeEnum.Public;
        }

        return channelInfoObject;
    }

    /**
     * Builds only the summary fields of a channel row. The type is always Channel because the row
     * comes from the channel-info columns.
     */
    public ChatAbsObject readChannelAbsObject(Cursor cursor) {
        ChatAbsObject absObject = new ChatAbsObject();
        absObject.object_guid = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_guid1));
        absObject.title = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_title2));
        long file_id = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_file_id3));
        // As in readChannelInfo, a file_id of 0 means no thumbnail.
        if (file_id != 0) {
            AvatarFileInline avatar_thumbnail = new AvatarFileInline();
            avatar_thumbnail.file_id = file_id;
            avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_dc_id11));
            avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_access_hash4));
            absObject.avatar_thumbnail = avatar_thumbnail;
        }

        absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_deleted8)) == 1;
        absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_verified9)) == 1;
        absObject.type = ChatObject.ChatType.Channel;
        return absObject;
    }

    /**
     * Runs fillMessageHoles inside one transaction on the writable database.
     */
    public void updateSeenState(String object_guid, long local_last_messaged_id_seen, long client_last_message_id_seen) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            fillMessageHoles(db, object_guid, local_last_messaged_id_seen, client_last_message_id_seen);
        } catch (Exception exception) {
        }
        // Any exception from fillMessageHoles is swallowed and the transaction is still marked
        // successful. Writes made before the failure are committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads every chat row together with its update-time data.
     */
    public ChatListResult getChatList() {
        ArrayList<ChatObject> chats = new ArrayList<>();
        ApplicationLoader.getGson();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TableName.chatTable
                + " ORDER BY " + ChatColumn.time_string6 + " DESC";
        ErrorLogger.log("DatabaseHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        ArrayList<ChatParamUpdateTimeObject> chatParamUpdateTimeObjects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatObject chat = readChat(cursor);
                // Both objects are read from the same cursor row, so chats.get(i) and
                // chatUpdateTimes.get(i) describe the same chat.
                ChatParamUpdateTimeObject chatParamUpdateTimeObject = readChatParamUpdateTime(cursor);
                // Adding chat and its update times to the lists
                chats.add(chat);
                chatParamUpdateTimeObjects.add(chatParamUpdateTimeObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ChatListResult result = new ChatListResult();
        result.chats = chats;
        result.chatUpdateTimes = chatParamUpdateTimeObjects;
        return result;
    }

    /**
     * Maps the current chatTable row. Server-side fields and their local_ counterparts are read
     * into separate members and are never merged here.
     */
    public ChatObject readChat(Cursor cursor) {
        Gson gson = ApplicationLoader.getGson();
        ChatObject chat = new ChatObject();
        chat.object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.object_guid1));
        // A NULL guid becomes "", so callers always get a non-null object_guid.
        if (chat.object_guid == null) {
            chat.object_guid = "";
        }
        // The access column holds a JSON array of ChatAccessEnum names, decoded with the shared
        // Gson instance.
        Set<ChatObject.ChatAccessEnum> accessSet = gson.fromJson(cursor.getString(cursor.getColumnIndex("" + ChatColumn.access2)), new TypeToken<Set<ChatObject.ChatAccessEnum>>() {
        }.getType());
        // The cast assumes the parsed Set is a HashSet. A null or missing access2 value leaves
        // access null.
        chat.access = (HashSet<ChatObject.ChatAccessEnum>) accessSet;
        chat.count_unseen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.count_unseen3));
        chat.is_mute = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_mute4)) == 1;
        boolean is_pinned = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_pinned5)) == 1;
        chat.is_pinned = is_pinned;
        chat.time_string = cursor.getString(cursor.getColumnIndex("" + ChatColumn.time_string6));
        long last_message_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_message_message_id7));
        ChatObject.ChatMessage.ChatMessageTypeEnum last_message_type = null;
        try {
            // A NULL or unknown type string leaves last_message_type null instead of aborting the
            // row.
            last_message_type = ChatObject.ChatMessage.ChatMessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_type8)));
        } catch (Exception ex) {
        }
        // A last message is attached only when it has a non-zero id or a recognised type.
        // Otherwise last_message stays unset.
        if (last_message_message_id != 0 || last_message_type != null) {
            ChatObject.ChatMessage chatMessage = new ChatObject.ChatMessage();
            chatMessage.message_id = last_message_message_id;
            try {
                chatMessage.type = last_message_type;
            } catch (Exception ex) {
            }

            chatMessage.text = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_text9));
            chatMessage.author_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_object_guid10));
            try {
                chatMessage.author_type = MessageObject2.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_type11)));
            } catch (Exception ignored) {
            }
            chatMessage.is_mine = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.last_message_is_mine12)) == 1;
            chatMessage.author_title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_title13));
            chat.last_message = chatMessage;
        }
        chat.last_seen_my_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_seen_my_mid14));
        chat.last_seen_peer_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_seen_peer_mid15));
        try {
            // An unknown or NULL status leaves chat.status at its default.
            chat.status = ChatObject.ChatStatusEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.status16)));
        } catch (Exception ignored) {
        }

        String absObject_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_object_guid17));
        // The abs object is built only for a non-empty guid. NULL and "" both leave abs_object
        // unset.
        if (absObject_object_guid != null && !absObject_object_guid.isEmpty()) {
            ChatAbsObject absObject = new ChatAbsObject();
            absObject.object_guid = absObject_object_guid;
            absObject.title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_title18));
            absObject.first_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_first_name19));
            absObject.last_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_last_name20));
            long file_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_file_id21));
            if (file_id != 0) {
                AvatarFileInline avatar_thumbnail = new AvatarFileInline();
                avatar_thumbnail.file_id = file_id;
                avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_dc_id22));
                avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_access_hash_rec23));
                absObject.avatar_thumbnail = avatar_thumbnail;
            }
            try {
                absObject.type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_type24)));
            } catch (Exception ignored) {
            }
            absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.absObject_is_verified25)) == 1;
            absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.absObject_is_deleted26)) == 1;
            chat.abs_object = absObject;
        }
        chat.time = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.time27));
        chat.pinned_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.pinned_message_id28));
        chat.is_blocked = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_blocked29)) == 1;
        chat.last_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_message_id30));
        chat.is_local_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_local_deleted31)) == 1;
        chat.history_deleted_mid_local = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.history_deleted_mid_local32));
        chat.is_delete_history_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_delete_history_not_sent33)) == 1;
        chat.local_count_unseen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_count_unseen34));
        chat.offset_count_seen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.offset_count_seen35));
        chat.local_time_string = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_time_string36));

        long local_last_message_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_last_message_message_id37));
        int local_last_message_rnd = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_last_message_rnd60));
        // The rnd check means a local last message with message_id 0 but a non-zero rnd is still
        // built.
        if (local_last_message_message_id != 0 || local_last_message_rnd!=0) {
            ChatObject.ChatMessage chatMessage = new ChatObject.ChatMessage();
            chatMessage.message_id = local_last_message_message_id;
            chatMessage.rnd = local_last_message_rnd;
            try {
                chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_type38)));
            } catch (Exception ex) {
            }

            chatMessage.text = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_text39));
            chatMessage.author_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_object_guid40));
            try {
                chatMessage.author_type = MessageObject2.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_type41)));
            } catch (Exception ignored) {
            }
            chatMessage.is_mine = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_last_message_is_mine42)) == 1;
            chatMessage.author_title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_title43));
            chat.local_last_message = chatMessage;
        }


        String absObject_object_guid1 = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_object_guid44));
        // Same rule as the server abs object. An empty local guid leaves local_abs_object unset.
        if (absObject_object_guid1 != null && !absObject_object_guid1.isEmpty()) {
            ChatAbsObject absObject = new ChatAbsObject();
            absObject.object_guid = absObject_object_guid1;
            absObject.title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_title45));
            absObject.first_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_first_name46));
            absObject.last_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_last_name47));
            long file_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_file_id48));
            if (file_id != 0) {
                AvatarFileInline avatar_thumbnail = new AvatarFileInline();
                avatar_thumbnail.file_id = file_id;
                avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_dc_id49));
                avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_access_hash_rec50));
                absObject.avatar_thumbnail = avatar_thumbnail;
            }
            try {
                absObject.type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_type51)));
            } catch (Exception ignored) {
            }
            absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_absObject_is_verified52)) == 1;
            absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_absObject_is_deleted53)) == 1;
            chat.local_abs_object = absObject;
        }

        chat.local_time = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_time54));
        chat.local_last_seen_my_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_last_seen_my_mid55));
        chat.is_local_last_seen_my_mid_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_local_last_seen_my_mid_not_sent56)) == 1;
        chat.local_is_pinned = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_is_pinned57)) == 1;
        chat.local_is_pinned_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_is_pinned_not_sent58)) == 1;
        chat.is_server_last_local_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_server_last_local_deleted59)) == 1;
        chat.last_deleted_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_deleted_mid61));

        // Unlike the enum and warning fields, this parse is not guarded. Malformed keypad JSON
        // throws out of readChat and out of getChatList.
        String chat_keypad_json = cursor.getString(cursor.getColumnIndex("" + ChatColumn.chat_keypad_json_62));
        if (chat_keypad_json!=null && !chat_keypad_json.isEmpty()){
            chat.chat_keypad = ApplicationLoader.getGson().fromJson(chat_keypad_json, KeyPadObject.class);
        }

        chat.slow_mode_duration = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.slow_mode_duration65));
        chat.group_my_last_send_time = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.group_my_last_send_time66));
        chat.is_in_contact = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_in_contact67)) == 1;
        chat.group_voice_chat_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.group_voice_chat_id68));
        chat.show_ask_spam = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.show_ask_spam69)) == 1;

        return chat;
    }

    /**
     * chats and chatUpdateTimes are parallel lists of equal length, indexed together.
     */
    public static class ChatListResult {
        public ArrayList<ChatObject> chats;
        public ArrayList<ChatParamUpdateTimeObject> chatUpdateTimes;

    }

    /**
     * Table names are spliced into SQL straight from these constant names. Renaming one points
     * queries at a different table.
     */
    public enum TableName {
        chatTable,
        messageTable,
        contactTable,
        phoneBookTable,
        fileTable,
        sendSeen,
        shouldGetChat,
        chatLastStateTable,
        messageHoleTable,
        mediaMessageHoleTable,
        localMessageTable,
        channelInfoTable2,
        groupInfoTable2,
        botInfoTable,
        userTable,
        recentChat,
        chatHint,
        notificationTable,
        recentStickerTable,
        myStickerSetTable,
        recentGifTable,
        serviceTable,
        folderTable
    }

}
