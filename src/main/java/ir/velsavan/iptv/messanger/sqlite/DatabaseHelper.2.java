package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import ir.velsavan.iptv.model.messenger.DialogFilter;
import ir.velsavan.iptv.model.messenger.MediaMessageHoleObject;
import ir.velsavan.iptv.model.messenger.MessageHoleObject;
import ir.velsavan.iptv.model.messenger.ObjectGuidType;
import ir.ralbefen.messenger.manager.AccountServices;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.ralbefen.messenger.manager.MessengerPreferences;

import java.util.ArrayList;
import java.util.Collection;

import logging.AppLog;

import org.jallavan.messenger.voip.ui.UserConfig;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table and column names come from the enum constants' names. Renaming a constant renames the
     * column in the SQL built here.
     */
    private static final String myStickerSetTableSql = "CREATE TABLE " + TableName.myStickerSetTable + "("
            + MyStickerSetColumn.sticker_set_id_1 + " VARCHAR(100) PRIMARY KEY,"
            + MyStickerSetColumn.updatedTime_2 + " INTEGER ,"
            + MyStickerSetColumn.sticker_set_data_3 + " TEXT "
            + ")";

    private static final String messageTableSql;

    private static final String localMessageTableSql;

    private static final String groupInfoTableSql;

    private static final String chatTableSql;

    private static final String messageHoleTableSql;

    private static final String mediaMessageHoleTableSql;

    private static final String otherTableSql;

    private static volatile DatabaseHelper[] Instance;

    final AccountServices manager;

    /**
     * Constant names are used verbatim as SQL column names. Renaming or reordering them changes
     * the SQL, not just the Java.
     */
    enum MediaMessageHoleColumn {
        guid1,
        start2,
        end3,
        type4,
    }

    enum MessageHoleColumn {
        guid1,
        start2,
        end3,
    }

    enum FolderColumn {
        folder_id1,
        name2,
        include_objects_json3,
        exclude_objects_json4,
        pinned_objects_json5,
        include_chat_types_json6,
        exclude_chat_types_json7,
        order8,
        suggestion_folder_id9,
    }

    enum GroupInfoColumn2 {
        group_guid1,
        group_title2,
        avatar_thumbnail_file_id3,
        avatar_thumbnail_access_hash4,
        count_members5,
        is_deleted6,
        is_verified7,
        updated_time8,
        avatar_thumbnail_dc_id9,
        warning_info10,
        slow_mode11,
        description12,
        chat_history_for_new_members13,
        event_messages14,
    }

    enum RecentChatColumn {
        guid1,
        type2,
        time3,
    }

    enum RecentStickerColumn {
        sticker_id_1,
        sticker_set_id_2,
        w_h_ratio_3,
        emoji_character_4,
        file_file_id_5,
        file_access_hash_rec_6,
        file_dc_id_7,
        time_millis_8,
        type_9,
    }

    enum ChatHintColumn {
        guid1,
        type2,
        time3,
        rate4,
    }

    /**
     * Each constant's name is the SQL table name used in every statement here.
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

    public DatabaseHelper(int accounId) {
        // Each account gets its own database file, named from "Rubika1" plus the account's suffix.
        // The version 73 goes to SQLiteOpenHelper, so raising it makes the framework run the
        // upgrade callback on existing files.
        super(ApplicationLoader.applicationContext, "Rubika1" + UserConfig.getAcountAppendString(accounId), null, 73);
        manager = new AccountServices(accounId);
    }

    private DialogFilter readDialogFilter(Cursor cursor) {
        Gson gson = ApplicationLoader.getGson();
        DialogFilter dialogFilter = new DialogFilter();
        dialogFilter.folder_id = cursor.getString(cursor.getColumnIndex(FolderColumn.folder_id1 + ""));
        // A row without a folder id yields null instead of a filter.
        if (dialogFilter.folder_id == null || dialogFilter.folder_id.isEmpty())
            return null;
        dialogFilter.name = cursor.getString(cursor.getColumnIndex(FolderColumn.name2 + ""));
        String include_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.include_objects_json3 + ""));
        // A null or empty JSON column leaves the matching list field untouched.
        if (include_objects_json != null && !include_objects_json.isEmpty()) {
            dialogFilter.include_objects = gson.fromJson(include_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String exclude_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.exclude_objects_json4 + ""));
        if (exclude_objects_json != null && !exclude_objects_json.isEmpty()) {
            dialogFilter.exclude_objects = gson.fromJson(exclude_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String pinned_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.pinned_objects_json5 + ""));
        if (pinned_objects_json != null && !pinned_objects_json.isEmpty()) {
            dialogFilter.pinned_objects = gson.fromJson(pinned_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String include_chat_types_json = cursor.getString(cursor.getColumnIndex(FolderColumn.include_chat_types_json6 + ""));
        if (include_chat_types_json != null && !include_chat_types_json.isEmpty()) {
            dialogFilter.include_chat_types = gson.fromJson(include_chat_types_json, new TypeToken<ArrayList<DialogFilter.EnumIncludeChatType>>() {
            }.getType());
        }
        String exclude_chat_types_json = cursor.getString(cursor.getColumnIndex(FolderColumn.exclude_chat_types_json7 + ""));
        if (exclude_chat_types_json != null && !exclude_chat_types_json.isEmpty()) {
            dialogFilter.exclude_chat_types = gson.fromJson(exclude_chat_types_json, new TypeToken<ArrayList<DialogFilter.EnumExcludeChatType>>() {
            }.getType());
        }
        dialogFilter.order = cursor.getInt(cursor.getColumnIndex(FolderColumn.order8 + ""));
        dialogFilter.suggestion_folder_id = cursor.getString(cursor.getColumnIndex(FolderColumn.suggestion_folder_id9 + ""));

        // Flags and sets are built from the lists read above, so these two calls must come after
        // every list is filled.
        dialogFilter.makeFlagsFromEnums();
        dialogFilter.makeSetFromArrays();
        return dialogFilter;
    }

    public static DatabaseHelper getInstance(int accounId) {
        // One helper per account id, created lazily. The id must be a valid index into Instance.
        // The second read under the lock stops two threads from both creating a helper for the
        // same id.
        DatabaseHelper localInstance = Instance[accounId];
        if (localInstance == null) {
            synchronized (DatabaseHelper.class) {
                localInstance = Instance[accounId];
                if (localInstance == null) {
                    Instance[accounId] = localInstance = new DatabaseHelper(accounId);
                }
            }
        }
        return localInstance;
    }

    /**
     * Drops and recreates the message, local message, hole, media hole and chat tables. It then
     * clears the stored chat sync state, so chats and messages are fetched again from scratch. The
     * tables are rebuilt before the preferences are reset, so the next fetch finds empty tables.
     */
    private void recreateMessageTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TableName.messageTable);
        database.execSQL(messageTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.localMessageTable);
        database.execSQL(localMessageTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.messageHoleTable);
        database.execSQL(messageHoleTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.mediaMessageHoleTable);
        database.execSQL(mediaMessageHoleTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.chatTable);
        database.execSQL(chatTableSql);
        manager.getMessengerPreferences().putStringPref(MessengerPreferences.Key.getChatState, "");
        manager.getMessengerPreferences().putStringPref(MessengerPreferences.Key.getChatsNextStartId, "");
        manager.getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.getChatsHasContinue, true);
        manager.getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastGetChatUpdateTime, (long) 0);
        manager.getMessengerPreferences().clearMessageState();
        MessengerManager2.resetState();
        manager.getContactsController().reloadContacts();
    }

    private void recreateGroupInfoTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TableName.groupInfoTable2);
        database.execSQL(groupInfoTableSql);
    }

    /**
     * Counts the media holes of the given type whose end lies below the given message id.
     */
    private int countMediaMessageHolesEndingBefore(SQLiteDatabase database, String guid, long messageId,
            GetMessagesInput.FilterTypeEnum filterType) {
        String tableName = String.valueOf(TableName.mediaMessageHoleTable);
        String guidColumn = String.valueOf(MediaMessageHoleColumn.guid1);
        MediaMessageHoleColumn endColumn = MediaMessageHoleColumn.end3;
        // Only holes whose end is above 2 are counted. The message id and the filter type are
        // bound as strings.
        String sql = "SELECT COUNT (*) FROM " + tableName + " WHERE " + guidColumn + "=?  AND " + endColumn + "<?  AND "
                + endColumn + ">2  AND " + MediaMessageHoleColumn.type4 + " =?";
        ArrayList<String> args = new ArrayList<>();
        args.add(guid);
        args.add("" + messageId);
        args.add("" + filterType);
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private void deleteMessageHoles(SQLiteDatabase database, Collection<MessageHoleObject> holes, String guid) {
        // holes must not be null. The media variant below also accepts null or empty.
        for (MessageHoleObject hole : holes) {
            deleteMessageHole(database, hole, guid);
        }
    }

    private void deleteMediaMessageHoles(SQLiteDatabase database, Collection<MediaMessageHoleObject> holes, String guid) {
        if (holes != null && holes.size() != 0) {
            for (MediaMessageHoleObject hole : holes) {
                deleteMediaMessageHole(database, hole, guid);
            }
        }
    }

    private void addRecentChat(String guid, ChatObject.ChatType type) {
        if (type != null && guid != null) {
            // INSERT or Replace refreshes the time of a chat that is already recent. A null guid
            // or type writes nothing.
            String sql = "INSERT or Replace INTO " + TableName.recentChat + "(" + RecentChatColumn.guid1 + ","
                    + RecentChatColumn.type2 + "," + RecentChatColumn.time3 + ") VALUES(?,?,?)";
            getWritableDatabase().execSQL(sql, new String[]{guid, "" + type, "" + System.currentTimeMillis()});
        }
    }

    private void deleteMessageHole(SQLiteDatabase database, MessageHoleObject hole, String guid) {
        if (hole == null) {
            return;
        }
        try {
            // Only a row with exactly this start and end is removed. Errors are logged and not
            // rethrown, so an enclosing transaction goes on.
            database.execSQL("DELETE  FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1
                            + "=?  And  " + MessageHoleColumn.start2 + "=?  And  " + MessageHoleColumn.end3 + "=?",
                    new String[]{guid, "" + hole.start, "" + hole.end});
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    private void addRecentSticker(StickerObject sticker, String type, boolean replace) {
        if (sticker != null && sticker.file != null) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // With replace false an existing row is kept as it was, along with its old time. With
            // replace true the row is rewritten and its time moves to now. sticker.file must be
            // non-null because its fields fill three columns.
            String sql = (!replace ? "INSERT or Ignore INTO " : "INSERT or Replace INTO ") + TableName.recentStickerTable + "("
                    + RecentStickerColumn.sticker_id_1 + "," + RecentStickerColumn.sticker_set_id_2 + ","
                    + RecentStickerColumn.w_h_ratio_3 + "," + RecentStickerColumn.emoji_character_4 + ","
                    + RecentStickerColumn.file_file_id_5 + "," + RecentStickerColumn.file_access_hash_rec_6 + ","
                    + RecentStickerColumn.file_dc_id_7 + "," + RecentStickerColumn.time_millis_8 + ","
                    + RecentStickerColumn.type_9 + ") VALUES(?,?,?,?,?,?,?,?,?)";
            String time = "" + System.currentTimeMillis();
            AppLog.debug("DatabaseHelper", sql);
            String[] args = new String[9];
            args[0] = sticker.sticker_id;
            args[1] = sticker.sticker_set_id;
            args[2] = "" + sticker.w_h_ratio;
            args[3] = sticker.emoji_character;
            args[4] = "" + sticker.file.file_id;
            FileInlineObject file = sticker.file;
            args[5] = file.access_hash_rec;
            args[6] = file.dc_id;
            args[7] = time;
            args[8] = type;
            writableDatabase.execSQL(sql, args);
        }
    }

    private void deleteMediaMessageHole(SQLiteDatabase database, MediaMessageHoleObject hole, String guid) {
        try {
            // A row must match start, end and type exactly to be removed. Errors are logged and
            // not rethrown.
            database.execSQL("DELETE  FROM " + TableName.mediaMessageHoleTable + " WHERE "
                            + MediaMessageHoleColumn.guid1 + "=?  And  " + MediaMessageHoleColumn.start2 + "=?  And  "
                            + MediaMessageHoleColumn.type4 + "=?  And  " + MediaMessageHoleColumn.end3 + "=?",
                    new String[]{guid, "" + hole.start, "" + hole.type, "" + hole.end});
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Returns the parts of the hole that remain outside the range [rangeStart, rangeEnd].
     */
    private ArrayList<MessageHoleObject> splitMessageHole(MessageHoleObject hole, long rangeStart, long rangeEnd) {
        ArrayList<MessageHoleObject> parts = new ArrayList<>();
        long start = hole.start;
        if (start < rangeStart && hole.end >= rangeStart) {
            MessageHoleObject before = new MessageHoleObject();
            before.start = hole.start;
            before.end = rangeStart - 1L;
            parts.add(before);
            if (hole.end > rangeEnd) {
                MessageHoleObject after = new MessageHoleObject();
                after.start = rangeEnd + 1L;
                after.end = hole.end;
                parts.add(after);
            }
        } else if (start <= rangeEnd) {
            MessageHoleObject after = new MessageHoleObject();
            after.start = rangeEnd + 1L;
            after.end = hole.end;
            parts.add(after);
        }
        return parts;
    }

    private ArrayList<StickerObject> getRecentStickers(int limit, String type) {
        if (limit > 0 && type != null) {
            try {
                // Rows come back newest first, at most limit of them. A non-positive limit, a null
                // type or any error returns null. No matching rows returns an empty list.
                String sql = "SELECT  * FROM " + TableName.recentStickerTable + " WHERE " + RecentStickerColumn.type_9
                        + " =?  ORDER BY " + RecentStickerColumn.time_millis_8 + " DESC  LIMIT ?";
                ArrayList<String> args = new ArrayList<>();
                args.add(type);
                args.add("" + limit);
                AppLog.debug("DatabaseHelper", sql);
                Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
                ArrayList<StickerObject> stickers = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        stickers.add(readRecentSticker(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return stickers;
            } catch (Exception e) {
                AppLog.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the parts of the media hole that remain outside the range [rangeStart, rangeEnd].
     */
    private ArrayList<MediaMessageHoleObject> splitMediaMessageHole(MediaMessageHoleObject hole, long rangeStart, long rangeEnd) {
        ArrayList<MediaMessageHoleObject> parts = new ArrayList<>();
        long start = hole.start;
        if (start < rangeStart && hole.end >= rangeStart) {
            MediaMessageHoleObject before = new MediaMessageHoleObject();
            before.start = hole.start;
            before.end = rangeStart - 1L;
            before.type = hole.type;
            parts.add(before);
            if (hole.end > rangeEnd) {
                MediaMessageHoleObject after = new MediaMessageHoleObject();
                after.start = rangeEnd + 1L;
                after.end = hole.end;
                after.type = hole.type;
                parts.add(after);
            }
        } else if (start <= rangeEnd) {
            MediaMessageHoleObject after = new MediaMessageHoleObject();
            after.start = rangeEnd + 1L;
            after.end = hole.end;
            after.type = hole.type;
            parts.add(after);
        }
        return parts;
    }

    private void deleteRecentSticker(String stickerId, String type) {
        if (stickerId != null && type != null) {
            ArrayList<String> args = new ArrayList<>();
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String deleteSql = "DELETE FROM " + TableName.recentStickerTable;
            String sql = deleteSql + " WHERE " + RecentStickerColumn.sticker_id_1 + " =?   AND " + RecentStickerColumn.type_9
                    + " =? ";
            args.add(stickerId);
            args.add(type);
            AppLog.debug("DatabaseHelper", sql);
            writableDatabase.execSQL(sql, args.toArray(new String[0]));
        }
    }

    private void increaseChatHintRate(String guid, ChatObject.ChatType type) {
        // Only chats of type User are counted. Any other type, or a null guid, is ignored.
        if (guid != null && type == ChatObject.ChatType.User) {
            TableName chatHint = TableName.chatHint;
            String tableName = String.valueOf(chatHint);
            ChatHintColumn rate4 = ChatHintColumn.rate4;
            String rateColumn = String.valueOf(rate4);
            String rateValue = String.valueOf(rate4);
            ChatHintColumn guid1 = ChatHintColumn.guid1;
            // rateValue holds the column name, so this sets the rate to its current value plus 1.
            // The update runs before the insert. For an existing row it raises the rate and the
            // insert is ignored. For a new row the update matches nothing and the insert starts
            // the rate at 1. Running the insert first would count a new chat twice.
            String updateSql = "UPDATE " + tableName + " SET " + rateColumn + " = " + rateValue + "+ ?   WHERE " + guid1 + " = ?";
            getWritableDatabase().execSQL(updateSql, new String[]{"1", guid});
            String insertSql = "INSERT or Ignore INTO " + chatHint + "(" + guid1 + "," + ChatHintColumn.type2 + ","
                    + ChatHintColumn.time3 + "," + rate4 + ") VALUES(?,?,?,?)";
            getWritableDatabase().execSQL(insertSql, new String[]{guid, "" + type, "" + System.currentTimeMillis(), "1"});
        }
    }

    /**
     * Adds one hole covering the whole message range when the chat has none yet.
     */
    private void initMessageHoleIfEmpty(SQLiteDatabase database, String guid) {
        // A count of zero or less means the chat has no holes yet.
        if (countMessageHoles(database, guid) <= 0) {
            MessageHoleObject hole = new MessageHoleObject();
            hole.start = 1L;
            hole.end = 9223372036854674577L;
            insertMessageHole(database, hole, guid, true);
        }
    }

    private void initMediaMessageHoleIfEmpty(SQLiteDatabase database, String guid, GetMessagesInput.FilterTypeEnum type) {
        // The count and the new hole are per filter type, so each type gets its own initial hole.
        if (countMediaMessageHoles(database, guid, type) <= 0) {
            MediaMessageHoleObject hole = new MediaMessageHoleObject();
            hole.start = 1L;
            hole.end = 9223372036854674577L;
            hole.type = type;
            saveMediaMessageHole(database, hole, guid, type, true);
        }
    }

    private void saveMediaMessageHole(SQLiteDatabase database, MediaMessageHoleObject hole, String guid,
            GetMessagesInput.FilterTypeEnum filterType, boolean replace) {
        ArrayList<MediaMessageHoleObject> holes = new ArrayList<>();
        holes.add(hole);
        saveMediaMessageHoles(database, holes, guid, replace);
    }

    private void insertMessageHole(SQLiteDatabase database, MessageHoleObject hole, String guid, boolean replace) {
        ArrayList<MessageHoleObject> holes = new ArrayList<>();
        holes.add(hole);
        insertMessageHoles(database, holes, guid, replace);
    }

    private boolean isMessageHoleInRange(MessageHoleObject hole, long rangeStart, long rangeEnd) {
        // Both bounds are inclusive, so hole [20,30] counts as inside range [20,30] and is dropped
        // whole rather than split.
        return hole.start >= rangeStart && hole.end <= rangeEnd;
    }

    private boolean isMediaMessageHoleInRange(MediaMessageHoleObject hole, long rangeStart, long rangeEnd) {
        return hole.start >= rangeStart && hole.end <= rangeEnd;
    }

    /**
     * Removes the range [rangeStart, rangeEnd] from the chat's message holes, keeping the parts outside it.
     */
    private void clearMessageHoleRange(SQLiteDatabase database, String guid, long rangeStart, long rangeEnd) {
        // A zero bound becomes 1 because the initial hole starts at 1. Range [0,0] is treated as
        // [1,1].
        if (rangeStart == 0L) {
            rangeStart = 1L;
        }
        if (rangeEnd == 0L) {
            rangeEnd = 1L;
        }
        ArrayList<MessageHoleObject> holes = getMessageHolesInRange(guid, rangeStart, rangeEnd);
        // A chat with no holes at all gets a single hole from 1 to the fixed upper bound. The
        // lookup is then repeated so the new hole can be cut.
        if (holes.size() == 0) {
            initMessageHoleIfEmpty(database, guid);
            holes = getMessageHolesInRange(guid, rangeStart, rangeEnd);
        }
        ArrayList<MessageHoleObject> toDelete = new ArrayList<>();
        ArrayList<MessageHoleObject> remaining = new ArrayList<>();
        // Every hole the lookup returned is deleted, including holes that only partly overlap.
        // Their parts outside the range are written back afterwards, so only the range itself
        // leaves the hole table.
        toDelete.addAll(holes);
        for (MessageHoleObject hole : holes) {
            if (!isMessageHoleInRange(hole, rangeStart, rangeEnd)) {
                remaining.addAll(splitMessageHole(hole, rangeStart, rangeEnd));
            }
        }
        deleteMessageHoles(database, toDelete, guid);
        insertMessageHoles(database, remaining, guid, true);
    }

    private ChatParamUpdateTimeObject readChatParamUpdateTime(Cursor cursor) {
        ChatParamUpdateTimeObject updateTime = new ChatParamUpdateTimeObject();
        updateTime.setParamUpdateTimestamp(ChatParamUpdateTimeObject.Params.chat_keypad,
                cursor.getLong(cursor.getColumnIndex("" + ChatColumn.chat_keypad_timestamp_63)));
        updateTime.update_timestamp = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.timestamp64));
        return updateTime;
    }

    /**
     * Removes the range [rangeStart, rangeEnd] from the chat's media holes of one type, keeping the parts outside it.
     */
    private void clearMediaMessageHoleRange(SQLiteDatabase database, String guid, long rangeStart, long rangeEnd,
            GetMessagesInput.FilterTypeEnum filterType) {
        // Same zero-to-1 rule as for message holes. Only holes of the given filter type are read,
        // created or rewritten here.
        if (rangeStart == 0L) {
            rangeStart = 1L;
        }
        if (rangeEnd == 0L) {
            rangeEnd = 1L;
        }
        ArrayList<MediaMessageHoleObject> holes = getMediaMessageHoles(guid, rangeStart, rangeEnd, filterType);
        if (holes.size() == 0) {
            initMediaMessageHoleIfEmpty(database, guid, filterType);
            holes = getMediaMessageHoles(guid, rangeStart, rangeEnd, filterType);
        }
        ArrayList<MediaMessageHoleObject> toDelete = new ArrayList<>();
        ArrayList<MediaMessageHoleObject> remaining = new ArrayList<>();
        toDelete.addAll(holes);
        for (MediaMessageHoleObject hole : holes) {
            if (!isMediaMessageHoleInRange(hole, rangeStart, rangeEnd)) {
                remaining.addAll(splitMediaMessageHole(hole, rangeStart, rangeEnd));
            }
        }
        deleteMediaMessageHoles(database, toDelete, guid);
        saveMediaMessageHoles(database, remaining, guid, true);
    }

    public ArrayList<ChatAbsObject> getGroupInfos(String[] guids) {
        try {
            if (guids != null && guids.length != 0) {
                String selectSql = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1
                        + " in ";
                ArrayList<String> args = new ArrayList<>(guids.length);
                StringBuilder builder = new StringBuilder("(");
                // The placeholders are built from the last guid to the first. Order does not
                // matter inside IN. Three guids give "(? ,? ,? )". A null or empty array, or any
                // error, yields an empty list rather than null.
                for (int i = guids.length - 1; i >= 0; i--) {
                    builder.append("? ");
                    args.add("" + guids[i]);
                    if (i == 0) {
                        builder.append(")");
                    } else {
                        builder.append(",");
                    }
                }
                String sql = selectSql + builder;
                AppLog.debug("DatabaseHelper", sql);
                Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
                ArrayList<ChatAbsObject> chats = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        chats.add(cursorToChatAbsObject(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return chats;
            }
            return new ArrayList<>();
        } catch (Exception e) {
            AppLog.error(e);
            return new ArrayList<>();
        }
    }

    public void clearMediaMessageHoles(String guid, long rangeStart, long rangeEnd, GetMessagesInput.FilterTypeEnum filterType) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            clearMediaMessageHoleRange(writableDatabase, guid, rangeStart, rangeEnd, filterType);
        } catch (Exception e) {
            AppLog.error(e);
        }
        // The transaction is marked successful even when the clear throws, since the exception is
        // only logged. Whatever changes were made before the failure are committed.
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }
}
