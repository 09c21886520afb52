package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.ForwardedNoLinkObject;
import ir.velsavan.iptv.model.messenger.LiveLocationObject;
import ir.velsavan.iptv.model.messenger.MediaMessageHoleObject;
import ir.velsavan.iptv.model.messenger.MetaDataObject;
import ir.velsavan.iptv.model.messenger.PollObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.MelvavioPostData;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.UserObject2;

import java.util.ArrayList;
import java.util.List;

import logging.AppLogger;
import media.MessageObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG;

    /**
     * Constant names are used verbatim as SQL column names through string concatenation. Renaming
     * a constant changes the column the queries refer to.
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

    enum MediaMessageHoleColumn {
        guid1,
        start2,
        end3,
        type4,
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
     * Constant names are the literal table names used in the SQL strings.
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
     * Rebuilds an unsent local message from one row of localMessageTable. Every column is looked
     * up by the enum constant's name, so each column the code reads must be in the cursor's
     * projection, or getColumnIndex returns -1 and the read throws.
     */
    public RGHMessage readLocalMessage(Cursor cursor) {
        RGHMessage message = new RGHMessage();
        // Messages from the local table are always given send_state 1, whatever was stored.
        message.send_state = 1;

        message.rnd = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.rnd2 + ""));
        message.author_object_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.author_object_guid3 + ""));
        // valueOf throws on a null column or an unknown name. Both cases leave the field null
        // instead of failing the whole row.
        try {
            message.author_type = RGHMessage.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(LocalMessageColumn.author_type4 + "")));
        } catch (Exception e) {
            message.author_type = null;
        }
        message.text = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.text5 + ""));

        long file_inline_file_id = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.file_inline_file_id6 + ""));
        String attached_path = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.attached_path34 + ""));
        // A file_inline is built even when the file id is 0, as long as an attached path is
        // stored. A local attachment that has no server file id therefore still comes back as a
        // file message.
        if (file_inline_file_id > 0 || attached_path != null) {
            FileInlineObject fileInlineObject = new FileInlineObject();
            message.file_inline = fileInlineObject;
            fileInlineObject.file_id = file_inline_file_id;
            fileInlineObject.mime = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_mime7 + ""));
            fileInlineObject.dc_id = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_dc_id8 + ""));
            fileInlineObject.access_hash_rec = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_access_hash_rec9 + ""));
            fileInlineObject.file_name = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_file_name10 + ""));
            fileInlineObject.width = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.file_inline_width11 + ""));
            fileInlineObject.height = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.file_inline_height12 + ""));
            fileInlineObject.time = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.file_inline_time13 + ""));
            fileInlineObject.size = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.file_inline_size14 + ""));
            fileInlineObject.local_attach_path = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.attached_path34 + ""));
            fileInlineObject.local_attach_path_orginal = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.attached_path_orginal37 + ""));
            fileInlineObject.thumb_inline = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_thumb38 + ""));
            fileInlineObject.music_performer = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_performer47 + ""));

            try {
                fileInlineObject.type = FileInlineObject.FileInlineType.valueOf(cursor.getString(cursor.getColumnIndex(LocalMessageColumn.file_inline_type15 + "")));
            } catch (Exception e) {
                fileInlineObject.type = null;
            }
            fileInlineObject.auto_play = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.file_inline_auto_play16 + "")) == 1;
        }

        String phone_number = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.contact_phone_number40 + ""));
        if (phone_number != null && !phone_number.isEmpty()) {
            message.contact_message = new ContactMessageObject();
            message.contact_message.phone_number = phone_number;
            message.contact_message.first_name = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.contact_first_name41 + ""));
            message.contact_message.last_name = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.contact_last_name42 + ""));
            message.contact_message.user_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.contact_user_guid43 + ""));
            message.contact_message.vcard = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.contact_vcard44 + ""));
        }

        message.reply_to_message_id = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.reply_to_message_id17 + ""));
        message.time = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.time18 + ""));
        message.count_seen = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.count_seen19 + ""));
        message.is_edited = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.is_edited20 + "")) == 1;

        String forward_object_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.forward_object_guid23 + ""));
        if (forward_object_guid != null && !forward_object_guid.isEmpty()) {
            RGHMessage.ForwardFromObject forwardFromObject = new RGHMessage.ForwardFromObject();
            try {
                forwardFromObject.type_from = RGHMessage.ForwardFromType.valueOf(cursor.getString(cursor.getColumnIndex(LocalMessageColumn.forward_type_from21 + "")));
            } catch (Exception e) {
                forwardFromObject.type_from = null;
            }

            forwardFromObject.message_id = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.forward_message_id22 + ""));
            forwardFromObject.object_guid = forward_object_guid;
            message.forwarded_from = forwardFromObject;
        } else {
            message.forwarded_from = null;
        }

        message.reply_timeout = cursor.getInt(cursor.getColumnIndex(LocalMessageColumn.reply_timeout24 + ""));

        double longitude = cursor.getDouble(cursor.getColumnIndex(LocalMessageColumn.location_longitude25 + ""));
        double latitude = cursor.getDouble(cursor.getColumnIndex(LocalMessageColumn.location_latitude26 + ""));
        // Both coordinates must be non-zero. A stored point with exactly 0 latitude or 0 longitude
        // is read back as no location at all.
        if (longitude != 0 && latitude != 0) {
            message.location = new LocationObject();
            message.location.longitude = longitude;
            message.location.latitude = latitude;
        }

        String sticker_id = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.sticker_id27 + ""));
        if (sticker_id != null && !sticker_id.isEmpty()) {
            StickerObject stickerMessage = new StickerObject();
            stickerMessage.sticker_id = sticker_id;
            stickerMessage.w_h_ratio = cursor.getFloat(cursor.getColumnIndex(LocalMessageColumn.sticker_w_h_ratio28 + ""));
            long sticker_file_id = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.sticker_file_id29 + ""));
            // The sticker's file object is attached only when a non-zero file id is stored. The
            // sticker itself only needs a non-empty sticker_id.
            if (sticker_file_id != 0) {
                AvatarFileInline avatarFileInline = new AvatarFileInline();
                avatarFileInline.file_id = sticker_file_id;
                avatarFileInline.dc_id = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.sticker_dc_id30 + ""));
                avatarFileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.sticker_access_hash_rec31 + ""));
                stickerMessage.file = avatarFileInline;
            }
            stickerMessage.emoji_character = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.sticker_emoji_character32 + ""));
            stickerMessage.sticker_set_id = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.sticker_sticker_set_id45 + ""));
            message.sticker = stickerMessage;
        }

        try {
            message.type = RGHMessage.MessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(LocalMessageColumn.type33 + "")));
        } catch (Exception e) {
            message.type = null;
        }

        // Must run after message.type is read, because the poll JSON is parsed only for Poll2
        // messages; for any other type the column is ignored.
        if (message.type == RGHMessage.MessageTypeEnum.Poll2) {
            String json_poll = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.json_poll46 + ""));
            if (json_poll != null && !json_poll.isEmpty()) {
                try {
                    PollObject poll = ApplicationLoader.getGson().fromJson(json_poll, PollObject.class);
                    message.poll = poll;
                } catch (Exception ignored) {
                }
            }
        }

        // The forward-for-send columns are applied only when a forward origin was built above,
        // which needs a non-empty forward_object_guid. Otherwise these columns are ignored.
        if (message.forwarded_from != null) {
            message.forwarded_from.forwarded_for_send_object_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.forwarded_for_send_object_guid35 + ""));
            message.forwarded_from.forwarded_for_send_message_id = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.forwarded_for_send_message_id36 + ""));
        }

        String video_edit_info_json = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.video_edit_info_json39 + ""));
        if (video_edit_info_json != null && !video_edit_info_json.isEmpty()) {
            // This is the one JSON column parsed without a try block, so malformed JSON here
            // leaves the method with an exception. getLocalMessages catches it and returns an
            // empty list.
            message.videoEditedInfo = ApplicationLoader.getGson().fromJson(video_edit_info_json, MessageObject.class);
        }

        long live_loc_start_time = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.live_loc_start_time54 + ""));
        // A live location exists only when the start time is positive. Its track, coordinates and
        // status columns are read only in that case.
        if (live_loc_start_time > 0) {
            message.live_location = new LiveLocationObject();
            message.live_location.current_location = new LocationObject();

            message.live_location.start_time = live_loc_start_time;
            message.live_location.live_loc_track_id = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.live_loc_track_id48 + ""));
            message.live_location.current_location.latitude = cursor.getDouble(cursor.getColumnIndex(LocalMessageColumn.live_loc_current_location_lat49 + ""));
            message.live_location.current_location.longitude = cursor.getDouble(cursor.getColumnIndex(LocalMessageColumn.live_loc_current_location_lon50 + ""));
            message.live_location.device_hash = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.live_loc_device_hash51 + ""));
            message.live_location.user_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.live_loc_user_guid52 + ""));
            // An unknown or null status falls back to Stopped rather than null, so a restored live
            // location always has a status.
            try {
                message.live_location.status = LiveLocationObject.Status.valueOf(cursor.getString(cursor.getColumnIndex(LocalMessageColumn.live_loc_status53 + "")));
            } catch (Exception e) {
                message.live_location.status = LiveLocationObject.Status.Stopped;
            }
            message.live_location.live_period = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.live_loc_live_period55 + ""));
            message.live_location.last_update_time = cursor.getLong(cursor.getColumnIndex(LocalMessageColumn.live_loc_last_update_time56 + ""));
        }

        String forwarded_no_link_from_title = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.forwarded_no_link_from_title57 + ""));
        // Only null means absent here. An empty title still creates a ForwardedNoLinkObject,
        // unlike the other text columns, where empty counts as missing.
        if (forwarded_no_link_from_title != null) {
            message.forwarded_no_link = new ForwardedNoLinkObject();
            message.forwarded_no_link.from_title = forwarded_no_link_from_title;
        }

        String json_aux_data = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.json_aux_data58 + ""));
        if (json_aux_data != null && !json_aux_data.isEmpty()) {
            try {
                message.aux_data = ApplicationLoader.getGson().fromJson(json_aux_data, AuxDataObject.class);
            } catch (Exception ignore) {
            }
        }

        String json_metadata = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.json_metadata59 + ""));
        if (json_metadata != null && !json_metadata.isEmpty()) {
            try {
                message.metadata = ApplicationLoader.getGson().fromJson(json_metadata, MetaDataObject.class);
            } catch (Exception ignore) {
            }
        }

        message.author_signature = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.author_signature60 + ""));

        String melvavio_post_data = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.melvavio_post_data61 + ""));
        if (melvavio_post_data != null && !melvavio_post_data.isEmpty()) {
            try {
                message.melvavio_post_data = ApplicationLoader.getGson().fromJson(melvavio_post_data, MelvavioPostData.class);
            } catch (Exception ignore) {
            }
        }

        message.via_bot_guid = cursor.getString(cursor.getColumnIndex(LocalMessageColumn.via_bot_guid62 + ""));

        return message;
    }

    public void updateMelvavioPostData(ArrayList<MessageItem> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All rows are updated inside one transaction. An exception stops the loop, but the
            // transaction is still marked successful, so updates made before the failing item are
            // committed.
            for (MessageItem messageItem : list) {
                String query = "Update " + TableName.messageTable + " SET "
                        + MessageColumn.melvavio_post_data67 + "=? "
                        + "WHERE " + MessageColumn.message_id2 + "=?";
                AppLogger.log("DatabaseHelper", query);

                String json_post_data = ApplicationLoader.getGson().toJson(messageItem.message.melvavio_post_data);
                // The post data is stored as Gson JSON and matched by message_id. Items with no
                // matching row change nothing, and no row is inserted.
                String[] selection = {json_post_data + "", messageItem.message.message_id + ""};
                db.execSQL(query, selection);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<ShowNotificationObject> getMessageNotifications(String object_guid, ChatObject.ChatType object_type) {
        try {
            // A null or empty guid or a null type returns null, as does any exception. The caller
            // must handle null here, unlike getNotMessageNotifications.
            if (object_guid != null && !object_guid.isEmpty() && object_type != null) {
                String selectQuery = "SELECT  * FROM " + TableName.notificationTable
                        + " WHERE ("
                        + NotificationColumn.type2 + " =?" + "  AND "
                        + NotificationColumn.message_data_object_guid6 + " =? " + " AND " + NotificationColumn.message_data_object_type7 + " =?"
                        + ") ORDER BY "
                        + NotificationColumn.message_data_message_id8 + " DESC "
                        + " LIMIT ?";

                List<String> selectionArgList = new ArrayList<>();
                selectionArgList.add(ShowNotificationObject.TypeEnum.Message + "");
                selectionArgList.add(object_guid + "");
                selectionArgList.add(object_type + "");
                // At most five notifications are returned, the ones with the highest message ids.
                selectionArgList.add(5 + "");

                AppLogger.log("DatabaseHelper", selectQuery);

                SQLiteDatabase db = this.getReadableDatabase();
                Cursor c = db.rawQuery(selectQuery, selectionArgList.toArray(new String[0]));
                ArrayList<ShowNotificationObject> showNotificationObjects = new ArrayList<>();

                // looping through all rows and adding to list
                if (c.moveToFirst()) {
                    do {
                        // Rows arrive newest message id first, and each one is inserted at index
                        // 0. The returned list is therefore in ascending order: ids 10,9,8,7,6
                        // come back as [6,7,8,9,10].
                        ShowNotificationObject showNotificationObject = readNotification(c);
                        // Adding notification at the front of the list
                        showNotificationObjects.add(0, showNotificationObject);
                    } while (c.moveToNext());
                }

                c.close();

                return showNotificationObjects;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * start and end are read as given. An unknown or null filter type leaves type null.
     */
    public MediaMessageHoleObject readMediaMessageHole(Cursor cursor) {
        MediaMessageHoleObject messageHoleObject = new MediaMessageHoleObject();
        messageHoleObject.start = cursor.getLong(cursor.getColumnIndex(MediaMessageHoleColumn.start2 + ""));
        messageHoleObject.end = cursor.getLong(cursor.getColumnIndex(MediaMessageHoleColumn.end3 + ""));
        try {
            messageHoleObject.type = GetMessagesInput.FilterTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(MediaMessageHoleColumn.type4 + "")));
        } catch (Exception e) {
            messageHoleObject.type = null;
        }

        return messageHoleObject;
    }

    public void updateMelvavioStoryData(ArrayList<MessageItem> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Same single-transaction behaviour as updateMelvavioPostData. A failure part way still
            // commits the earlier updates.
            for (MessageItem messageItem : list) {
                String query = "Update " + TableName.messageTable + " SET "
                        + MessageColumn.melvavio_story_data68 + "=? "
                        + "WHERE " + MessageColumn.message_id2 + "=?";
                AppLogger.log("DatabaseHelper", query);

                String json_post_data = ApplicationLoader.getGson().toJson(messageItem.message.melvavio_story_data);
                String[] selection = {json_post_data + "", messageItem.message.message_id + ""};
                db.execSQL(query, selection);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<ShowNotificationObject> getNotMessageNotifications(String object_guid, ChatObject.ChatType object_type) {
        try {
            // Unlike getMessageNotifications, bad input and errors give an empty list, never null.
            if (object_guid != null && !object_guid.isEmpty() && object_type != null) {
                String selectQuery = "SELECT  * FROM " + TableName.notificationTable
                        + " WHERE ("
                        + NotificationColumn.type2 + " =?" + "  AND "
                        + NotificationColumn.not_message_data_object_guid9 + " =? " + " AND " + NotificationColumn.not_message_data_object_type10 + " =?"
                        + ") ORDER BY "
                        + NotificationColumn.not_message_data_time11 + " DESC "
                        + " LIMIT ?";

                List<String> selectionArgList = new ArrayList<>();
                selectionArgList.add(ShowNotificationObject.TypeEnum.NotMessage + "");
                selectionArgList.add(object_guid + "");
                selectionArgList.add(object_type + "");
                selectionArgList.add(5 + "");

                AppLogger.log("DatabaseHelper", selectQuery);

                SQLiteDatabase db = this.getReadableDatabase();
                Cursor c = db.rawQuery(selectQuery, selectionArgList.toArray(new String[0]));
                ArrayList<ShowNotificationObject> showNotificationObjects = new ArrayList<>();

                // looping through all rows and adding to list
                if (c.moveToFirst()) {
                    do {
                        ShowNotificationObject showNotificationObject = readNotification(c);
                        // Adding notification at the front of the list
                        showNotificationObjects.add(0, showNotificationObject);
                    } while (c.moveToNext());
                }

                c.close();

                return showNotificationObjects;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return new ArrayList<>();
        }
    }

    public RGHMessage readMessage(Cursor cursor) {
        // Same as the two-argument overload with a null second argument.
        return readMessage(cursor, null);
    }

    public void updateUsersOnlineTime(List<UserObject2> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserObject2 userObject : list) {
                String query = "Update " + TableName.userTable + " SET "
                        + UserColumn.last_online9 + "=? ,"
                        + UserColumn.online_time_type18 + "=? ,"
                        + UserColumn.online_time_exact_time19 + "=? ,"
                        + UserColumn.online_time_approximate_period20 + "=? "
                        + " WHERE " + UserColumn.user_guid1 + "=?";
                AppLogger.log("DatabaseHelper", query);

                // When online_time is null, type and period are bound as SQL NULL and exact_time
                // as "0". last_online is always written. Only existing rows with this user_guid
                // are changed.
                String[] selection = {userObject.last_online + "",
                        (userObject.online_time != null && userObject.online_time.type != null ? (userObject.online_time.type + "") : null),
                        (userObject.online_time != null ? (userObject.online_time.exact_time + "") : "0"),
                        (userObject.online_time != null && userObject.online_time.approximate_period != null ? (userObject.online_time.approximate_period + "") : null),
                        userObject.user_guid + ""
                };
                db.execSQL(query, selection);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached even after an exception in the loop, so the users updated before the failure are
        // kept.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<RGHMessage> getLocalMessages(String objectGuid, long startTime, long endTime) {
        try {
            String query = "SELECT  * FROM " + TableName.localMessageTable + " WHERE " + LocalMessageColumn.object_guid1 + "=?";
            List<String> selectionArgList = new ArrayList(2);
            selectionArgList.add(objectGuid);

            // Both bounds are inclusive: a message with time equal to startTime or endTime is
            // returned.
            query += "  And  " + LocalMessageColumn.time18 + " >= ?";
            selectionArgList.add(startTime + "");

            query += "  And  " + LocalMessageColumn.time18 + " <= ?";
            selectionArgList.add(endTime + "");

            // Newest first, capped at 100. If more than 100 messages fall in the range, only the
            // 100 latest are returned.
            query += " ORDER BY " + LocalMessageColumn.time18 + " DESC ";
            query += "  LIMIT  ?";
            selectionArgList.add("100");

            AppLogger.log("DatabaseHelper", query);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(query, selectionArgList.toArray(new String[0]));

            ArrayList<RGHMessage> rghMessages = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    RGHMessage rghMessage = readLocalMessage(c);
                    rghMessages.add(rghMessage);
                } while (c.moveToNext());
            }

            c.close();

            return rghMessages;
        } catch (Exception e) {
            // Any failure, including one from readLocalMessage, yields an empty list, never null.
            AppLogger.logException(e);
            return new ArrayList<>();
        }
    }

}
