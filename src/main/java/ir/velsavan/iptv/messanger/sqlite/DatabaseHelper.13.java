package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import model.ChatListItem;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String upgradeSql;
    private static final String createSql14;


    public BotInfoObject getBotInfo(String bot_guid) {
        if (bot_guid == null)
            return null;
        BotInfoObject botInfoObject = null;

        ArrayList<String> args = new ArrayList<>();
        String query = "SELECT  * FROM " + TableName.botInfoTable +
                " WHERE " + BotInfoColumn.bot_guid1 + " =?  ";
        args.add(bot_guid);

        Cursor cursor = getReadableDatabase().rawQuery(query,
                args.toArray(new String[0]));

        // If several rows match, the one read last is returned. No match gives null.
        if (cursor.moveToFirst()) {
            do {
                botInfoObject = cursorToBotInfo(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return botInfoObject;
    }


    public void markNotificationsRead(String message_data_object_guid) {
        if (message_data_object_guid == null || message_data_object_guid.isEmpty())
            return;
        ArrayList<String> args = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Marks as read every notification whose guid matches either of the two guid columns.
            // The same guid is therefore bound twice.
            String query = "UPDATE " + TableName.notificationTable + " SET " + NotificationColumn.is_read12 + "=? ";
            args.add("1");
            query += " WHERE " + NotificationColumn.message_data_object_guid6 + " =?  OR " + NotificationColumn.not_message_data_object_guid9 + " =? ";
            args.add(message_data_object_guid);
            args.add(message_data_object_guid);
            ErrorLogger.log(TAG, query);
            db.execSQL(query, args.toArray(new String[0]));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public void saveBotInfo(BotInfoObject botInfoObject) {
        if (botInfoObject == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The 14 listed columns must line up one to one with the 14 placeholders and the 14
            // arguments below. Adding a column means changing all three together. On a key
            // conflict the existing row is replaced, not merged.
            String query = "INSERT or Replace INTO " + TableName.botInfoTable +
                    "(" + BotInfoColumn.bot_guid1 + "," + BotInfoColumn.bot_title2 +
                    "," + BotInfoColumn.avatar_thumbnail_file_id3 + "," + BotInfoColumn.avatar_thumbnail_access_hash4 + "," + BotInfoColumn.avatar_thumbnail_dc_id5 + "," + BotInfoColumn.description6 +
                    "," + BotInfoColumn.warning_json7 +
                    "," + BotInfoColumn.is_deleted8 +
                    "," + BotInfoColumn.is_verified9 +
                    "," + BotInfoColumn.updated_time10 +
                    "," + BotInfoColumn.start_message11 +
                    "," + BotInfoColumn.username12 +
                    " , " + BotInfoColumn.share_url13 +
                    " , " + BotInfoColumn.commands_json14 +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            ErrorLogger.log(TAG, query);

            ArrayList<String> args = new ArrayList<>();
            args.add(botInfoObject.bot_guid);
            args.add(botInfoObject.bot_title);
            // All three thumbnail columns become NULL when there is no thumbnail.
            args.add( botInfoObject.avatar_thumbnail != null ? (botInfoObject.avatar_thumbnail.file_id + "") : null);
            args.add( botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.access_hash_rec : null);
            args.add( botInfoObject.avatar_thumbnail != null ? (botInfoObject.avatar_thumbnail.dc_id + "") : null);
            args.add(botInfoObject.description);
            args.add(botInfoObject.warning_info != null ? ApplicationLoader.getGson().toJson(botInfoObject.warning_info) : null);
            // Booleans are stored as "1"/"0" text.
            args.add(botInfoObject.is_deleted ? "1" : "0");
            args.add(!botInfoObject.is_verified ? "0" : "1");
            args.add(botInfoObject.updated_time + "");
            args.add(botInfoObject.start_message);
            args.add(botInfoObject.username);
            args.add(botInfoObject.share_url);
            // An empty command list is stored as NULL, the same as a missing one. Commands are
            // wrapped before being turned into JSON.
            args.add(botInfoObject.commands != null && botInfoObject.commands.size() > 0 ? ApplicationLoader.getGson().toJson(new BotInfoObject.CommandsWrapper(botInfoObject.commands)) : null);

            db.execSQL(query, args.toArray(new String[0]));

        } catch (Exception e) {
            // A failed insert is only logged. The caller gets no signal that the row was not
            // written.
            ErrorLogger.logError(e);
        }
    }


    /**
     * The constant names are the SQL column names, so renaming one changes the column that queries
     * read and write.
     */
    enum BotInfoColumn {
        bot_guid1,
        bot_title2,
        avatar_thumbnail_file_id3,
        avatar_thumbnail_access_hash4,
        avatar_thumbnail_dc_id5,
        description6,
        warning_json7,
        is_deleted8,
        is_verified9,
        updated_time10,
        start_message11,
        username12,
        share_url13,
        commands_json14
    }

    public ArrayList<ChatAbsObject> getBotInfoList(String[] bot_guids) {
        try {
            if (bot_guids == null || bot_guids.length == 0)
                return new ArrayList<>();

            String query = "SELECT  * FROM " + TableName.botInfoTable +
                    " WHERE " + BotInfoColumn.bot_guid1 + " in ";
            ArrayList<String> args = new ArrayList<>(bot_guids.length);
            {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                // Walks the array backwards, so the arguments are bound in reverse input order.
                // For 3 guids this gives "(? ,? ,? )" with args [g2, g1, g0]. Since the
                // placeholders are only used in IN, the order does not change which rows match.
                // Rows come back in database order, not input order.
                for (int i = bot_guids.length - 1; i >= 0; i--) {
                    sb.append("? ");
                    // Appending "" turns a null element into the text "null", which is then
                    // matched literally.
                    args.add(bot_guids[i] + "");
                    if (i == 0)
                        sb.append(")");
                    else
                        sb.append(",");
                }
                query += sb;
            }
            ErrorLogger.log(TAG, query);

            Cursor cursor = getReadableDatabase().rawQuery(query,
                    args.toArray(new String[0]));
            ArrayList<ChatAbsObject> botInfoObjects = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ChatAbsObject chatAbsObject = cursorToChatAbs(cursor);
                    botInfoObjects.add(chatAbsObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return botInfoObjects;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return new ArrayList<>();
        }
    }

    public void updateChatParamsMap(Map<String, Set<ChatParamUpdateTimeObject.Params>> paramsMap, Map<String, ChatListItem> chats) {
        // Only guids present in both maps are updated. Each chat gets its own UPDATE statement,
        // not one shared transaction.
        for (String object_guid : paramsMap.keySet()) {
            ChatListItem chatListItem = chats.get(object_guid);
            if (chatListItem != null) {
                updateChatParams(chatListItem, paramsMap.get(object_guid));
            }
        }
    }

    public void saveChannelInfo(ChannelInfoObject channelInfoObject) {
        if (channelInfoObject == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Column order here differs from the enum order: the dc id comes eleventh. The
            // arguments below follow this list, not the enum.
            String query = "INSERT or Replace INTO " + TableName.channelInfoTable2 +
                    "(" + ChannelInfoColumn2.channel_guid1 + "," + ChannelInfoColumn2.channel_title2 +
                    "," + ChannelInfoColumn2.avatar_thumbnail_file_id3 + "," + ChannelInfoColumn2.avatar_thumbnail_access_hash4 + "," + ChannelInfoColumn2.count_members5 + "," + ChannelInfoColumn2.description6 + "," +
                    ChannelInfoColumn2.username7 + "," + ChannelInfoColumn2.is_deleted8 + "," + ChannelInfoColumn2.is_verified9 + "," + ChannelInfoColumn2.updated_time10 + "," +
                    ChannelInfoColumn2.avatar_thumbnail_dc_id11 +
                    "," + ChannelInfoColumn2.warning_info_json12 +
                    "," + ChannelInfoColumn2.sign_messages13 +
                    "," + ChannelInfoColumn2.channel_type14 +
                    " )  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            ErrorLogger.log(TAG, query);

            ArrayList<String> args = new ArrayList<>();
            args.add(channelInfoObject.channel_guid);
            args.add(channelInfoObject.channel_title);
            args.add( channelInfoObject.avatar_thumbnail != null ? (channelInfoObject.avatar_thumbnail.file_id + "") : null);
            args.add( channelInfoObject.avatar_thumbnail != null ? channelInfoObject.avatar_thumbnail.access_hash_rec : null);
            args.add(channelInfoObject.count_members + "");
            args.add(channelInfoObject.description);
            args.add(channelInfoObject.username);
            args.add(channelInfoObject.is_deleted ? "1" : "0");
            args.add(channelInfoObject.is_verified ? "1" : "0");
            args.add(channelInfoObject.updated_time + "");
            args.add( channelInfoObject.avatar_thumbnail != null ? channelInfoObject.avatar_thumbnail.dc_id : null);
            args.add(channelInfoObject.warning_info != null ? ApplicationLoader.getGson().toJson(channelInfoObject.warning_info) : null);
            args.add(!channelInfoObject.sign_messages ? "0" : "1");
            // A null channel type is stored as NULL instead of the text "null".
            args.add(channelInfoObject.channel_type != null ? (channelInfoObject.channel_type + "") : null);
            db.execSQL(query, args.toArray(new String[0]));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * The constant names are the SQL column names. The numeric suffixes are part of those names.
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

    public ArrayList<ChatAbsObject> getChannelInfoList(String[] channel_guids) {
        try {
            if (channel_guids == null || channel_guids.length == 0)
                return new ArrayList<>();

            String query = "SELECT  * FROM " + TableName.channelInfoTable2 +
                    " WHERE " + ChannelInfoColumn2.channel_guid1 + " in ";
            ArrayList<String> args = new ArrayList<>(channel_guids.length);
            {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                // Same reverse build as for bots: one "? " per guid, closed after index 0. A null
                // element is bound as the text "null".
                for (int i = channel_guids.length - 1; i >= 0; i--) {
                    sb.append("? ");
                    args.add(channel_guids[i] + "");
                    if (i == 0)
                        sb.append(")");
                    else
                        sb.append(",");
                }
                query += sb;
            }
            ErrorLogger.log(TAG, query);

            Cursor cursor = getReadableDatabase().rawQuery(query,
                    args.toArray(new String[0]));
            ArrayList<ChatAbsObject> absObjects = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ChatAbsObject chatAbsObject = readChannelAbsObject(cursor);
                    absObjects.add(chatAbsObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return absObjects;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return new ArrayList<>();
        }
    }


    // Counts only rows of the message that are marked as locally deleted.
    public boolean hasMessage(String object_guid, long serverMessageId) {
        String query = "SELECT COUNT (*) FROM " + TableName.messageTable +
                " WHERE " + MessageColumn.object_guid1 + "=?  " +
                " AND " + MessageColumn.message_id2 + "=?  " +
                " AND " + MessageColumn.is_local_deleted34 + "=?";

        ArrayList<String> args = new ArrayList<>();
        args.add(object_guid);
        // The server id is bound as decimal text, for example 1042 becomes "1042".
        args.add(serverMessageId+"");
        args.add("1");

        Cursor c = getReadableDatabase().
                rawQuery(query, args.toArray(new String[0]));
        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count > 0;
    }


    // Writes only the columns of the given params to the chat's row.
    public void updateChatParams(ChatListItem chatListItem, Set<ChatParamUpdateTimeObject.Params> paramList) {

        ArrayList<String> args = new ArrayList<>(2);

        StringBuilder sb = new StringBuilder();
        Gson gson = ApplicationLoader.getGson();
        try {
            // Each branch must add exactly one argument per "=?" it appends, in the same order,
            // because the placeholders are bound by position. The iteration order of the set does
            // not matter as long as each pair stays together.
            for (ChatParamUpdateTimeObject.Params param : paramList) {
                if (param == ChatParamUpdateTimeObject.Params.access) {
                    args.add(gson.toJson(chatListItem.chat.access));
                    sb.append(ChatColumn.access2).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.count_unseen) {
                    args.add(chatListItem.chat.count_unseen + "");
                    sb.append(ChatColumn.count_unseen3).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_mute) {
                    args.add(chatListItem.chat.is_mute ? ("1") : ("0"));
                    sb.append(ChatColumn.is_mute4).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_pinned) {
                    args.add(chatListItem.chat.is_pinned ? ("1") : ("0"));
                    sb.append(ChatColumn.is_pinned5).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.time_string) {
                    args.add(chatListItem.chat.time_string);
                    sb.append(ChatColumn.time_string6).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_message) {
                    // With no last message, only the message id column is reset, to "0". The other
                    // last-message columns keep their previous values.
                    if (chatListItem.chat.last_message != null) {
                        args.add(chatListItem.chat.last_message.message_id + "");
                        sb.append(ChatColumn.last_message_message_id7).append("=? ,");

                        args.add(chatListItem.chat.last_message.type != null ? (chatListItem.chat.last_message.type + "") : null);
                        sb.append(ChatColumn.last_message_type8).append("=? ,");

                        args.add(chatListItem.chat.last_message.text);
                        sb.append(ChatColumn.last_message_text9).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_object_guid);
                        sb.append(ChatColumn.last_message_author_object_guid10).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_type != null ? (chatListItem.chat.last_message.author_type + "") : null);
                        sb.append(ChatColumn.last_message_author_type11).append("=? ,");

                        args.add(chatListItem.chat.last_message.is_mine ? "1" : "0");
                        sb.append(ChatColumn.last_message_is_mine12).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_title);
                        sb.append(ChatColumn.last_message_author_title13).append("=? ,");
                    } else {
                        args.add("0");
                        sb.append(ChatColumn.last_message_message_id7).append("=? ,");
                    }
                } else if (param == ChatParamUpdateTimeObject.Params.last_seen_my_mid) {
                    args.add(chatListItem.chat.last_seen_my_mid + "");
                    sb.append(ChatColumn.last_seen_my_mid14).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_seen_peer_mid) {
                    args.add(chatListItem.chat.last_seen_peer_mid + "");
                    sb.append(ChatColumn.last_seen_peer_mid15).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.status) {
                    args.add(chatListItem.chat.status != null ? (chatListItem.chat.status + "") : null);
                    sb.append(ChatColumn.status16).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.abs_object) {
                    // With no abs object, only the object guid column is set to NULL. Title, names
                    // and flags keep their previous values.
                    if (chatListItem.chat.abs_object != null) {
                        args.add(chatListItem.chat.abs_object.object_guid + "");
                        sb.append(ChatColumn.absObject_object_guid17).append("=? ,");

                        args.add(chatListItem.chat.abs_object.title);
                        sb.append(ChatColumn.absObject_title18).append("=? ,");


                        // With no thumbnail, only the file id is reset, to "0". The dc id and
                        // access hash keep their previous values.
                        if (chatListItem.chat.abs_object.avatar_thumbnail != null) {
                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.dc_id);
                            sb.append(ChatColumn.avatar_thumbnail_dc_id22).append("=? ,");

                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.file_id + "");
                            sb.append(ChatColumn.avatar_thumbnail_file_id21).append("=? ,");

                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.access_hash_rec);
                            sb.append(ChatColumn.avatar_thumbnail_access_hash_rec23).append("=? ,");
                        } else {
                            args.add("0");
                            sb.append(ChatColumn.avatar_thumbnail_file_id21).append("=? ,");
                        }
                        args.add(chatListItem.chat.abs_object.first_name);
                        sb.append(ChatColumn.absObject_first_name19).append("=? ,");

                        args.add(chatListItem.chat.abs_object.last_name);
                        sb.append(ChatColumn.absObject_last_name20).append("=? ,");


                        args.add(chatListItem.chat.abs_object.is_verified ? ("1") : ("0"));
                        sb.append(ChatColumn.absObject_is_verified25).append("=? ,");

                        args.add(chatListItem.chat.abs_object.is_deleted ? ("1") : ("0"));
                        sb.append(ChatColumn.absObject_is_deleted26).append("=? ,");
                    } else {
                        args.add(null);
                        sb.append(ChatColumn.absObject_object_guid17).append("=? ,");
                    }
                } else if (param == ChatParamUpdateTimeObject.Params.time) {
                    args.add(chatListItem.chat.time + "");
                    sb.append(ChatColumn.time27).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.pinned_message_id) {
                    args.add(chatListItem.chat.pinned_message_id + "");
                    sb.append(ChatColumn.pinned_message_id28).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_blocked) {
                    args.add(chatListItem.chat.is_blocked ? ("1") : ("0"));
                    sb.append(ChatColumn.is_blocked29).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_message_id) {
                    args.add(chatListItem.chat.last_message_id + "");
                    sb.append(ChatColumn.last_message_id30).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_deleted_mid) {
                    args.add(chatListItem.chat.last_deleted_mid + "");
                    sb.append(ChatColumn.last_deleted_mid61).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.chat_keypad) {
                    // The keypad's update timestamp is written together with the keypad, so both
                    // columns always change as a pair. A null keypad is stored as NULL.
                    sb.append(ChatColumn.chat_keypad_json_62).append("=? ,");
                    if (chatListItem.chat.chat_keypad != null) {
                        args.add(gson.toJson(chatListItem.chat.chat_keypad));
                    } else {
                        args.add(null);
                    }
                    sb.append(ChatColumn.chat_keypad_timestamp_63).append("=? ,");
                    args.add(chatListItem.getParamUpdateTimestamp(param)+"");
                } else if (param == ChatParamUpdateTimeObject.Params.slow_mode_duration) {
                    sb.append(ChatColumn.slow_mode_duration65).append("=? ,");
                    args.add(chatListItem.chat.slow_mode_duration + "");
                } else if (param == ChatParamUpdateTimeObject.Params.group_my_last_send_time) {
                    sb.append(ChatColumn.group_my_last_send_time66).append("=? ,");
                    args.add(chatListItem.chat.group_my_last_send_time + "");
                } else if (param == ChatParamUpdateTimeObject.Params.group_voice_chat_id) {
                    sb.append(ChatColumn.group_voice_chat_id68).append("=? ,");
                    args.add(chatListItem.chat.group_voice_chat_id);
                } else if (param == ChatParamUpdateTimeObject.Params.show_ask_spam) {
                    sb.append(ChatColumn.show_ask_spam69).append("=? ,");
                    args.add(chatListItem.chat.show_ask_spam ? "1" : "0"   );
                }
            }
            if (sb.length() > 0) {
                // Removes only the trailing comma of the last "=? ," pair, so the column list ends
                // in "=?  " and the WHERE clause can follow directly. For {count_unseen, is_mute}
                // this gives "UPDATE chatTable SET count_unseen3=? ,is_mute4=?  WHERE
                // object_guid1=?" with args [count, mute, guid].
                sb.setCharAt(sb.lastIndexOf(","), ' ');
                sb.insert(0, "UPDATE " + TableName.chatTable + " SET ");
                sb.append("WHERE " + ChatColumn.object_guid1 + "=?");
                // The chat guid is bound last because the WHERE placeholder is the last "?" in the
                // statement.
                args.add(chatListItem.chat.object_guid);
            }

            String updateQuery = sb.toString();
            SQLiteDatabase db = getWritableDatabase();
            // The Object[] form of the arguments lets null entries be bound as SQL NULL.
            db.execSQL(updateQuery, args.toArray());

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

    }


    /**
     * The constant names are concatenated into SQL as table names. Renaming a constant makes
     * queries use a different table name than the one stored on the device.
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

    /**
     * The constant names are used directly as column names in notification queries.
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
        is_read12
    }
}
