package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.OnlineTimeObjet;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.ServiceInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.velsavan.iptv.model.messenger.WarningObject;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG;

    enum UserColumn {
        user_guid1,
        first_name2,
        last_name3,
        phone4,
        username5,
        avatar_thumbnail_fild_id6,
        avatar_thumbnail_dc_id7,
        avatar_thumbnail_access_hash8,
        last_online9, bio10, is_deleted11, is_verified12, is_contact13, count_common_groups14,
        warning_info_json15,can_receive_call16,can_video_call17,
        online_time_type18,
        online_time_exact_time19 ,
        online_time_approximate_period20

    }

    /**
     * Returns null for a null filter and when neither the message holes nor the media holes of
     * this filter leave a gap below max_id. Otherwise it returns the messages between the gap's
     * end and max_id. An empty list, not null, is returned on any failure.
     */
    public ArrayList<RGHMessage> fetchMessagesWithHoles(String guid, long max_id, int limit, boolean is_before, GetMessagesInput.FilterTypeEnum filterType) {
        if (filterType == null)
            return null;
        ArrayList<RGHMessage> result;
        SQLiteDatabase database = getReadableDatabase();
        try {

            long end = 0;

            String query;
            Cursor cursor;

            // MAX over no matching rows is SQL NULL, which getLong reads as 0. That is why a 0 end
            // is checked against the full hole count below.
            query = "SELECT MAX ( " + MessageHoleColumn.end3 + " ) FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1 + "=? ";
            ArrayList<String> args = new ArrayList<>();
            args.add(guid);
            query += "  And  " + MessageHoleColumn.start2 + " <= ?";
            args.add(max_id + "");
            cursor = database.rawQuery(query, args.toArray(new String[]{}));
            boolean noMessageHole = false;
            long messageMaxEnd = 0;
            if (cursor.moveToFirst()) {
                messageMaxEnd = cursor.getLong(0);
            }
            cursor.close();
            // A 0 end counts as "no hole" only when the chat has no message holes at all. Example
            // with holes (10..50) and (60..80): for max_id 70, MAX(end) is 80 and 80 >= 70, so
            // there is no hole. For max_id 100, 80 < 100 leaves a gap, and 80 becomes the end.
            if (messageMaxEnd >= max_id || (messageMaxEnd == 00 && this.countMessageHoles(database, guid) == 0))
                noMessageHole = true;

            boolean noMediaHole = false;
            // Same test as above, limited to holes of the requested filter type. The filter is
            // bound by its string form.
            query = "SELECT MAX ( " + MediaMessageHoleColumn.end3 + " ) FROM " + TableName.mediaMessageHoleTable + " WHERE " + MediaMessageHoleColumn.guid1 + "=? ";
            args = new ArrayList<>();
            args.add(guid);
            query += "  And  " + MediaMessageHoleColumn.start2 + " <= ?";
            args.add(max_id + "");
            query += "  And  " + MediaMessageHoleColumn.type4 + " = ?";
            args.add(filterType + "");
            cursor = database.rawQuery(query, args.toArray(new String[]{}));

            long mediaMessageHoleEnd = 0;
            if (cursor.moveToFirst())
                mediaMessageHoleEnd = cursor.getLong(0);
            cursor.close();

            if (mediaMessageHoleEnd >= max_id || (mediaMessageHoleEnd == 00 && this.countMediaMessageHoles(database, guid, filterType) == 0))
                noMediaHole = true;


            // The branches cover every combination of the two flags, so end is always assigned
            // from one of the two table results.
            if (noMessageHole && noMediaHole)
                return null;
            else if (!noMessageHole && !noMediaHole) {
                // When both tables leave a gap, the lower end is used as the lower bound passed to
                // queryMessages.
                end = Math.min(messageMaxEnd, mediaMessageHoleEnd);
            } else if (!noMessageHole) {
                end = messageMaxEnd;
            } else if (!noMediaHole) {
                end = mediaMessageHoleEnd;
            }


            result = queryMessages(guid, end, max_id, limit, false, is_before, filterType);
            // An empty result is rejected when an older hole (end below max_id) exists. If end
            // equals both table ends, only the message-hole check runs, because the else-if is
            // skipped.
            if (result.size() == 0 && end == messageMaxEnd) {
                if (countHolesBefore(database, guid, max_id) > 0)
                    return null;
            } else if (result.size() == 0 && end == mediaMessageHoleEnd) {
                if (this.countMediaMessageHolesBefore(database, guid, max_id, filterType) > 0)
                    return null;
            }

            return result;
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Failures give an empty list, so an error is never reported as null.
            return new ArrayList<>();
        }

    }

    /**
     * Wraps one id in a set. Returns the first match, or null when nothing is found.
     */
    public RGHMessage getMessage(String guide, long message_Id) {
        Set<String> setIds = new HashSet<>();
        setIds.add(message_Id + "");
        ArrayList<RGHMessage> messages = getMessagesByIds(guide, setIds);
        if (messages != null && messages.size() > 0)
            return messages.get(0);
        else return null;
    }

    enum ServiceColumn {
        service_guid1,
        service_title2,
        avatar_thumbnail_file_id3,
        avatar_thumbnail_access_hash4,
        avatar_thumbnail_dc_id5,
        description6,
        warning_json7,
        is_deleted8,
        is_verified9,
        updated_time10

    }

    /**
     * The cursor must be positioned on a row and contain every column read here. getColumnIndex
     * gives -1 for a missing column, and reading index -1 throws.
     */
    public ServiceInfoObject readServiceInfo(Cursor cursor) {
        ServiceInfoObject serviceInfoObject = new ServiceInfoObject();
        serviceInfoObject.service_guid = cursor.getString(cursor.getColumnIndex(ServiceColumn.service_guid1 + ""));

        serviceInfoObject.service_title = cursor.getString(cursor.getColumnIndex(ServiceColumn.service_title2 + ""));
        long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(ServiceColumn.avatar_thumbnail_file_id3 + ""));
        // A file id of 0 (or NULL, read as 0) means no avatar. Hash and dc id are only read when
        // an id exists.
        if (avatar_thumbnail_file_id != 0) {
            AvatarFileInline avatarFile=new AvatarFileInline();
            avatarFile.file_id=avatar_thumbnail_file_id;
            avatarFile.access_hash_rec  = cursor.getString(cursor.getColumnIndex(ServiceColumn.avatar_thumbnail_access_hash4 + ""));
            avatarFile.dc_id = cursor.getString(cursor.getColumnIndex(ServiceColumn.avatar_thumbnail_dc_id5 + ""));
            serviceInfoObject.avatar_thumbnail = avatarFile;

        }
        serviceInfoObject.description = cursor.getString(cursor.getColumnIndex(ServiceColumn.description6 + ""));

        String warning_info_json = cursor.getString(cursor.getColumnIndex(ServiceColumn.warning_json7 + ""));

        // Null, empty or unparsable JSON leaves warning_info unset. Parse errors are dropped.
        if (warning_info_json != null)
            try {
                if (!warning_info_json.isEmpty())
                    serviceInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json, WarningObject.class);

            } catch (Exception e) {

            }
        // Only a stored 1 counts as true. NULL reads as 0, which is false.
        serviceInfoObject.is_deleted= ( cursor.getInt(cursor.getColumnIndex(ServiceColumn.is_deleted8 + "")))==1;
        serviceInfoObject.is_verified = ( cursor.getInt(cursor.getColumnIndex(ServiceColumn.is_verified9 + "")))==1;
        serviceInfoObject.updated_time= ( cursor.getLong(cursor.getColumnIndex(ServiceColumn.updated_time10 + "")));

        return serviceInfoObject;
    }

    /**
     * In all column enums the constant names are the SQL column names, because they are
     * concatenated into queries. Renaming a constant breaks reading existing tables.
     */
    enum MessageHoleColumn {
        guid1,
        start2,
        end3
    }

    enum MediaMessageHoleColumn {
        guid1,
        start2,
        end3,
        type4
    }

    enum MyStickerSetColumn {
        sticker_set_id_1,
        updatedTime_2,
        sticker_set_data_3
    }

    /**
     * Returns null when the stored JSON cannot be parsed.
     */
    public GetStickerSetByIdOutput readStickerSet(Cursor cursor) {
        String sticker_set_data = cursor.getString(cursor.getColumnIndex(MyStickerSetColumn.sticker_set_data_3 + ""));
        GetStickerSetByIdOutput getStickerSetByIdOutput = null;
        try {
            getStickerSetByIdOutput = ApplicationLoader.getGson().fromJson(sticker_set_data, GetStickerSetByIdOutput.class);
        } catch (Exception e) {

        }
        return getStickerSetByIdOutput;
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

    /**
     * Returns null for a row without a sticker id. The file is attached only for a nonzero file
     * id.
     */
    public StickerObject readRecentSticker(Cursor cursor) {
        String sticker_id = cursor.getString(cursor.getColumnIndex(RecentStickerColumn.sticker_id_1 + ""));
        if (sticker_id == null || sticker_id.isEmpty())
            return null;
        StickerObject stickerObject = new StickerObject();
        stickerObject.sticker_id = sticker_id;
        stickerObject.sticker_set_id = cursor.getString(cursor.getColumnIndex(RecentStickerColumn.sticker_set_id_2 + ""));
        stickerObject.w_h_ratio = cursor.getFloat(cursor.getColumnIndex(RecentStickerColumn.w_h_ratio_3 + ""));
        stickerObject.emoji_character = cursor.getString(cursor.getColumnIndex(RecentStickerColumn.emoji_character_4 + ""));
        long  file_file_id = cursor.getLong(cursor.getColumnIndex(RecentStickerColumn.file_file_id_5 + ""));
        if (file_file_id != 0) {
            AvatarFileInline file=new AvatarFileInline();
            file.file_id=file_file_id;
            file.dc_id   = cursor.getString(cursor.getColumnIndex(RecentStickerColumn.file_dc_id_7 + ""));
            file.access_hash_rec = cursor.getString(cursor.getColumnIndex(RecentStickerColumn.file_access_hash_rec_6 + ""));

            stickerObject.file = file;
        }
        return stickerObject;
    }

    /**
     * Counts every hole of the chat, whatever its range. fetchMessagesWithHoles uses it to tell
     * "no rows" apart from a real 0 end.
     */
    public int countMessageHoles(SQLiteDatabase database, String guid) {
        String query = "SELECT COUNT (*) FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1 + "=? ";
        ArrayList<String> args = new ArrayList<>();
        args.add(guid);
        Cursor cursor = database.rawQuery(query, args.toArray(new String[]{}));
        new ArrayList<>();
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }


    /**
     * The cursor must hold every UserColumn on the current row.
     */
    public UserObject2 readUser(Cursor cursor) {
        UserObject2 userObject2 = new UserObject2();
        userObject2.user_guid = cursor.getString(cursor.getColumnIndex(UserColumn.user_guid1 + ""));
        userObject2.first_name = cursor.getString(cursor.getColumnIndex(UserColumn.first_name2 + ""));
        userObject2.last_name = cursor.getString(cursor.getColumnIndex(UserColumn.last_name3 + ""));
        userObject2.phone = cursor.getString(cursor.getColumnIndex(UserColumn.phone4 + ""));
        userObject2.username = cursor.getString(cursor.getColumnIndex(UserColumn.username5 + ""));
        long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(UserColumn.avatar_thumbnail_fild_id6 + ""));
        if (avatar_thumbnail_file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = avatar_thumbnail_file_id;
            avatarFileInline.dc_id = cursor.getString(cursor.getColumnIndex(UserColumn.avatar_thumbnail_dc_id7 + ""));
            avatarFileInline.access_hash_rec =cursor.getString(cursor.getColumnIndex(UserColumn.avatar_thumbnail_access_hash8 + ""));
            userObject2.avatar_thumbnail = avatarFileInline;
        }
        userObject2.last_online = cursor.getLong(cursor.getColumnIndex(UserColumn.last_online9 + ""));;
        userObject2.bio = cursor.getString(cursor.getColumnIndex(UserColumn.bio10 + ""));;
        userObject2.is_deleted= ( cursor.getInt(cursor.getColumnIndex(UserColumn.is_deleted11 + "")))==1;
        userObject2.is_verified = ( cursor.getInt(cursor.getColumnIndex(UserColumn.is_verified12 + "")))==1;
        userObject2.isContact = ( cursor.getInt(cursor.getColumnIndex(UserColumn.is_contact13 + "")))==1;
        userObject2.count_common_groups=cursor.getInt(cursor.getColumnIndex(UserColumn.count_common_groups14 + ""));


        userObject2.can_receive_call= ( cursor.getInt(cursor.getColumnIndex(UserColumn.can_receive_call16 + "")))==1;
        userObject2.can_video_call= ( cursor.getInt(cursor.getColumnIndex(UserColumn.can_video_call17 + "")))==1;


// online_time stays unset when the stored type is NULL. Exact and Approximate fill their own
// field, and any other type clears it. An unknown enum name, or a NULL approximate period
// (valueOf(null) throws), also ends with online_time cleared.
try {
    String online_time_type = cursor.getString(cursor.getColumnIndex(UserColumn.online_time_type18 + ""));
    if (online_time_type!=null) {
        userObject2.online_time = new OnlineTimeObjet();
        userObject2.online_time.type = OnlineTimeObjet.Type.valueOf(online_time_type);
        if (userObject2.online_time.type == OnlineTimeObjet.Type.Exact)
            userObject2.online_time.exact_time = cursor.getLong(cursor.getColumnIndex(UserColumn.online_time_exact_time19 + ""));
        else if (userObject2.online_time.type == OnlineTimeObjet.Type.Approximate)
            userObject2.online_time.approximate_period = OnlineTimeObjet.ApproximatePeriodEnum.valueOf(cursor.getString(cursor.getColumnIndex(UserColumn.online_time_approximate_period20 + "")));
        else
            userObject2.online_time=null;
    }
}catch (Exception e) {
    userObject2.online_time=null;
}


        // Null, empty or unparsable warning JSON leaves warning_info unset.
        String warning_info_json = cursor.getString(cursor.getColumnIndex(UserColumn.warning_info_json15 + ""));

        if (warning_info_json != null)
            try {
                if (!warning_info_json.isEmpty())
                    userObject2.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json, WarningObject.class);

            } catch (Exception e) {

            }

        // Called last, after every field above has been filled from the cursor.
        userObject2.fillAttribute();

        return userObject2;

    }

    // Counts the message holes of a chat that end below the given message id
    public int countHolesBefore(SQLiteDatabase database, String guid, long max_id) {
        String table = String.valueOf(TableName.messageHoleTable);
        String guidColumn = String.valueOf(MessageHoleColumn.guid1);
        MessageHoleColumn endColumn = MessageHoleColumn.end3;
        // Holes whose end is 2 or less are not counted. Example: holes ending at 1, 40 and 90 with
        // max_id 50 count as 1.
        String query = "SELECT COUNT (*) FROM " + table + " WHERE " + guidColumn + "=?  AND " + endColumn + "<?  AND " + endColumn + ">2 ";
        ArrayList<String> args = new ArrayList<>();
        args.add(guid);
        args.add(max_id + "");
        Cursor cursor = database.rawQuery(query, args.toArray(new String[]{}));
        new ArrayList<>();
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Builds a chat entry from a user row, reading only name, avatar and flags. The type is always
     * User.
     */
    public ChatAbsObject readUserAsChat(Cursor cursor) {
        ChatAbsObject chatAbsObject = new ChatAbsObject();
        chatAbsObject.object_guid = cursor.getString(cursor.getColumnIndex(UserColumn.user_guid1 + ""));
        chatAbsObject.first_name = cursor.getString(cursor.getColumnIndex(UserColumn.first_name2 + ""));
        chatAbsObject.last_name = cursor.getString(cursor.getColumnIndex(UserColumn.last_name3 + ""));
        long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(UserColumn.avatar_thumbnail_fild_id6 + ""));
        if (avatar_thumbnail_file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = avatar_thumbnail_file_id;
            avatarFileInline.dc_id = cursor.getString(cursor.getColumnIndex(UserColumn.avatar_thumbnail_dc_id7 + ""));
            avatarFileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(UserColumn.avatar_thumbnail_access_hash8 + ""));
            chatAbsObject.avatar_thumbnail = avatarFileInline;
        }
        chatAbsObject.is_deleted = (cursor.getInt(cursor.getColumnIndex(UserColumn.is_deleted11 + ""))) == 1;
        chatAbsObject.is_verified = (cursor.getInt(cursor.getColumnIndex(UserColumn.is_verified12 + ""))) == 1;
        chatAbsObject.type = ChatObject.ChatType.User;
        return chatAbsObject;
    }

    /**
     * A null filter type is passed through to queryMessages.
     */
    public ArrayList<RGHMessage> queryMessagesWithoutFilter(String guid, long fromId, long toId, int limit, boolean flag, boolean is_before) {
        return queryMessages(guid, fromId, toId, limit, flag, is_before, null);
    }


    /**
     * Constant names are used as table names in SQL. Renaming one points queries at a different
     * table. A new table needs its own DELETE block in clearAllTables to be cleared.
     */
    public static enum TableName {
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
     * Each table is emptied in its own try, so a failure on one table does not stop the rest.
     * There is no transaction, so a failure can leave only some tables cleared. DELETE removes
     * rows and keeps the table definitions.
     */
    public void clearAllTables() {
        try {
            String query = "DELETE  FROM " + TableName.contactTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.sendSeen;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.userTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.fileTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.chatTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.phoneBookTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.botInfoTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.messageTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.localMessageTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.messageHoleTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.mediaMessageHoleTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.channelInfoTable2;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.groupInfoTable2;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.botInfoTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.recentChat;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.notificationTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.myStickerSetTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.recentStickerTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.recentGifTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.serviceTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.shouldGetChat;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.chatLastStateTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.chatHint;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }
        try {
            String query = "DELETE  FROM " + TableName.folderTable;
            getWritableDatabase().execSQL(query);
        } catch (Exception e) {
        }


    }

}
