package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.LiveModels;
import ir.velsavan.iptv.model.messenger.MessageHoleObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.WarningObject;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG;

    public GroupInfoObject getGroupInfoByGuid(String group_guid) {
        // Only the first matching row is used; any further rows are ignored.
        String select_code = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1 + "=? ";
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String> param_list = new ArrayList<>();
        param_list.add(group_guid);

        Cursor c = db.rawQuery(select_code, param_list.toArray(new String[]{}));
        ArrayList<GroupInfoObject> list = new ArrayList<>();
        GroupInfoObject groupInfoObject = null;
        if (c.moveToFirst()) {
            groupInfoObject = cursorToGroupInfo(c);
        }

        c.close();
        return groupInfoObject;
    }

    public FileInlineObject cursorToFileInline(Cursor c) {
        FileInlineObject fileInlineObject = new FileInlineObject();
        long file_id = c.getLong(c.getColumnIndex("" + RecentGifColumn.file_id_1));
        // A file_id of zero or below returns an object with only default fields, and its type is
        // not set to Gif.
        if (file_id > 0 ){
            fileInlineObject.file_id = file_id;
            fileInlineObject.file_name = c.getString(c.getColumnIndex("" + RecentGifColumn.file_name2));
            fileInlineObject.width = c.getInt(c.getColumnIndex("" + RecentGifColumn.width_3));
            fileInlineObject.height = c.getInt(c.getColumnIndex("" + RecentGifColumn.height_4));
            fileInlineObject.time = c.getInt(c.getColumnIndex("" + RecentGifColumn.time_5));
            fileInlineObject.size = c.getLong(c.getColumnIndex("" + RecentGifColumn.size_6));
            fileInlineObject.access_hash_rec = c.getString(c.getColumnIndex("" + RecentGifColumn.access_hash_rec_7));
            fileInlineObject.dc_id = c.getString(c.getColumnIndex("" + RecentGifColumn.dc_id_8));
            fileInlineObject.mime = c.getString(c.getColumnIndex("" + RecentGifColumn.mime_10));
            fileInlineObject.thumb_inline = c.getString(c.getColumnIndex("" + RecentGifColumn.thumb_inline_11));
            fileInlineObject.type = FileInlineObject.FileInlineType.Gif;
        }
        return fileInlineObject;
    }

    public void updateMessagesCountSeen(final Map<Long, Integer> rghMessageCountSeen) {
        SQLiteDatabase db = getWritableDatabase();
    
        // All updates share one transaction so they are committed together rather than one write
        // per message. A message_id with no stored row updates nothing.
        db.beginTransaction();
        try {
            for (Long message_id : rghMessageCountSeen.keySet()) {
                String command = "Update "
                        + TableName.messageTable
                        + " SET "
                        + MessageColumn.count_seen19
                        + "=? WHERE "
                        + MessageColumn.message_id2
                        + "=?";
                ErrorLogger.log("DatabaseHelper", command);

                // The count and the id are bound as strings; the count comes from the map value
                // for this key.
                db.execSQL(command, new String[]{"" + String.valueOf(rghMessageCountSeen.get(message_id)), "" + message_id});
            }
        } catch (Exception as) {
            ErrorLogger.logException(as);
        }
    
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<GroupInfoObject> getGroupInfoListByGuids(ArrayList<String> guids) {
        // An empty list returns a new empty list without touching the database.
        if (guids.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<String> params = new ArrayList<String>();

        StringBuilder selectionBuilder = new StringBuilder("(");
        // Walks the list from its end, and the parameters are added in the same order, so each "?"
        // still pairs with its guid. For example, three guids give "(? ,? ,? )" with the
        // parameters guid2, guid1, guid0. Rows come back in database order, not input order.
        for (int i = guids.size() - 1; i >= 0; i--) {
            selectionBuilder.append("? ");
            params.add("" + guids.get(i));
            if (i == 0) {
                selectionBuilder.append(")");
            } else {
                selectionBuilder.append(",");
            }
        }

        String command = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1 + " IN " + selectionBuilder;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(command, params.toArray(new String[]{}));

        ArrayList<GroupInfoObject> chats = new ArrayList<>();
        GroupInfoObject groupInfoObject = null;
        if (cursor.moveToFirst()) {
            do {
                groupInfoObject = cursorToGroupInfo(cursor);
                if (groupInfoObject != null) {
                    chats.add(groupInfoObject);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return chats;
    }

    public GroupInfoObject cursorToGroupInfo(Cursor c) {
        GroupInfoObject groupInfoObject = new GroupInfoObject();
        groupInfoObject.group_guid = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_guid1));
        groupInfoObject.group_title = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_title2));
        long file_id = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_file_id3));
        // A file_id of 0 means there is no avatar, and avatar_thumbnail stays null.
        if (file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = file_id;
            avatarFileInline.access_hash_rec = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_access_hash4));
            avatarFileInline.dc_id = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_dc_id9));

            groupInfoObject.avatar_thumbnail = avatarFileInline;
        }

        groupInfoObject.count_members = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.count_members5));
        // Flags are stored as integers, and only the value 1 reads as true.
        int is_deleted = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_deleted6));
        groupInfoObject.is_deleted = is_deleted == 1;
        int is_verified = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_verified7));
        groupInfoObject.is_verified = is_verified == 1;
        groupInfoObject.updated_time = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.updated_time8));
        String warning_info = c.getString(c.getColumnIndex("" + GroupInfoColumn2.warning_info10));
        // Malformed or empty JSON leaves warning_info null instead of failing the whole row.
        try{
            if (warning_info!=null && !warning_info.isEmpty())
                groupInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info,WarningObject.class);
        }catch (Exception e){

        }
        groupInfoObject.slow_mode  =  c.getInt(c.getColumnIndex("" + GroupInfoColumn2.slow_mode11));
        groupInfoObject.description = c.getString(c.getColumnIndex("" + GroupInfoColumn2.description12));
        // A null or unknown stored name makes valueOf throw, and the field keeps its default.
        try{
            groupInfoObject.chat_history_for_new_members = GroupInfoObject.ChatHistoryForNewMembers.valueOf(c.getString(c.getColumnIndex("" + GroupInfoColumn2.chat_history_for_new_members13)));
        }catch (Exception e){

        }
        groupInfoObject.event_messages = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.event_messages14)) == 1;
        return groupInfoObject;
    }
        
    
    public void updateLiveStatus(String liveId, LiveModels.LiveStatus liveStatus) {
        // Either argument being null skips the write.
        if (liveId == null) return;
        if (liveStatus == null) return;
        
        SQLiteDatabase db = getWritableDatabase();
        
        // Every message row carrying this live_id gets the same status JSON.
        String command = "Update "
                + TableName.messageTable
                + " SET "
                + MessageColumn.live_status_json62
                + "=? WHERE "
                + MessageColumn.live_id60
                + "=?";
        ErrorLogger.log("DatabaseHelper", command);
        db.execSQL(command, new String[]{ApplicationLoader.getGson().toJson(liveStatus), liveId});
    }

    // Holes of the chat that start, end or fully span inside the given range
    public ArrayList<MessageHoleObject> getMessageHoles(String guid, long start, long end) {
        // An inverted range, or one ending below zero, returns an empty list without querying.
        if (end < start || end < 0) {
            return new ArrayList<>();
        }
        try {
            ArrayList<String> params = new ArrayList<>(2);
            String command = "SELECT  * FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1 + "=?";
            params.add(guid);
            // Three overlap cases with the range start..end. For the range 10..20, a hole 15..30
            // matches because its start falls inside, 5..12 because its end falls inside, and
            // 5..30 because it spans the whole range. A hole lying fully inside, such as 12..18,
            // is already caught by the first case.
            command += "  And  (";

            command += " ( " + MessageHoleColumn.start2 + " >= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.start2 + " <= ?";
            params.add("" + end);
            command += ")";

            command += " Or ";

            command += " ( " + MessageHoleColumn.end3 + " >= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.end3 + " <= ?";
            params.add("" + end);
            command += ")";

            command += " Or ";

            command += " ( " + MessageHoleColumn.start2 + " <= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.end3 + " >= ?";
            params.add("" + end);
            command += ")";

            command += ")";
            ErrorLogger.log("DatabaseHelper", command);

            Cursor cursor = this.getReadableDatabase().rawQuery(command, params.toArray(new String[]{}));

            ArrayList<MessageHoleObject> holes = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    MessageHoleObject messageHoleObject = readMessageHole(cursor);
                    if (messageHoleObject != null) {
                        holes.add(messageHoleObject);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            return holes;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the group info columns into the generic chat shape, so the type is always Group.
     */
    public ChatAbsObject cursorToChatAbsObject(Cursor c) {
        ChatAbsObject chatAbsObject = new ChatAbsObject();
        chatAbsObject.object_guid = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_guid1));
        chatAbsObject.title = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_title2));
        long file_id = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_file_id3));
        if (file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = file_id;
            avatarFileInline.dc_id = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_dc_id9));
            avatarFileInline.access_hash_rec = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_access_hash4));
            chatAbsObject.avatar_thumbnail = avatarFileInline;
        }
        chatAbsObject.is_deleted = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_deleted6)) == 1;
        chatAbsObject.is_verified = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_verified7)) == 1;
        chatAbsObject.type = ChatObject.ChatType.Group;
        return chatAbsObject;
    }

    public void updateMessagePoll(RGHMessage message) {
        SQLiteDatabase db = getWritableDatabase();

        String command = "Update "
                + TableName.messageTable
                + " SET "
                + MessageColumn.json_poll44
                + "=? WHERE "
                + MessageColumn.message_id2
                + "=?";
        ErrorLogger.log("DatabaseHelper", command);
        // The poll is stored as Gson JSON, replacing whatever was there for this message_id.
        db.execSQL(command, new String[]{ApplicationLoader.getGson().toJson(message.poll), "" + message.message_id});
    }
    
    
    /**
     * Column names in SQL come from these constant names, through string concatenation of the
     * enum. Renaming a constant changes the column it reads or writes.
     */
    enum MessageHoleColumn {
        guid1,
        start2,
        end3
    }
    
    /**
     * Each constant's name is used as the table name in SQL, so renaming one points queries at a
     * different table.
     */
    public enum TableName {
        chatTable, // 0
        messageTable, // 1
        contactTable, // 2
        phoneBookTable, // 3
        fileTable, // 4
        sendSeen,  //5
        shouldGetChat,  //6
        chatLastStateTable,  //7
        messageHoleTable,  //8
        mediaMessageHoleTable,  //9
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
        event_messages14
    }

    /**
     * last_used_time_milis_9 is not read by cursorToFileInline.
     */
    enum RecentGifColumn {
        file_id_1,
        file_name2,
        width_3,
        height_4,
        time_5,
        size_6,
        access_hash_rec_7,
        dc_id_8,
        last_used_time_milis_9,
        mime_10,
        thumb_inline_11,
    }
}
