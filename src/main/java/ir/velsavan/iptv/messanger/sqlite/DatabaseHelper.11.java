package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.MessageUpdateObject;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.DialogFilter;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.MessageHoleObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.ralbefen.messenger.manager.AccountServices;
import log.ErrorLogger;
import model.ChatListItem;
import app.rx.IoScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Table and column names in the SQL below come from the enum constant names, so renaming a
 * constant renames the table or column an existing database is queried with.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Supplies the current user, so that user's own chat is never removed, and the account id
     * given to each search result.
     */
    final AccountServices manager;

    /**
     * Each constant's name is used verbatim as a table name.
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
     * One row per guid: the primary key makes a second row for the same guid a conflict.
     */
    private static final String recentChatTableSql = "CREATE TABLE " + TableName.recentChat + "("
            + RecentChatColumn.guid1 + " VARCHAR(100) PRIMARY KEY,"
            + RecentChatColumn.type2 + " VARCHAR(100) ,"
            + RecentChatColumn.time3 + " INTEGER "
            + ")";

    /**
     * Constant names are the column names; the numeric suffixes are part of the stored names.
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
        thumb_inline_11
    }

    /**
     * Filled by getMediaPathsByGuid: image and gif file names go to ids, video and voice to
     * titles, every other or unreadable type to extras.
     */
    public static class MediaPaths {
        public ArrayList<String> ids = new ArrayList<>();
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<String> otherPaths = new ArrayList<>();
        public ArrayList<String> extras = new ArrayList<>();
    }

    enum MessageHoleColumn {
        guid1,
        start2,
        end3
    }

    enum PhoneBookColumn {
        phoneShort,
        phone,
        firstName,
        lastName
    }

    private static final String channelInfoTableSql;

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

    private static final String botInfoTableSql;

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

    private static final String folderTableSql;
    private static final String recentGifTableSql;
    private static final String myStickerSetTableSql;
    private static final String serviceTableSql;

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


    /**
     * Each entry sets one folder's order8, the column getFolders sorts by. A folder id with no row
     * updates nothing.
     */
    public void updateFolderOrders(HashMap<String, Integer> folderOrderMap) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
			for (String folderId : folderOrderMap.keySet()) {
				String sql = "Update " + TableName.folderTable + " SET " +
						FolderColumn.order8 + "=? " +
						"WHERE " + FolderColumn.folder_id1 + "=?";
				ErrorLogger.log(TAG, sql);
				db.execSQL(sql,
						new String[]{String.valueOf(folderOrderMap.get(folderId)) + "", folderId});
			}
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs on the caller's database and transaction. overwrite picks whether a conflicting
     * existing row is kept (Ignore) or replaced (Replace).
     */
    public void insertMessageHoles(SQLiteDatabase db, Collection<MessageHoleObject> messageHoleObjects, String last_message_id, boolean overwrite) {

        for (MessageHoleObject messageHoleObject : messageHoleObjects) {
			String sql =
					((!overwrite) ? "INSERT or Ignore INTO " : "INSERT or Replace INTO ") + TableName.messageHoleTable + "(" +
							MessageHoleColumn.guid1 + "," +
							MessageHoleColumn.start2 + "," +
							MessageHoleColumn.end3 +
							") VALUES(?,?,?)";
			ErrorLogger.log(TAG, sql);
			// Every hole in one call is stored under the same last_message_id.
			db.execSQL(sql, new String[]{
					last_message_id,
					messageHoleObject.start + "",
					messageHoleObject.end + ""
			});
        }
    }

    /**
     * Returns an empty list for no guids, since "IN ()" would be an empty placeholder list.
     */
    public ArrayList<BotInfoObject> getBotInfosByGuids(ArrayList<String> botGuids) {
        if (botGuids.size() == 0){
            return new ArrayList<>();
        }
        ArrayList<String> params = new ArrayList<>();
        StringBuilder inClause = new StringBuilder();
        inClause.append("(");

        // Builds one placeholder per guid, for example 3 guids give "(? ,? ,? )". Walking
        // backwards only reverses the parameter order, which IN does not care about.
        for (int i = botGuids.size() - 1; i >= 0; i--) {
            inClause.append("? ");
            params.add("" + botGuids.get(i));
            if (i == 0) {
                inClause.append(")");
            } else {
                inClause.append(",");
            }
        }

        String sql = "SELECT  * FROM " + TableName.botInfoTable + " WHERE " + BotInfoColumn.bot_guid1 + " IN  " + inClause;
        Cursor cursor = getReadableDatabase().rawQuery(sql, params.toArray(new String[0]));
        ArrayList<BotInfoObject> out = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                BotInfoObject botInfoObject = cursorToBotInfo(cursor);
                // Rows that cursorToBotInfo cannot read come back as null and are dropped.
                if (botInfoObject != null) {
                    out.add(botInfoObject);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return out;
    }

    /**
     * Applies edits and deletes in one transaction; the object guid comes from each update, not
     * from the map key.
     */
    public void updateMessagesFromUpdates(Map<String, ArrayList<MessageUpdateObject>> updates) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String key : updates.keySet()) {
                ArrayList<MessageUpdateObject> messageUpdateObjects = updates.get(key);
                for (MessageUpdateObject messageUpdateObject : messageUpdateObjects) {
                    if (messageUpdateObject.action == MessageUpdateObject.Action.Edit) {
                        StringBuilder insertSql = new StringBuilder();
                        ArrayList<String> params = new ArrayList<>();
                        // Only the parameter names listed here are written; any other name is
                        // ignored. Values are appended in the same order as their "=?" so
                        // placeholders and parameters stay aligned.
                        for (String updatedParameter : messageUpdateObject.updated_parameters) {
                            if (updatedParameter.equals("text")) {
                                params.add(messageUpdateObject.message.text);
                                insertSql.append(MessageColumn.text5).append("=? ,");
                            } else if (updatedParameter.equals("type")) {
                                params.add(messageUpdateObject.message.type != null ? messageUpdateObject.message.type + "" : null);
                                insertSql.append(MessageColumn.type33).append("=? ,");
                            } else if (updatedParameter.equals("is_edited")) {
                                params.add(messageUpdateObject.message.is_edited ? "1" : "0");
                                insertSql.append(MessageColumn.is_edited20).append("=? ,");
                            } else if (updatedParameter.equals("inline_keypad")) {
                                // A keypad without rows is stored as NULL rather than as empty
                                // JSON.
                                params.add((messageUpdateObject.message.inline_keypad == null || messageUpdateObject.message.inline_keypad.rows == null || messageUpdateObject.message.inline_keypad.rows.size() <= 0) ? null : ApplicationLoader.getGson().toJson(messageUpdateObject.message.inline_keypad));
                                insertSql.append(MessageColumn.key_pad_json57).append("=? ,");
                            } else if (updatedParameter.equals("payment_data")) {
                                params.add(messageUpdateObject.message.payment_data != null ? ApplicationLoader.getGson().toJson(messageUpdateObject.message.payment_data) : null);
                                insertSql.append(MessageColumn.payment_data_json58).append("=? ,");
                            } else if (updatedParameter.equals("message_call")) {
                                params.add(messageUpdateObject.message.message_call != null ? ApplicationLoader.getGson().toJson(messageUpdateObject.message.message_call) : null);
                                insertSql.append(MessageColumn.call_data_json59).append("=? ,");
                            } else if (updatedParameter.equals("live_status")) {
                                params.add(messageUpdateObject.message.live_data != null && messageUpdateObject.message.live_data.live_status != null ? ApplicationLoader.getGson().toJson(messageUpdateObject.message.live_data.live_status) : null);
                                insertSql.append(MessageColumn.live_status_json62).append("=? ,");
                            } else if (updatedParameter.equals("metadata")) {
                                // Metadata with no parts is stored as NULL, like an empty keypad.
                                params.add(messageUpdateObject.message.metadata == null || messageUpdateObject.message.metadata.meta_data_parts == null || messageUpdateObject.message.metadata.meta_data_parts.isEmpty() ? null : ApplicationLoader.getGson().toJson(messageUpdateObject.message.metadata));
                                insertSql.append(MessageColumn.metadata_json63).append("=? ,");
                            }
                        }
                        if (insertSql.length() > 0) {
                            // Turns the trailing comma into a space. For ["text","is_edited"] the
                            // statement is "UPDATE messageTable SET text5=? ,is_edited20=?  WHERE
                            // object_guid1=? AND message_id2=?".
                            insertSql.setCharAt(insertSql.lastIndexOf(","), ' ');
                            insertSql.insert(0, "UPDATE " + TableName.messageTable + " SET ");
                            insertSql.append("WHERE ");
                            insertSql.append(MessageColumn.object_guid1).append("=?");
                            // WHERE values are added after all SET values, matching their position
                            // in the statement.
                            params.add(messageUpdateObject.object_guid);
                            insertSql.append(" AND ");
                            insertSql.append(MessageColumn.message_id2).append("=?");
                            params.add("" + messageUpdateObject.message_id);
                        }
                        db.execSQL(insertSql.toString(), params.toArray(new String[0]));
                    } else if (messageUpdateObject.action == MessageUpdateObject.Action.Delete) {
                        db.execSQL("DELETE  FROM " + TableName.messageTable + " WHERE " + MessageColumn.object_guid1 + "=?  AND " + MessageColumn.message_id2 + "=? ",
                                new String[]{messageUpdateObject.object_guid, "" + messageUpdateObject.message_id});
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A null list leaves the table untouched; an empty list clears it.
     */
    public void saveRecentGifs(ArrayList<FileInlineObject> recentGifs) {
        if (recentGifs == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first makes the table hold exactly the given list.
            db.execSQL("DELETE FROM " + TableName.recentGifTable);
            // Ranks count down from the list size: with 3 gifs the first gets 3, the last 1, so
            // sorting this column descending restores the list order.
            int time = recentGifs.size();
            for (FileInlineObject fileInlineObject : recentGifs) {
				String sql =
						"INSERT or Replace INTO " + TableName.recentGifTable + "(" +
								RecentGifColumn.file_id_1 + "," +
								RecentGifColumn.file_name2 + "," +
								RecentGifColumn.width_3 + "," +
								RecentGifColumn.height_4 + "," +
								RecentGifColumn.time_5 + "," +
								RecentGifColumn.size_6 + "," +
								RecentGifColumn.access_hash_rec_7 + "," +
								RecentGifColumn.dc_id_8 + "," +
								RecentGifColumn.last_used_time_milis_9 + "," +
								RecentGifColumn.mime_10 + "," +
								RecentGifColumn.thumb_inline_11 +
								") VALUES(?,?,?,?,?,?,?,?,?,?,?)";
				ErrorLogger.log(TAG, sql);
				db.execSQL(sql,
						new String[]{
								fileInlineObject.file_id + "",
								fileInlineObject.file_name + "",
								fileInlineObject.width + "",
								fileInlineObject.height + "",
								fileInlineObject.time + "",
								fileInlineObject.size + "",
								fileInlineObject.access_hash_rec,
								fileInlineObject.dc_id,
								time + "",
								fileInlineObject.mime,
								fileInlineObject.thumb_inline,
						});
                time--;
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs on the single scheduler, so queued saves run one after another. Errors reach the empty
     * onError and are not reported.
     */
    public void saveMessagesAsync(String objectGuid, ArrayList<RGHMessage> messages) {
        Observable.just(1)
                .observeOn(IoScheduler.singleScheduler())
                .subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer i) {
                        insertMessagesInTransaction(messages, objectGuid, true);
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
     * Ordered by order8 ascending, the value updateFolderOrders writes. Any failure returns an
     * empty list.
     */
    public ArrayList<DialogFilter> getFolders(){
        try {
            String sql = "SELECT  * FROM " + TableName.folderTable
                    + " ORDER BY " + FolderColumn.order8;
            ErrorLogger.log(TAG, sql);
            Cursor cursor = getReadableDatabase().rawQuery(sql, null);
            ArrayList<DialogFilter> out = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    DialogFilter dialogFilter = readDialogFilter(cursor);
                    if (dialogFilter != null) {
                        out.add(dialogFilter);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Case-insensitive substring match on username, at most 30 rows. A null query throws inside
     * the try and yields an empty list. % and _ in the query act as LIKE wildcards.
     */
    public ArrayList<BotInfoObject> searchBots(String query) {
        try {
            String lowerCaseQuery = query.toUpperCase();
            String sql = "SELECT  * FROM " + TableName.botInfoTable +
                    " WHERE  UPPER(" + BotInfoColumn.username12 + ") LIKE ?" +
                    " Limit 30 ";
            ErrorLogger.log(TAG, sql);
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + lowerCaseQuery + "%"});
            ArrayList<BotInfoObject> out = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    out.add(cursorToBotInfo(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Replace means a conflicting existing row is overwritten by the new one.
     */
    public void insertPhoneBooks(Collection<PhoneBookObject> phoneBookObjects) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PhoneBookObject phoneBookObject : phoneBookObjects) {
                db.execSQL("INSERT  or Replace INTO " + TableName.phoneBookTable + "(" +
                                PhoneBookColumn.phone + "," +
                                PhoneBookColumn.firstName + "," +
                                PhoneBookColumn.lastName +
                                ") VALUES(?,?,?)",
                        new String[]{
                                phoneBookObject.phone,
                                phoneBookObject.first_name,
                                phoneBookObject.last_name
                        });
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public MediaPaths getMediaPathsByGuid(String object_guid) {
        MediaPaths mediaPathsOutput = new MediaPaths();
        String sql = "SELECT " + MessageColumn.file_inline_file_id6 + " , " + MessageColumn.file_inline_type15 + " , " + MessageColumn.file_inline_mime7 + " FROM " + TableName.messageTable + " WHERE " + MessageColumn.object_guid1 + " =? AND " + MessageColumn.file_inline_file_id6 + " > 0  Limit 2000";
        ErrorLogger.log(TAG, sql);
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{object_guid});
        if (cursor.moveToFirst()) {
            do {
                String fileName = cursor.getLong(cursor.getColumnIndex("" + MessageColumn.file_inline_file_id6)) + "." + cursor.getString(cursor.getColumnIndex("" + MessageColumn.file_inline_mime7));
                FileInlineObject.FileInlineType fileInlineTypeEnum = null;
                // A missing or unknown type makes valueOf throw; the type then stays null and the
                // file goes to extras.
                try {
                    fileInlineTypeEnum = FileInlineObject.FileInlineType.valueOf(cursor.getString(cursor.getColumnIndex("" + LocalMessageColumn.file_inline_type15)));
                } catch (Exception ignored) {
                }
                if (fileInlineTypeEnum == FileInlineObject.FileInlineType.Image || fileInlineTypeEnum == FileInlineObject.FileInlineType.Gif) {
                    mediaPathsOutput.ids.add(fileName);
                } else if (fileInlineTypeEnum == FileInlineObject.FileInlineType.Video) {
                    mediaPathsOutput.titles.add(fileName);
                } else if (fileInlineTypeEnum == FileInlineObject.FileInlineType.Voice) {
                    mediaPathsOutput.titles.add(fileName);
                } else {
                    mediaPathsOutput.extras.add(fileName);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return mediaPathsOutput;
    }

    /**
     * Only user chats, and never the current user's own chat, are removed. Runs on the io
     * scheduler and any error is dropped.
     */
    public void removeUserChatAsync(String user_guid, ChatObject.ChatType type) {
        if (type == ChatObject.ChatType.User && !user_guid.equals(manager.getAppPreferences().getCurrentUser().user_guid)) {
            Observable.just(0)
                    .observeOn(IoScheduler.ioScheduler())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            removeUserChat(DatabaseHelper.this, user_guid, type);
                        }
                    })
                    .subscribe(new DisposableObserver<Integer>() {
                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * Same matching as searchBots, on channel username, at most 30 rows.
     */
    public ArrayList<ChannelInfoObject> searchChannels(String query) {
        try {
            String lowerCaseQuery = query.toUpperCase();
            String sql = "SELECT  * FROM " + TableName.channelInfoTable2 +
                    " WHERE  UPPER(" + ChannelInfoColumn2.username7 + ") LIKE ?" +
                    " Limit 30 ";
            ErrorLogger.log(TAG, sql);
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + lowerCaseQuery + "%"});
            ArrayList<ChannelInfoObject> out = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    out.add(readChannelInfo(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    public void addFavoriteSticker(StickerObject stickerObject) {
        insertRecentSticker(stickerObject, StickerObject.typeEnum.favorite + "", true);
    }

    /**
     * No ORDER BY, so the order of sets is whatever SQLite returns. Unreadable rows are skipped.
     */
    public ArrayList<GetStickerSetByIdOutput> getMyStickerSets() {
        try {
            String sql = "SELECT  * FROM " + TableName.myStickerSetTable;
            ErrorLogger.log(TAG, sql);
            Cursor cursor = getReadableDatabase().rawQuery(sql, null);
            ArrayList<GetStickerSetByIdOutput> out = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    GetStickerSetByIdOutput stickerSetOutput = readStickerSet(cursor);
                    if (stickerSetOutput != null) {
                        out.add(stickerSetOutput);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();

        }
    }

    /**
     * Matches title, first name, last name, or first and last name joined, newest time_string6
     * first, at most 30 rows.
     */
    public ArrayList<ChatListItem> searchChats(String query) {
        try {
            String lowerCaseQuery = query.toUpperCase();
            String likeQuery = "%" + lowerCaseQuery + "%";
            String sql = "SELECT  * FROM " + TableName.chatTable +
                    " WHERE ( UPPER(" + ChatColumn.absObject_title18 + ") LIKE ?" +
                    " OR  UPPER(" + ChatColumn.absObject_first_name19 + ") LIKE ?" +
                    " OR  UPPER(" + ChatColumn.absObject_last_name20 + ") LIKE ?" +
                    " OR  UPPER(" + ChatColumn.absObject_first_name19 + " || " + ChatColumn.absObject_last_name20 + ") LIKE ?" +
                    " ) Order BY " + ChatColumn.time_string6 + " DESC " +
                    " Limit 30 ";
            ErrorLogger.log(TAG, sql);
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{
                    likeQuery,
                    likeQuery,
                    likeQuery,
                    "%" + lowerCaseQuery.replace(" ", "") + "%"
            });
            ArrayList<ChatListItem> out = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ChatObject chatObject = readChat(cursor);
                    // Each chat is wrapped for this account and its display fields are computed
                    // before returning.
                    ChatListItem chatListItem = new ChatListItem(manager.accountId);
                    chatListItem.chat = chatObject;
                    chatListItem.refreshDisplay();
                    out.add(chatListItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }


}
