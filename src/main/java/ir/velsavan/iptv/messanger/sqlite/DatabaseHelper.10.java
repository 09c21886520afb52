package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Observable;
import io.reactivex.observers.c_2;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.ErrorLogger;
import model.DeleteMessagesRequest;
import app.rx.IoScheduler;

import java.util.ArrayList;
import java.util.Collection;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String USER_TABLE_SQL;
    private static final String NOTIFICATION_TABLE_SQL;
    private static final String CHAT_HINT_TABLE_SQL;
    private static final String MY_STICKER_SET_TABLE_SQL;

    public enum TableName {
        chatTable,
        messageTable,
        contactTable, phoneBookTable, fileTable,
        sendSeen, shouldGetChat,
        chatLastStateTable,
        messageHoleTable, mediaMessageHoleTable,
        localMessageTable, channelInfoTable2, groupInfoTable2, botInfoTable,
        userTable, recentChat,
        chatHint, notificationTable, recentStickerTable, myStickerSetTable, recentGifTable,
        serviceTable,
        folderTable
    }

    /**
     * Writes each message as one row under objectGuid, ignoring any guid the message itself may
     * carry. A null db makes this a silent no-op. It does not open a transaction, so callers
     * wanting one batch wrap it, as insertMessagesInTransaction does.
     */
    public void insertMessages(SQLiteDatabase db, Collection<RGHMessage> messages, String objectGuid, boolean replace) {
        if (db == null) {
            return;
        }
        for (RGHMessage message : messages) {
            // With OR IGNORE an existing conflicting row is kept as is. With OR REPLACE that row
            // is deleted and a fresh one inserted, so columns not listed here, such as
            // is_local_deleted34 and local_deleted_type_35, fall back to their defaults.
            String sqlInsert = "INSERT or Ignore INTO ";
            if (replace) {
                sqlInsert = "INSERT or Replace INTO ";
            }
            // The column list holds 67 names, 1 to 33 and 36 to 69, skipping the two local-delete
            // columns. The VALUES list holds 5 + 11×5 + 7 = 67 placeholders, and the argument
            // array must follow the column order exactly. Adding a column means updating all three
            // together.
            sqlInsert += TableName.messageTable +
                    "(" + MessageColumn.object_guid1 + "," + MessageColumn.message_id2 + "," + MessageColumn.author_object_guid3 + " , " + MessageColumn.author_type4 + "," + MessageColumn.text5 + "," +
                    MessageColumn.file_inline_file_id6 + "," + MessageColumn.file_inline_mime7 + "," +
                    MessageColumn.file_inline_dc_id8 + "," + MessageColumn.file_inline_access_hash_rec9 + "," + MessageColumn.file_inline_file_name10 + "," +
                    MessageColumn.file_inline_width11 + "," + MessageColumn.file_inline_height12 + "," +
                    MessageColumn.file_inline_time13 + "," + MessageColumn.file_inline_size14 + "," + MessageColumn.file_inline_type15 + "," +
                    MessageColumn.file_inline_auto_play16 + "," + MessageColumn.reply_to_message_id17 + "," + MessageColumn.time18 + ","
                    + MessageColumn.count_seen19 + "," + MessageColumn.is_edited20 + "," +
                    MessageColumn.forward_type_from21 + "," + MessageColumn.forward_message_id22 + "," + MessageColumn.forward_object_guid23 + "," +
                    MessageColumn.reply_timeout24 + "," +
                    MessageColumn.location_longitude25 + "," + MessageColumn.location_latitude26 + "," + MessageColumn.sticker_id27 + "," +
                    MessageColumn.sticker_w_h_ratio28 + "," + MessageColumn.sticker_file_id29 + "," + MessageColumn.sticker_dc_id30 + "," + MessageColumn.sticker_access_hash_rec31 + "," + MessageColumn.sticker_emoji_character32 + ","
                    + MessageColumn.type33 + "," + MessageColumn.local_attached_path36 + "," + MessageColumn.local_attached_path_orginal37 + ","
                    + MessageColumn.contact_phone_number38 + "," + MessageColumn.contact_first_name39 + "," + MessageColumn.contact_last_name40 + "," + MessageColumn.contact_user_guid41 + "," + MessageColumn.contact_vcard42 + "," +
                    MessageColumn.sticker_sticker_set_id43 + "," + MessageColumn.json_poll44 + "," + MessageColumn.file_inline_thumb_inline45 + "," + MessageColumn.file_inline_performer46 + "," +
                    MessageColumn.live_loc_track_id47 + "," + MessageColumn.live_loc_current_location_lat48 + "," + MessageColumn.live_loc_current_location_lon49 + ","
                    + MessageColumn.live_loc_device_hash50 + "," + MessageColumn.live_loc_user_guid51 + "," + MessageColumn.live_loc_status52 + "," + MessageColumn.live_loc_start_time53 + "," + MessageColumn.live_loc_live_period54 + "," + MessageColumn.live_loc_last_update_time55 + ","
                    + MessageColumn.forwarded_no_link_from_title56 + " , " + MessageColumn.key_pad_json57 + " , " + MessageColumn.payment_data_json58 + " , " + MessageColumn.call_data_json59 + " , " + MessageColumn.live_id60 + " , " + MessageColumn.live_access_token61 + " , " + MessageColumn.live_status_json62 + " , "
                    + MessageColumn.metadata_json63 + " , " + MessageColumn.event_json64 + " , " + MessageColumn.author_signature65 + " , " + MessageColumn.live_title66 + " , " + MessageColumn.melvavio_post_data67 + " , " + MessageColumn.melvavio_story_data68 + " , " + MessageColumn.via_bot_guid69
                    + "   ) VALUES(?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?)";
            // Logs the full statement text once per message in the batch.
            ErrorLogger.log(TAG, sqlInsert);
            // Absent sub-objects become "0" for numeric columns and null for text columns, so
            // readers see 0 rather than NULL for width, size, location and live-location times.
            // thumb_inline is kept only for Gif files and music_performer only for Music. The
            // keypad and metadata are stored only when they have rows or parts. Otherwise their
            // columns stay null.
            db.execSQL(sqlInsert, new String[]
                    {
                            objectGuid
                            , "" + message.message_id
                            , message.author_object_guid
                            , message.author_type != null ? "" + message.author_type : null
                            , message.text
                            , message.file_inline != null ? "" + message.file_inline.file_id : null
                            , message.file_inline != null ? message.file_inline.mime : null
                            , message.file_inline != null ? message.file_inline.dc_id : null
                            , message.file_inline != null ? message.file_inline.access_hash_rec : null
                            , message.file_inline != null ? message.file_inline.file_name : null
                            , message.file_inline != null ? "" + message.file_inline.width : "0"
                            , message.file_inline != null ? "" + message.file_inline.height : "0"
                            , message.file_inline != null ? "" + message.file_inline.time : "0"
                            , message.file_inline != null ? "" + message.file_inline.size : "0"
                            , message.file_inline != null ? "" + message.file_inline.type : null
                            , message.file_inline != null && message.file_inline.auto_play ? "1" : "0"
                            , "" + message.reply_to_message_id
                            , "" + message.time
                            , "" + message.count_seen
                            , message.is_edited ? "1" : "0"
                            , message.forwarded_from != null && message.forwarded_from.type_from != null ? "" + message.forwarded_from.type_from : null
                            , message.forwarded_from != null ? "" + message.forwarded_from.message_id : "0"
                            , message.forwarded_from != null ? message.forwarded_from.object_guid : null
                            , "" + message.reply_timeout
                            , message.location != null ? "" + message.location.longitude : "0"
                            , message.location != null ? "" + message.location.latitude : "0"
                            , message.sticker != null ? message.sticker.sticker_id : null
                            , message.sticker != null ? "" + message.sticker.w_h_ratio : "0"
                            , message.sticker != null ? "" + message.sticker.getFileId() : null
                            , message.sticker != null ? message.sticker.getDcId() : null
                            , message.sticker != null ? message.sticker.getHashRec() : null
                            , message.sticker != null ? message.sticker.emoji_character : null
                            , message.type != null ? "" + message.type : null
                            , message.file_inline != null ? message.file_inline.local_attach_path : null
                            , message.file_inline != null ? message.file_inline.local_attach_path_orginal : null
                            , message.contact_message != null ? message.contact_message.phone_number : null
                            , message.contact_message != null ? message.contact_message.first_name : null
                            , message.contact_message != null ? message.contact_message.last_name : null
                            , message.contact_message != null ? message.contact_message.user_guid : null
                            , message.contact_message != null ? message.contact_message.vcard : null
                            , message.sticker != null ? message.sticker.sticker_set_id : null
                            , message.poll != null ? ApplicationLoader.getGson().toJson(message.poll) : null
                            , message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Gif ? message.file_inline.thumb_inline : null
                            , message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Music ? message.file_inline.music_performer : null
                            , message.live_location != null ? message.live_location.live_loc_track_id : null
                            , message.live_location != null ? "" + message.live_location.current_location.latitude : "0"
                            , message.live_location != null ? "" + message.live_location.current_location.longitude : "0"
                            , message.live_location != null ? message.live_location.device_hash : null
                            , message.live_location != null ? message.live_location.user_guid : null
                            , message.live_location != null && message.live_location.status != null ? "" + message.live_location.status : null
                            , message.live_location != null ? "" + message.live_location.start_time : "0"
                            , message.live_location != null ? "" + message.live_location.live_period : "0"
                            , message.live_location != null ? "" + message.live_location.last_update_time : "0"
                            , message.forwarded_no_link != null ? message.forwarded_no_link.from_title : null
                            , message.inline_keypad != null && message.inline_keypad.rows != null && message.inline_keypad.rows.size() > 0 ? ApplicationLoader.getGson().toJson(message.inline_keypad) : null
                            , message.payment_data != null ? ApplicationLoader.getGson().toJson(message.payment_data) : null
                            , message.message_call != null ? ApplicationLoader.getGson().toJson(message.message_call) : null
                            , message.live_data != null ? message.live_data.live_id : null
                            , message.live_data != null ? message.live_data.access_token : null
                            , message.live_data != null && message.live_data.live_status != null ? ApplicationLoader.getGson().toJson(message.live_data.live_status) : null
                            , message.metadata != null && message.metadata.meta_data_parts != null && !message.metadata.meta_data_parts.isEmpty() ? ApplicationLoader.getGson().toJson(message.metadata) : null
                            , message.event_data != null && message.event_data.type != null ? ApplicationLoader.getGson().toJson(message.event_data) : null
                            , message.author_signature
                            , message.live_data != null ? message.live_data.title : null
                            , message.melvavio_post_data != null ? ApplicationLoader.getGson().toJson(message.melvavio_post_data) : null
                            , message.melvavio_story_data != null ? ApplicationLoader.getGson().toJson(message.melvavio_story_data) : null
                            , message.via_bot_guid
                    }
            );
        }
    }

    /**
     * Empties every table named in TableName, in declaration order. A constant with no matching
     * table makes execSQL throw, and the tables after it are left untouched.
     */
    public void clearAllTables(boolean closeDatabase) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        for (TableName tableName : TableName.values()) {
            sqLiteDatabase.execSQL("DELETE  FROM " + tableName);
        }

        // After close, the next getWritableDatabase or getReadableDatabase call on this helper
        // opens a new connection.
        if (closeDatabase) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns an empty list both for an empty input and for any failure, so an empty result does
     * not prove the users are absent. Rows come back in database order, not input order.
     */
    public ArrayList<UserObject2> getUsers(ArrayList<String> user_guid) {
        try {
            // Without this return the loop below would not run, and the clause would be the bare
            // "(" that SQLite rejects.
            if (user_guid.size() == 0) {
                return new ArrayList<>();
            }
            ArrayList<String> args = new ArrayList<>();
            StringBuilder str = new StringBuilder("(");
            // Placeholders and arguments are appended in the same step, so the reverse walk still
            // pairs them one to one. For guids a, b, c this builds "(? ,? ,? )" with args c, b, a.
            // "" + null yields the string "null", not SQL NULL.
            for (int i = user_guid.size() - 1; i >= 0; i--) {
                str.append("? ");
                args.add("" + user_guid.get(i));
                if (i == 0) {
                    str.append(")");
                } else {
                    str.append(",");
                }
            }
            String sql = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.user_guid1 + " IN  " + str;
            ErrorLogger.log(TAG, sql);
            // SQLite caps the number of bound parameters per statement. A longer list throws here
            // and ends in the empty result below.
            Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
            ArrayList<UserObject2> users = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    users.add(readUser(c));
                } while (c.moveToNext());
            }
            c.close();
            return users;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    public void addFavoriteSticker(String stickerId) {
        deleteRecentSticker(stickerId, "" + StickerObject.typeEnum.favorite);
    }

    /**
     * The catch sits inside the transaction and the commit follows it unconditionally. When one
     * message fails, the rows inserted before it are committed and the rest are skipped.
     */
    public void insertMessagesInTransaction(Collection<RGHMessage> messageObjects, String objectGuid, boolean replace) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertMessages(db, messageObjects, objectGuid, replace);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Failures are swallowed without logging.
     */
    public void deleteChatHint(String guid) {
        try {
            String sql = "DELETE  FROM " + TableName.chatHint + " WHERE " + ChatHintColumn.guid1 + "=?";
            getWritableDatabase().execSQL(sql, new String[]{guid});
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first match or null. getChats never returns null, so the null check only guards
     * an empty list.
     */
    public ChatAbsObject getChat(String user_guid) {
        ArrayList<ChatAbsObject> chats = getChats(new String[]{user_guid});
        if (chats != null && chats.size() > 0) {
            return chats.get(0);
        }
        return null;
    }

    public void addRecentSticker(String stickerId) {
        deleteRecentSticker(stickerId, "" + StickerObject.typeEnum.recent);
    }

    /**
     * Removes every row of recentChat. Failures are swallowed without logging.
     */
    public void deleteRecentChats() {
        try {
            String sql = "DELETE  FROM " + TableName.recentChat;
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Looks the ids up in userTable, returning an empty list for null, empty input or any failure.
     * Placeholders and arguments are built in reverse in the same way as getUsers.
     */
    public ArrayList<ChatAbsObject> getChats(String[] chatIds) {
        try {
            if (chatIds == null || chatIds.length == 0) {
                return new ArrayList<>();
            }
            String sql = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.user_guid1 + " in ";
            ArrayList<String> args = new ArrayList<>(chatIds.length);
            StringBuilder str = new StringBuilder("(");
            for (int i = chatIds.length - 1; i >= 0; i--) {
                str.append("? ");
                args.add("" + chatIds[i]);
                if (i == 0) {
                    str.append(")");
                } else {
                    str.append(",");
                }
            }
            sql += str;
            ErrorLogger.log(TAG, sql);
            Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
            ArrayList<ChatAbsObject> chats = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    chats.add(readChatAbs(c));
                } while (c.moveToNext());
            }
            c.close();
            return chats;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * A null id is bound as the string "null", so it matches nothing rather than rows with a NULL
     * id. Exceptions propagate to the caller.
     */
    public void deleteMyStickerSet(String sticker_set_id) {
        ArrayList<String> args = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM " + TableName.myStickerSetTable;
        sql += " WHERE " + MyStickerSetColumn.sticker_set_id_1 + " =?  ";
        args.add("" + sticker_set_id);
        ErrorLogger.log(TAG, sql);
        db.execSQL(sql, args.toArray(new String[0]));
    }

    /**
     * Observable.just(1) is only a trigger that moves saveMessages onto
     * IoScheduler.singleScheduler(). The call returns before anything is saved. The caller's list
     * is handed over by reference.
     */
    public void saveMessagesInBackground(final String finalObjectGuid, final ArrayList<RGHMessage> finalMessages, final long finalMinId, final long finalMaxId) {
        Observable.just(1).observeOn(IoScheduler.singleScheduler()).subscribe(new c_2<Integer>() {
            @Override
            public void onNext(Integer integer) {
                saveMessages(finalObjectGuid, finalMessages, finalMinId, finalMaxId);
            }

            // Errors raised while saving end here and are dropped.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A null or empty id, or a null text, makes this a no-op. An empty text is still written.
     */
    public void updateNotificationText(String notifiaction_id, String text) {
        if (notifiaction_id != null && !notifiaction_id.isEmpty() && text != null) {
            ArrayList<String> args = new ArrayList<>();
            SQLiteDatabase db = getWritableDatabase();
            try {
                String sql = "UPDATE " + TableName.notificationTable + " SET " + NotificationColumn.text4 + "=? ";
                args.add(text);
                sql += " WHERE " + NotificationColumn.notification_id1 + " =? ";
                args.add(notifiaction_id);
                ErrorLogger.log(TAG, sql);
                db.execSQL(sql, args.toArray(new String[0]));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Marks each message as locally deleted and overwrites its text with "-". The row is kept. Ids
     * with no matching row update nothing.
     */
    public void updateLocalDeletedMessages(String guid, ArrayList<DeleteMessagesRequest> deleteMessagesRequests) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DeleteMessagesRequest deleteMessagesRequest : deleteMessagesRequests) {

                StringBuilder sql = new StringBuilder();
                ArrayList<String> args = new ArrayList<>();

                // Arguments must stay in placeholder order: the three SET values, then guid, then
                // messageId.
                args.add(deleteMessagesRequest.forAll ? "1" : "0");
                sql.append(MessageColumn.is_local_deleted34).append("=? ,");

                // A null deleteType is bound as SQL NULL.
                args.add(deleteMessagesRequest.deleteType != null ? "" + deleteMessagesRequest.deleteType : null);
                sql.append(MessageColumn.local_deleted_type_35).append("=? ,");

                args.add("-");
                sql.append(MessageColumn.text5).append("=? ,");

                // the last comma of the SET list becomes a space before WHERE
                sql.setCharAt(sql.lastIndexOf(","), ' ');

                String tableName = TableName.messageTable + "";
                sql.insert(0, "UPDATE " + tableName + " SET ");
                // The SET list now ends in a space, which separates it from WHERE.
                sql.append("WHERE ").append(MessageColumn.object_guid1).append("=?");
                args.add(guid);

                sql.append(" AND ").append(MessageColumn.message_id2).append("=?");
                args.add("" + deleteMessagesRequest.messageId);

                db.execSQL(sql.toString(), args.toArray(new String[0]));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Constant names are used directly as SQL column names through toString. Renaming one changes
     * every statement that uses it.
     */
    enum UserColumn {
        user_guid1, first_name2, last_name3, phone4, username5, avatar_thumbnail_fild_id6, avatar_thumbnail_dc_id7, avatar_thumbnail_access_hash8, last_online9, bio10,
        is_deleted11, is_verified12, is_contact13, count_common_groups14, warning_info_json15, can_receive_call16, can_video_call17, online_time_type18, online_time_exact_time19, online_time_approximate_period20

    }

    enum NotificationColumn {
        notification_id1, type2, title3, text4, image_file_id5, message_data_object_guid6, message_data_object_type7, message_data_message_id8, not_message_data_object_guid9, not_message_data_object_type10, not_message_data_time11, is_read12
    }

    enum ChatHintColumn {
        guid1, type2, time3, rate4
    }

    enum MyStickerSetColumn {
        sticker_set_id_1, updatedTime_2, sticker_set_data_3
    }

}
