package ir.velsavan.iptv.messanger.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.ralbefen.messenger.manager.AccountServices;
import logging.ErrorLogger;

import java.util.ArrayList;

/**
 * Each enum constant's name becomes the SQL table or column name through string concatenation, so
 * renaming or reordering constants changes the schema text that existing databases were built
 * with.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Table names are the constant names exactly as written, including the trailing 2 on
     * channelInfoTable2 and groupInfoTable2.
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

    enum SendSeenColumn {
        chat_id,
        lastSendId,
        lastUnSendId,
        isSent
    }

    enum FileColumn {
        fileId,
        localLocation,
        mime
    }

    /**
     * The trailing digits are part of the column names, so a query must use the constant rather
     * than retype the bare word.
     */
    enum ChatLastStateColumn {
        chat_guid1,
        offset2,
        last_visible_message_id3,
        get_messages_update_state4
    }

    enum ShouldGetChat {
        chat_guid
    }

    enum PhoneBookColumn {
        phoneShort,
        phone,
        firstName,
        lastName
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

    enum ContactColumn {
        id,
        isMyContact,
        phone,
        phoneShort,
        lastOnline,
        userName,
        firstName,
        lastName,
        json,
        createdTime
    }

    enum MediaMessageHoleColumn {
        guid1,
        start2,
        end3,
        type4
    }

    enum MessageHoleColumn {
        guid1,
        start2,
        end3
    }

    /**
     * Shared fields carry different numeric suffixes here and in MessageColumn
     * (contact_phone_number40 here, contact_phone_number38 there), so a column constant from one
     * table cannot be used against the other.
     */
    enum LocalMessageColumn {
        object_guid1,
        rnd2,
        author_object_guid3,
        author_type4,
        text5,
        file_inline_file_id6,
        file_inline_mime7,
        file_inline_dc_id8,
        file_inline_access_hash_rec9,
        file_inline_file_name10,
        file_inline_width11,
        file_inline_height12,
        file_inline_time13,
        file_inline_size14,
        file_inline_type15,
        file_inline_auto_play16,
        reply_to_message_id17,
        time18,
        count_seen19,
        is_edited20,
        forward_type_from21,
        forward_message_id22,
        forward_object_guid23,
        reply_timeout24,
        location_longitude25,
        location_latitude26,
        sticker_id27,
        sticker_w_h_ratio28,
        sticker_file_id29,
        sticker_dc_id30,
        sticker_access_hash_rec31,
        sticker_emoji_character32,
        type33,
        attached_path34,
        forwarded_for_send_object_guid35,
        forwarded_for_send_message_id36,
        attached_path_orginal37,
        file_inline_thumb38,
        video_edit_info_json39,
        contact_phone_number40,
        contact_first_name41,
        contact_last_name42,
        contact_user_guid43,
        contact_vcard44,
        sticker_sticker_set_id45,
        json_poll46,
        file_inline_performer47,
        live_loc_track_id48,
        live_loc_current_location_lat49,
        live_loc_current_location_lon50,
        live_loc_device_hash51,
        live_loc_user_guid52,
        live_loc_status53,
        live_loc_start_time54,
        live_loc_live_period55,
        live_loc_last_update_time56,
        forwarded_no_link_from_title57,
        json_aux_data58,
        json_metadata59,
        author_signature60,
        melvavio_post_data61,
        via_bot_guid62
    }

    /**
     * Some names end in an underscore before the digits (local_deleted_type_35), and that spelling
     * is the stored column name.
     */
    enum MessageColumn {
        object_guid1,
        message_id2,
        author_object_guid3,
        author_type4,
        text5,
        file_inline_file_id6,
        file_inline_mime7,
        file_inline_dc_id8,
        file_inline_access_hash_rec9,
        file_inline_file_name10,
        file_inline_width11,
        file_inline_height12,
        file_inline_time13,
        file_inline_size14,
        file_inline_type15,
        file_inline_auto_play16,
        reply_to_message_id17,
        time18,
        count_seen19,
        is_edited20,
        forward_type_from21,
        forward_message_id22,
        forward_object_guid23,
        reply_timeout24,
        location_longitude25,
        location_latitude26,
        sticker_id27,
        sticker_w_h_ratio28,
        sticker_file_id29,
        sticker_dc_id30,
        sticker_access_hash_rec31,
        sticker_emoji_character32,
        type33,
        is_local_deleted34,
        local_deleted_type_35,
        local_attached_path36,
        local_attached_path_orginal37,
        contact_phone_number38,
        contact_first_name39,
        contact_last_name40,
        contact_user_guid41,
        contact_vcard42,
        sticker_sticker_set_id43,
        json_poll44,
        file_inline_thumb_inline45,
        file_inline_performer46,
        live_loc_track_id47,
        live_loc_current_location_lat48,
        live_loc_current_location_lon49,
        live_loc_device_hash50,
        live_loc_user_guid51,
        live_loc_status52,
        live_loc_start_time53,
        live_loc_live_period54,
        live_loc_last_update_time55,
        forwarded_no_link_from_title56,
        key_pad_json57,
        payment_data_json58,
        call_data_json59,
        live_id60,
        live_access_token61,
        live_status_json62,
        metadata_json63,
        event_json64,
        author_signature65,
        live_title66,
        melvavio_post_data67,
        melvavio_story_data68,
        via_bot_guid69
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

    enum ChatColumn {
        object_guid1,
        access2,
        count_unseen3,
        is_mute4,
        is_pinned5,
        time_string6,
        last_message_message_id7,
        last_message_type8,
        last_message_text9,
        last_message_author_object_guid10,
        last_message_author_type11,
        last_message_is_mine12,
        last_message_author_title13,
        last_seen_my_mid14,
        last_seen_peer_mid15,
        status16,
        absObject_object_guid17,
        absObject_title18,
        absObject_first_name19,
        absObject_last_name20,
        avatar_thumbnail_file_id21,
        avatar_thumbnail_dc_id22,
        avatar_thumbnail_access_hash_rec23,
        absObject_type24,
        absObject_is_verified25,
        absObject_is_deleted26,
        time27,
        pinned_message_id28,
        is_blocked29,
        last_message_id30,
        is_local_deleted31,
        history_deleted_mid_local32,
        is_delete_history_not_sent33,
        local_count_unseen34,
        offset_count_seen35,
        local_time_string36,
        local_last_message_message_id37,
        local_last_message_type38,
        local_last_message_text39,
        local_last_message_author_object_guid40,
        local_last_message_author_type41,
        local_last_message_is_mine42,
        local_last_message_author_title43,
        local_absObject_object_guid44,
        local_absObject_title45,
        local_absObject_first_name46,
        local_absObject_last_name47,
        local_avatar_thumbnail_file_id48,
        local_avatar_thumbnail_dc_id49,
        local_avatar_thumbnail_access_hash_rec50,
        local_absObject_type51,
        local_absObject_is_verified52,
        local_absObject_is_deleted53,
        local_time54,
        local_last_seen_my_mid55,
        is_local_last_seen_my_mid_not_sent56,
        local_is_pinned57,
        local_is_pinned_not_sent58,
        is_server_last_local_deleted59,
        local_last_message_rnd60,
        last_deleted_mid61,
        chat_keypad_json_62,
        chat_keypad_timestamp_63,
        timestamp64,
        slow_mode_duration65,
        group_my_last_send_time66,
        is_in_contact67,
        group_voice_chat_id68,
        show_ask_spam69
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

    enum RecentStickerColumn {
        sticker_id_1,
        sticker_set_id_2,
        w_h_ratio_3,
        emoji_character_4,
        file_file_id_5,
        file_access_hash_rec_6,
        file_dc_id_7,
        time_millis_8,
        type_9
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
        thumb_inline_11
    }

    enum ChatHintColumn {
        guid1,
        type2,
        time3,
        rate4
    }

    enum MyStickerSetColumn {
        sticker_set_id_1,
        updatedTime_2,
        sticker_set_data_3
    }

    final AccountServices manager;

    public void updateLiveLocation(RGHMessage message) {

        // The four SET placeholders and the WHERE placeholder are bound by position, so the
        // argument array below must stay in the order latitude, longitude, status, last update
        // time, message id.
        String query = "Update " + TableName.messageTable + " SET "
                + MessageColumn.live_loc_current_location_lat48 + "=? ,"
                + MessageColumn.live_loc_current_location_lon49 + "=? ,"
                + MessageColumn.live_loc_status52 + "=? ,"
                + MessageColumn.live_loc_last_update_time55 + "=?  WHERE " + MessageColumn.message_id2 + "=?";

        SQLiteDatabase writableDatabase = this.getWritableDatabase();

        // Only the SQL text with its placeholders is logged, not the bound values.
        ErrorLogger.log("DatabaseHelper", query);
        // Numbers are turned into text with "" + value before binding, and SQLite's column
        // affinity decides how they are stored.
        writableDatabase.execSQL(query,
                new String[]{
                        "" + message.live_location.current_location.latitude,
                        "" + message.live_location.current_location.longitude,
                        message.live_location.status != null ? "" + message.live_location.status : null,
                        "" + message.live_location.last_update_time,
                        "" + message.message_id
                });


    }

    // Schema of the recent chats table
    private static final String recentChatTableSql = "CREATE TABLE " + TableName.recentChat + "(" +
            RecentChatColumn.guid1 + " VARCHAR(100) PRIMARY KEY," +
            RecentChatColumn.type2 + " VARCHAR(100) ," +
            RecentChatColumn.time3 + " INTEGER " +
            ")";

    /**
     * Nothing in this class keeps the four lists the same length, so code that reads them together
     * by index must keep them in step itself.
     */
    public static class MediaPaths {
        public ArrayList<String> ids = new ArrayList<>();
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<String> otherPaths = new ArrayList<>();
        public ArrayList<String> extras = new ArrayList<>();
    }


    /**
     * Favorites are read through the recent-sticker path. They are told apart by the string form
     * of the favorite type, which fits the type_9 text column of the recent sticker table.
     */
    public ArrayList<StickerObject> getFavoriteStickers() {
        return getRecentStickers(30, StickerObject.typeEnum.favorite + "");
    }

    /**
     * Static forwarder that lets code in this package call insertRecentChat on a given instance.
     * instance must be non-null.
     */
    static void accessInsertRecentChat(DatabaseHelper instance, String guid, ChatObject.ChatType type) {
        instance.insertRecentChat(guid, type);
    }

    /**
     * Static forwarder to incrementChatHintRate on the given instance. instance must be non-null.
     */
    static void accessIncrementChatHintRate(DatabaseHelper instance, String guid, ChatObject.ChatType type) {
        instance.incrementChatHintRate(guid, type);
    }

    /**
     * Neither list is initialized here, so both stay null until a producer assigns them, and
     * readers must allow for null.
     */
    public static class ChatListResult {
        public ArrayList<ChatObject> chats;
        public ArrayList<ChatParamUpdateTimeObject> chatUpdateTimes;
    }
}
