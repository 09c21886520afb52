package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.c_2;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.messanger.SearchAdapter2;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.ServiceInfoObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.AccountServices;
import logging.ErrorLogger;
import app.rx.IoScheduler;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper that builds its SQL by concatenating enum constants, so each constant's name is
 * used as the table or column name. Renaming a constant changes the SQL it produces.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG;

    final AccountServices manager;

    /**
     * Each constant's name is the literal table name used in queries.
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
        folderTable;
    }

    /**
     * A message hole is a range from start2 to end3 for one guid. The queries below compare a
     * message id against these bounds.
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

    enum FolderColumn {
        folder_id1,
        name2,
        include_objects_json3,
        exclude_objects_json4,
        pinned_objects_json5,
        include_chat_types_json6,
        exclude_chat_types_json7,
        order8,
        suggestion_folder_id9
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
        channel_type14
    }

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

    enum RecentChatColumn {
        guid1,
        type2,
        time3
    }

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


    enum MyStickerSetColumn {
        sticker_set_id_1,
        updatedTime_2,
        sticker_set_data_3,
    }

    /**
     * Loads messages from messageId up to the nearest hole above it. Example: with messageId 100
     * and a hole from 150 to 200, this reads between 100 and 150. If a hole from 90 to 120 also
     * exists, the minimum start is 90, which is at or below 100, so the result is empty. The
     * result is also empty when no hole applies or an exception is caught, and never null.
     */
    public ArrayList<RGHMessage> loadMessagesFromHoles(String guid, long messageId, int count) {
        SQLiteDatabase database = getReadableDatabase();
        try {
            String whereHoles = MessageHoleColumn.guid1 + "=? ";
            ArrayList<String> parametersHoles = new ArrayList<>();
            parametersHoles.add(guid);
            whereHoles += "  And  " + MessageHoleColumn.end3 + " >= ?";
            parametersHoles.add(messageId + "");

            // Only holes ending at or after messageId count. The lowest of their starts is the
            // first gap above the messages already held.
            Cursor cursorHoles = database.rawQuery("SELECT MIN ( " + MessageHoleColumn.start2 + " ) FROM " + TableName.messageHoleTable + " WHERE " + whereHoles, parametersHoles.toArray(new String[0]));
            long minHole = 0;
            if (cursorHoles.moveToFirst()) {
                minHole = cursorHoles.getLong(0);
            }
            cursorHoles.close();
            // A hole that starts at or below messageId already covers it, so there is no
            // contiguous run to read.
            if (minHole <= messageId) {
                return new ArrayList<>();
            } else {
                // A minHole of 0 is treated as "no hole found", so nothing is loaded.
                if (minHole != 0)
                    return getMessages(guid, messageId, minHole, count, true, true);
                else {
                    return new ArrayList<>();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Runs three separate statements for the guid with no transaction: holes, media holes, then
     * messages. A failure partway leaves the earlier deletes applied.
     */
    public void deleteMessageHolesAndMessages(String guid) {
        String query = "DELETE  FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1 + "=?";
        getWritableDatabase().execSQL(query, new String[]{guid});
        query = "DELETE  FROM " + TableName.mediaMessageHoleTable + " WHERE " + MediaMessageHoleColumn.guid1 + "=?";
        getWritableDatabase().execSQL(query, new String[]{guid});
        query = "DELETE  FROM " + TableName.messageTable + " WHERE " + DatabaseHelper.MessageColumn.object_guid1 + "=? ";
        getWritableDatabase().execSQL(query, new String[]{guid});
    }

    /**
     * Upserts each channel as an UPDATE followed by an INSERT OR IGNORE. Only title, the three
     * avatar fields and the two flags are written, so other columns keep their stored values on
     * update. A null or empty list returns before the database is opened.
     */
    public void saveChannelInfos(ArrayList<ChatAbsObject> chatAbsObjects) {
        if (chatAbsObjects == null || chatAbsObjects.size() == 0) {
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChatAbsObject chatAbsObject : chatAbsObjects) {
                ArrayList<String> parameters;
                StringBuilder query = new StringBuilder();
                parameters = new ArrayList<>();
                query.append(ChannelInfoColumn2.channel_title2).append("=? ,");
                query.append(ChannelInfoColumn2.avatar_thumbnail_file_id3).append("=? ,");
                query.append(ChannelInfoColumn2.avatar_thumbnail_access_hash4).append("=? ,");
                query.append(ChannelInfoColumn2.is_deleted8).append("=? ,");
                query.append(ChannelInfoColumn2.is_verified9).append("=? ,");
                query.append(ChannelInfoColumn2.avatar_thumbnail_dc_id11).append("=? ");

                // The SET clause is built first and the UPDATE prefix is inserted in front
                // afterwards.
                query.insert(0, "UPDATE " + TableName.channelInfoTable2 + " SET ");
                query.append("WHERE ").append(ChannelInfoColumn2.channel_guid1).append("=?");

                // The order here must match the SET placeholders, with the guid last for the WHERE
                // clause. A missing avatar stores null in all three avatar columns. Booleans are
                // stored as "1" or "0".
                parameters.add(chatAbsObject.title);
                parameters.add(chatAbsObject.avatar_thumbnail != null ? (chatAbsObject.avatar_thumbnail.file_id + "") : null);
                parameters.add(chatAbsObject.avatar_thumbnail != null ? chatAbsObject.avatar_thumbnail.access_hash_rec : null);
                parameters.add(chatAbsObject.is_deleted ? "1" : "0");
                parameters.add(chatAbsObject.is_verified ? "1" : "0");
                parameters.add(chatAbsObject.avatar_thumbnail != null ? chatAbsObject.avatar_thumbnail.dc_id : null);
                parameters.add(chatAbsObject.object_guid);

                database.execSQL(query.toString(), parameters.toArray(new String[0]));


                query = new StringBuilder();
                parameters = new ArrayList<>();
                query.append("INSERT or IGNORE INTO " + TableName.channelInfoTable2 + "(");
                query.append(ChannelInfoColumn2.channel_guid1).append(",");
                query.append(ChannelInfoColumn2.channel_title2).append(",");
                query.append(ChannelInfoColumn2.avatar_thumbnail_file_id3).append(",");
                query.append(ChannelInfoColumn2.avatar_thumbnail_access_hash4).append(",");
                query.append(ChannelInfoColumn2.is_deleted8).append(",");
                query.append(ChannelInfoColumn2.is_verified9).append(",");
                query.append(ChannelInfoColumn2.avatar_thumbnail_dc_id11).append(")");

                query.append(" VALUES(?,?,?,?,?,?,?)");

                ErrorLogger.log("DatabaseHelper", query.toString());

                // In the insert, the guid comes first to match the column list above.
                parameters.add(chatAbsObject.object_guid);
                parameters.add(chatAbsObject.title);
                parameters.add(chatAbsObject.avatar_thumbnail != null ? (chatAbsObject.avatar_thumbnail.file_id + "") : null);
                parameters.add(chatAbsObject.avatar_thumbnail != null ? chatAbsObject.avatar_thumbnail.access_hash_rec : null);
                parameters.add(chatAbsObject.is_deleted ? "1" : "0");
                parameters.add(chatAbsObject.is_verified ? "1" : "0");
                parameters.add(chatAbsObject.avatar_thumbnail != null ? chatAbsObject.avatar_thumbnail.dc_id : null);

                database.execSQL(query.toString(), parameters.toArray(new String[0]));


            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // This is reached even when the loop threw and was logged. Statements that ran before the
        // failure are still committed.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Same as getMessagesInGap with fillHole always true.
     */
    public ArrayList<RGHMessage> getMessagesWithHoles(String guid, long minId, int holeSize) {
        return getMessagesInGap(guid, minId, holeSize, true);
    }

    /**
     * Matches the guid against either of the two guid columns.
     */
    public void deleteNotificationsOf(String guid) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "DELETE  FROM " + TableName.notificationTable + " WHERE " + NotificationColumn.message_data_object_guid6 + "=? OR " + NotificationColumn.not_message_data_object_guid9 + "=?";
        getWritableDatabase().execSQL(query);
        ErrorLogger.log("DatabaseHelper", query);
        database.execSQL(query, new String[]{guid, guid});
    }

    /**
     * Reads messages below maxId down to the highest hole end that does not start above maxId.
     * Example: with holes 10 to 50 and 60 to 80, a maxId of 100 gives maxHole 80 and reads between
     * 80 and 100. A maxId of 70 gives maxHole 80, which is at least 70, so the result is null. The
     * method returns null when no local read applies, a list when one does, and an empty list if
     * an exception was caught.
     */
    public ArrayList<RGHMessage> getMessagesInGap(String guid, long maxId, int count, boolean fillHole) {
        SQLiteDatabase database = getReadableDatabase();
        try {
            String whereHoles = MessageHoleColumn.guid1 + "=? ";
            ArrayList<String> parametersHoles = new ArrayList<>();
            parametersHoles.add(guid);

            whereHoles += "  And  " + MessageHoleColumn.start2 + " <= ?";
            parametersHoles.add(maxId + "");

            // highest hole end among the holes starting at or below maxId
            Cursor cursorHoles = database.rawQuery("SELECT MAX ( " + MessageHoleColumn.end3 + " ) FROM " + TableName.messageHoleTable + " WHERE " + whereHoles, parametersHoles.toArray(new String[0]));
            long maxHole = 0;
            if (cursorHoles.moveToFirst()) {
                maxHole = cursorHoles.getLong(0);
            }
            cursorHoles.close();

            // A maxHole of 0 alone does not mean no holes exist. The null return also requires
            // that the guid has no hole rows at all.
            if (maxHole >= maxId || (maxHole == 0 && countMessageHoles(database, guid) == 0)) {
                return null;
            } else {
                ArrayList<RGHMessage> messages = getMessages(guid, maxHole, maxId, count, false, fillHole);
                // An empty read with holes still before maxId also gives null, unlike an empty
                // read with no such holes.
                if (messages.size() == 0) {
                    int h = countHolesBefore(database, guid, maxId);
                    if (h > 0)
                        return null;
                }
                return messages;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new ArrayList<>();
    }

    public void deleteChat(String chatGuid) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "DELETE  FROM " + TableName.chatTable + " WHERE " + ChatColumn.object_guid1 + "=?";
        getWritableDatabase().execSQL(query);
        ErrorLogger.log("DatabaseHelper", query);
        database.execSQL(query, new String[]{chatGuid});
    }

    /**
     * Runs on the io scheduler. The guid and type come from the first usable source: the chat item
     * (only if its abs_object is set), then the user, then the search object. If none is set,
     * nothing happens.
     */
    public void removeChatOrUser(final SearchAdapter2.SearchResult result) {
        Observable.just(0)
                .observeOn(IoScheduler.ioScheduler())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (result.chatItem != null && result.chatItem.chat.abs_object != null) {
                            DatabaseHelper.delegateW(DatabaseHelper.this, result.chatItem.chat.object_guid, result.chatItem.chat.abs_object.type);
                        } else if (result.user != null) {
                            DatabaseHelper.delegateW(DatabaseHelper.this, result.user.user_guid, ChatObject.ChatType.User);
                        } else if (result.inSearchObject != null) {
                            DatabaseHelper.delegateW(DatabaseHelper.this, result.inSearchObject.object_guid, result.inSearchObject.type);
                        }


                    }
                }).subscribe();

    }

    /**
     * Unread rows are those whose is_read12 is stored as "0". Returns an empty list on any
     * exception.
     */
    public ArrayList<ShowNotificationObject> getUnreadNotifications() {
        String query = "";
        try {
            query = "SELECT  * FROM " + TableName.notificationTable + " WHERE " + NotificationColumn.is_read12 + " =? ";

            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(0 + "");

            ErrorLogger.log("DatabaseHelper", query);
            Cursor cursor = getReadableDatabase().rawQuery(query, parameters.toArray(new String[0]));
            ArrayList<ShowNotificationObject> res = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ShowNotificationObject showObject = readNotification(cursor);
                    res.add(showObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return res;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds one placeholder per guid. Three guids give "=? OR =? OR =?", so the list size must
     * equal the number of bound values. An empty list returns without touching the database.
     */
    public void deleteChats(ArrayList<String> chatGuidList) {
        if (chatGuidList.size() == 0)
            return;
        SQLiteDatabase database = getWritableDatabase();
        StringBuilder query = new StringBuilder("DELETE  FROM " + TableName.chatTable + " WHERE " + ChatColumn.object_guid1 + "=?");
        for (int i = 0; i < chatGuidList.size() - 1; i++) {
            query.append(" OR ").append(ChatColumn.object_guid1).append("=?");
        }

        getWritableDatabase().execSQL(query.toString());
        ErrorLogger.log("DatabaseHelper", query.toString());

        database.execSQL(query.toString(), chatGuidList.toArray(new String[0]));
    }


    /**
     * Without overwrite, if the user is the current user, the stored preference copy is refreshed
     * before the row is saved.
     */
    public void saveUser(UserObject2 user, boolean overwrite, boolean update, boolean replace) {
        ArrayList<UserObject2> userObjectArrayList = new ArrayList<>();
        if (!overwrite) {
            if (manager.getAppPreferences().getCurrentUser().user_guid.equals(user.user_guid))
                manager.getAppPreferences().setCurrentUser(user);
        }
        userObjectArrayList.add(user);
        saveUsers(userObjectArrayList, overwrite, update, replace);
    }


    /**
     * Returns 0 when the query fails.
     */
    public int getUnreadNotificationCount() {
        String query = "";
        try {
            query = "SELECT  COUNT (*)   FROM " + TableName.notificationTable + " WHERE " + NotificationColumn.is_read12 + " =? ";

            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(0 + "");

            ErrorLogger.log("DatabaseHelper", query);
            Cursor cursor = getReadableDatabase().rawQuery(query, parameters.toArray(new String[0]));
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            return count;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 0;
        }
    }

    public void deleteFolder(String folderId) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "DELETE  FROM " + TableName.folderTable + " WHERE " + FolderColumn.folder_id1 + "=?";
        getWritableDatabase().execSQL(query);
        ErrorLogger.log("DatabaseHelper", query);
        database.execSQL(query, new String[]{folderId});
    }

    /**
     * INSERT OR REPLACE keyed by the insert's conflict rules. Saving the same gif again refreshes
     * last_used_time_milis_9. A null model does nothing.
     */
    public void saveRecentGif(FileInlineObject gifModel) {
        if (gifModel == null)
            return;


        SQLiteDatabase database = getWritableDatabase();
        String query = "INSERT";
        query += " or Replace";
        query += " INTO " + TableName.recentGifTable + "(";
        query += RecentGifColumn.file_id_1 + ",";
        query += RecentGifColumn.file_name2 + ",";
        query += RecentGifColumn.width_3 + ",";
        query += RecentGifColumn.height_4 + ",";
        query += RecentGifColumn.time_5 + ",";
        query += RecentGifColumn.size_6 + ",";
        query += RecentGifColumn.access_hash_rec_7 + ",";
        query += RecentGifColumn.dc_id_8 + ",";
        query += RecentGifColumn.last_used_time_milis_9 + ",";
        query += RecentGifColumn.mime_10 + ",";
        query += RecentGifColumn.thumb_inline_11;
        query += ") VALUES(?,?,?,?,?,?,?,?,?,?,?)";

        // Wall-clock milliseconds at save time, stored as text.
        String time_milis = System.currentTimeMillis() + "";


        ErrorLogger.log("DatabaseHelper", query);
        database.execSQL(query, new String[]{
                gifModel.file_id + "",
                gifModel.file_name + "",
                gifModel.width + "",
                gifModel.height + "",
                gifModel.time + "",
                gifModel.size + "",
                gifModel.access_hash_rec,
                gifModel.dc_id,
                time_milis,
                gifModel.mime,
                gifModel.thumb_inline
        });

    }

    /**
     * A null or empty id returns null without querying. Only the first matching row is read. Null
     * is also returned when no row matches or an exception was caught.
     */
    public ShowNotificationObject getNotification(String notif_id) {
        ShowNotificationObject showNotificationObject = null;
        String query = "";
        try {
            if (notif_id != null && !notif_id.isEmpty()) {
                query = "SELECT  * FROM " + TableName.notificationTable + " WHERE " + NotificationColumn.notification_id1 + " =? ";
                ArrayList<String> parameters = new ArrayList<>();
                parameters.add(notif_id);
                ErrorLogger.log("DatabaseHelper", query);
                Cursor cursor = getReadableDatabase().rawQuery(query, parameters.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    ShowNotificationObject showObject = readNotification(cursor);
                    showNotificationObject = showObject;
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return showNotificationObject;
    }

    public void deleteRecentGif(long fileId) {
        ArrayList<String> parameters = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();
        String query = "DELETE FROM " + TableName.recentGifTable;
        query += " WHERE " + RecentGifColumn.file_id_1 + " =?  ";
        parameters.add(fileId + "");

        ErrorLogger.log("DatabaseHelper", query);
        database.execSQL(query, parameters.toArray(new String[0]));
    }


    /**
     * Stored with the recent type, always passing true as the last argument.
     */
    public void addRecentSticker(StickerObject sticker) {
        insertRecentSticker(sticker, StickerObject.typeEnum.recent + "", true);
    }

    /**
     * Returns at most 30 guids, newest time3 first. Returns an empty list on failure.
     */
    public ArrayList<String> getRecentChatGuids() {
        String query = "";
        try {
            query = "SELECT " + RecentChatColumn.guid1;
            query += " FROM " + TableName.recentChat;
            query += " ORDER BY " + RecentChatColumn.time3 + " DESC  LIMIT 30";

            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            ArrayList<String> ids = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {
                    String rGuid = cursor.getString(cursor.getColumnIndex(RecentChatColumn.guid1 + ""));
                    ids.add(rGuid);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return ids;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new ArrayList<>();
    }

    public ArrayList<StickerObject> getRecentStickers() {
        // Capped at 30 stickers of the recent type.
        return getStickers(30, StickerObject.typeEnum.recent + "");
    }

    /**
     * Deletes on the io scheduler. onError is empty, so a failed delete is dropped without
     * logging.
     */
    public void deleteLocalMessage(final int rnd) {

        Observable.just(0).observeOn(IoScheduler.ioScheduler()).subscribe(new c_2<Integer>() {
            @Override
            public void onNext(Integer integer) {
                String query = "";
                query += "DELETE ";
                query += " FROM " + TableName.localMessageTable;
                query += " WHERE " + LocalMessageColumn.rnd2 + "= ? ";
                getWritableDatabase().execSQL(query, new String[]{"" + rnd});
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Stores the whole output as JSON, keyed by sticker set id. With overWrite, an existing row is
     * replaced; without it, an existing row is kept. Nothing happens if output or its sticker_set
     * is null.
     */
    public void saveStickerSet(GetStickerSetByIdOutput output, boolean overWrite) {
        if (output != null && output.sticker_set != null) {
            SQLiteDatabase database = getWritableDatabase();

            // The full response, not only sticker_set, is serialized into sticker_set_data_3.
            String data = ApplicationLoader.getGson().toJson(output);

            String query;
            if (overWrite)
                query = "INSERT or Replace INTO ";
            else
                query = "INSERT or Ignore INTO ";
            query += TableName.myStickerSetTable + "(";
            query += MyStickerSetColumn.sticker_set_id_1 + ",";
            query += MyStickerSetColumn.updatedTime_2 + ",";
            query += MyStickerSetColumn.sticker_set_data_3;
            query += ") VALUES(?,?,?)";
            ErrorLogger.log("DatabaseHelper", query);
            database.execSQL(query, new String[]{
                    output.sticker_set.sticker_set_id,
                    output.sticker_set.update_time + "",
                    data + "",
            });
        }
    }

    /**
     * Returns null for a null guid or when no row matches. If several rows match, the last one
     * read wins. Unlike most readers here, exceptions are not caught and reach the caller.
     */
    public ServiceInfoObject getServiceInfo(String serviceGuid) {
        if (serviceGuid == null)
            return null;

        ServiceInfoObject serviceInfoObject = null;
        ArrayList<String> parameters = new ArrayList<>();
        String query = "";

        parameters.add(serviceGuid);

        query += "SELECT  * FROM " + TableName.serviceTable;
        query += " WHERE " + ServiceColumn.service_guid1 + " =?  ";

        Cursor cursor = getReadableDatabase().rawQuery(query, parameters.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                ServiceInfoObject serviceInfoObject1 = readServiceInfo(cursor);
                serviceInfoObject = serviceInfoObject1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return serviceInfoObject;
    }

}
