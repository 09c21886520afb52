package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.AccountServices;
import ir.ralbefen.messenger.manager.MessengerManager2;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * guid is the primary key, so there is at most one recent-chat row per guid.
     */
    private static final String recentChatTableSql = "CREATE TABLE " + TableName.recentChat + "(" +
            "" + RecentChatColumn.guid1 + " VARCHAR(100) PRIMARY KEY," +
            "" + RecentChatColumn.type2 + " VARCHAR(100) ," +
            "" + RecentChatColumn.time3 + " INTEGER " +
            ")";

    /**
     * guid is the primary key, so there is at most one hint row per guid.
     */
    private static final String chatHintTableSql = "CREATE TABLE " + TableName.chatHint + "(" +
            "" + ChatHintColumn.guid1 + " VARCHAR(100) PRIMARY KEY," +
            "" + ChatHintColumn.type2 + " VARCHAR(100) ," +
            "" + ChatHintColumn.time3 + " INTEGER ," +
            "" + ChatHintColumn.rate4 + " INTEGER " +
            ")";

    /**
     * There is one row per sticker set id. The set's data is stored as TEXT next to its update
     * time.
     */
    private static final String myStickerSetTableSql = "CREATE TABLE " + TableName.myStickerSetTable + "(" +
            "" + MyStickerSetColumn.sticker_set_id_1 + " VARCHAR(100) PRIMARY KEY," +
            "" + MyStickerSetColumn.updatedTime_2 + " INTEGER ," +
            "" + MyStickerSetColumn.sticker_set_data_3 + " TEXT " +
            ")";

    // Assigned in the static initializer.
    private static final String createSql1;
    private static final String createSql2;
    private static final String createSql3;
    private static final String messageTableSql;
    private static final String localMessageTableSql;
    private static final String channelInfoTableSql;
    private static final String createSql7;
    private static final String botInfoTableSql;
    private static final String groupInfoTableSql;
    private static final String chatTableSql;
    private static final String messageHoleTableSql;
    private static final String mediaMessageHoleTableSql;
    private static final String shouldGetChatSql;
    private static final String createSql14;
    private static final String userTableSql;
    private static final String phoneBookSql;
    private static final String fileTableSql;
    private static final String createSql19;
    private static final String lastTableSql;


    /**
     * Each constant's name is concatenated straight into SQL as the table name. Renaming a
     * constant therefore points at a different table on disk.
     */
    public enum TableName {
        chatTable, messageTable, contactTable, phoneBookTable, fileTable, sendSeen,
        shouldGetChat, chatLastStateTable, messageHoleTable, mediaMessageHoleTable, localMessageTable, channelInfoTable2, groupInfoTable2,
        botInfoTable, userTable, recentChat, chatHint, notificationTable, recentStickerTable, myStickerSetTable, recentGifTable, serviceTable,
        folderTable
    }



    /**
     * Supplies the preferences, the current user and the contacts controller used by the reads and
     * the upgrade below.
     */
    final AccountServices manager;


    /**
     * Constant names are used as the column names, both in SQL strings and in getColumnIndex
     * lookups.
     */
    enum PhoneBookColumn {
        phoneShort, phone, firstName, lastName
    }

    enum UserColumn {
        user_guid1, first_name2, last_name3, phone4, username5, avatar_thumbnail_fild_id6,
        avatar_thumbnail_dc_id7, avatar_thumbnail_access_hash8, last_online9, bio10, is_deleted11,  is_verified12, is_contact13, count_common_groups14,
        warning_info_json15,
        can_receive_call16, can_video_call17, online_time_type18, online_time_exact_time19, online_time_approximate_period20
    }


    enum RecentGifColumn {
        file_id_1, file_name2, width_3, height_4, time_5, size_6, access_hash_rec_7, dc_id_8,
        last_used_time_milis_9, mime_10, thumb_inline_11
    }

    enum NotificationColumn {
        notification_id1, type2, title3, text4, image_file_id5, message_data_object_guid6,
        message_data_object_type7, message_data_message_id8,
        not_message_data_object_guid9, not_message_data_object_type10, not_message_data_time11, is_read12
    }

    public void insertLocalMessage(RGHMessage rghMessage, String guid, boolean insertOrReplace)
    {
        final SQLiteDatabase db = getWritableDatabase();

        // OR REPLACE overwrites a row that clashes on a unique key, and OR IGNORE keeps the stored
        // row and drops the new one. The statement lists 62 columns, and the VALUES list has 12
        // groups of five placeholders plus two, which is also 62. Adding a column means adding
        // both a name here and a "?" below.
        String sqlString = "INSERT or " + (insertOrReplace ? "Replace" : "Ignore") + " INTO " + DatabaseHelper.TableName.localMessageTable +
                "(" +
                LocalMessageColumn.object_guid1 + "," +
                LocalMessageColumn.rnd2 + "," +
                LocalMessageColumn.author_object_guid3 + " , " +
                LocalMessageColumn.author_type4 + "," +
                LocalMessageColumn.text5 + "," +

                LocalMessageColumn.file_inline_file_id6 + "," +
                LocalMessageColumn.file_inline_mime7 + "," +
                LocalMessageColumn.file_inline_dc_id8 + "," +
                LocalMessageColumn.file_inline_access_hash_rec9 + "," +
                LocalMessageColumn.file_inline_file_name10 + "," +
                LocalMessageColumn.file_inline_width11 + "," +
                LocalMessageColumn.file_inline_height12 + "," +
                LocalMessageColumn.file_inline_time13 + "," +
                LocalMessageColumn.file_inline_size14 + "," +
                LocalMessageColumn.file_inline_type15 + "," +
                LocalMessageColumn.file_inline_auto_play16 + "," +

                LocalMessageColumn.reply_to_message_id17 + "," +
                LocalMessageColumn.time18 + "," +
                LocalMessageColumn.count_seen19 + "," +
                LocalMessageColumn.is_edited20 + "," +
                LocalMessageColumn.forward_type_from21 + "," +
                LocalMessageColumn.forward_message_id22 + "," +
                LocalMessageColumn.forward_object_guid23 + "," +
                LocalMessageColumn.reply_timeout24 + "," +

                LocalMessageColumn.location_longitude25 + "," +
                LocalMessageColumn.location_latitude26 + "," +

                LocalMessageColumn.sticker_id27 + "," +
                LocalMessageColumn.sticker_w_h_ratio28 + "," +
                LocalMessageColumn.sticker_file_id29 + "," +
                LocalMessageColumn.sticker_dc_id30 + "," +
                LocalMessageColumn.sticker_access_hash_rec31 + "," +
                LocalMessageColumn.sticker_emoji_character32 + "," +

                LocalMessageColumn.type33 + "," +
                LocalMessageColumn.attached_path34 + "," +

                LocalMessageColumn.forwarded_for_send_object_guid35 +

                "," + LocalMessageColumn.forwarded_for_send_message_id36 +  "," +

                LocalMessageColumn.attached_path_orginal37 +
                "," + LocalMessageColumn.file_inline_thumb38 +
                "," + LocalMessageColumn.video_edit_info_json39 +

                "," + LocalMessageColumn.contact_phone_number40 +
                "," + LocalMessageColumn.contact_first_name41 +
                "," + LocalMessageColumn.contact_last_name42 +
                "," + LocalMessageColumn.contact_user_guid43 +
                "," + LocalMessageColumn.contact_vcard44 +

                " , " + LocalMessageColumn.sticker_sticker_set_id45 + " , " +
                LocalMessageColumn.json_poll46 + "," +
                LocalMessageColumn.file_inline_performer47 + "," +

                LocalMessageColumn.live_loc_track_id48 + "," +
                LocalMessageColumn.live_loc_current_location_lat49 + "," +
                LocalMessageColumn.live_loc_current_location_lon50 + "," +
                LocalMessageColumn.live_loc_device_hash51 + "," +
                LocalMessageColumn.live_loc_user_guid52 + "," +
                LocalMessageColumn.live_loc_status53 + "," +
                LocalMessageColumn.live_loc_start_time54 + "," +
                LocalMessageColumn.live_loc_live_period55 + "," +
                LocalMessageColumn.live_loc_last_update_time56 +

                " , " + LocalMessageColumn.forwarded_no_link_from_title57 +

                " , " + LocalMessageColumn.json_aux_data58 +
                " , " + LocalMessageColumn.json_metadata59 +
                " , " + LocalMessageColumn.author_signature60 +
                " , " + LocalMessageColumn.melvavio_post_data61 +

                 "  , " + LocalMessageColumn.via_bot_guid62 +

                "   ) VALUES" +
                "(" +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +

                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +

                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?" +
                ")"
                ;

        // Only the SQL text is logged; the bound values are not.
        ErrorLogger.log("DatabaseHelper", sqlString);
        // One value per column, in the column order above.
        String[] bindArgs = new String[] {
                guid,
                "" + rghMessage.rnd,
                rghMessage.author_object_guid,
                rghMessage.author_type != null ? ("" + rghMessage.author_type) : null,
                rghMessage.text,

                rghMessage.file_inline != null ? ("" + rghMessage.file_inline.file_id) : null,
                rghMessage.file_inline != null ? (rghMessage.file_inline.mime) : null,
                (rghMessage.file_inline != null ? rghMessage.file_inline.dc_id : null),
                (rghMessage.file_inline != null ? rghMessage.file_inline.access_hash_rec : null),
                rghMessage.file_inline != null ? rghMessage.file_inline.file_name : null,
                String.valueOf(rghMessage.file_inline != null ? ("" + rghMessage.file_inline.width) : "0"),
                String.valueOf(rghMessage.file_inline != null ? ("" + rghMessage.file_inline.height) : "0"),
                String.valueOf(rghMessage.file_inline != null ? ("" + rghMessage.file_inline.time) : "0"),
                String.valueOf(rghMessage.file_inline != null ? ("" + rghMessage.file_inline.size) : "0"),
                rghMessage.file_inline != null ? "" + rghMessage.file_inline.type : null,
                String.valueOf(rghMessage.file_inline != null && rghMessage.file_inline.auto_play ? "1" : "0"),

                String.valueOf(rghMessage.reply_to_message_id),
                String.valueOf(rghMessage.time),
                String.valueOf(rghMessage.count_seen),
                String.valueOf(!rghMessage.is_edited ? "0" : "1"),
                rghMessage.forwarded_from != null ? ("" + rghMessage.forwarded_from.type_from) : null,
                rghMessage.forwarded_from != null ? ("" + rghMessage.forwarded_from.message_id) : "0",
                rghMessage.forwarded_from != null ? rghMessage.forwarded_from.object_guid : null,
                String.valueOf(rghMessage.reply_timeout),

                String.valueOf(rghMessage.location != null ? ("" + rghMessage.location.longitude) : "0"),
                String.valueOf(rghMessage.location != null ? ("" + rghMessage.location.latitude) : "0"),

                rghMessage.sticker != null ? rghMessage.sticker.sticker_id : null,
                String.valueOf(rghMessage.sticker != null ? ("" + rghMessage.sticker.w_h_ratio) : "0"),
                rghMessage.sticker != null ? ("" + rghMessage.sticker.getFileId()) : null,
                rghMessage.sticker != null ? (rghMessage.sticker.getDcId()) : null,
                rghMessage.sticker != null ? (rghMessage.sticker.getHashRec()) : null,
                rghMessage.sticker != null ? rghMessage.sticker.emoji_character : null,

                rghMessage.type != null ? ("" + rghMessage.type) : null,
                rghMessage.file_inline != null ? rghMessage.file_inline.local_attach_path : null,

                rghMessage.forwarded_from != null ? rghMessage.forwarded_from.forwarded_for_send_object_guid : null,

                rghMessage.forwarded_from != null ? ("" + rghMessage.forwarded_from.forwarded_for_send_message_id) : "0",

                rghMessage.file_inline != null ? rghMessage.file_inline.local_attach_path_orginal : null,

                rghMessage.file_inline != null ? rghMessage.file_inline.thumb_inline : null,
                rghMessage.videoEditedInfo != null ? ApplicationLoader.getGson().toJson(rghMessage.videoEditedInfo) : null,

                rghMessage.contact_message != null ? rghMessage.contact_message.phone_number : null,
                rghMessage.contact_message != null ? rghMessage.contact_message.first_name : null,
                rghMessage.contact_message != null ? rghMessage.contact_message.last_name : null,
                rghMessage.contact_message != null ? rghMessage.contact_message.user_guid : null,
                rghMessage.contact_message != null ? rghMessage.contact_message.vcard : null,
                rghMessage.sticker != null ? rghMessage.sticker.sticker_set_id : null,
                rghMessage.poll != null ? (ApplicationLoader.getGson().toJson(rghMessage.poll)) : null,
                (rghMessage.file_inline != null && rghMessage.file_inline.type == FileInlineObject.FileInlineType.Music) ? (rghMessage.file_inline.music_performer) : null,

                rghMessage.live_location != null ? rghMessage.live_location.live_loc_track_id : null,
                String.valueOf(rghMessage.live_location != null ? ("" + rghMessage.live_location.current_location.latitude) : "0"),
                String.valueOf(rghMessage.live_location != null ? ("" + rghMessage.live_location.current_location.longitude) : "0"),
                rghMessage.live_location != null ? rghMessage.live_location.device_hash : null,
                rghMessage.live_location != null ? rghMessage.live_location.user_guid : null,
                rghMessage.live_location != null && rghMessage.live_location.status != null ? ("" + rghMessage.live_location.status) : null,
                String.valueOf(rghMessage.live_location != null ? ("" + rghMessage.live_location.start_time) : "0"),
                String.valueOf(rghMessage.live_location != null ? ("" + rghMessage.live_location.live_period) : "0"),
                String.valueOf(rghMessage.live_location != null ? ("" + rghMessage.live_location.last_update_time) : "0"),

                rghMessage.forwarded_no_link != null ? rghMessage.forwarded_no_link.from_title : null,
                rghMessage.aux_data != null ? (ApplicationLoader.getGson().toJson(rghMessage.aux_data)) : null,
                rghMessage.metadata != null ? (ApplicationLoader.getGson().toJson(rghMessage.metadata)) : null,
                rghMessage.author_signature,
                rghMessage.melvavio_post_data != null ? (ApplicationLoader.getGson().toJson(rghMessage.melvavio_post_data)) : null,

                rghMessage.via_bot_guid

        };


        db.execSQL(sqlString, bindArgs);

    }

    /**
     * Returns a map keyed by phone. If two rows share a phone, the later row in cursor order
     * replaces the earlier one. An empty table gives an empty map.
     */
    public Map<String, PhoneBookObject> getPhoneBook() {
        Map<String, PhoneBookObject> map = new HashMap<>();

        String sqlString = "SELECT * FROM " + TableName.phoneBookTable;
        ErrorLogger.log("DatabaseHelper", sqlString);
        Cursor c = getReadableDatabase().rawQuery(sqlString, null);

        if (c.moveToFirst()) {
            do {
                // getColumnIndex returns -1 for an unknown column name, and getString then throws.
                String phone = c.getString(c.getColumnIndex("" + PhoneBookColumn.phone));
                String firstName = c.getString(c.getColumnIndex("" + PhoneBookColumn.firstName));
                String lastName = c.getString(c.getColumnIndex("" + PhoneBookColumn.lastName));
                PhoneBookObject phoneBookObject = new PhoneBookObject();
                phoneBookObject.phone = phone;
                phoneBookObject.first_name = firstName;
                phoneBookObject.last_name = lastName;
                map.put(phone, phoneBookObject);
            } while (c.moveToNext());
        }
        c.close();

        return map;
    }


    /**
     * Every table created here must also be a TableName constant. The rebuild in onUpgrade drops
     * only those names before calling this, and the CREATE TABLE statements shown here have no IF
     * NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseHelper.createSql14);

        db.execSQL(DatabaseHelper.userTableSql);
        db.execSQL(DatabaseHelper.createSql3);
        db.execSQL(DatabaseHelper.phoneBookSql);
        db.execSQL(DatabaseHelper.fileTableSql);
        db.execSQL(DatabaseHelper.createSql19);
        db.execSQL(DatabaseHelper.shouldGetChatSql);

        db.execSQL(DatabaseHelper.messageTableSql);
        db.execSQL(DatabaseHelper.messageHoleTableSql);
        db.execSQL(DatabaseHelper.localMessageTableSql);
        db.execSQL(DatabaseHelper.channelInfoTableSql);
        db.execSQL(DatabaseHelper.groupInfoTableSql);
        db.execSQL(DatabaseHelper.mediaMessageHoleTableSql);

        db.execSQL(DatabaseHelper.chatTableSql);
        db.execSQL(DatabaseHelper.recentChatTableSql);
        db.execSQL(DatabaseHelper.chatHintTableSql);
        db.execSQL(DatabaseHelper.notificationTableSql);
        db.execSQL(DatabaseHelper.myStickerSetTableSql);
        db.execSQL(DatabaseHelper.createSql1);
        db.execSQL(DatabaseHelper.createSql2);
        db.execSQL(DatabaseHelper.createSql7);
        db.execSQL(DatabaseHelper.botInfoTableSql);
        db.execSQL(lastTableSql);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ErrorLogger.log("DatabaseHelper", "onUpgrade");

        // Versions older than 71 drop and rebuild every table.
        if (oldVersion < 71) {
            // Only tables named in TableName are dropped, in declaration order. A table created in
            // onCreate but missing from that enum would survive here.
            TableName[] values = TableName.class.getEnumConstants();

            for (TableName v : values) {

                db.execSQL("DROP TABLE IF EXISTS " + v);
            }
            ErrorLogger.log("DatabaseHelper", "onUpgrade 2");
            onCreate(db);
            // The preference, manager and contact resets run only with the full rebuild, so cached
            // state does not outlive the dropped tables.
            manager.getMessengerPreferences().clear();
            MessengerManager2.resetInstance();
            manager.getContactsController().resetContacts();
        } else if (oldVersion < 73) {


            if (oldVersion < 72)
                recreateMessageTables(db);

            if (oldVersion < 73)
                recreateGroupInfoTable(db);
            ErrorLogger.log("DatabaseHelper", "onUpgrade 4");
        }
    }


    /**
     * Results are newest-first by last-used time. Rows that cursorToFileInline turns into null are
     * skipped. Any exception gives an empty list, never a partial one.
     */
    public ArrayList<FileInlineObject> getRecentGifs() {

        try {
            final SQLiteDatabase db = this.getReadableDatabase();

            String sqlString = "SELECT  * FROM " + TableName.recentGifTable +
                    " ORDER BY " + RecentGifColumn.last_used_time_milis_9 + " DESC ";
            ErrorLogger.log("DatabaseHelper", sqlString);
            Cursor c = db.rawQuery(sqlString, null);

            ArrayList<FileInlineObject> list = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    FileInlineObject fileInlineObject = cursorToFileInline(c);
                    if (fileInlineObject != null) {
                        list.add(fileInlineObject);
                    }
                } while (c.moveToNext());
            }
            c.close();

            return list;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return new ArrayList<>();
    }



    /**
     * Same as saveMessages, but holes are tracked per media filter type.
     */
    public void saveMessagesWithFilter(String guid, ArrayList<RGHMessage> messages, long max_id, long min_id, GetMessagesInput.FilterTypeEnum filterTypeEnum) {
        if (messages == null || messages.size() == 0)
            return;
        if (guid == null)
            return;

        // The message inserts and the hole update share one transaction. Inserts use replace mode,
        // so a message already stored is overwritten with the new copy.
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertMessages(db, messages, guid, true);
            fillMediaMessageHoles(db, guid, max_id, min_id, filterTypeEnum);


        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * There is no WHERE clause, so every stored user loses the contact flag, including users who
     * are still contacts.
     */
    public void clearContactFlags() {
        String sqlString;
        ArrayList<String> bindArgs = new ArrayList<>();

        final SQLiteDatabase db = getReadableDatabase();

        sqlString = "UPDATE " + TableName.userTable + " SET " + UserColumn.is_contact13 + "=? ";
        bindArgs.add("0");

        ErrorLogger.log("DatabaseHelper", sqlString);

        db.execSQL(sqlString, bindArgs.toArray(new String[bindArgs.size()]));
    }

    /**
     * Returns only rows flagged is_contact13 = 1, without the signed-in user. Any exception during
     * the read returns an empty list, not the rows read so far.
     */
    public ArrayList<UserObject2> getContacts() {

        try {
            String sqlString;
            ArrayList<String> bindArgs = new ArrayList<>();

            final SQLiteDatabase db = this.getReadableDatabase();


            sqlString = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.is_contact13 + "=?";
            bindArgs.add("1");

            ErrorLogger.log("DatabaseHelper", sqlString);
            Cursor c = db.rawQuery(sqlString, bindArgs.toArray(new String[bindArgs.size()]));

            ArrayList<UserObject2> list = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    UserObject2 userObject22 = readUser(c);
                    // Each row is compared against the current user read from preferences, so that
                    // user must be set before this runs.
                    if (!userObject22.user_guid.equals(manager.getAppPreferences().getCurrentUser().user_guid)) {
                        list.add(userObject22);
                    }
                } while (c.moveToNext());
            }
            c.close();

            return list;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return new ArrayList<>();
    }

    public ArrayList<UserObject2> searchContacts(String text, boolean allowMe) {

        try {
            String sqlString;
            ArrayList<String> bindArgs = new ArrayList<>();

            final SQLiteDatabase db = this.getReadableDatabase();


            // The input is upper-cased here and the columns are wrapped in UPPER() in SQL, so
            // matching ignores case. SQLite's built-in upper() folds only ASCII letters, so other
            // scripts match only as stored. A "%" or "_" in the input keeps its LIKE wildcard
            // meaning.
            String temp = text.toUpperCase();
            // The 300-row limit applies before the current user is filtered out in Java, so the
            // result can hold 299 rows.
            sqlString = "SELECT  * FROM " + TableName.userTable + " WHERE "
                    + UserColumn.is_contact13 + "=1 AND ("
                    + " UPPER(" + UserColumn.first_name2 + ") LIKE ?"
                    + " OR  UPPER(" + UserColumn.last_name3 + ") LIKE ?"
                    + " OR  UPPER(" + UserColumn.username5 + ") LIKE ?"
                    + " OR  UPPER(" + UserColumn.phone4 + ") LIKE ?"
                    + "  ) " + " Limit 300";

            // For example, "ali" becomes "%ALI%". An empty string becomes "%%", which matches
            // every contact that has a non-null value in any of the four columns. A null text
            // throws, and that ends in the empty list below.
            String pattern = "%" + temp + "%";
            bindArgs.add(pattern);
            bindArgs.add(pattern);
            bindArgs.add(pattern);
            bindArgs.add(pattern);

            ErrorLogger.log("DatabaseHelper", sqlString);
            Cursor c = db.rawQuery(sqlString, bindArgs.toArray(new String[bindArgs.size()]));

            ArrayList<UserObject2> list = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    UserObject2 userObject2 = readUser(c);
                    // The signed-in user is kept only when allowMe is true.
                    if (allowMe || !manager.getAppPreferences().getCurrentUser().user_guid.equals(userObject2.user_guid))
                        list.add(userObject2);
                } while (c.moveToNext());
            }
            c.close();

            return list;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return new ArrayList<>();
    }




    /**
     * Null or empty lists and a null guid return before the database is opened.
     */
    public void saveMessages(String guid, ArrayList<RGHMessage> messages, long max_id, long min_id) {
        if (messages == null || messages.size() == 0)
            return;
        if (guid == null)
            return;

        // The inserts and the hole update share one transaction. max_id and min_id are passed on
        // to fillMessageHoles to describe the fetched range.
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertMessages(db, messages, guid, true);
            fillMessageHoles(db, guid, max_id, min_id);


        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }



    public void markNotificationsRead() {

        ArrayList<String> arrayList = new ArrayList<>();
        final SQLiteDatabase db = getWritableDatabase();
        try {
            // There is no WHERE clause, so every notification row is marked read.
            String sqlString = "UPDATE " + TableName.notificationTable + " SET " + NotificationColumn.is_read12 + "=? ";

            arrayList.add("1");

            ErrorLogger.log("DatabaseHelper", sqlString);
            db.execSQL(sqlString, arrayList.toArray(new String[arrayList.size()]));

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }


    }

}
