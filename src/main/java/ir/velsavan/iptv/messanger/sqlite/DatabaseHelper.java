package ir.velsavan.iptv.messanger.sqlite;

import android.database.sqlite.SQLiteOpenHelper;
import ir.ralbefen.messenger.manager.AccountServices;

/**
 * Holds the CREATE TABLE statements for this schema. Each one is a static final string, built once
 * when the class initializes, and its table and column names come from the enum constants below.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * As a final field, this must be assigned exactly once in every constructor.
     */
    final AccountServices manager;

    /**
     * Each constant's name is the literal SQL table name, because concatenating an enum into a
     * string uses its name. Renaming a constant points every statement at a different table, while
     * databases already on disk keep the old name.
     */
    public enum TableName {
        chatTable, messageTable, contactTable, phoneBookTable, fileTable, sendSeen, shouldGetChat, chatLastStateTable, messageHoleTable, mediaMessageHoleTable, localMessageTable, channelInfoTable2, groupInfoTable2,botInfoTable, userTable, recentChat, chatHint, notificationTable, recentStickerTable, myStickerSetTable, recentGifTable, serviceTable, folderTable
    }

    /**
     * Column enums follow the same rule as TableName: the constant name is the SQL column name.
     * Renaming one changes the schema, and the trailing digits are part of the name.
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

    /**
     * The trailing comma after the last constant is legal Java and adds no constant.
     */
    enum ChatLastStateColumn {
        chat_guid1,
        offset2,
        last_visible_message_id3,
        get_messages_update_state4,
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

    enum PhoneBookColumn {
        phoneShort,
        phone,
        firstName,
        lastName
    }

    /**
     * This table has a single column, and this constant names it.
     */
    enum ShouldGetChat {
        chat_guid,
    }

    enum FileColumn {
        fileId,
        localLocation,
        mime
    }

    enum SendSeenColumn {
        chat_id,
        lastSendId,
        lastUnSendId,
        isSent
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
        online_time_approximate_period20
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
        updated_time10,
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
        channel_type14,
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
        is_read12,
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
        suggestion_folder_id9,
    }

    enum RecentChatColumn {
        guid1,
        type2,
        time3,
    }

    enum ChatHintColumn {
        guid1,
        type2,
        time3,
        rate4,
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

    enum MyStickerSetColumn {
        sticker_set_id_1,
        updatedTime_2,
        sticker_set_data_3
    }


    /**
     * SQLite does not enforce VARCHAR(n) lengths. These columns get TEXT affinity and accept
     * longer strings. A DEFAULT applies only when an insert leaves the column out; passing NULL
     * explicitly stores NULL.
     */
    private static final String notificationTableSql = "CREATE TABLE " + TableName.notificationTable + "(" +
            NotificationColumn.notification_id1 + " VARCHAR(100) PRIMARY KEY," +
            NotificationColumn.type2 + " VARCHAR(100) ," +
            NotificationColumn.title3 + " VARCHAR(100) ," +
            NotificationColumn.text4 + " TEXT ," +
            NotificationColumn.image_file_id5 + " INTEGER ," +
            NotificationColumn.message_data_object_guid6 + " VARCHAR(100) ," +
            NotificationColumn.message_data_object_type7 + " VARCHAR(60) ," +
            NotificationColumn.message_data_message_id8 + " INTEGER Default 0 ," +
            NotificationColumn.not_message_data_object_guid9 + " VARCHAR(100) ," +
            NotificationColumn.not_message_data_object_type10 + " VARCHAR(60) ," +
            NotificationColumn.not_message_data_time11 + " INTEGER Default 0 ," +
            NotificationColumn.is_read12 + " INTEGER Default 0 )";


    /**
     * guid1 is the key, so each guid has one recent-chat row. time3 is the only numeric column.
     */
    private static final String recentChatTableSql = "CREATE TABLE " + TableName.recentChat + "(" +
            RecentChatColumn.guid1 + " VARCHAR(100) PRIMARY KEY," +
            RecentChatColumn.type2 + " VARCHAR(100) ," +
            RecentChatColumn.time3 + " INTEGER )";

    /**
     * guid1 is the key, so each guid holds one hint row with its own time3 and rate4.
     */
    private static final String chatHintTableSql = "CREATE TABLE " + TableName.chatHint + "(" +
            ChatHintColumn.guid1 + " VARCHAR(100) PRIMARY KEY," +
            ChatHintColumn.type2 + " VARCHAR(100) ," +
            ChatHintColumn.time3 + " INTEGER ," +
            ChatHintColumn.rate4 + " INTEGER )";

    /**
     * One row per sticker_set_id_1. The set's data sits in a single TEXT column next to its
     * updatedTime_2.
     */
    private static final String myStickerSetTableSql = "CREATE TABLE " + TableName.myStickerSetTable + "(" +
            MyStickerSetColumn.sticker_set_id_1 + " VARCHAR(100) PRIMARY KEY," +
            MyStickerSetColumn.updatedTime_2 + " INTEGER ," +
            MyStickerSetColumn.sticker_set_data_3 + " TEXT )";


    /**
     * The key is the pair (sticker_id_1, type_9), so the same sticker may be stored once per type.
     * Inserting the same pair twice violates the key unless the insert names a conflict action.
     */
    private static final String createSql1 = "CREATE TABLE " + TableName.recentStickerTable + "(" +
            RecentStickerColumn.sticker_id_1 + " VARCHAR(100)," +
            RecentStickerColumn.sticker_set_id_2 + " VARCHAR(100)," +
            RecentStickerColumn.w_h_ratio_3 + "  REAL," +
            RecentStickerColumn.emoji_character_4 + " VARCHAR(100)," +
            RecentStickerColumn.file_file_id_5 + " INTEGER," +
            RecentStickerColumn.file_access_hash_rec_6 + " VARCHAR(100)," +
            RecentStickerColumn.file_dc_id_7 + " VARCHAR(60)," +
            RecentStickerColumn.time_millis_8 + " INTEGER," +
            RecentStickerColumn.type_9 + " VARCHAR(60),PRIMARY KEY (" + RecentStickerColumn.sticker_id_1 + "," + RecentStickerColumn.type_9 + "))";


    /**
     * file_id_1 is INTEGER PRIMARY KEY and aliases the rowid. Each file id is stored once, and a
     * repeat insert conflicts unless it names a conflict action.
     */
    private static final String createSql2 = "CREATE TABLE " + TableName.recentGifTable + "(" +
            RecentGifColumn.file_id_1 + " INTEGER PRIMARY KEY," +
            RecentGifColumn.file_name2 + " VARCHAR(100)," +
            RecentGifColumn.width_3 + " INTEGER," +
            RecentGifColumn.height_4 + "  INTEGER," +
            RecentGifColumn.time_5 + " INTEGER," +
            RecentGifColumn.size_6 + " INTEGER," +
            RecentGifColumn.access_hash_rec_7 + " VARCHAR(100)," +
            RecentGifColumn.dc_id_8 + " VARCHAR(60)," +
            RecentGifColumn.last_used_time_milis_9 + " INTEGER," +
            RecentGifColumn.mime_10 + " VARCHAR(60)," +
            RecentGifColumn.thumb_inline_11 + " TEXT )";


    /**
     * is_contact13, can_receive_call16, can_video_call17 and online_time_exact_time19 read 0 when
     * an insert omits them. The other INTEGER columns read NULL in that case.
     */
    private static final String createSql3 = "CREATE TABLE " + TableName.userTable + "(" +
            UserColumn.user_guid1 + " VARCHAR(100) PRIMARY KEY," +
            UserColumn.first_name2 + " VARCHAR(100) ," +
            UserColumn.last_name3 + " VARCHAR(100) ," +
            UserColumn.phone4 + " VARCHAR(100) ," +
            UserColumn.username5 + " VARCHAR(100) ," +
            UserColumn.avatar_thumbnail_fild_id6 + " INTEGER ," +
            UserColumn.avatar_thumbnail_dc_id7 + " VARCHAR(100) ," +
            UserColumn.avatar_thumbnail_access_hash8 + " VARCHAR(100) ," +
            UserColumn.last_online9 + " INTEGER ," +
            UserColumn.bio10 + " TEXT ," +
            UserColumn.is_deleted11 + " INTEGER ," +
            UserColumn.is_verified12 + " INTEGER ," +
            UserColumn.is_contact13 + " INTEGER Default 0 ," +
            UserColumn.count_common_groups14 + " INTEGER ," +
            UserColumn.warning_info_json15 + " TEXT ," +
            UserColumn.can_receive_call16 + " INTEGER Default 0 ," +
            UserColumn.can_video_call17 + " INTEGER Default 0 ," +
            UserColumn.online_time_type18 + " VARCHAR(60) ," +
            UserColumn.online_time_exact_time19 + " INTEGER Default 0 ," +
            UserColumn.online_time_approximate_period20 + " VARCHAR(60) )";

    /**
     * message_id2 is declared exactly INTEGER PRIMARY KEY, so SQLite makes it an alias of the
     * rowid. It must hold an integer, and inserting NULL makes SQLite choose the next id.
     * object_guid1 is not in the key, so an id can appear only once in this table whatever the
     * chat.
     */
    private static final String messageTableSql = "CREATE TABLE " + TableName.messageTable + "(" +
            MessageColumn.object_guid1 + " VARCHAR(100) ," +
            MessageColumn.message_id2 + " INTEGER PRIMARY KEY," +
            MessageColumn.author_object_guid3 + " VARCHAR(100) ," +
            MessageColumn.author_type4 + " VARCHAR(20) ," +
            MessageColumn.text5 + " TEXT ," +
            MessageColumn.file_inline_file_id6 + " INTEGER ," +
            MessageColumn.file_inline_mime7 + " VARCHAR(20) ," +
            MessageColumn.file_inline_dc_id8 + " VARCHAR(60) ," +
            MessageColumn.file_inline_access_hash_rec9 + " VARCHAR(100) ," +
            MessageColumn.file_inline_file_name10 + " VARCHAR(100) ," +
            MessageColumn.file_inline_width11 + " INTEGER ," +
            MessageColumn.file_inline_height12 + " INTEGER ," +
            MessageColumn.file_inline_time13 + " INTEGER ," +
            MessageColumn.file_inline_size14 + " INTEGER ," +
            MessageColumn.file_inline_type15 + " VARCHAR(60) ," +
            MessageColumn.file_inline_auto_play16 + " INTEGER," +
            MessageColumn.reply_to_message_id17 + " INTEGER," +
            MessageColumn.time18 + " INTEGER," +
            MessageColumn.count_seen19 + " INTEGER," +
            MessageColumn.is_edited20 + " INTEGER," +
            MessageColumn.forward_type_from21 + " VARCHAR(60) ," +
            MessageColumn.forward_message_id22 + " INTEGER," +
            MessageColumn.forward_object_guid23 + " VARCHAR(100) ," +
            MessageColumn.reply_timeout24 + " INTEGER," +
            MessageColumn.location_longitude25 + " REAL ," +
            MessageColumn.location_latitude26 + " REAL ," +
            MessageColumn.sticker_id27 + " VARCHAR(100) ," +
            MessageColumn.sticker_w_h_ratio28 + " REAL ," +
            MessageColumn.sticker_file_id29 + " INTEGER ," +
            MessageColumn.sticker_dc_id30 + " VARCHAR(60) ," +
            MessageColumn.sticker_access_hash_rec31 + " VARCHAR(100) ," +
            MessageColumn.sticker_emoji_character32 + " VARCHAR(60) ," +
            MessageColumn.type33 + " VARCHAR(20) ," +
            MessageColumn.is_local_deleted34 + " INTEGER DEFAULT 0 ," +
            MessageColumn.local_deleted_type_35 + " VARCHAR(20) ," +
            MessageColumn.local_attached_path36 + " VARCHAR(300) ," +
            MessageColumn.local_attached_path_orginal37 + " VARCHAR(300) ," +
            MessageColumn.contact_phone_number38 + " VARCHAR(100) ," +
            MessageColumn.contact_first_name39 + " VARCHAR(100) ," +
            MessageColumn.contact_last_name40 + " VARCHAR(100) ," +
            MessageColumn.contact_user_guid41 + " VARCHAR(100) ," +
            MessageColumn.contact_vcard42 + " TEXT ," +
            MessageColumn.sticker_sticker_set_id43 + " VARCHAR(100) ," +
            MessageColumn.json_poll44 + " TEXT ," +
            MessageColumn.file_inline_thumb_inline45 + " TEXT ," +
            MessageColumn.file_inline_performer46 + " VARCHAR(100) ," +
            MessageColumn.live_loc_track_id47 + " VARCHAR(100) ," +
            MessageColumn.live_loc_current_location_lat48 + " Real ," +
            MessageColumn.live_loc_current_location_lon49 + " Real ," +
            MessageColumn.live_loc_device_hash50 + " VARCHAR(100) ," +
            MessageColumn.live_loc_user_guid51 + " VARCHAR(100) ," +
            MessageColumn.live_loc_status52 + " VARCHAR(100) ," +
            MessageColumn.live_loc_start_time53 + " Integer ," +
            MessageColumn.live_loc_live_period54 + " Integer ," +
            MessageColumn.live_loc_last_update_time55 + " Integer ," +
            MessageColumn.forwarded_no_link_from_title56 + " VARCHAR(100) ," +
            MessageColumn.key_pad_json57 + " TEXT ," +
            MessageColumn.payment_data_json58 + " TEXT ," +
            MessageColumn.call_data_json59 + " TEXT ," +
            MessageColumn.live_id60 + " VARCHAR(60) ," +
            MessageColumn.live_access_token61 + " VARCHAR(100) ," +
            MessageColumn.live_status_json62 + " TEXT ," +
            MessageColumn.metadata_json63 + " TEXT ," +
            MessageColumn.event_json64 + " TEXT ," +
            MessageColumn.author_signature65 + " VARCHAR(100) ," +
            MessageColumn.live_title66 + " VARCHAR(100) ," +
            MessageColumn.melvavio_post_data67 + " TEXT ," +
            MessageColumn.melvavio_story_data68 + " TEXT ," +
            MessageColumn.via_bot_guid69 + " VARCHAR(100) )";


    /**
     * rnd2 alone is the key and aliases the rowid, just as message_id2 does for the message table.
     * Two local messages with the same rnd2 conflict even when their object_guid1 differs.
     */
    private static final String localMessageTableSql = "CREATE TABLE " + TableName.localMessageTable + "(" +
            LocalMessageColumn.object_guid1 + " VARCHAR(100) ," +
            LocalMessageColumn.rnd2 + " INTEGER PRIMARY KEY," +
            LocalMessageColumn.author_object_guid3 + " VARCHAR(100) ," +
            LocalMessageColumn.author_type4 + " VARCHAR(20) ," +
            LocalMessageColumn.text5 + " TEXT ," +
            LocalMessageColumn.file_inline_file_id6 + " INTEGER ," +
            LocalMessageColumn.file_inline_mime7 + " VARCHAR(20) ," +
            LocalMessageColumn.file_inline_dc_id8 + " VARCHAR(60) ," +
            LocalMessageColumn.file_inline_access_hash_rec9 + " VARCHAR(100) ," +
            LocalMessageColumn.file_inline_file_name10 + " VARCHAR(100) ," +
            LocalMessageColumn.file_inline_width11 + " INTEGER ," +
            LocalMessageColumn.file_inline_height12 + " INTEGER ," +
            LocalMessageColumn.file_inline_time13 + " INTEGER ," +
            LocalMessageColumn.file_inline_size14 + " INTEGER ," +
            LocalMessageColumn.file_inline_type15 + " VARCHAR(60) ," +
            LocalMessageColumn.file_inline_auto_play16 + " INTEGER," +
            LocalMessageColumn.reply_to_message_id17 + " INTEGER," +
            LocalMessageColumn.time18 + " INTEGER," +
            LocalMessageColumn.count_seen19 + " INTEGER," +
            LocalMessageColumn.is_edited20 + " INTEGER," +
            LocalMessageColumn.forward_type_from21 + " VARCHAR(60) ," +
            LocalMessageColumn.forward_message_id22 + " INTEGER," +
            LocalMessageColumn.forward_object_guid23 + " VARCHAR(100) ," +
            LocalMessageColumn.reply_timeout24 + " INTEGER," +
            LocalMessageColumn.location_longitude25 + " REAL ," +
            LocalMessageColumn.location_latitude26 + " REAL ," +
            LocalMessageColumn.sticker_id27 + " VARCHAR(100) ," +
            LocalMessageColumn.sticker_w_h_ratio28 + " REAL ," +
            LocalMessageColumn.sticker_file_id29 + " INTEGER ," +
            LocalMessageColumn.sticker_dc_id30 + " VARCHAR(60) ," +
            LocalMessageColumn.sticker_access_hash_rec31 + " VARCHAR(100) ," +
            LocalMessageColumn.sticker_emoji_character32 + " VARCHAR(60) ," +
            LocalMessageColumn.type33 + " VARCHAR(20) ," +
            LocalMessageColumn.attached_path34 + " VARCHAR(300) ," +
            LocalMessageColumn.forwarded_for_send_object_guid35 + " VARCHAR(100) ," +
            LocalMessageColumn.forwarded_for_send_message_id36 + " Integer ," +
            LocalMessageColumn.attached_path_orginal37 + " VARCHAR(300) ," +
            LocalMessageColumn.file_inline_thumb38 + " TEXT ," +
            LocalMessageColumn.video_edit_info_json39 + " TEXT ," +
            LocalMessageColumn.contact_phone_number40 + " VARCHAR(100) ," +
            LocalMessageColumn.contact_first_name41 + " VARCHAR(100) ," +
            LocalMessageColumn.contact_last_name42 + " VARCHAR(100) ," +
            LocalMessageColumn.contact_user_guid43 + " VARCHAR(100) ," +
            LocalMessageColumn.contact_vcard44 + " TEXT , " +
            LocalMessageColumn.sticker_sticker_set_id45 + " VARCHAR(100) ," +
            LocalMessageColumn.json_poll46 + " TEXT ," +
            LocalMessageColumn.file_inline_performer47 + " VARCHAR(100) ," +
            LocalMessageColumn.live_loc_track_id48 + " VARCHAR(100) ," +
            LocalMessageColumn.live_loc_current_location_lat49 + " Real ," +
            LocalMessageColumn.live_loc_current_location_lon50 + " Real ," +
            LocalMessageColumn.live_loc_device_hash51 + " VARCHAR(100) ," +
            LocalMessageColumn.live_loc_user_guid52 + " VARCHAR(100) ," +
            LocalMessageColumn.live_loc_status53 + " VARCHAR(100) ," +
            LocalMessageColumn.live_loc_start_time54 + " Integer ," +
            LocalMessageColumn.live_loc_live_period55 + " Integer ," +
            LocalMessageColumn.live_loc_last_update_time56 + " Integer ," +
            LocalMessageColumn.forwarded_no_link_from_title57 + " VARCHAR(100) ," +
            LocalMessageColumn.json_aux_data58 + " TEXT ," +
            LocalMessageColumn.json_metadata59 + " TEXT ," +
            LocalMessageColumn.author_signature60 + " VARCHAR(100) ," +
            LocalMessageColumn.melvavio_post_data61 + " TEXT," +
            LocalMessageColumn.via_bot_guid62 + " VARCHAR(100) )";


    /**
     * count_members5 defaults to -1, so a row inserted without a count reads -1, distinct from a
     * real count of 0. The doubled space before Default does not matter to SQLite.
     */
    private static final String channelInfoTableSql = "CREATE TABLE " + TableName.channelInfoTable2 + "(" +
            ChannelInfoColumn2.channel_guid1 + " VARCHAR(100) PRIMARY KEY," +
            ChannelInfoColumn2.channel_title2 + " VARCHAR(100) ," +
            ChannelInfoColumn2.avatar_thumbnail_file_id3 + " INTEGER ," +
            ChannelInfoColumn2.avatar_thumbnail_access_hash4 + " VARCHAR(100) ," +
            ChannelInfoColumn2.count_members5 + " INTEGER  Default -1," +
            ChannelInfoColumn2.description6 + " TEXT ," +
            ChannelInfoColumn2.username7 + " VARCHAR(100) ," +
            ChannelInfoColumn2.is_deleted8 + " INTEGER ," +
            ChannelInfoColumn2.is_verified9 + " INTEGER ," +
            ChannelInfoColumn2.updated_time10 + " INTEGER ," +
            ChannelInfoColumn2.avatar_thumbnail_dc_id11 + " VARCHAR(100) ," +
            ChannelInfoColumn2.warning_info_json12 + " TEXT ," +
            ChannelInfoColumn2.sign_messages13 + " INTEGER Default 0 ," +
            ChannelInfoColumn2.channel_type14 + " VARCHAR(20) )";

    /**
     * One row per service_guid1. No column here declares a default, so any column an insert omits
     * reads NULL.
     */
    private static final String createSql7 = "CREATE TABLE " + TableName.serviceTable + "(" +
            ServiceColumn.service_guid1 + " VARCHAR(100) PRIMARY KEY," +
            ServiceColumn.service_title2 + " VARCHAR(100) ," +
            ServiceColumn.avatar_thumbnail_file_id3 + " INTEGER ," +
            ServiceColumn.avatar_thumbnail_access_hash4 + " VARCHAR(100) ," +
            ServiceColumn.avatar_thumbnail_dc_id5 + " VARCHAR(100)," +
            ServiceColumn.description6 + " TEXT ," +
            ServiceColumn.warning_json7 + " TEXT ," +
            ServiceColumn.is_deleted8 + " INTEGER ," +
            ServiceColumn.is_verified9 + " INTEGER ," +
            ServiceColumn.updated_time10 + " INTEGER )";

    private static final String botInfoTableSql = "CREATE TABLE " + TableName.botInfoTable + "(" +
            BotInfoColumn.bot_title2 + " VARCHAR(100) PRIMARY KEY," +
            BotInfoColumn.bot_guid1 + " VARCHAR(100) ," +
            BotInfoColumn.avatar_thumbnail_file_id3 + " INTEGER ," +
            BotInfoColumn.avatar_thumbnail_access_hash4 + " VARCHAR(100) ," +
            BotInfoColumn.avatar_thumbnail_dc_id5 + " VARCHAR(100)," +
            BotInfoColumn.description6 + " TEXT ," +
            BotInfoColumn.warning_json7 + " TEXT ," +
            BotInfoColumn.is_deleted8 + " INTEGER ," +
            BotInfoColumn.is_verified9 + " INTEGER ," +
            BotInfoColumn.updated_time10 + " INTEGER ," +
            BotInfoColumn.start_message11 + " TEXT ," +
            BotInfoColumn.username12 + " VARCHAR(100) ," +
            BotInfoColumn.share_url13 + " TEXT  , " +
            BotInfoColumn.commands_json14 + " TEXT )";

    /**
     * As in the channel table, count_members5 reads -1 when an insert omits it. slow_mode11 reads
     * 0 in that case.
     */
    private static final String groupInfoTableSql = "CREATE TABLE " + TableName.groupInfoTable2 + "(" +
            GroupInfoColumn2.group_guid1 + " VARCHAR(100) PRIMARY KEY," +
            GroupInfoColumn2.group_title2 + " VARCHAR(100) ," +
            GroupInfoColumn2.avatar_thumbnail_file_id3 + " INTEGER ," +
            GroupInfoColumn2.avatar_thumbnail_access_hash4 + " VARCHAR(100) ," +
            GroupInfoColumn2.count_members5 + " INTEGER  Default -1 ," +
            GroupInfoColumn2.is_deleted6 + " INTEGER ," +
            GroupInfoColumn2.is_verified7 + " INTEGER ," +
            GroupInfoColumn2.updated_time8 + " INTEGER ," +
            GroupInfoColumn2.avatar_thumbnail_dc_id9 + " VARCHAR(100) ," +
            GroupInfoColumn2.warning_info10 + " TEXT ," +
            GroupInfoColumn2.slow_mode11 + " INTEGER Default 0 ," +
            GroupInfoColumn2.description12 + " TEXT ," +
            GroupInfoColumn2.chat_history_for_new_members13 + " VARCHAR(30) ," +
            GroupInfoColumn2.event_messages14 + " INTEGER )";

    /**
     * The key is declared as a table constraint at the end rather than inline, which SQLite treats
     * the same way. Since the key column is VARCHAR rather than INTEGER, SQLite's rule for
     * non-integer primary keys lets it hold NULL, and NULL keys do not collide with each other.
     */
    private static final String chatTableSql = "CREATE TABLE " + TableName.chatTable + "(" +
            ChatColumn.object_guid1 + " VARCHAR(100)," +
            ChatColumn.access2 + " VARCHAR(120)," +
            ChatColumn.count_unseen3 + " VARCHAR(100)," +
            ChatColumn.is_mute4 + " INTEGER," +
            ChatColumn.is_pinned5 + " INTEGER," +
            ChatColumn.time_string6 + " VARCHAR(100)," +
            ChatColumn.last_message_message_id7 + " INTEGER," +
            ChatColumn.last_message_type8 + " VARCHAR(30)," +
            ChatColumn.last_message_text9 + " TEXT," +
            ChatColumn.last_message_author_object_guid10 + " VARCHAR(100)," +
            ChatColumn.last_message_author_type11 + " VARCHAR(30)," +
            ChatColumn.last_message_is_mine12 + " INTEGER," +
            ChatColumn.last_message_author_title13 + " VARCHAR(100)," +
            ChatColumn.last_seen_my_mid14 + " INTEGER," +
            ChatColumn.last_seen_peer_mid15 + " INTEGER," +
            ChatColumn.status16 + " VARCHAR(30)," +
            ChatColumn.absObject_object_guid17 + " VARCHAR(100)," +
            ChatColumn.absObject_title18 + " VARCHAR(100)," +
            ChatColumn.absObject_first_name19 + " VARCHAR(100)," +
            ChatColumn.absObject_last_name20 + " VARCHAR(100)," +
            ChatColumn.avatar_thumbnail_file_id21 + " INTEGER," +
            ChatColumn.avatar_thumbnail_dc_id22 + " VARCHAR(100)," +
            ChatColumn.avatar_thumbnail_access_hash_rec23 + " VARCHAR(100)," +
            ChatColumn.absObject_type24 + " VARCHAR(30)," +
            ChatColumn.absObject_is_verified25 + " INTEGER," +
            ChatColumn.absObject_is_deleted26 + " INTEGER," +
            ChatColumn.time27 + " INTEGER," +
            ChatColumn.pinned_message_id28 + " INTEGER," +
            ChatColumn.is_blocked29 + " INTEGER," +
            ChatColumn.last_message_id30 + " INTEGER, " +
            ChatColumn.is_local_deleted31 + " INTEGER, " +
            ChatColumn.history_deleted_mid_local32 + " INTEGER, " +
            ChatColumn.is_delete_history_not_sent33 + " INTEGER, " +
            ChatColumn.local_count_unseen34 + " INTEGER, " +
            ChatColumn.offset_count_seen35 + " INTEGER, " +
            ChatColumn.local_time_string36 + "  VARCHAR(100), " +
            ChatColumn.local_last_message_message_id37 + " INTEGER, " +
            ChatColumn.local_last_message_type38 + " VARCHAR(30), " +
            ChatColumn.local_last_message_text39 + " Text, " +
            ChatColumn.local_last_message_author_object_guid40 + " VARCHAR(100), " +
            ChatColumn.local_last_message_author_type41 + " VARCHAR(30), " +
            ChatColumn.local_last_message_is_mine42 + " INTEGER, " +
            ChatColumn.local_last_message_author_title43 + " IVARCHAR(100), " +
            ChatColumn.local_absObject_object_guid44 + " VARCHAR(100), " +
            ChatColumn.local_absObject_title45 + " VARCHAR(100), " +
            ChatColumn.local_absObject_first_name46 + " VARCHAR(100), " +
            ChatColumn.local_absObject_last_name47 + " VARCHAR(100), " +
            ChatColumn.local_avatar_thumbnail_file_id48 + " INTEGER, " +
            ChatColumn.local_avatar_thumbnail_dc_id49 + " VARCHAR(100), " +
            ChatColumn.local_avatar_thumbnail_access_hash_rec50 + " VARCHAR(100), " +
            ChatColumn.local_absObject_type51 + " VARCHAR(30), " +
            ChatColumn.local_absObject_is_verified52 + " INTEGER, " +
            ChatColumn.local_absObject_is_deleted53 + " INTEGER, " +
            ChatColumn.local_time54 + " INTEGER, " +
            ChatColumn.local_last_seen_my_mid55 + " INTEGER, " +
            ChatColumn.is_local_last_seen_my_mid_not_sent56 + " INTEGER, " +
            ChatColumn.local_is_pinned57 + " INTEGER, " +
            ChatColumn.local_is_pinned_not_sent58 + " INTEGER, " +
            ChatColumn.is_server_last_local_deleted59 + " INTEGER, " +
            ChatColumn.local_last_message_rnd60 + " INTEGER, " +
            ChatColumn.last_deleted_mid61 + " INTEGER, " +
            ChatColumn.chat_keypad_json_62 + " TEXT, " +
            ChatColumn.chat_keypad_timestamp_63 + " INTEGER, " +
            ChatColumn.timestamp64 + " INTEGER ," +
            ChatColumn.slow_mode_duration65 + " INTEGER ," +
            ChatColumn.group_my_last_send_time66 + " INTEGER ," +
            ChatColumn.is_in_contact67 + " INTEGER , " +
            ChatColumn.group_voice_chat_id68 + " VARCHAR(100) , " +
            ChatColumn.show_ask_spam69 + " INTEGER ," +
            "PRIMARY KEY (" + ChatColumn.object_guid1 + "))";


    /**
     * The key is all three columns, so only an exact duplicate (guid, start, end) is rejected.
     * Overlapping ranges for the same guid, such as 10 to 50 and 30 to 80, are both kept as
     * separate rows.
     */
    private static final String messageHoleTableSql = "CREATE TABLE " + TableName.messageHoleTable + "(" +
            MessageHoleColumn.guid1 + " VARCHAR(60)," +
            MessageHoleColumn.start2 + " INTEGER," +
            MessageHoleColumn.end3 + " INTEGER, PRIMARY KEY (" + MessageHoleColumn.guid1 + "," + MessageHoleColumn.start2 + "," + MessageHoleColumn.end3 + "))";


    /**
     * The type joins the key, so one range is stored once per type. The same guid with 10 to 50
     * under two different types gives two rows, and repeating one of those exact four values
     * conflicts.
     */
    private static final String mediaMessageHoleTableSql = "CREATE TABLE " + TableName.mediaMessageHoleTable + "(" +
            MediaMessageHoleColumn.guid1 + " VARCHAR(60)," +
            MediaMessageHoleColumn.start2 + " INTEGER," +
            MediaMessageHoleColumn.end3 + " INTEGER, " +
            MediaMessageHoleColumn.type4 + " VARCHAR(20), PRIMARY KEY (" + MediaMessageHoleColumn.guid1 + "," + MediaMessageHoleColumn.start2 + "," + MediaMessageHoleColumn.end3 + "," + MediaMessageHoleColumn.type4 + "))";


    /**
     * One row per chat_guid1. A second insert for the same chat conflicts instead of adding
     * another state row.
     */
    private static final String chatLastStateTableSql = "CREATE TABLE " + TableName.chatLastStateTable + "(" +
            ChatLastStateColumn.chat_guid1 + " VARCHAR(100) PRIMARY KEY," +
            ChatLastStateColumn.offset2 + " INTEGER," +
            ChatLastStateColumn.last_visible_message_id3 + " INTEGER," +
            ChatLastStateColumn.get_messages_update_state4 + " VARCHAR(100) )";

    /**
     * phone is the key, so each number appears at most once. A second insert with the same phone
     * conflicts unless the insert replaces the row.
     */
    private static final String createSql14 = "CREATE TABLE " + TableName.phoneBookTable + "(" +
            PhoneBookColumn.phone + " VARCHAR(20) PRIMARY KEY," +
            PhoneBookColumn.firstName + " TEXT ," +
            PhoneBookColumn.lastName + " TEXT)";

    /**
     * The column order here differs from ContactColumn's order, so positional access after SELECT
     * * follows this statement, not the enum. id is INTEGER PRIMARY KEY and aliases the rowid.
     */
    private static final String DATABASE_SQL_B = "CREATE TABLE " + TableName.contactTable + "(" +
            ContactColumn.id + " INTEGER PRIMARY KEY," +
            ContactColumn.isMyContact + " INTEGER ," +
            ContactColumn.lastOnline + " INTEGER ," +
            ContactColumn.userName + " VARCHAR(60) ," +
            ContactColumn.firstName + " VARCHAR(60) ," +
            ContactColumn.lastName + " VARCHAR(60) ," +
            ContactColumn.phone + " VARCHAR(60) ," +
            ContactColumn.json + " TEXT," +
            ContactColumn.createdTime + " INTEGER)";

    /**
     * chat_guid is INTEGER PRIMARY KEY, so it aliases the rowid. A value SQLite cannot store as an
     * integer is rejected with a datatype mismatch rather than kept as text.
     */
    private static final String DATABASE_SQL_C = "CREATE TABLE " + TableName.shouldGetChat + "(" +
            ShouldGetChat.chat_guid + " INTEGER PRIMARY KEY )";


    /**
     * One row per fileId. fileId is an integer key aliasing the rowid, so inserting NULL makes
     * SQLite assign the next id.
     */
    private static final String DATABASE_SQL_D = "CREATE TABLE " + TableName.fileTable + "(" +
            FileColumn.fileId + " INTEGER PRIMARY KEY," +
            FileColumn.localLocation + " TEXT ," +
            FileColumn.mime + " VARCHAR(60))";


    /**
     * One row per chat_id. isSent is stored as INTEGER because SQLite has no boolean type.
     */
    private static final String DATABASE_SQL_E = "CREATE TABLE " + TableName.sendSeen + "(" +
            SendSeenColumn.chat_id + " VARCHAR(60) PRIMARY KEY," +
            SendSeenColumn.lastSendId + " INTEGER ," +
            SendSeenColumn.lastUnSendId + " INTEGER ," +
            SendSeenColumn.isSent + " INTEGER )";


    /**
     * order8 defaults to 0, so folders inserted without an order all share 0. Sorting on it alone
     * then leaves their relative order undefined.
     */
    private static final String createSql19 = "CREATE TABLE " + TableName.folderTable + "(" +
            FolderColumn.folder_id1 + " VARCHAR(100) PRIMARY KEY," +
            FolderColumn.name2 + " VARCHAR(100) ," +
            FolderColumn.include_objects_json3 + " TEXT ," +
            FolderColumn.exclude_objects_json4 + " TEXT ," +
            FolderColumn.pinned_objects_json5 + " TEXT ," +
            FolderColumn.include_chat_types_json6 + " TEXT ," +
            FolderColumn.exclude_chat_types_json7 + " TEXT ," +
            FolderColumn.order8 + " INTEGER Default 0 ," +
            FolderColumn.suggestion_folder_id9 + "  VARCHAR(100) )";

    /**
     * Only the array reference is volatile. Reading or storing an element gets no volatile
     * ordering from this field. Valid indexes are 0 to 2, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static volatile DatabaseHelper[] instances = new DatabaseHelper[3];


}
