package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import model.ChatListItem;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.MediaMessageHoleObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import utils.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Table and column names in SQL are the enum constant names as written. Renaming a constant
 * renames it in every statement, and existing databases were created with the old name.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * guid is the primary key, so there is at most one hint row per guid.
     */
    private static final String chatHintTableSql = "CREATE TABLE " + TableName.chatHint + "("
            + ChatHintColumn.guid1 + " VARCHAR(100) PRIMARY KEY,"
            + ChatHintColumn.type2 + " VARCHAR(100) ,"
            + ChatHintColumn.time3 + " INTEGER ,"
            + ChatHintColumn.rate4 + " INTEGER "
            + ")";
    /**
     * sticker_set_id is the primary key, so there is one row per sticker set.
     */
    private static final String myStickerSetTableSql = "CREATE TABLE " + TableName.myStickerSetTable + "("
            + MyStickerSetColumn.sticker_set_id_1 + " VARCHAR(100) PRIMARY KEY,"
            + MyStickerSetColumn.updatedTime_2 + " INTEGER ,"
            + MyStickerSetColumn.sticker_set_data_3 + " TEXT "
            + ")";
    private static final String createTableSql;

    /**
     * Each set is stored as its full Gson JSON, keyed by sticker_set_id, with update_time copied
     * to its own column. A null or empty list returns without opening the database.
     */
    public void saveStickerSets(ArrayList<GetStickerSetByIdOutput> stickerSets) {
        if (stickerSets == null || stickerSets.size() == 0)
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            for (GetStickerSetByIdOutput stickerSet : stickerSets) {
                String str = ApplicationLoader.getGson().toJson(stickerSet);
                // OR REPLACE means a set whose id is already stored overwrites the whole row, JSON
                // included.
                String executeString = "INSERT or Replace INTO " + TableName.myStickerSetTable + "("
                        + MyStickerSetColumn.sticker_set_id_1 + ","
                        + MyStickerSetColumn.updatedTime_2 + ","
                        + MyStickerSetColumn.sticker_set_data_3
                        + ") VALUES(?,?,?)";
                ErrorLogger.log("DatabaseHelper", executeString);
                // All values are bound as strings. SQLite's INTEGER affinity turns numeric text
                // like "1700" back into an integer on insert.
                db.execSQL(executeString, new String[]{stickerSet.sticker_set.sticker_set_id
                        , stickerSet.sticker_set.update_time + ""
                        , str + ""});
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only rows with the flag equal to 1 are returned. When none match, the result is an empty
     * list, never null.
     */
    public ArrayList<ChatObject> getChatsWithHistoryDeletePending() {
        String query = "SELECT  * FROM " + TableName.chatTable
                + " WHERE " + ChatColumn.is_delete_history_not_sent33 + "= 1";

        ErrorLogger.log("DatabaseHelper", query);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ChatObject> chats = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatObject chat = readChat(cursor);
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }

    /**
     * This builds one placeholder per id, as "(? ,? )" for two ids. The ids are added in reverse
     * list order, which IN does not care about. For ids [5, 7] the arguments are [object_guid,
     * "7", "5"].
     */
    public void deleteMessagesByIds(String object_guid, ArrayList<Long> message_ids) {
        ArrayList<String> args = new ArrayList<>();
        args.add(object_guid);
        SQLiteDatabase db = getReadableDatabase();
        String query = "DELETE FROM " + TableName.messageTable;
        StringBuilder s = new StringBuilder();
        s.append("(");
        for (int i = message_ids.size() - 1; i >= 0; i--) {
            s.append("? ");
            args.add(message_ids.get(i) + "");
            if (i == 0) {
                s.append(")");
            } else {
                s.append(",");
            }
        }
        // The object_guid placeholder comes first here because it was the first entry added to
        // args.
        query += " WHERE " + MessageColumn.object_guid1 + "=?  AND " + MessageColumn.message_id2 + " in  " + s;
        ErrorLogger.log("DatabaseHelper", query);
        db.execSQL(query, args.toArray(new String[0]));
    }

    /**
     * The chats argument must not be null. An empty collection returns before the database is
     * opened. With replaceOnConflict false, a row that would conflict keeps its stored values, and
     * items whose chat is null are skipped.
     */
    public void saveChats(Collection<ChatListItem> chats, boolean replaceOnConflict) {
        if (chats.size() == 0)
            return;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Gson gson = ApplicationLoader.getGson();
            for (ChatListItem chatListItem : chats) {
                ChatObject chat = chatListItem.chat;
                if (chat == null)
                    continue;
                String query_prefix = "";
                if (replaceOnConflict) {
                    query_prefix += "INSERT or REPLACE INTO ";
                } else {
                    query_prefix += "INSERT or IGNORE INTO ";
                }
                // The column list and the value array below are matched by position only, so a
                // column added, removed or moved in one must change the other at the same index.
                // The trailing numbers follow the column name suffixes, not positions: there are
                // 39 values in all, and 61 to 69 sit at positions 31 to 39.
                String executeString = query_prefix + TableName.chatTable + "("
                        + ChatColumn.object_guid1 + ","//1
                        + ChatColumn.access2 + ","//2
                        + ChatColumn.count_unseen3 + ","//3
                        + ChatColumn.is_mute4 + ","//4
                        + ChatColumn.is_pinned5 + ","//5
                        + ChatColumn.time_string6 + ","//6
                        + ChatColumn.last_message_message_id7 + ","//7
                        + ChatColumn.last_message_type8 + ","//8
                        + ChatColumn.last_message_text9 + ","//9
                        + ChatColumn.last_message_author_object_guid10 + ","//10
                        + ChatColumn.last_message_author_type11 + ","//11
                        + ChatColumn.last_message_is_mine12 + ","//12
                        + ChatColumn.last_message_author_title13 + ","//13
                        + ChatColumn.last_seen_my_mid14 + ","//14
                        + ChatColumn.last_seen_peer_mid15 + ","//15
                        + ChatColumn.status16 + ","//16
                        + ChatColumn.absObject_object_guid17 + ","//17
                        + ChatColumn.absObject_title18 + ","//18
                        + ChatColumn.absObject_first_name19 + ","//19
                        + ChatColumn.absObject_last_name20 + ","//20
                        + ChatColumn.avatar_thumbnail_file_id21 + ","//21
                        + ChatColumn.avatar_thumbnail_dc_id22 + ","//22
                        + ChatColumn.avatar_thumbnail_access_hash_rec23 + ","//23
                        + ChatColumn.absObject_type24 + ","//24
                        + ChatColumn.absObject_is_verified25 + ","//25
                        + ChatColumn.absObject_is_deleted26 + ","//26
                        + ChatColumn.time27 + ","//27
                        + ChatColumn.pinned_message_id28 + ","//28
                        + ChatColumn.is_blocked29 + ","//29
                        + ChatColumn.last_message_id30 + ","//30
                        + ChatColumn.last_deleted_mid61 + ","//61
                        + ChatColumn.chat_keypad_json_62 + ","//62
                        + ChatColumn.chat_keypad_timestamp_63 + ","//63
                        + ChatColumn.timestamp64 + ","//64
                        + ChatColumn.slow_mode_duration65+" , " //65
                        + ChatColumn.group_my_last_send_time66+" , "//66
                        + ChatColumn.is_in_contact67+" , "//67
                        + ChatColumn.group_voice_chat_id68+" , "//68
                        + ChatColumn.show_ask_spam69 //69

                        + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                ErrorLogger.log("DatabaseHelper", executeString);
                // Booleans are written as "1" or "0". When a nested object is null, every column
                // drawn from it gets SQL NULL. For example, a chat without last_message leaves
                // columns 7 to 13 NULL rather than "null" text.
                db.execSQL(executeString, new String[]{
                        chat.object_guid,//1
                        gson.toJson(chat.access) + "",//2
                        chat.count_unseen + "",//3
                        chat.is_mute ? "1" : "0",//4
                        chat.is_pinned ? "1" : "0",//5
                        chat.time_string,//6
                        chat.last_message != null ? chat.last_message.message_id + "" : null,//7
                        chat.last_message != null && chat.last_message.type != null ? chat.last_message.type + "" : null,//8
                        chat.last_message != null ? chat.last_message.text : null,//9
                        chat.last_message != null ? chat.last_message.author_object_guid : null,//10
                        chat.last_message != null && chat.last_message.author_type != null ? chat.last_message.author_type + "" : null,//11
                        chat.last_message != null ? chat.last_message.is_mine ? "1" : "0" : null,//12
                        chat.last_message != null ? chat.last_message.author_title : null,//13
                        chat.last_seen_my_mid + "",//14
                        chat.last_seen_peer_mid + "",//15
                        chat.status != null ? chat.status + "" : null,//16
                        chat.abs_object != null ? chat.abs_object.object_guid : null,//17
                        chat.abs_object != null ? chat.abs_object.title : null,//18
                        chat.abs_object != null ? chat.abs_object.first_name : null,//19
                        chat.abs_object != null ? chat.abs_object.last_name : null,//20
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.file_id + "" : null,//21
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.dc_id : null,//22
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.access_hash_rec + "" : null,//23
                        chat.abs_object != null && chat.abs_object.type != null ? chat.abs_object.type + "" : null,//24
                        chat.abs_object != null ? chat.abs_object.is_verified ? "1" : "0" : null,//25
                        chat.abs_object != null ? chat.abs_object.is_deleted ? "1" : "0" : null,//26
                        chat.time + "",//27
                        chat.pinned_message_id + "",//28
                        chat.is_blocked ? "1" : "0",//29
                        chat.last_message_id + "",//30
                        chat.last_deleted_mid + "",//61
                        chat.chat_keypad != null ? gson.toJson(chat.chat_keypad) : null,//62
                        "0",//63
                        "" + chatListItem.getUpdateTimestamp(),//64
                        "" + chatListItem.chat.slow_mode_duration,//65
                        "" + chatListItem.chat.group_my_last_send_time,//66
                        chatListItem
                                .chat.is_in_contact ? "1" : "0",//67
                        chatListItem.
                                chat.group_voice_chat_id,//68
                        chatListItem
                                .chat.show_ask_spam ? "1":"0",//69
                });
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This deletes a chat's notifications of type Message up to and including message_id, and
     * those of type NotMessage up to and including time. A null object_type returns without
     * touching the database.
     */
    public void deleteNotifications(String object_guid, ChatObject.ChatType object_type, long message_id, long time) {
        if (object_type == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        String query = "DELETE  FROM "
                + TableName.notificationTable
                + " WHERE ("
                + NotificationColumn.message_data_object_guid6 + "=? AND "
                + NotificationColumn.message_data_object_type7 + "=? AND "
                + NotificationColumn.type2 + " = ? AND "
                + NotificationColumn.message_data_message_id8 + " <= ?"
                + ") OR ("
                + NotificationColumn.not_message_data_object_guid9 + "=? AND "
                + NotificationColumn.not_message_data_object_type10 + "=? AND "
                + NotificationColumn.type2 + " =? AND "
                + NotificationColumn.not_message_data_time11 + " <= ?"
                + " )";

        SQLiteDatabase db1 = getWritableDatabase();
        db1.execSQL(query);
        ErrorLogger.log("DatabaseHelper", query);
        // The arguments follow the placeholders in order: the first four match the Message branch
        // and the last four the NotMessage branch.
        db.execSQL(query, new String[]{object_guid, object_type + "", ShowNotificationObject.TypeEnum.Message + "", message_id + "",
                object_guid, object_type + "", ShowNotificationObject.TypeEnum.NotMessage + "", time + ""
        });
    }

    /**
     * This writes through the caller's database handle inside its own transaction. Every hole is
     * stored under the given guid, not a value taken from the hole. A null or empty collection
     * returns without starting a transaction.
     */
    public void saveMediaMessageHoles(SQLiteDatabase db, Collection<MediaMessageHoleObject> mediaMessageHoles, String guid, boolean replaceOnConflict) {
        if (mediaMessageHoles == null || mediaMessageHoles.size() == 0)
            return;
        db.beginTransaction();
        try {

            for (MediaMessageHoleObject mediaMessageHole : mediaMessageHoles) {
                // REPLACE overwrites a conflicting hole row, while IGNORE keeps the one already
                // stored.
                String query_prefix = "INSERT ";
                if (replaceOnConflict) {
                    query_prefix += "or Replace ";
                } else {
                    query_prefix += "or Ignore ";
                }
                query_prefix += "INTO ";
                String executeString = query_prefix+ TableName.mediaMessageHoleTable + "("
                        + MediaMessageHoleColumn.guid1 + ","
                        + MediaMessageHoleColumn.start2 + ","
                        + MediaMessageHoleColumn.end3 + ","
                        + MediaMessageHoleColumn.type4
                        + ") VALUES(?,?,?,?)";
                ErrorLogger.log("DatabaseHelper", executeString);
                db.execSQL(executeString, new String[]{
                        guid,
                        mediaMessageHole.start + "",
                        mediaMessageHole.end + "",
                        mediaMessageHole.type + ""
                });
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only the first matching row is read. The result is null when no row matches or when any
     * exception is thrown.
     */
    public UserObject2 getUser(String user_guid) {
        try {
            String query = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.user_guid1 + "=?";
            ArrayList<String> args = new ArrayList<>(1);
            args.add(user_guid);

            ErrorLogger.log("DatabaseHelper", query);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            new ArrayList<UserObject2>();
            UserObject2 userObject2 = null;
            if (cursor.moveToFirst()) {
                userObject2 = readUser(cursor);
            }
            cursor.close();
            return userObject2;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /**
     * The constant names are used verbatim as column names in SQL.
     */
    enum MediaMessageHoleColumn {
        guid1,
        start2,
        end3,
        type4,
    }

    enum MyStickerSetColumn {
        sticker_set_id_1,
        updatedTime_2,
        sticker_set_data_3,
    }

    enum UserColumn {
        user_guid1,
        first_name2,
        last_name3,
        phone4,
        username5,
        avatar_thumbnail_fild_id6,
        avatar_thumbnail_dc_id7,
        avatar_thumbnail_access_hash8,
        last_online9,
        bio10,
        is_deleted11,
        is_verified12,
        is_contact13,
        count_common_groups14,
        warning_info_json15,
        can_receive_call16,
        can_video_call17,
        online_time_type18,
        online_time_exact_time19,
        online_time_approximate_period20,

    }

    /**
     * Each constant's name is used directly as the SQL table name.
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
        folderTable,
    }

    /**
     * The message_data_* columns are matched for type Message rows and the not_message_data_*
     * columns for type NotMessage rows.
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

}
