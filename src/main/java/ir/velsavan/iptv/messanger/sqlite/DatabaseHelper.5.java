package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.KeyPadObject;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.ForwardedNoLinkObject;
import ir.velsavan.iptv.model.messenger.LiveLocationObject;
import ir.velsavan.iptv.model.messenger.LiveModels;
import ir.velsavan.iptv.model.messenger.MediaMessageHoleObject;
import ir.velsavan.iptv.model.messenger.MessageCallData;
import ir.velsavan.iptv.model.messenger.MessageDataObject;
import ir.velsavan.iptv.model.messenger.MessageHoleObject;
import ir.velsavan.iptv.model.messenger.MessagePaymentDataObject;
import ir.velsavan.iptv.model.messenger.MetaDataObject;
import ir.velsavan.iptv.model.messenger.NotMessageDataObject;
import ir.velsavan.iptv.model.messenger.PollObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.MelvavioPostData;
import ir.velsavan.iptv.model.messenger.MelvavioStoryData;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import logger.ErrorLogger;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Constant names are used verbatim as column names through their string form, numeric suffix
     * included. Renaming one changes the SQL and no longer matches columns already stored on the
     * device.
     */
    enum MessageHoleColumn {
        guid1, start2, end3
    }

    enum MediaMessageHoleColumn {
        guid1, start2, end3, type4
    }

    enum NotificationColumn {
        notification_id1, type2,
        title3, text4, image_file_id5,

        message_data_object_guid6, message_data_object_type7, message_data_message_id8,
        not_message_data_object_guid9, not_message_data_object_type10, not_message_data_time11,

        is_read12
    }

    /**
     * Constant names are the literal SQL table names, so renaming a constant points queries at a
     * different table.
     */
    public static enum TableName {
        chatTable, messageTable, contactTable, phoneBookTable, fileTable,
        sendSeen, shouldGetChat, chatLastStateTable, messageHoleTable, mediaMessageHoleTable, localMessageTable,
        channelInfoTable2, groupInfoTable2, botInfoTable, userTable, recentChat, chatHint, notificationTable,
        recentStickerTable, myStickerSetTable, recentGifTable, serviceTable, folderTable
    }

    /**
     * Returns the holes of one chat and filter type that overlap the closed range minId..maxId. An
     * inverted range, a negative maxId or a null filter returns an empty list without touching the
     * database. Any exception is logged and also gives an empty list, so callers cannot tell a
     * failure from "no holes".
     */
    public ArrayList<MediaMessageHoleObject> getMediaMessageHoles(String guid, long minId, long maxId, GetMessagesInput.FilterTypeEnum filterType) {
        if (maxId < minId || maxId < 0 || filterType == null)
            return new ArrayList<>();
        try {
            String query = "SELECT  * FROM " + TableName.mediaMessageHoleTable + " WHERE " + MediaMessageHoleColumn.guid1 + "=?";
            // Each placeholder gets its argument in the order the SQL text is built. Any clause
            // added or moved must push its argument at the same point, or values bind to the wrong
            // columns.
            ArrayList<String> args = new ArrayList<>(2);
            args.add(guid);
            query += "  And  ";
            query += "(";

            // 1)
            query += " ( ";
            query += MediaMessageHoleColumn.start2 + " >= ?";
            args.add("" + minId);
            query += "  And  ";
            query += MediaMessageHoleColumn.start2 + " <= ?";
            args.add("" + maxId);
            query += ")";
            query += " Or ";
            // 2)
            query += " ( ";
            query += MediaMessageHoleColumn.end3 + " >= ?";
            args.add("" + minId);
            query += "  And  ";
            query += MediaMessageHoleColumn.end3 + " <= ?";
            args.add("" + maxId);
            query += ")";
            query += " Or ";
            // 3)
            query += " ( ";
            query += MediaMessageHoleColumn.start2 + " <= ?";
            args.add("" + minId);
            query += "  And  ";
            query += MediaMessageHoleColumn.end3 + " >= ?";
            args.add("" + maxId);
            query += ")";
            query += ")";

            query += "  And  ";
            query += MediaMessageHoleColumn.type4 + " = ?";
            args.add(filterType + "");

            ErrorLogger.log("DatabaseHelper", query);
            // The query text is logged before it runs. Argument values are not part of the text,
            // so the log shows only placeholders.
            Cursor cursor = this.getReadableDatabase().rawQuery(query, args.toArray(new String[]{}));

            ArrayList<MediaMessageHoleObject> mediaMessageHoleObjectList = new ArrayList<MediaMessageHoleObject>();
            if (cursor.moveToFirst()) {
                do {
                    MediaMessageHoleObject messageHoleObject = readMediaMessageHole(cursor);
                    if (messageHoleObject != null)
                        mediaMessageHoleObjectList.add(messageHoleObject);
                } while (cursor.moveToNext());

            }
            cursor.close();
            return mediaMessageHoleObjectList;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();

        }
    }

    /**
     * Fills only start and end; the guid column is not read into the object.
     */
    public MessageHoleObject readMessageHole(Cursor cursor) {
        MessageHoleObject messageHoleObject = new MessageHoleObject();
        messageHoleObject.start = cursor.getLong(cursor.getColumnIndex(MessageHoleColumn.start2 + ""));
        messageHoleObject.end = cursor.getLong(cursor.getColumnIndex(MessageHoleColumn.end3 + ""));
        return messageHoleObject;
    }


    /**
     * Rebuilds a message from one cursor row. Each optional part is created only when its key
     * column holds a value: a file id above zero, a non-empty phone number, sticker id or forward
     * guid, or a positive live-location start time. Unreadable enum names become null, and
     * unparsable JSON leaves its field null, without failing the whole row.
     */
    public RGHMessage readMessage(Cursor cursor, Gson gson) {
        RGHMessage message = new RGHMessage();
        message.message_id = cursor.getLong(cursor.getColumnIndex(MessageColumn.message_id2 + ""));
        message.author_object_guid = cursor.getString(cursor.getColumnIndex(MessageColumn.author_object_guid3 + ""));
        try {
            // valueOf throws for a NULL column as well as for a name this build does not know.
            // Both cases end as null, so author_type must be null-checked.
            message.author_type = RGHMessage.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(MessageColumn.author_type4 + "")));
        } catch (Exception e) {
            message.author_type = null;
        }
        message.text = cursor.getString(cursor.getColumnIndex(MessageColumn.text5 + ""));

        long fileInlineFileId = cursor.getLong(cursor.getColumnIndex(MessageColumn.file_inline_file_id6 + ""));
        if (fileInlineFileId > 0) {
            FileInlineObject file_inline = new FileInlineObject();
            file_inline.file_id = fileInlineFileId;
            file_inline.mime = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_mime7 + ""));
            file_inline.dc_id = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_dc_id8 + ""));
            file_inline.access_hash_rec = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_access_hash_rec9 + ""));
            file_inline.file_name = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_file_name10 + ""));
            file_inline.width = cursor.getInt(cursor.getColumnIndex(MessageColumn.file_inline_width11 + ""));
            file_inline.height = cursor.getInt(cursor.getColumnIndex(MessageColumn.file_inline_height12 + ""));
            file_inline.time = cursor.getInt(cursor.getColumnIndex(MessageColumn.file_inline_time13 + ""));
            file_inline.size = cursor.getLong(cursor.getColumnIndex(MessageColumn.file_inline_size14 + ""));
            file_inline.local_attach_path = cursor.getString(cursor.getColumnIndex(MessageColumn.local_attached_path36 + ""));
            file_inline.local_attach_path_orginal = cursor.getString(cursor.getColumnIndex(MessageColumn.local_attached_path_orginal37 + ""));
            file_inline.thumb_inline = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_thumb_inline45 + ""));
            file_inline.music_performer = cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_performer46 + ""));
            try {
                file_inline.type = FileInlineObject.FileInlineType.valueOf(cursor.getString(cursor.getColumnIndex(MessageColumn.file_inline_type15 + "")));
            } catch (Exception e) {
                file_inline.type = null;
            }
            file_inline.auto_play = cursor.getInt(cursor.getColumnIndex(MessageColumn.file_inline_auto_play16 + "")) == 1;
            message.file_inline = file_inline;
        }


        String contactPhoneNumber = cursor.getString(cursor.getColumnIndex(MessageColumn.contact_phone_number38 + ""));
        if (contactPhoneNumber != null && !contactPhoneNumber.isEmpty()) {
            message.contact_message = new ContactMessageObject();
            message.contact_message.phone_number = contactPhoneNumber;
            message.contact_message.first_name = cursor.getString(cursor.getColumnIndex(MessageColumn.contact_first_name39 + ""));
            message.contact_message.last_name = cursor.getString(cursor.getColumnIndex(MessageColumn.contact_last_name40 + ""));
            message.contact_message.user_guid = cursor.getString(cursor.getColumnIndex(MessageColumn.contact_user_guid41 + ""));
            message.contact_message.vcard = cursor.getString(cursor.getColumnIndex(MessageColumn.contact_vcard42 + ""));
        }

        message.reply_to_message_id = cursor.getLong(cursor.getColumnIndex(MessageColumn.reply_to_message_id17 + ""));
        message.time = cursor.getLong(cursor.getColumnIndex(MessageColumn.time18 + ""));
        message.count_seen = cursor.getInt(cursor.getColumnIndex(MessageColumn.count_seen19 + ""));

        message.is_edited = cursor.getInt(cursor.getColumnIndex(MessageColumn.is_edited20 + "")) == 1;

        String forwardObjectGuid = cursor.getString(cursor.getColumnIndex(MessageColumn.forward_object_guid23 + ""));
        if (forwardObjectGuid != null && !forwardObjectGuid.isEmpty()) {
            RGHMessage.ForwardFromObject forwardFromObject = new RGHMessage.ForwardFromObject();


            try {
                forwardFromObject.type_from = RGHMessage.ForwardFromType.valueOf(cursor.getString(cursor.getColumnIndex(MessageColumn.forward_type_from21 + "")));
            } catch (Exception e) {
                forwardFromObject.type_from = null;
            }
            forwardFromObject.message_id = cursor.getLong(cursor.getColumnIndex(MessageColumn.forward_message_id22 + ""));

            forwardFromObject.object_guid = forwardObjectGuid;
            message.forwarded_from = forwardFromObject;

        } else {
            message.forwarded_from = null;
        }


        message.reply_timeout = cursor.getInt(cursor.getColumnIndex(MessageColumn.reply_timeout24 + ""));

        double longitude = cursor.getDouble(cursor.getColumnIndex(MessageColumn.location_longitude25 + ""));
        double latitude = cursor.getDouble(cursor.getColumnIndex(MessageColumn.location_latitude26 + ""));
        // A zero longitude or latitude counts as "no location", so a point exactly on the equator
        // or prime meridian is read back without coordinates. A Location message still gets an
        // empty object further down.
        if (longitude != 0 && latitude != 0) {
            message.location = new LocationObject();
            message.location.longitude = longitude;
            message.location.latitude = latitude;
        }

        String sticker_id = cursor.getString(cursor.getColumnIndex(MessageColumn.sticker_id27 + ""));
        if (sticker_id != null && !sticker_id.isEmpty()) {
            StickerObject stickerObject = new StickerObject();
            stickerObject.sticker_id = sticker_id;
            stickerObject.w_h_ratio = cursor.getFloat(cursor.getColumnIndex(MessageColumn.sticker_w_h_ratio28 + ""));
            long file_id = cursor.getLong(cursor.getColumnIndex(MessageColumn.sticker_file_id29 + ""));
            // A sticker whose file id is zero keeps a null file. Width-to-height ratio and emoji
            // are still read.
            if (file_id != 0) {
                AvatarFileInline avatarFileInline = new AvatarFileInline();
                avatarFileInline.file_id = file_id;
                avatarFileInline.dc_id = cursor.getString(cursor.getColumnIndex(MessageColumn.sticker_dc_id30 + ""));
                avatarFileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(MessageColumn.sticker_access_hash_rec31 + ""));
                stickerObject.file = avatarFileInline;
            }
            stickerObject.emoji_character = cursor.getString(cursor.getColumnIndex(MessageColumn.sticker_emoji_character32 + ""));

            stickerObject.sticker_set_id = cursor.getString(cursor.getColumnIndex(MessageColumn.sticker_sticker_set_id43 + ""));

            message.sticker = stickerObject;
        }

        try {
            message.type = RGHMessage.MessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(MessageColumn.type33 + "")));
        } catch (Exception e) {
            message.type = null;
        }

        // Poll JSON is read only for the two poll types. A poll column stored on a message of any
        // other type is ignored.
        if (message.type == RGHMessage.MessageTypeEnum.Poll2 || message.type == RGHMessage.MessageTypeEnum.Poll) {
            String jsonPoll = cursor.getString(cursor.getColumnIndex(MessageColumn.json_poll44 + ""));
            if (jsonPoll != null && !jsonPoll.isEmpty()) {
                try {
                    // The gson parameter is reassigned here, so the shared instance is fetched at
                    // most once per call and reused by the JSON blocks that follow. A caller
                    // reading many rows can pass one instance to avoid the lookup.
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    PollObject PollObject = gson.fromJson(jsonPoll, PollObject.class);
                    message.poll = PollObject;
                } catch (Exception e) {
                }
            }
        }

        // Runs after both the type and the coordinates are read, so every Location message has a
        // non-null location even when no coordinates were stored.
        if (message.type == RGHMessage.MessageTypeEnum.Location && message.location == null) {
            message.location = new LocationObject();
        }

        message.is_local_deleted = cursor.getInt(cursor.getColumnIndex(MessageColumn.is_local_deleted34 + "")) == 1;

        long live_loc_start_time = cursor.getLong(cursor.getColumnIndex(MessageColumn.live_loc_start_time53 + ""));
        if (live_loc_start_time > 0) {
            message.live_location = new LiveLocationObject();
            message.live_location.current_location = new LocationObject();

            message.live_location.start_time = live_loc_start_time;

            message.live_location.live_loc_track_id = cursor.getString(cursor.getColumnIndex(MessageColumn.live_loc_track_id47 + ""));
            message.live_location.current_location.latitude = cursor.getDouble(cursor.getColumnIndex(MessageColumn.live_loc_current_location_lat48 + ""));
            message.live_location.current_location.longitude = cursor.getDouble(cursor.getColumnIndex(MessageColumn.live_loc_current_location_lon49 + ""));
            message.live_location.device_hash = cursor.getString(cursor.getColumnIndex(MessageColumn.live_loc_device_hash50 + ""));
            message.live_location.user_guid = cursor.getString(cursor.getColumnIndex(MessageColumn.live_loc_user_guid51 + ""));
            try {
                // An unknown or missing status falls back to Stopped rather than null, unlike the
                // other enum columns.
                message.live_location.status = LiveLocationObject.Status.valueOf(cursor.getString(cursor.getColumnIndex(MessageColumn.live_loc_status52 + "")));
            } catch (Exception e) {
                message.live_location.status = LiveLocationObject.Status.Stopped;
            }

            message.live_location.live_period = cursor.getLong(cursor.getColumnIndex(MessageColumn.live_loc_live_period54 + ""));
            message.live_location.last_update_time = cursor.getLong(cursor.getColumnIndex(MessageColumn.live_loc_last_update_time55 + ""));
        }

        String forwardedNoLinkFromTitle = cursor.getString(cursor.getColumnIndex(MessageColumn.forwarded_no_link_from_title56 + ""));
        // Only null is tested here, so an empty title still produces a forwarded_no_link object,
        // unlike the empty-string checks used elsewhere.
        if (forwardedNoLinkFromTitle != null) {
            message.forwarded_no_link = new ForwardedNoLinkObject();
            message.forwarded_no_link.from_title = forwardedNoLinkFromTitle;
        }


        String inlineKeypadJson = cursor.getString(cursor.getColumnIndex(MessageColumn.key_pad_json57 + ""));
        if (inlineKeypadJson != null && !inlineKeypadJson.isEmpty()) {

            KeyPadObject keyPadObject = null;
            try {
                if (gson == null) {
                    gson = ApplicationLoader.getGson();
                }
                keyPadObject = gson.fromJson(inlineKeypadJson, KeyPadObject.class);
                message.inline_keypad = keyPadObject;
            } catch (Exception e) {
            }
        }

        // Payment and call JSON are parsed only for their own message type. Metadata, event and
        // the post and story data below are parsed for every type.
        if (message.type == RGHMessage.MessageTypeEnum.Payment) {
            String paymentDataJson = cursor.getString(cursor.getColumnIndex(MessageColumn.payment_data_json58 + ""));
            if (paymentDataJson != null && !paymentDataJson.isEmpty()) {

                MessagePaymentDataObject paymentData = null;
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    paymentData = gson.fromJson(paymentDataJson, MessagePaymentDataObject.class);
                    message.payment_data = paymentData;
                } catch (Exception e) {
                }
            }
        }


        if (message.type == RGHMessage.MessageTypeEnum.Call) {
            String callDataJson = cursor.getString(cursor.getColumnIndex(MessageColumn.call_data_json59 + ""));
            if (callDataJson != null && !callDataJson.isEmpty()) {

                MessageCallData messageCallData = null;
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    messageCallData = gson.fromJson(callDataJson, MessageCallData.class);
                    message.message_call = messageCallData;
                } catch (Exception e) {
                }
            }
        }


        // Every Live message gets live_data, and its live_status is replaced by an empty object
        // when the JSON is missing or unparsable. Readers of a Live message can rely on both being
        // non-null.
        if (message.type == RGHMessage.MessageTypeEnum.Live) {
            message.live_data = new LiveModels.LiveMessage();
            message.live_data.live_id = cursor.getString(cursor.getColumnIndex(MessageColumn.live_id60 + ""));
            message.live_data.access_token = cursor.getString(cursor.getColumnIndex(MessageColumn.live_access_token61 + ""));
            String liveStatusS = cursor.getString(cursor.getColumnIndex(MessageColumn.live_status_json62 + ""));
            if (liveStatusS != null && !liveStatusS.isEmpty()) {
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    LiveModels.LiveStatus live_status = gson.fromJson(liveStatusS, LiveModels.LiveStatus.class);
                    message.live_data.live_status = live_status;
                } catch (Exception ignored) {
                }
            }
            if (message.live_data.live_status == null)
                message.live_data.live_status = new LiveModels.LiveStatus();
            message.live_data.title = cursor.getString(cursor.getColumnIndex(MessageColumn.live_title66 + ""));
        }


        {
            String metaDataS = cursor.getString(cursor.getColumnIndex(MessageColumn.metadata_json63 + ""));
            if (metaDataS != null && !metaDataS.isEmpty()) {

                MetaDataObject metaData = null;
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    metaData = gson.fromJson(metaDataS, MetaDataObject.class);
                    message.metadata = metaData;
                } catch (Exception e) {
                }
            }
        }

        {
            String eventS = cursor.getString(cursor.getColumnIndex(MessageColumn.event_json64 + ""));
            if (eventS != null && !eventS.isEmpty()) {
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    RGHMessage.EventObject eventData = gson.fromJson(eventS, RGHMessage.EventObject.class);
                    message.event_data = eventData;
                } catch (Exception e) {
                }
            }
        }

        message.author_signature = cursor.getString(cursor.getColumnIndex(MessageColumn.author_signature65 + ""));

        //melvavioPost
        {
            String melvavioPostS = cursor.getString(cursor.getColumnIndex(MessageColumn.melvavio_post_data67 + ""));
            if (melvavioPostS != null && !melvavioPostS.isEmpty()) {
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    MelvavioPostData melvavioPostData = gson.fromJson(melvavioPostS, MelvavioPostData.class);
                    message.melvavio_post_data = melvavioPostData;
                } catch (Exception e) {
                }
            }
        }

        //melvavioStory
        {
            String melvavioStoryS = cursor.getString(cursor.getColumnIndex(MessageColumn.melvavio_story_data68 + ""));
            if (melvavioStoryS != null && !melvavioStoryS.isEmpty()) {
                try {
                    if (gson == null) {
                        gson = ApplicationLoader.getGson();
                    }
                    MelvavioStoryData melvavioStoryData = gson.fromJson(melvavioStoryS, MelvavioStoryData.class);
                    message.melvavio_story_data = melvavioStoryData;
                } catch (Exception e) {
                }
            }
        }

        message.via_bot_guid = cursor.getString(cursor.getColumnIndex(MessageColumn.via_bot_guid69 + ""));

        return message;

    }

    /**
     * Counts every hole stored for the chat and filter type, regardless of any message range. Runs
     * on the database the caller passes in, so it can take part in the caller's transaction. A
     * null filter returns 0 without querying.
     */
    public int countMediaMessageHoles(SQLiteDatabase db, String guid, GetMessagesInput.FilterTypeEnum filterType) {
        if (filterType == null) return 0;
        String query = "SELECT COUNT (*) FROM " + DatabaseHelper.TableName.mediaMessageHoleTable + " WHERE " + DatabaseHelper.MediaMessageHoleColumn.guid1 + "=? ";
        ArrayList<String> args = new ArrayList<>();
        args.add(guid);
        query += " AND " + DatabaseHelper.MediaMessageHoleColumn.type4 + "=? ";
        args.add(filterType + "");
        Cursor cursor = db.rawQuery(query, args.toArray(new String[]{}));
        int count = 0;
        // COUNT always yields exactly one row, so the fallback of 0 applies only if the cursor is
        // unexpectedly empty.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Rebuilds a notification from one cursor row. The two data parts are attached independently,
     * so a row may carry both, either or neither. is_read is not read here.
     */
    public ShowNotificationObject readNotification(Cursor cursor) {
        ShowNotificationObject notificationObject = new ShowNotificationObject();
        notificationObject.notification_id = cursor.getString(cursor.getColumnIndex(NotificationColumn.notification_id1 + ""));
        try {
            notificationObject.type = ShowNotificationObject.TypeEnum.valueOf(cursor.getString(cursor.getColumnIndex(NotificationColumn.type2 + "")));
        } catch (Exception e) {
            notificationObject.type = null;
        }
        notificationObject.title = cursor.getString(cursor.getColumnIndex(NotificationColumn.title3 + ""));
        notificationObject.text = cursor.getString(cursor.getColumnIndex(NotificationColumn.text4 + ""));
        notificationObject.image_file_id = cursor.getLong(cursor.getColumnIndex(NotificationColumn.image_file_id5 + ""));

        String message_data_object_guid = cursor.getString(cursor.getColumnIndex(NotificationColumn.message_data_object_guid6 + ""));
        // Only null is tested, so an empty guid still attaches message_data. A type name that does
        // not parse leaves object_type at the object's default, and the message id is still read.
        if (message_data_object_guid != null) {
            MessageDataObject params = new MessageDataObject();
            params.object_guid = message_data_object_guid;
            try {
                params.object_type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex(NotificationColumn.message_data_object_type7 + "")));
            } catch (Exception e) {
            }
            params.message_id = cursor.getLong(cursor.getColumnIndex(NotificationColumn.message_data_message_id8 + ""));
            notificationObject.message_data = params;
        }


        String not_message_data_object_guid = cursor.getString(cursor.getColumnIndex(NotificationColumn.not_message_data_object_guid9 + ""));
        // Same rule as message_data: a non-null guid attaches the object even when its type does
        // not parse.
        if (not_message_data_object_guid != null) {
            NotMessageDataObject params = new NotMessageDataObject();
            params.object_guid = not_message_data_object_guid;
            try {
                params.object_type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex(NotificationColumn.not_message_data_object_type10 + "")));
            } catch (Exception e) {
            }
            params.time = cursor.getLong(cursor.getColumnIndex(NotificationColumn.not_message_data_time11 + ""));
            notificationObject.not_message_data = params;
        }

        return notificationObject;
    }

}
