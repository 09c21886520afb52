package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.ServiceInfoObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG;

    /**
     * Constant names are spliced into SQL as column names, so renaming one changes the column
     * every statement reads or writes. The trailing number is part of the column name.
     */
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
        commands_json14,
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
        updated_time10,

    }

    /**
     * Each constant's name is used directly as the table name in SQL, so a rename points queries
     * at a different table.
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
     * Returns the messages of one chat, optionally bounded by id and filtered by file type, newest
     * or oldest first. On any exception it logs and returns an empty list, never null.
     */
    public ArrayList<RGHMessage> getMessages(String chat_id, long afterMsgId, long beforeMsgId, int limit, boolean insertOrderByAsc, boolean loadLocal, GetMessagesInput.FilterTypeEnum filterTypeEnum) {
        try {
            Gson gson = ApplicationLoader.getGson();

            String qeury = "SELECT  * FROM " + TableName.messageTable + " WHERE " + MessageColumn.object_guid1 + "=?";
            ArrayList<String> args = new ArrayList<>(2);
            args.add(chat_id);
            // A bound of 0 or below adds no condition. Both bounds are inclusive, so the boundary
            // messages themselves are returned.
            if (afterMsgId > 0) {
                qeury += ("  And  " + MessageColumn.message_id2 + " >= ?");
                args.add(afterMsgId + "");
            }
            if (beforeMsgId > 0) {
                qeury += ("  And  " + MessageColumn.message_id2 + " <= ?");
                args.add(beforeMsgId + "");
            }
            // Matching is against the string FileInlineType gives for each constant, so stored
            // file_inline_type values must use that same form. Filter values other than the four
            // below add no condition.
            if (filterTypeEnum != null) {
                if (filterTypeEnum == GetMessagesInput.FilterTypeEnum.Media) {
                    qeury += ("  And  (" + MessageColumn.file_inline_type15
                            + " = ?  OR  " + MessageColumn.file_inline_type15 + " = ?)");
                    args.add(FileInlineObject.FileInlineType.Image + "");
                    args.add(FileInlineObject.FileInlineType.Video + "");
                } else if (filterTypeEnum == GetMessagesInput.FilterTypeEnum.File) {
                    qeury += ("  And  " + MessageColumn.file_inline_type15 + " = ?");
                    args.add(FileInlineObject.FileInlineType.File + "");
                } else if (filterTypeEnum == GetMessagesInput.FilterTypeEnum.Voice) {
                    qeury += ("  And  " + MessageColumn.file_inline_type15 + " = ?");
                    args.add(FileInlineObject.FileInlineType.Voice + "");
                } else if (filterTypeEnum == GetMessagesInput.FilterTypeEnum.Music) {
                    qeury += ("  And  " + MessageColumn.file_inline_type15 + " = ?");
                    args.add(FileInlineObject.FileInlineType.Music + "");
                }
            }
            // When local messages are excluded, a row whose is_local_deleted is NULL also fails "<
            // 1" and is dropped, not only rows marked 1.
            if (!loadLocal) {
                qeury += ("  And  " + MessageColumn.is_local_deleted34 + " < ?");
                args.add("1");
            }
            // ORDER BY runs before LIMIT, so direction decides which end of the range is kept.
            // Example: afterMsgId 100, beforeMsgId 0, limit 20 gives the 20 highest ids from 100
            // up when descending, but ids 100 upward when ascending.
            if (insertOrderByAsc == false)
                qeury += (" ORDER BY " + MessageColumn.message_id2 + " DESC ");
            else
                qeury += (" ORDER BY " + MessageColumn.message_id2 + " ASC ");

            qeury += ("  LIMIT  ?");
            args.add(limit + "");
            AppLog.debug("DatabaseHelper", qeury);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(qeury, args.toArray(new String[0]));
            ArrayList<RGHMessage> messages = new ArrayList<>();

            if (c.moveToFirst()) {
                do {
                    RGHMessage message = readMessage(c, gson);
                    messages.add(message);
                } while (c.moveToNext());
            }
            c.close();
            return messages;
        } catch (Exception e) {
            AppLog.error(e);
        }
        return new ArrayList<>();
    }

    /**
     * Removes every row of the chat table. Errors are logged, not thrown.
     */
    public void clearChats() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL("DELETE FROM " + TableName.chatTable);
        } catch (Exception e) {
           AppLog.error(e);
        }

    }

    public ArrayList<RGHMessage> getMessagesByIds(String chatId, Set<String> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = ids.size(); i >= 0; i--) {
            builder.append("? ");
            if (i == 0)
                builder.append(")");
            else
                builder.append(",");
        }
        String qeury = "SELECT  * FROM " + TableName.messageTable + " WHERE " + MessageColumn.object_guid1 + "=?" + "  AND " + MessageColumn.message_id2 + " in " + builder;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> args = new ArrayList<>();
        args.add(chatId);
        args.addAll(ids);
        Cursor c = db.rawQuery(qeury, args.toArray(new String[0]));
        ArrayList<RGHMessage> messages = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                RGHMessage message = readMessage(c);
                messages.add(message);
            } while (c.moveToNext());
        }
        c.close();
        return messages;
    }

    /**
     * A null service writes nothing. Insert or replace rewrites the whole row for a matching key,
     * so columns not listed here are not kept.
     */
    public void saveService(ServiceInfoObject service) {
        if (service == null)
            return;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String sql;
            sql = "INSERT or Replace INTO " + TableName.serviceTable
                    + "(" +
                    ServiceColumn.service_guid1 + ","
                    + ServiceColumn.service_title2 + ","
                    + ServiceColumn.avatar_thumbnail_file_id3 + ","
                    + ServiceColumn.avatar_thumbnail_access_hash4 + ","
                    + ServiceColumn.avatar_thumbnail_dc_id5 + ","
                    + ServiceColumn.description6 + ","
                    + ServiceColumn.warning_json7 + ","
                    + ServiceColumn.is_deleted8 + ","
                    + ServiceColumn.is_verified9 + ","

                    + ServiceColumn.updated_time10
                    + ") VALUES(?,?,?,?,?,?,?,?,?,?)";

            AppLog.debug("DatabaseHelper", sql);
            // Booleans are stored as "1" or "0". Thumbnail fields are NULL when there is no avatar
            // thumbnail, and warning_info is stored as Gson JSON.
            db.execSQL(sql, new String[]{
                    service.service_guid,
                    service.service_title,
                    service.avatar_thumbnail != null ? (service.avatar_thumbnail.file_id + "") : null,
                    service.avatar_thumbnail != null ? service.avatar_thumbnail.access_hash_rec : null,
                    service.avatar_thumbnail != null ? service.avatar_thumbnail.dc_id + "" : null,
                    service.description,
                    service.warning_info != null ? ApplicationLoader.getGson().toJson(service.warning_info) : null,
                    service.is_deleted ? "1" : "0",
                    service.is_verified ? "1" : "0",
                    service.updated_time + "",
            });

        } catch (Exception e) {
            // Failures are logged and swallowed, so callers cannot tell whether the row was
            // written.
            AppLog.error(e);
        }
    }

    public ArrayList<RGHMessage> getMessagesByIdSet(String chatId, Set<String> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = ids.size(); i >= 0; i--) {
            builder.append("? ");
            if (i == 0)
                builder.append(")");
            else
                builder.append(",");
        }

        String query = "SELECT  * FROM " + TableName.messageTable + " WHERE " + MessageColumn.object_guid1 + "=?" + "  AND " + MessageColumn.message_id2 + " in " + builder;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> args = new ArrayList<>();
        args.add(chatId);
        args.addAll(ids);
        Cursor c = db.rawQuery(query, args.toArray(new String[0]));
        ArrayList<RGHMessage> messages = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                RGHMessage message = readMessage(c);
                messages.add(message);
            } while (c.moveToNext());
        }
        c.close();
        return messages;
    }

    /**
     * Unlike the other writers here, this has no try block, so SQL errors reach the caller.
     */
    public void deleteLocalMessages(String objectGuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE  FROM " + TableName.localMessageTable + " WHERE " + LocalMessageColumn.object_guid1 + "=?";
        db.execSQL(sql, new String[]{objectGuid});
    }

    /**
     * All users are written inside one transaction. Exceptions are logged and not rethrown.
     */
    public void saveUsers(Collection<UserObject2> users, boolean isip, boolean updateIfExist, boolean isContact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserObject2 user : users) {
                String sql;
                // Without replace, update an existing row first; the insert below then only adds new users.
                if (updateIfExist == false) {
                    StringBuilder builder = new StringBuilder();
                    ArrayList<String> args = new ArrayList<>();
                    builder.append(UserColumn.first_name2).append("=? ,");
                    builder.append(UserColumn.last_name3).append("=? ,");
                    if (!isip) {
                        builder.append(UserColumn.phone4).append("=? ,");
                        builder.append(UserColumn.username5).append("=? ,");
                    }
                    builder.append(UserColumn.avatar_thumbnail_fild_id6).append("=? ,");
                    builder.append(UserColumn.avatar_thumbnail_dc_id7).append("=? ,");
                    builder.append(UserColumn.avatar_thumbnail_access_hash8).append("=? ,");
                    if (!isip) {
                        builder.append(UserColumn.last_online9).append("=? ,");
                        builder.append(UserColumn.bio10).append("=? ,");
                    }
                    if (!isip) {
                        builder.append(UserColumn.count_common_groups14).append("=? ,");
                        builder.append(UserColumn.warning_info_json15).append("=? ,");
                        builder.append(UserColumn.can_receive_call16).append("=? ,");
                        builder.append(UserColumn.can_video_call17).append("=? ,");
                        builder.append(UserColumn.online_time_type18).append("=? ,");
                        builder.append(UserColumn.online_time_exact_time19).append("=? ,");
                        builder.append(UserColumn.online_time_approximate_period20).append("=? ,");
                    }
                    // is_contact is never in this UPDATE, so an existing user's contact flag keeps
                    // its stored value on this path.
                    builder.append(UserColumn.is_deleted11).append("=? ,");
                    builder.append(UserColumn.is_verified12).append("=? ");

                    builder.insert(0, "UPDATE " + TableName.userTable + " SET ");
                    builder.append("WHERE ").append(UserColumn.user_guid1).append("=?");
                    sql = builder.toString();

                    // Each values array must follow the SET clause order exactly, with user_guid
                    // last for the WHERE. That is 18 columns plus the guid here and 7 plus the
                    // guid for isip.
                    if (!isip) {
                        String[] values = new String[19];
                        values[0] = user.first_name;
                        values[1] = user.last_name;
                        values[2] = user.phone;
                        values[3] = user.username;
                        values[4] = user.avatar_thumbnail != null ? user.avatar_thumbnail.file_id + "" : null;
                        values[5] = user.avatar_thumbnail != null ? user.avatar_thumbnail.dc_id : null;
                        values[6] = user.avatar_thumbnail != null ? user.avatar_thumbnail.access_hash_rec : null;
                        values[7] = user.last_online + "";
                        values[8] = user.bio;
                        values[9] = user.count_common_groups + "";
                        values[10] = user.warning_info != null ? ApplicationLoader.getGson().toJson(user.warning_info) : null;
                        values[11] = user.can_receive_call ? "1" : "0";
                        values[12] = user.can_video_call ? "1" : "0";
                        values[13] = (user.online_time != null && user.online_time.type != null) ? user.online_time.type + "" : null;
                        // exact_time falls back to "0" while type and approximate period fall back
                        // to NULL.
                        values[14] = user.online_time != null ? user.online_time.exact_time + "" : "0";
                        values[15] = (user.online_time != null && user.online_time.approximate_period != null) ? user.online_time.approximate_period + "" : null;
                        values[16] = user.is_deleted ? "1" : "0";
                        values[17] = user.is_verified ? "1" : "0";
                        values[18] = user.user_guid;
                        db.execSQL(sql, values);
                    } else {
                        String[] values = new String[8];
                        values[0] = user.first_name;
                        values[1] = user.last_name;
                        values[2] = user.avatar_thumbnail != null ? user.avatar_thumbnail.file_id + "" : null;
                        values[3] = user.avatar_thumbnail != null ? user.avatar_thumbnail.dc_id : null;
                        values[4] = user.avatar_thumbnail != null ? user.avatar_thumbnail.access_hash_rec : null;
                        values[5] = user.is_deleted ? "1" : "0";
                        values[6] = user.is_verified ? "1" : "0";
                        values[7] = user.user_guid;
                        db.execSQL(sql, values);
                    }
                }
                // Replace deletes and rewrites the whole row, so is_contact becomes 0 unless
                // isContact is set. Ignore leaves an existing row, already updated above,
                // untouched.
                if (updateIfExist) {
                    sql = "INSERT or Replace";
                } else
                    sql = "INSERT or Ignore";
                // The VALUES order below follows this column list, not the enum order, so
                // is_deleted and is_verified come before is_contact here.
                sql += (" INTO " + TableName.userTable + "("
                        + UserColumn.user_guid1 + ","
                        + UserColumn.first_name2 + ","
                        + UserColumn.last_name3 + ","
                        + UserColumn.phone4 + ","
                        + UserColumn.username5 + ","
                        + UserColumn.avatar_thumbnail_fild_id6 + ","
                        + UserColumn.avatar_thumbnail_dc_id7 + ","
                        + UserColumn.avatar_thumbnail_access_hash8 + ","
                        + UserColumn.last_online9 + ","
                        + UserColumn.bio10 + ","
                        + UserColumn.is_deleted11 + ","
                        + UserColumn.is_verified12 + ","
                        + UserColumn.is_contact13 + ","
                        + UserColumn.count_common_groups14 + ","
                        + UserColumn.warning_info_json15 + ", "
                        + UserColumn.can_receive_call16 + " , "
                        + UserColumn.can_video_call17 + " , "
                        + UserColumn.online_time_type18 + " , "
                        + UserColumn.online_time_exact_time19 + " , "
                        + UserColumn.online_time_approximate_period20


                        + " ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                AppLog.debug("DatabaseHelper", sql);
                db.execSQL(sql, new String[]{
                        user.user_guid,
                        user.first_name,
                        user.last_name,
                        user.phone,
                        user.username,
                        user.avatar_thumbnail != null ? user.avatar_thumbnail.file_id + "" : null,
                        user.avatar_thumbnail != null ? user.avatar_thumbnail.dc_id : null,
                        user.avatar_thumbnail != null ? user.avatar_thumbnail.access_hash_rec : null,
                        user.last_online + "",
                        user.bio,

                        user.is_deleted ? "1" : "0",
                        user.is_verified ? "1" : "0",
                        updateIfExist && isContact ? "1" : "0",
                        user.count_common_groups + "",
                        user.warning_info != null ? ApplicationLoader.getGson().toJson(user.warning_info) : null,
                        user.can_receive_call ? "1" : "0",
                        user.can_video_call ? "1" : "0",
                        (user.online_time != null && user.online_time.type != null) ? user.online_time.type + "" : null,
                        user.online_time != null ? user.online_time.exact_time + "" : "0",
                        (user.online_time != null && user.online_time.approximate_period != null) ? user.online_time.approximate_period + "" : null,
                });
            }

        } catch (Exception e) {
            AppLog.error(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The before part is reversed and then the after part is appended, so the result is a single
     * list spanning both sides of messageId.
     */
    public ArrayList<RGHMessage> getMessagesAround(String objectGuid, long messageId, int countAfter, int countBefore) {
        ArrayList<RGHMessage> msgBefore = getMessagesWithHoles(objectGuid, messageId, countBefore);
        // A null before-result is treated as no earlier messages.
        if (msgBefore == null) {
            msgBefore = new ArrayList<>();
        }
        // Starting at messageId + 1 keeps the after range from beginning at messageId itself.
        ArrayList<RGHMessage> msgAfter = loadMessagesFromHoles(objectGuid, messageId + 1, countAfter);
        Collections.reverse(msgBefore);
        msgBefore.addAll(msgAfter);
        return msgBefore;
    }

    /**
     * A null or empty list returns before a database is opened or a transaction begun.
     */
    public void updateBotInfos(ArrayList<ChatAbsObject> infos) {
        if (infos == null || infos.size() == 0)
            return;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Update-then-insert-or-ignore refreshes only these six columns on an existing bot
            // row, keeping description, commands, username and the other columns. A new bot gets a
            // row holding only these columns.
            for (ChatAbsObject botInfoObject : infos) {
                String sql;
                StringBuilder builder = new StringBuilder();
                ArrayList<String> args = new ArrayList<>();
                builder.append(BotInfoColumn.bot_title2).append("=? ,");
                builder.append(BotInfoColumn.avatar_thumbnail_file_id3).append("=? ,");
                builder.append(BotInfoColumn.avatar_thumbnail_access_hash4).append("=? ,");
                builder.append(BotInfoColumn.is_deleted8).append("=? ,");
                builder.append(BotInfoColumn.is_verified9).append("=? ,");
                builder.append(BotInfoColumn.avatar_thumbnail_dc_id5).append("=? ");

                builder.insert(0, "UPDATE " + TableName.botInfoTable + " SET ");
                builder.append("WHERE ").append(BotInfoColumn.bot_guid1).append("=?");
                sql = builder.toString();

                // Order must match the SET clause above, with dc_id fifth and bot_guid last for
                // the WHERE.
                String[] values = new String[7];
                values[0] = botInfoObject.title;
                values[1] = botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.file_id + "" : null;
                values[2] = botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.access_hash_rec : null;
                values[3] = botInfoObject.is_deleted ? "1" : "0";
                values[4] = botInfoObject.is_verified ? "1" : "0";
                values[5] = botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.dc_id : null;
                values[6] = botInfoObject.object_guid;

                db.execSQL(sql, values);

                sql = "INSERT or IGNORE INTO " + TableName.botInfoTable
                        + "("
                        + BotInfoColumn.bot_guid1 + ","
                        + BotInfoColumn.bot_title2 + ","
                        + BotInfoColumn.avatar_thumbnail_file_id3 + ","
                        + BotInfoColumn.avatar_thumbnail_access_hash4 + ","
                        + BotInfoColumn.is_deleted8 + ","
                        + BotInfoColumn.is_verified9 + ","
                        + BotInfoColumn.avatar_thumbnail_dc_id5

                        + ") VALUES(?,?,?,?,?,?,?)";

                AppLog.debug("DatabaseHelper", sql);
                db.execSQL(sql, new String[]{
                        botInfoObject.object_guid,
                        botInfoObject.title,
                        botInfoObject.avatar_thumbnail != null ? (botInfoObject.avatar_thumbnail.file_id + "") : null,
                        botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.access_hash_rec : null,
                        botInfoObject.is_deleted ? "1" : "0",
                        botInfoObject.is_verified ? "1" : "0",
                        botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.dc_id : null,
                });
            }

        } catch (Exception e) {
            AppLog.error(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
