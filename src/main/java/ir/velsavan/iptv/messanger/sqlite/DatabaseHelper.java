package ir.velsavan.iptv.messanger.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.rx.IoScheduler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.rghapp.messenger.objects.MessageObject2;
import ir.ralbefen.messenger.manager.AccountServices;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.messanger.SearchAdapter2;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.KeyPadObject;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.MessageUpdateObject;
import ir.velsavan.iptv.model.PhoneBookObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.ChannelInfoObject;
import ir.velsavan.iptv.model.messenger.ChatParamUpdateTimeObject;
import ir.velsavan.iptv.model.messenger.DialogFilter;
import ir.velsavan.iptv.model.messenger.ForwardedNoLinkObject;
import ir.velsavan.iptv.model.messenger.GetStickerSetByIdOutput;
import ir.velsavan.iptv.model.messenger.GroupInfoObject;
import ir.velsavan.iptv.model.messenger.LiveLocationObject;
import ir.velsavan.iptv.model.messenger.LiveModels;
import ir.velsavan.iptv.model.messenger.MediaMessageHoleObject;
import ir.velsavan.iptv.model.messenger.MelvavioPostData;
import ir.velsavan.iptv.model.messenger.MelvavioStoryData;
import ir.velsavan.iptv.model.messenger.MessageCallData;
import ir.velsavan.iptv.model.messenger.MessageDataObject;
import ir.velsavan.iptv.model.messenger.MessageHoleObject;
import ir.velsavan.iptv.model.messenger.MessagePaymentDataObject;
import ir.velsavan.iptv.model.messenger.MetaDataObject;
import ir.velsavan.iptv.model.messenger.NotMessageDataObject;
import ir.velsavan.iptv.model.messenger.ObjectGuidType;
import ir.velsavan.iptv.model.messenger.OnlineTimeObjet;
import ir.velsavan.iptv.model.messenger.PollObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.ServiceInfoObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.velsavan.iptv.model.messenger.WarningObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.ErrorLogger;
import media.MessageObject;
import model.ChatListItem;
import model.DeleteMessagesRequest;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Holds the CREATE TABLE statements for this schema. Each one is a static final string, built once
 * when the class initializes, and its table and column names come from the enum constants below.
 * It is also the per-account SQLite cache itself (file "Rubika1" plus the account suffix): messages
 * with their unfetched ranges, chats, users, channel/group/bot info, stickers, notifications and
 * folders. The members below came from sixteen split files and keep their order.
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
            BotInfoColumn.bot_title2 + " VARCHAR(100) ," +
            BotInfoColumn.bot_guid1 + " VARCHAR(100) PRIMARY KEY," +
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

    public DatabaseHelper(int accounId) {
        // Each account gets its own database file, named from "Rubika1" plus the account's suffix.
        // The version 73 goes to SQLiteOpenHelper, so raising it makes the framework run the
        // upgrade callback on existing files.
        super(ApplicationLoader.applicationContext, "Rubika1" + UserConfig.getAcountAppendString(accounId), null, 73);
        manager = new AccountServices(accounId);
    }

    private DialogFilter readDialogFilter(Cursor cursor) {
        Gson gson = ApplicationLoader.getGson();
        DialogFilter dialogFilter = new DialogFilter();
        dialogFilter.folder_id = cursor.getString(cursor.getColumnIndex(FolderColumn.folder_id1 + ""));
        // A row without a folder id yields null instead of a filter.
        if (dialogFilter.folder_id == null || dialogFilter.folder_id.isEmpty())
            return null;
        dialogFilter.name = cursor.getString(cursor.getColumnIndex(FolderColumn.name2 + ""));
        String include_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.include_objects_json3 + ""));
        // A null or empty JSON column leaves the matching list field untouched.
        if (include_objects_json != null && !include_objects_json.isEmpty()) {
            dialogFilter.include_objects = gson.fromJson(include_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String exclude_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.exclude_objects_json4 + ""));
        if (exclude_objects_json != null && !exclude_objects_json.isEmpty()) {
            dialogFilter.exclude_objects = gson.fromJson(exclude_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String pinned_objects_json = cursor.getString(cursor.getColumnIndex(FolderColumn.pinned_objects_json5 + ""));
        if (pinned_objects_json != null && !pinned_objects_json.isEmpty()) {
            dialogFilter.pinned_objects = gson.fromJson(pinned_objects_json, new TypeToken<ArrayList<ObjectGuidType>>() {
            }.getType());
        }
        String include_chat_types_json = cursor.getString(cursor.getColumnIndex(FolderColumn.include_chat_types_json6 + ""));
        if (include_chat_types_json != null && !include_chat_types_json.isEmpty()) {
            dialogFilter.include_chat_types = gson.fromJson(include_chat_types_json, new TypeToken<ArrayList<DialogFilter.EnumIncludeChatType>>() {
            }.getType());
        }
        String exclude_chat_types_json = cursor.getString(cursor.getColumnIndex(FolderColumn.exclude_chat_types_json7 + ""));
        if (exclude_chat_types_json != null && !exclude_chat_types_json.isEmpty()) {
            dialogFilter.exclude_chat_types = gson.fromJson(exclude_chat_types_json, new TypeToken<ArrayList<DialogFilter.EnumExcludeChatType>>() {
            }.getType());
        }
        dialogFilter.order = cursor.getInt(cursor.getColumnIndex(FolderColumn.order8 + ""));
        dialogFilter.suggestion_folder_id = cursor.getString(cursor.getColumnIndex(FolderColumn.suggestion_folder_id9 + ""));

        // Flags and sets are built from the lists read above, so these two calls must come after
        // every list is filled.
        dialogFilter.makeFlagsFromEnums();
        dialogFilter.makeSetFromArrays();
        return dialogFilter;
    }

    public static DatabaseHelper getInstance(int accounId) {
        // One helper per account id, created lazily. The id must be a valid index into instances.
        // The second read under the lock stops two threads from both creating a helper for the
        // same id.
        DatabaseHelper localInstance = instances[accounId];
        if (localInstance == null) {
            synchronized (DatabaseHelper.class) {
                localInstance = instances[accounId];
                if (localInstance == null) {
                    instances[accounId] = localInstance = new DatabaseHelper(accounId);
                }
            }
        }
        return localInstance;
    }

    /**
     * Drops and recreates the message, local message, hole, media hole and chat tables. It then
     * clears the stored chat sync state, so chats and messages are fetched again from scratch. The
     * tables are rebuilt before the preferences are reset, so the next fetch finds empty tables.
     */
    private void recreateMessageTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TableName.messageTable);
        database.execSQL(messageTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.localMessageTable);
        database.execSQL(localMessageTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.messageHoleTable);
        database.execSQL(messageHoleTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.mediaMessageHoleTable);
        database.execSQL(mediaMessageHoleTableSql);
        database.execSQL("DROP TABLE IF EXISTS " + TableName.chatTable);
        database.execSQL(chatTableSql);
        manager.getMessengerPreferences().putStringPref(MessengerPreferences.Key.getChatState, "");
        manager.getMessengerPreferences().putStringPref(MessengerPreferences.Key.getChatsNextStartId, "");
        manager.getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.getChatsHasContinue, true);
        manager.getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastGetChatUpdateTime, (long) 0);
        manager.getMessengerPreferences().clearMessageState();
        MessengerManager2.resetInstance();
        manager.getContactsController().resetContacts();
    }

    private void recreateGroupInfoTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TableName.groupInfoTable2);
        database.execSQL(groupInfoTableSql);
    }

    /**
     * Counts the media holes of the given type whose end lies below the given message id.
     */
    private int countMediaMessageHolesEndingBefore(SQLiteDatabase database, String guid, long messageId,
            GetMessagesInput.FilterTypeEnum filterType) {
        String tableName = String.valueOf(TableName.mediaMessageHoleTable);
        String guidColumn = String.valueOf(MediaMessageHoleColumn.guid1);
        MediaMessageHoleColumn endColumn = MediaMessageHoleColumn.end3;
        // Only holes whose end is above 2 are counted. The message id and the filter type are
        // bound as strings.
        String sql = "SELECT COUNT (*) FROM " + tableName + " WHERE " + guidColumn + "=?  AND " + endColumn + "<?  AND "
                + endColumn + ">2  AND " + MediaMessageHoleColumn.type4 + " =?";
        ArrayList<String> args = new ArrayList<>();
        args.add(guid);
        args.add("" + messageId);
        args.add("" + filterType);
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private void deleteMessageHoles(SQLiteDatabase database, Collection<MessageHoleObject> holes, String guid) {
        // holes must not be null. The media variant below also accepts null or empty.
        for (MessageHoleObject hole : holes) {
            deleteMessageHole(database, hole, guid);
        }
    }

    private void deleteMediaMessageHoles(SQLiteDatabase database, Collection<MediaMessageHoleObject> holes, String guid) {
        if (holes != null && holes.size() != 0) {
            for (MediaMessageHoleObject hole : holes) {
                deleteMediaMessageHole(database, hole, guid);
            }
        }
    }

    private void addRecentChat(String guid, ChatObject.ChatType type) {
        if (type != null && guid != null) {
            // INSERT or Replace refreshes the time of a chat that is already recent. A null guid
            // or type writes nothing.
            String sql = "INSERT or Replace INTO " + TableName.recentChat + "(" + RecentChatColumn.guid1 + ","
                    + RecentChatColumn.type2 + "," + RecentChatColumn.time3 + ") VALUES(?,?,?)";
            getWritableDatabase().execSQL(sql, new String[]{guid, "" + type, "" + System.currentTimeMillis()});
        }
    }

    private void deleteMessageHole(SQLiteDatabase database, MessageHoleObject hole, String guid) {
        if (hole == null) {
            return;
        }
        try {
            // Only a row with exactly this start and end is removed. Errors are logged and not
            // rethrown, so an enclosing transaction goes on.
            database.execSQL("DELETE  FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1
                            + "=?  And  " + MessageHoleColumn.start2 + "=?  And  " + MessageHoleColumn.end3 + "=?",
                    new String[]{guid, "" + hole.start, "" + hole.end});
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    private void addRecentSticker(StickerObject sticker, String type, boolean replace) {
        if (sticker != null && sticker.file != null) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // With replace false an existing row is kept as it was, along with its old time. With
            // replace true the row is rewritten and its time moves to now. sticker.file must be
            // non-null because its fields fill three columns.
            String sql = (!replace ? "INSERT or Ignore INTO " : "INSERT or Replace INTO ") + TableName.recentStickerTable + "("
                    + RecentStickerColumn.sticker_id_1 + "," + RecentStickerColumn.sticker_set_id_2 + ","
                    + RecentStickerColumn.w_h_ratio_3 + "," + RecentStickerColumn.emoji_character_4 + ","
                    + RecentStickerColumn.file_file_id_5 + "," + RecentStickerColumn.file_access_hash_rec_6 + ","
                    + RecentStickerColumn.file_dc_id_7 + "," + RecentStickerColumn.time_millis_8 + ","
                    + RecentStickerColumn.type_9 + ") VALUES(?,?,?,?,?,?,?,?,?)";
            String time = "" + System.currentTimeMillis();
            ErrorLogger.debug("DatabaseHelper", sql);
            String[] args = new String[9];
            args[0] = sticker.sticker_id;
            args[1] = sticker.sticker_set_id;
            args[2] = "" + sticker.w_h_ratio;
            args[3] = sticker.emoji_character;
            args[4] = "" + sticker.file.file_id;
            FileInlineObject file = sticker.file;
            args[5] = file.access_hash_rec;
            args[6] = file.dc_id;
            args[7] = time;
            args[8] = type;
            writableDatabase.execSQL(sql, args);
        }
    }

    private void deleteMediaMessageHole(SQLiteDatabase database, MediaMessageHoleObject hole, String guid) {
        try {
            // A row must match start, end and type exactly to be removed. Errors are logged and
            // not rethrown.
            database.execSQL("DELETE  FROM " + TableName.mediaMessageHoleTable + " WHERE "
                            + MediaMessageHoleColumn.guid1 + "=?  And  " + MediaMessageHoleColumn.start2 + "=?  And  "
                            + MediaMessageHoleColumn.type4 + "=?  And  " + MediaMessageHoleColumn.end3 + "=?",
                    new String[]{guid, "" + hole.start, "" + hole.type, "" + hole.end});
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Returns the parts of the hole that remain outside the range [rangeStart, rangeEnd].
     */
    private ArrayList<MessageHoleObject> splitMessageHole(MessageHoleObject hole, long rangeStart, long rangeEnd) {
        ArrayList<MessageHoleObject> parts = new ArrayList<>();
        long start = hole.start;
        if (start < rangeStart && hole.end >= rangeStart) {
            MessageHoleObject before = new MessageHoleObject();
            before.start = hole.start;
            before.end = rangeStart - 1L;
            parts.add(before);
            if (hole.end > rangeEnd) {
                MessageHoleObject after = new MessageHoleObject();
                after.start = rangeEnd + 1L;
                after.end = hole.end;
                parts.add(after);
            }
        } else if (start <= rangeEnd) {
            MessageHoleObject after = new MessageHoleObject();
            after.start = rangeEnd + 1L;
            after.end = hole.end;
            parts.add(after);
        }
        return parts;
    }

    private ArrayList<StickerObject> getRecentStickers(int limit, String type) {
        if (limit > 0 && type != null) {
            try {
                // Rows come back newest first, at most limit of them. A non-positive limit, a null
                // type or any error returns null. No matching rows returns an empty list.
                String sql = "SELECT  * FROM " + TableName.recentStickerTable + " WHERE " + RecentStickerColumn.type_9
                        + " =?  ORDER BY " + RecentStickerColumn.time_millis_8 + " DESC  LIMIT ?";
                ArrayList<String> args = new ArrayList<>();
                args.add(type);
                args.add("" + limit);
                ErrorLogger.debug("DatabaseHelper", sql);
                Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
                ArrayList<StickerObject> stickers = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        stickers.add(readRecentSticker(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return stickers;
            } catch (Exception e) {
                ErrorLogger.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the parts of the media hole that remain outside the range [rangeStart, rangeEnd].
     */
    private ArrayList<MediaMessageHoleObject> splitMediaMessageHole(MediaMessageHoleObject hole, long rangeStart, long rangeEnd) {
        ArrayList<MediaMessageHoleObject> parts = new ArrayList<>();
        long start = hole.start;
        if (start < rangeStart && hole.end >= rangeStart) {
            MediaMessageHoleObject before = new MediaMessageHoleObject();
            before.start = hole.start;
            before.end = rangeStart - 1L;
            before.type = hole.type;
            parts.add(before);
            if (hole.end > rangeEnd) {
                MediaMessageHoleObject after = new MediaMessageHoleObject();
                after.start = rangeEnd + 1L;
                after.end = hole.end;
                after.type = hole.type;
                parts.add(after);
            }
        } else if (start <= rangeEnd) {
            MediaMessageHoleObject after = new MediaMessageHoleObject();
            after.start = rangeEnd + 1L;
            after.end = hole.end;
            after.type = hole.type;
            parts.add(after);
        }
        return parts;
    }

    private void deleteRecentSticker(String stickerId, String type) {
        if (stickerId != null && type != null) {
            ArrayList<String> args = new ArrayList<>();
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String deleteSql = "DELETE FROM " + TableName.recentStickerTable;
            String sql = deleteSql + " WHERE " + RecentStickerColumn.sticker_id_1 + " =?   AND " + RecentStickerColumn.type_9
                    + " =? ";
            args.add(stickerId);
            args.add(type);
            ErrorLogger.debug("DatabaseHelper", sql);
            writableDatabase.execSQL(sql, args.toArray(new String[0]));
        }
    }

    private void increaseChatHintRate(String guid, ChatObject.ChatType type) {
        // Only chats of type User are counted. Any other type, or a null guid, is ignored.
        if (guid != null && type == ChatObject.ChatType.User) {
            TableName chatHint = TableName.chatHint;
            String tableName = String.valueOf(chatHint);
            ChatHintColumn rate4 = ChatHintColumn.rate4;
            String rateColumn = String.valueOf(rate4);
            String rateValue = String.valueOf(rate4);
            ChatHintColumn guid1 = ChatHintColumn.guid1;
            // rateValue holds the column name, so this sets the rate to its current value plus 1.
            // The update runs before the insert. For an existing row it raises the rate and the
            // insert is ignored. For a new row the update matches nothing and the insert starts
            // the rate at 1. Running the insert first would count a new chat twice.
            String updateSql = "UPDATE " + tableName + " SET " + rateColumn + " = " + rateValue + "+ ?   WHERE " + guid1 + " = ?";
            getWritableDatabase().execSQL(updateSql, new String[]{"1", guid});
            String insertSql = "INSERT or Ignore INTO " + chatHint + "(" + guid1 + "," + ChatHintColumn.type2 + ","
                    + ChatHintColumn.time3 + "," + rate4 + ") VALUES(?,?,?,?)";
            getWritableDatabase().execSQL(insertSql, new String[]{guid, "" + type, "" + System.currentTimeMillis(), "1"});
        }
    }

    /**
     * Adds one hole covering the whole message range when the chat has none yet.
     */
    private void initMessageHoleIfEmpty(SQLiteDatabase database, String guid) {
        // A count of zero or less means the chat has no holes yet.
        if (countMessageHoles(database, guid) <= 0) {
            MessageHoleObject hole = new MessageHoleObject();
            hole.start = 1L;
            hole.end = 9223372036854674577L;
            insertMessageHole(database, hole, guid, true);
        }
    }

    private void initMediaMessageHoleIfEmpty(SQLiteDatabase database, String guid, GetMessagesInput.FilterTypeEnum type) {
        // The count and the new hole are per filter type, so each type gets its own initial hole.
        if (countMediaMessageHoles(database, guid, type) <= 0) {
            MediaMessageHoleObject hole = new MediaMessageHoleObject();
            hole.start = 1L;
            hole.end = 9223372036854674577L;
            hole.type = type;
            saveMediaMessageHole(database, hole, guid, type, true);
        }
    }

    private void saveMediaMessageHole(SQLiteDatabase database, MediaMessageHoleObject hole, String guid,
            GetMessagesInput.FilterTypeEnum filterType, boolean replace) {
        ArrayList<MediaMessageHoleObject> holes = new ArrayList<>();
        holes.add(hole);
        saveMediaMessageHoles(database, holes, guid, replace);
    }

    private void insertMessageHole(SQLiteDatabase database, MessageHoleObject hole, String guid, boolean replace) {
        ArrayList<MessageHoleObject> holes = new ArrayList<>();
        holes.add(hole);
        insertMessageHoles(database, holes, guid, replace);
    }

    private boolean isMessageHoleInRange(MessageHoleObject hole, long rangeStart, long rangeEnd) {
        // Both bounds are inclusive, so hole [20,30] counts as inside range [20,30] and is dropped
        // whole rather than split.
        return hole.start >= rangeStart && hole.end <= rangeEnd;
    }

    private boolean isMediaMessageHoleInRange(MediaMessageHoleObject hole, long rangeStart, long rangeEnd) {
        return hole.start >= rangeStart && hole.end <= rangeEnd;
    }

    /**
     * Removes the range [rangeStart, rangeEnd] from the chat's message holes, keeping the parts outside it.
     */
    private void clearMessageHoleRange(SQLiteDatabase database, String guid, long rangeStart, long rangeEnd) {
        // A zero bound becomes 1 because the initial hole starts at 1. Range [0,0] is treated as
        // [1,1].
        if (rangeStart == 0L) {
            rangeStart = 1L;
        }
        if (rangeEnd == 0L) {
            rangeEnd = 1L;
        }
        ArrayList<MessageHoleObject> holes = getMessageHoles(guid, rangeStart, rangeEnd);
        // A chat with no holes at all gets a single hole from 1 to the fixed upper bound. The
        // lookup is then repeated so the new hole can be cut.
        if (holes.size() == 0) {
            initMessageHoleIfEmpty(database, guid);
            holes = getMessageHoles(guid, rangeStart, rangeEnd);
        }
        ArrayList<MessageHoleObject> toDelete = new ArrayList<>();
        ArrayList<MessageHoleObject> remaining = new ArrayList<>();
        // Every hole the lookup returned is deleted, including holes that only partly overlap.
        // Their parts outside the range are written back afterwards, so only the range itself
        // leaves the hole table.
        toDelete.addAll(holes);
        for (MessageHoleObject hole : holes) {
            if (!isMessageHoleInRange(hole, rangeStart, rangeEnd)) {
                remaining.addAll(splitMessageHole(hole, rangeStart, rangeEnd));
            }
        }
        deleteMessageHoles(database, toDelete, guid);
        insertMessageHoles(database, remaining, guid, true);
    }

    private ChatParamUpdateTimeObject readChatParamUpdateTime(Cursor cursor) {
        ChatParamUpdateTimeObject updateTime = new ChatParamUpdateTimeObject();
        updateTime.setParamUpdateTimestamp(ChatParamUpdateTimeObject.Params.chat_keypad,
                cursor.getLong(cursor.getColumnIndex("" + ChatColumn.chat_keypad_timestamp_63)));
        updateTime.update_timestamp = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.timestamp64));
        return updateTime;
    }

    /**
     * Removes the range [rangeStart, rangeEnd] from the chat's media holes of one type, keeping the parts outside it.
     */
    private void clearMediaMessageHoleRange(SQLiteDatabase database, String guid, long rangeStart, long rangeEnd,
            GetMessagesInput.FilterTypeEnum filterType) {
        // Same zero-to-1 rule as for message holes. Only holes of the given filter type are read,
        // created or rewritten here.
        if (rangeStart == 0L) {
            rangeStart = 1L;
        }
        if (rangeEnd == 0L) {
            rangeEnd = 1L;
        }
        ArrayList<MediaMessageHoleObject> holes = getMediaMessageHoles(guid, rangeStart, rangeEnd, filterType);
        if (holes.size() == 0) {
            initMediaMessageHoleIfEmpty(database, guid, filterType);
            holes = getMediaMessageHoles(guid, rangeStart, rangeEnd, filterType);
        }
        ArrayList<MediaMessageHoleObject> toDelete = new ArrayList<>();
        ArrayList<MediaMessageHoleObject> remaining = new ArrayList<>();
        toDelete.addAll(holes);
        for (MediaMessageHoleObject hole : holes) {
            if (!isMediaMessageHoleInRange(hole, rangeStart, rangeEnd)) {
                remaining.addAll(splitMediaMessageHole(hole, rangeStart, rangeEnd));
            }
        }
        deleteMediaMessageHoles(database, toDelete, guid);
        saveMediaMessageHoles(database, remaining, guid, true);
    }

    public ArrayList<ChatAbsObject> getGroupInfos(String[] guids) {
        try {
            if (guids != null && guids.length != 0) {
                String selectSql = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1
                        + " in ";
                ArrayList<String> args = new ArrayList<>(guids.length);
                StringBuilder builder = new StringBuilder("(");
                // The placeholders are built from the last guid to the first. Order does not
                // matter inside IN. Three guids give "(? ,? ,? )". A null or empty array, or any
                // error, yields an empty list rather than null.
                for (int i = guids.length - 1; i >= 0; i--) {
                    builder.append("? ");
                    args.add("" + guids[i]);
                    if (i == 0) {
                        builder.append(")");
                    } else {
                        builder.append(",");
                    }
                }
                String sql = selectSql + builder;
                ErrorLogger.debug("DatabaseHelper", sql);
                Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
                ArrayList<ChatAbsObject> chats = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        chats.add(cursorToChatAbsObject(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return chats;
            }
            return new ArrayList<>();
        } catch (Exception e) {
            ErrorLogger.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Records that a chat holds no messages from low to high (both known from the server), so
     * the loaders do not ask for that range again.
     */
    public void saveEmptyInterval(String guid, long low, long high) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            clearMessageHoleRange(writableDatabase, guid, low, high);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public void clearMediaMessageHoles(String guid, long rangeStart, long rangeEnd, GetMessagesInput.FilterTypeEnum filterType) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            clearMediaMessageHoleRange(writableDatabase, guid, rangeStart, rangeEnd, filterType);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        // The transaction is marked successful even when the clear throws, since the exception is
        // only logged. Whatever changes were made before the failure are committed.
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    private static final String TAG = "DatabaseHelper";

    public GroupInfoObject getGroupInfoByGuid(String group_guid) {
        // Only the first matching row is used; any further rows are ignored.
        String select_code = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1 + "=? ";
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String> param_list = new ArrayList<>();
        param_list.add(group_guid);

        Cursor c = db.rawQuery(select_code, param_list.toArray(new String[]{}));
        ArrayList<GroupInfoObject> list = new ArrayList<>();
        GroupInfoObject groupInfoObject = null;
        if (c.moveToFirst()) {
            groupInfoObject = cursorToGroupInfo(c);
        }

        c.close();
        return groupInfoObject;
    }

    public FileInlineObject cursorToFileInline(Cursor c) {
        FileInlineObject fileInlineObject = new FileInlineObject();
        long file_id = c.getLong(c.getColumnIndex("" + RecentGifColumn.file_id_1));
        // A file_id of zero or below returns an object with only default fields, and its type is
        // not set to Gif.
        if (file_id > 0 ){
            fileInlineObject.file_id = file_id;
            fileInlineObject.file_name = c.getString(c.getColumnIndex("" + RecentGifColumn.file_name2));
            fileInlineObject.width = c.getInt(c.getColumnIndex("" + RecentGifColumn.width_3));
            fileInlineObject.height = c.getInt(c.getColumnIndex("" + RecentGifColumn.height_4));
            fileInlineObject.time = c.getInt(c.getColumnIndex("" + RecentGifColumn.time_5));
            fileInlineObject.size = c.getLong(c.getColumnIndex("" + RecentGifColumn.size_6));
            fileInlineObject.access_hash_rec = c.getString(c.getColumnIndex("" + RecentGifColumn.access_hash_rec_7));
            fileInlineObject.dc_id = c.getString(c.getColumnIndex("" + RecentGifColumn.dc_id_8));
            fileInlineObject.mime = c.getString(c.getColumnIndex("" + RecentGifColumn.mime_10));
            fileInlineObject.thumb_inline = c.getString(c.getColumnIndex("" + RecentGifColumn.thumb_inline_11));
            fileInlineObject.type = FileInlineObject.FileInlineType.Gif;
        }
        return fileInlineObject;
    }

    public void updateMessagesCountSeen(final Map<Long, Integer> rghMessageCountSeen) {
        SQLiteDatabase db = getWritableDatabase();
    
        // All updates share one transaction so they are committed together rather than one write
        // per message. A message_id with no stored row updates nothing.
        db.beginTransaction();
        try {
            for (Long message_id : rghMessageCountSeen.keySet()) {
                String command = "Update "
                        + TableName.messageTable
                        + " SET "
                        + MessageColumn.count_seen19
                        + "=? WHERE "
                        + MessageColumn.message_id2
                        + "=?";
                ErrorLogger.log("DatabaseHelper", command);

                // The count and the id are bound as strings; the count comes from the map value
                // for this key.
                db.execSQL(command, new String[]{"" + String.valueOf(rghMessageCountSeen.get(message_id)), "" + message_id});
            }
        } catch (Exception as) {
            ErrorLogger.logException(as);
        }
    
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<GroupInfoObject> getGroupInfoListByGuids(ArrayList<String> guids) {
        // An empty list returns a new empty list without touching the database.
        if (guids.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<String> params = new ArrayList<String>();

        StringBuilder selectionBuilder = new StringBuilder("(");
        // Walks the list from its end, and the parameters are added in the same order, so each "?"
        // still pairs with its guid. For example, three guids give "(? ,? ,? )" with the
        // parameters guid2, guid1, guid0. Rows come back in database order, not input order.
        for (int i = guids.size() - 1; i >= 0; i--) {
            selectionBuilder.append("? ");
            params.add("" + guids.get(i));
            if (i == 0) {
                selectionBuilder.append(")");
            } else {
                selectionBuilder.append(",");
            }
        }

        String command = "SELECT  * FROM " + TableName.groupInfoTable2 + " WHERE " + GroupInfoColumn2.group_guid1 + " IN " + selectionBuilder;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(command, params.toArray(new String[]{}));

        ArrayList<GroupInfoObject> chats = new ArrayList<>();
        GroupInfoObject groupInfoObject = null;
        if (cursor.moveToFirst()) {
            do {
                groupInfoObject = cursorToGroupInfo(cursor);
                if (groupInfoObject != null) {
                    chats.add(groupInfoObject);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return chats;
    }

    public GroupInfoObject cursorToGroupInfo(Cursor c) {
        GroupInfoObject groupInfoObject = new GroupInfoObject();
        groupInfoObject.group_guid = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_guid1));
        groupInfoObject.group_title = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_title2));
        long file_id = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_file_id3));
        // A file_id of 0 means there is no avatar, and avatar_thumbnail stays null.
        if (file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = file_id;
            avatarFileInline.access_hash_rec = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_access_hash4));
            avatarFileInline.dc_id = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_dc_id9));

            groupInfoObject.avatar_thumbnail = avatarFileInline;
        }

        groupInfoObject.count_members = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.count_members5));
        // Flags are stored as integers, and only the value 1 reads as true.
        int is_deleted = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_deleted6));
        groupInfoObject.is_deleted = is_deleted == 1;
        int is_verified = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_verified7));
        groupInfoObject.is_verified = is_verified == 1;
        groupInfoObject.updated_time = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.updated_time8));
        String warning_info = c.getString(c.getColumnIndex("" + GroupInfoColumn2.warning_info10));
        // Malformed or empty JSON leaves warning_info null instead of failing the whole row.
        try{
            if (warning_info!=null && !warning_info.isEmpty())
                groupInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info,WarningObject.class);
        }catch (Exception e){

        }
        groupInfoObject.slow_mode  =  c.getInt(c.getColumnIndex("" + GroupInfoColumn2.slow_mode11));
        groupInfoObject.description = c.getString(c.getColumnIndex("" + GroupInfoColumn2.description12));
        // A null or unknown stored name makes valueOf throw, and the field keeps its default.
        try{
            groupInfoObject.chat_history_for_new_members = GroupInfoObject.ChatHistoryForNewMembers.valueOf(c.getString(c.getColumnIndex("" + GroupInfoColumn2.chat_history_for_new_members13)));
        }catch (Exception e){

        }
        groupInfoObject.event_messages = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.event_messages14)) == 1;
        return groupInfoObject;
    }
        
    
    public void updateLiveStatus(String liveId, LiveModels.LiveStatus liveStatus) {
        // Either argument being null skips the write.
        if (liveId == null) return;
        if (liveStatus == null) return;
        
        SQLiteDatabase db = getWritableDatabase();
        
        // Every message row carrying this live_id gets the same status JSON.
        String command = "Update "
                + TableName.messageTable
                + " SET "
                + MessageColumn.live_status_json62
                + "=? WHERE "
                + MessageColumn.live_id60
                + "=?";
        ErrorLogger.log("DatabaseHelper", command);
        db.execSQL(command, new String[]{ApplicationLoader.getGson().toJson(liveStatus), liveId});
    }

    // Holes of the chat that start, end or fully span inside the given range
    public ArrayList<MessageHoleObject> getMessageHoles(String guid, long start, long end) {
        // An inverted range, or one ending below zero, returns an empty list without querying.
        if (end < start || end < 0) {
            return new ArrayList<>();
        }
        try {
            ArrayList<String> params = new ArrayList<>(2);
            String command = "SELECT  * FROM " + TableName.messageHoleTable + " WHERE " + MessageHoleColumn.guid1 + "=?";
            params.add(guid);
            // Three overlap cases with the range start..end. For the range 10..20, a hole 15..30
            // matches because its start falls inside, 5..12 because its end falls inside, and
            // 5..30 because it spans the whole range. A hole lying fully inside, such as 12..18,
            // is already caught by the first case.
            command += "  And  (";

            command += " ( " + MessageHoleColumn.start2 + " >= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.start2 + " <= ?";
            params.add("" + end);
            command += ")";

            command += " Or ";

            command += " ( " + MessageHoleColumn.end3 + " >= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.end3 + " <= ?";
            params.add("" + end);
            command += ")";

            command += " Or ";

            command += " ( " + MessageHoleColumn.start2 + " <= ?";
            params.add("" + start);
            command += "  And  " + MessageHoleColumn.end3 + " >= ?";
            params.add("" + end);
            command += ")";

            command += ")";
            ErrorLogger.log("DatabaseHelper", command);

            Cursor cursor = this.getReadableDatabase().rawQuery(command, params.toArray(new String[]{}));

            ArrayList<MessageHoleObject> holes = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    MessageHoleObject messageHoleObject = readMessageHole(cursor);
                    if (messageHoleObject != null) {
                        holes.add(messageHoleObject);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            return holes;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the group info columns into the generic chat shape, so the type is always Group.
     */
    public ChatAbsObject cursorToChatAbsObject(Cursor c) {
        ChatAbsObject chatAbsObject = new ChatAbsObject();
        chatAbsObject.object_guid = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_guid1));
        chatAbsObject.title = c.getString(c.getColumnIndex("" + GroupInfoColumn2.group_title2));
        long file_id = c.getLong(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_file_id3));
        if (file_id != 0) {
            AvatarFileInline avatarFileInline = new AvatarFileInline();
            avatarFileInline.file_id = file_id;
            avatarFileInline.dc_id = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_dc_id9));
            avatarFileInline.access_hash_rec = c.getString(c.getColumnIndex("" + GroupInfoColumn2.avatar_thumbnail_access_hash4));
            chatAbsObject.avatar_thumbnail = avatarFileInline;
        }
        chatAbsObject.is_deleted = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_deleted6)) == 1;
        chatAbsObject.is_verified = c.getInt(c.getColumnIndex("" + GroupInfoColumn2.is_verified7)) == 1;
        chatAbsObject.type = ChatObject.ChatType.Group;
        return chatAbsObject;
    }

    public void updateMessagePoll(RGHMessage message) {
        SQLiteDatabase db = getWritableDatabase();

        String command = "Update "
                + TableName.messageTable
                + " SET "
                + MessageColumn.json_poll44
                + "=? WHERE "
                + MessageColumn.message_id2
                + "=?";
        ErrorLogger.log("DatabaseHelper", command);
        // The poll is stored as Gson JSON, replacing whatever was there for this message_id.
        db.execSQL(command, new String[]{ApplicationLoader.getGson().toJson(message.poll), "" + message.message_id});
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
                ErrorLogger.log("DatabaseHelper", query);

                String json_post_data = ApplicationLoader.getGson().toJson(messageItem.message.melvavio_post_data);
                // The post data is stored as Gson JSON and matched by message_id. Items with no
                // matching row change nothing, and no row is inserted.
                String[] selection = {json_post_data + "", messageItem.message.message_id + ""};
                db.execSQL(query, selection);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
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

                ErrorLogger.log("DatabaseHelper", selectQuery);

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
            ErrorLogger.logException(e);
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
                ErrorLogger.log("DatabaseHelper", query);

                String json_post_data = ApplicationLoader.getGson().toJson(messageItem.message.melvavio_story_data);
                String[] selection = {json_post_data + "", messageItem.message.message_id + ""};
                db.execSQL(query, selection);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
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

                ErrorLogger.log("DatabaseHelper", selectQuery);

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
            ErrorLogger.logException(e);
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
                ErrorLogger.log("DatabaseHelper", query);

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
            ErrorLogger.logException(e);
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

            ErrorLogger.log("DatabaseHelper", query);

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
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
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
                // getMessages.
                end = Math.min(messageMaxEnd, mediaMessageHoleEnd);
            } else if (!noMessageHole) {
                end = messageMaxEnd;
            } else if (!noMediaHole) {
                end = mediaMessageHoleEnd;
            }


            result = getMessages(guid, end, max_id, limit, false, is_before, filterType);
            // An empty result is rejected when an older hole (end below max_id) exists. If end
            // equals both table ends, only the message-hole check runs, because the else-if is
            // skipped.
            if (result.size() == 0 && end == messageMaxEnd) {
                if (countHolesBefore(database, guid, max_id) > 0)
                    return null;
            } else if (result.size() == 0 && end == mediaMessageHoleEnd) {
                if (this.countMediaMessageHolesEndingBefore(database, guid, max_id, filterType) > 0)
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
     * A null filter type is passed through to getMessages.
     */
    public ArrayList<RGHMessage> queryMessagesWithoutFilter(String guid, long fromId, long toId, int limit, boolean flag, boolean is_before) {
        return getMessages(guid, fromId, toId, limit, flag, is_before, null);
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

    /**
     * Returns the messages of one chat, optionally bounded by id and filtered by file type (or,
     * for links, by a web address in the text), newest or oldest first. On any exception it logs
     * and returns an empty list, never null.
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
            // file_inline_type values must use that same form. Filter values other than the five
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
                } else if (filterTypeEnum == GetMessagesInput.FilterTypeEnum.Link) {
                    // A text message holding a web address, as the server's Link filter takes it.
                    qeury += ("  And  " + MessageColumn.type33 + " = ?  And  (" + MessageColumn.text5 + " LIKE ?  OR  "
                            + MessageColumn.text5 + " LIKE ?  OR  " + MessageColumn.text5 + " LIKE ?)");
                    args.add(RGHMessage.MessageTypeEnum.Text + "");
                    args.add("%http://%");
                    args.add("%https://%");
                    args.add("%www.%");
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
            ErrorLogger.debug("DatabaseHelper", qeury);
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
            ErrorLogger.error(e);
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
           ErrorLogger.error(e);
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

            ErrorLogger.debug("DatabaseHelper", sql);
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
            ErrorLogger.error(e);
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

                ErrorLogger.debug("DatabaseHelper", sql);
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
            ErrorLogger.error(e);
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

                ErrorLogger.debug("DatabaseHelper", sql);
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
            ErrorLogger.error(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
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
                    return getMessages(guid, messageId, minHole, count, true, true, null);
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
                ArrayList<RGHMessage> messages = getMessages(guid, maxHole, maxId, count, false, fillHole, null);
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
                            DatabaseHelper.accessInsertRecentChat(DatabaseHelper.this, result.chatItem.chat.object_guid, result.chatItem.chat.abs_object.type);
                        } else if (result.user != null) {
                            DatabaseHelper.accessInsertRecentChat(DatabaseHelper.this, result.user.user_guid, ChatObject.ChatType.User);
                        } else if (result.inSearchObject != null) {
                            DatabaseHelper.accessInsertRecentChat(DatabaseHelper.this, result.inSearchObject.object_guid, result.inSearchObject.type);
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
        addRecentSticker(sticker, StickerObject.typeEnum.recent + "", true);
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
        return getRecentStickers(30, StickerObject.typeEnum.recent + "");
    }

    /**
     * Deletes on the io scheduler. onError is empty, so a failed delete is dropped without
     * logging.
     */
    public void deleteLocalMessage(final int rnd) {

        Observable.just(0).observeOn(IoScheduler.ioScheduler()).subscribe(new DisposableObserver<Integer>() {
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

    /**
     * Each set is stored as its full Gson JSON, keyed by sticker_set_id, with update_time copied
     * to its own column. A null or empty list returns without opening the database.
     */
    public void saveStickerSets(ArrayList<GetStickerSetByIdOutput> stickerSets) {
        if (stickerSets == null || stickerSets.size() == 0)
            return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            for (GetStickerSetByIdOutput stickerSet : stickerSets) {
                String str = ApplicationLoader.getGson().toJson(stickerSet);
                // OR REPLACE means a set whose id is already stored overwrites the whole row, JSON
                // included.
                String executeString = "INSERT or Replace INTO " + TableName.myStickerSetTable + "("
                        + MyStickerSetColumn.sticker_set_id_1 + ","
                        + MyStickerSetColumn.updatedTime_2 + ","
                        + MyStickerSetColumn.sticker_set_data_3
                        + ") VALUES(?,?,?)";
                ErrorLogger.log("DatabaseHelper", executeString);
                // All values are bound as strings. SQLite's INTEGER affinity turns numeric text
                // like "1700" back into an integer on insert.
                db.execSQL(executeString, new String[]{stickerSet.sticker_set.sticker_set_id
                        , stickerSet.sticker_set.update_time + ""
                        , str + ""});
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only rows with the flag equal to 1 are returned. When none match, the result is an empty
     * list, never null.
     */
    public ArrayList<ChatObject> getChatsWithHistoryDeletePending() {
        String query = "SELECT  * FROM " + TableName.chatTable
                + " WHERE " + ChatColumn.is_delete_history_not_sent33 + "= 1";

        ErrorLogger.log("DatabaseHelper", query);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ChatObject> chats = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatObject chat = readChat(cursor);
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }

    /**
     * This builds one placeholder per id, as "(? ,? )" for two ids. The ids are added in reverse
     * list order, which IN does not care about. For ids [5, 7] the arguments are [object_guid,
     * "7", "5"].
     */
    public void deleteMessagesByIds(String object_guid, ArrayList<Long> message_ids) {
        ArrayList<String> args = new ArrayList<>();
        args.add(object_guid);
        SQLiteDatabase db = getReadableDatabase();
        String query = "DELETE FROM " + TableName.messageTable;
        StringBuilder s = new StringBuilder();
        s.append("(");
        for (int i = message_ids.size() - 1; i >= 0; i--) {
            s.append("? ");
            args.add(message_ids.get(i) + "");
            if (i == 0) {
                s.append(")");
            } else {
                s.append(",");
            }
        }
        // The object_guid placeholder comes first here because it was the first entry added to
        // args.
        query += " WHERE " + MessageColumn.object_guid1 + "=?  AND " + MessageColumn.message_id2 + " in  " + s;
        ErrorLogger.log("DatabaseHelper", query);
        db.execSQL(query, args.toArray(new String[0]));
    }

    /**
     * The chats argument must not be null. An empty collection returns before the database is
     * opened. With replaceOnConflict false, a row that would conflict keeps its stored values, and
     * items whose chat is null are skipped.
     */
    public void saveChats(Collection<ChatListItem> chats, boolean replaceOnConflict) {
        if (chats.size() == 0)
            return;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Gson gson = ApplicationLoader.getGson();
            for (ChatListItem chatListItem : chats) {
                ChatObject chat = chatListItem.chat;
                if (chat == null)
                    continue;
                String query_prefix = "";
                if (replaceOnConflict) {
                    query_prefix += "INSERT or REPLACE INTO ";
                } else {
                    query_prefix += "INSERT or IGNORE INTO ";
                }
                // The column list and the value array below are matched by position only, so a
                // column added, removed or moved in one must change the other at the same index.
                // The trailing numbers follow the column name suffixes, not positions: there are
                // 39 values in all, and 61 to 69 sit at positions 31 to 39.
                String executeString = query_prefix + TableName.chatTable + "("
                        + ChatColumn.object_guid1 + ","//1
                        + ChatColumn.access2 + ","//2
                        + ChatColumn.count_unseen3 + ","//3
                        + ChatColumn.is_mute4 + ","//4
                        + ChatColumn.is_pinned5 + ","//5
                        + ChatColumn.time_string6 + ","//6
                        + ChatColumn.last_message_message_id7 + ","//7
                        + ChatColumn.last_message_type8 + ","//8
                        + ChatColumn.last_message_text9 + ","//9
                        + ChatColumn.last_message_author_object_guid10 + ","//10
                        + ChatColumn.last_message_author_type11 + ","//11
                        + ChatColumn.last_message_is_mine12 + ","//12
                        + ChatColumn.last_message_author_title13 + ","//13
                        + ChatColumn.last_seen_my_mid14 + ","//14
                        + ChatColumn.last_seen_peer_mid15 + ","//15
                        + ChatColumn.status16 + ","//16
                        + ChatColumn.absObject_object_guid17 + ","//17
                        + ChatColumn.absObject_title18 + ","//18
                        + ChatColumn.absObject_first_name19 + ","//19
                        + ChatColumn.absObject_last_name20 + ","//20
                        + ChatColumn.avatar_thumbnail_file_id21 + ","//21
                        + ChatColumn.avatar_thumbnail_dc_id22 + ","//22
                        + ChatColumn.avatar_thumbnail_access_hash_rec23 + ","//23
                        + ChatColumn.absObject_type24 + ","//24
                        + ChatColumn.absObject_is_verified25 + ","//25
                        + ChatColumn.absObject_is_deleted26 + ","//26
                        + ChatColumn.time27 + ","//27
                        + ChatColumn.pinned_message_id28 + ","//28
                        + ChatColumn.is_blocked29 + ","//29
                        + ChatColumn.last_message_id30 + ","//30
                        + ChatColumn.last_deleted_mid61 + ","//61
                        + ChatColumn.chat_keypad_json_62 + ","//62
                        + ChatColumn.chat_keypad_timestamp_63 + ","//63
                        + ChatColumn.timestamp64 + ","//64
                        + ChatColumn.slow_mode_duration65+" , " //65
                        + ChatColumn.group_my_last_send_time66+" , "//66
                        + ChatColumn.is_in_contact67+" , "//67
                        + ChatColumn.group_voice_chat_id68+" , "//68
                        + ChatColumn.show_ask_spam69 //69

                        + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                ErrorLogger.log("DatabaseHelper", executeString);
                // Booleans are written as "1" or "0". When a nested object is null, every column
                // drawn from it gets SQL NULL. For example, a chat without last_message leaves
                // columns 7 to 13 NULL rather than "null" text.
                db.execSQL(executeString, new String[]{
                        chat.object_guid,//1
                        gson.toJson(chat.access) + "",//2
                        chat.count_unseen + "",//3
                        chat.is_mute ? "1" : "0",//4
                        chat.is_pinned ? "1" : "0",//5
                        chat.time_string,//6
                        chat.last_message != null ? chat.last_message.message_id + "" : null,//7
                        chat.last_message != null && chat.last_message.type != null ? chat.last_message.type + "" : null,//8
                        chat.last_message != null ? chat.last_message.text : null,//9
                        chat.last_message != null ? chat.last_message.author_object_guid : null,//10
                        chat.last_message != null && chat.last_message.author_type != null ? chat.last_message.author_type + "" : null,//11
                        chat.last_message != null ? chat.last_message.is_mine ? "1" : "0" : null,//12
                        chat.last_message != null ? chat.last_message.author_title : null,//13
                        chat.last_seen_my_mid + "",//14
                        chat.last_seen_peer_mid + "",//15
                        chat.status != null ? chat.status + "" : null,//16
                        chat.abs_object != null ? chat.abs_object.object_guid : null,//17
                        chat.abs_object != null ? chat.abs_object.title : null,//18
                        chat.abs_object != null ? chat.abs_object.first_name : null,//19
                        chat.abs_object != null ? chat.abs_object.last_name : null,//20
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.file_id + "" : null,//21
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.dc_id : null,//22
                        chat.abs_object != null && chat.abs_object.avatar_thumbnail != null ? chat.abs_object.avatar_thumbnail.access_hash_rec + "" : null,//23
                        chat.abs_object != null && chat.abs_object.type != null ? chat.abs_object.type + "" : null,//24
                        chat.abs_object != null ? chat.abs_object.is_verified ? "1" : "0" : null,//25
                        chat.abs_object != null ? chat.abs_object.is_deleted ? "1" : "0" : null,//26
                        chat.time + "",//27
                        chat.pinned_message_id + "",//28
                        chat.is_blocked ? "1" : "0",//29
                        chat.last_message_id + "",//30
                        chat.last_deleted_mid + "",//61
                        chat.chat_keypad != null ? gson.toJson(chat.chat_keypad) : null,//62
                        "0",//63
                        "" + chatListItem.getUpdateTimestamp(),//64
                        "" + chatListItem.chat.slow_mode_duration,//65
                        "" + chatListItem.chat.group_my_last_send_time,//66
                        chatListItem
                                .chat.is_in_contact ? "1" : "0",//67
                        chatListItem.
                                chat.group_voice_chat_id,//68
                        chatListItem
                                .chat.show_ask_spam ? "1":"0",//69
                });
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This deletes a chat's notifications of type Message up to and including message_id, and
     * those of type NotMessage up to and including time. A null object_type returns without
     * touching the database.
     */
    public void deleteNotifications(String object_guid, ChatObject.ChatType object_type, long message_id, long time) {
        if (object_type == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        String query = "DELETE  FROM "
                + TableName.notificationTable
                + " WHERE ("
                + NotificationColumn.message_data_object_guid6 + "=? AND "
                + NotificationColumn.message_data_object_type7 + "=? AND "
                + NotificationColumn.type2 + " = ? AND "
                + NotificationColumn.message_data_message_id8 + " <= ?"
                + ") OR ("
                + NotificationColumn.not_message_data_object_guid9 + "=? AND "
                + NotificationColumn.not_message_data_object_type10 + "=? AND "
                + NotificationColumn.type2 + " =? AND "
                + NotificationColumn.not_message_data_time11 + " <= ?"
                + " )";

        SQLiteDatabase db1 = getWritableDatabase();
        db1.execSQL(query);
        ErrorLogger.log("DatabaseHelper", query);
        // The arguments follow the placeholders in order: the first four match the Message branch
        // and the last four the NotMessage branch.
        db.execSQL(query, new String[]{object_guid, object_type + "", ShowNotificationObject.TypeEnum.Message + "", message_id + "",
                object_guid, object_type + "", ShowNotificationObject.TypeEnum.NotMessage + "", time + ""
        });
    }

    /**
     * This writes through the caller's database handle inside its own transaction. Every hole is
     * stored under the given guid, not a value taken from the hole. A null or empty collection
     * returns without starting a transaction.
     */
    public void saveMediaMessageHoles(SQLiteDatabase db, Collection<MediaMessageHoleObject> mediaMessageHoles, String guid, boolean replaceOnConflict) {
        if (mediaMessageHoles == null || mediaMessageHoles.size() == 0)
            return;
        db.beginTransaction();
        try {

            for (MediaMessageHoleObject mediaMessageHole : mediaMessageHoles) {
                // REPLACE overwrites a conflicting hole row, while IGNORE keeps the one already
                // stored.
                String query_prefix = "INSERT ";
                if (replaceOnConflict) {
                    query_prefix += "or Replace ";
                } else {
                    query_prefix += "or Ignore ";
                }
                query_prefix += "INTO ";
                String executeString = query_prefix+ TableName.mediaMessageHoleTable + "("
                        + MediaMessageHoleColumn.guid1 + ","
                        + MediaMessageHoleColumn.start2 + ","
                        + MediaMessageHoleColumn.end3 + ","
                        + MediaMessageHoleColumn.type4
                        + ") VALUES(?,?,?,?)";
                ErrorLogger.log("DatabaseHelper", executeString);
                db.execSQL(executeString, new String[]{
                        guid,
                        mediaMessageHole.start + "",
                        mediaMessageHole.end + "",
                        mediaMessageHole.type + ""
                });
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only the first matching row is read. The result is null when no row matches or when any
     * exception is thrown.
     */
    public UserObject2 getUser(String user_guid) {
        try {
            String query = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.user_guid1 + "=?";
            ArrayList<String> args = new ArrayList<>(1);
            args.add(user_guid);

            ErrorLogger.log("DatabaseHelper", query);

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            new ArrayList<UserObject2>();
            UserObject2 userObject2 = null;
            if (cursor.moveToFirst()) {
                userObject2 = readUser(cursor);
            }
            cursor.close();
            return userObject2;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }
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

    public void deleteFavoriteSticker(String stickerId) {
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

    public void deleteRecentSticker(String stickerId) {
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
                    chats.add(readUserAsChat(c));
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
        Observable.just(1).observeOn(IoScheduler.singleScheduler()).subscribe(new DisposableObserver<Integer>() {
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
     * Filled by getMediaPathsByGuid: image and gif file names go to ids, video and voice to
     * titles, every other or unreadable type to extras.
     */
    public static class MediaPaths {
        public ArrayList<String> ids = new ArrayList<>();
        public ArrayList<String> titles = new ArrayList<>();
        public ArrayList<String> otherPaths = new ArrayList<>();
        public ArrayList<String> extras = new ArrayList<>();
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
                            db.execSQL(insertSql.toString(), params.toArray(new String[0]));
                        }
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
     * Only user chats, and never the current user's own chat, are counted as chat hints. Runs on the io
     * scheduler and any error is dropped.
     */
    public void removeUserChatAsync(String user_guid, ChatObject.ChatType type) {
        if (type == ChatObject.ChatType.User && !user_guid.equals(manager.getAppPreferences().getCurrentUser().user_guid)) {
            Observable.just(0)
                    .observeOn(IoScheduler.ioScheduler())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            accessIncrementChatHintRate(DatabaseHelper.this, user_guid, type);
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
        addRecentSticker(stickerObject, StickerObject.typeEnum.favorite + "", true);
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

    /**
     * onCreate runs the five names below. Each is bound to a base statement that onCreate would
     * otherwise never run: shouldGetChat, contactTable (userTableSql), sendSeen (phoneBookSql),
     * fileTable and chatLastStateTable. The userTable and phoneBookTable statements already run as
     * createSql3 and createSql14, so binding these names to them would create a table twice.
     */
    private static final String shouldGetChatSql = DATABASE_SQL_C;

    private static final String userTableSql = DATABASE_SQL_B;

    private static final String phoneBookSql = DATABASE_SQL_E;

    private static final String fileTableSql = DATABASE_SQL_D;

    private static final String lastTableSql = chatLastStateTableSql;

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
            manager.getMessengerPreferences().clearAll();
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
    public void saveMessagesWithFilter(String guid, ArrayList<RGHMessage> messages, long rangeStart, long rangeEnd, GetMessagesInput.FilterTypeEnum filterTypeEnum) {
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
            clearMediaMessageHoleRange(db, guid, rangeStart, rangeEnd, filterTypeEnum);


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

    /**
     * The schema has no member table, so the users known locally as members of a chat are the
     * stored users who wrote one of its cached messages. The signed-in user is kept only when
     * allowMe is true. Any exception returns an empty list.
     */
    public ArrayList<UserObject2> getChatMemberUsers(String chatGuid, boolean allowMe) {
        ArrayList<UserObject2> list = new ArrayList<>();
        try {
            String sqlString = "SELECT  * FROM " + TableName.userTable + " WHERE " + UserColumn.user_guid1
                    + " IN (SELECT DISTINCT " + MessageColumn.author_object_guid3 + " FROM " + TableName.messageTable
                    + " WHERE " + MessageColumn.object_guid1 + "=?)";
            ErrorLogger.log("DatabaseHelper", sqlString);
            Cursor c = getReadableDatabase().rawQuery(sqlString, new String[]{chatGuid});
            String myGuid = manager.getAppPreferences().getCurrentUser().user_guid;
            if (c.moveToFirst()) {
                do {
                    UserObject2 user = readUser(c);
                    if (allowMe || !user.user_guid.equals(myGuid)) {
                        list.add(user);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
        return list;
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
    public void saveMessages(String guid, ArrayList<RGHMessage> messages, long from, long to) {
        if (messages == null || messages.size() == 0)
            return;
        if (guid == null)
            return;

        // The inserts and the hole update share one transaction. from and to are passed on
        // to clearMessageHoleRange to describe the fetched range.
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertMessages(db, messages, guid, true);
            clearMessageHoleRange(db, guid, from, to);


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


    public BotInfoObject getBotInfo(String bot_guid) {
        if (bot_guid == null)
            return null;
        BotInfoObject botInfoObject = null;

        ArrayList<String> args = new ArrayList<>();
        String query = "SELECT  * FROM " + TableName.botInfoTable +
                " WHERE " + BotInfoColumn.bot_guid1 + " =?  ";
        args.add(bot_guid);

        Cursor cursor = getReadableDatabase().rawQuery(query,
                args.toArray(new String[0]));

        // If several rows match, the one read last is returned. No match gives null.
        if (cursor.moveToFirst()) {
            do {
                botInfoObject = cursorToBotInfo(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return botInfoObject;
    }


    public void markNotificationsRead(String message_data_object_guid) {
        if (message_data_object_guid == null || message_data_object_guid.isEmpty())
            return;
        ArrayList<String> args = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Marks as read every notification whose guid matches either of the two guid columns.
            // The same guid is therefore bound twice.
            String query = "UPDATE " + TableName.notificationTable + " SET " + NotificationColumn.is_read12 + "=? ";
            args.add("1");
            query += " WHERE " + NotificationColumn.message_data_object_guid6 + " =?  OR " + NotificationColumn.not_message_data_object_guid9 + " =? ";
            args.add(message_data_object_guid);
            args.add(message_data_object_guid);
            ErrorLogger.log(TAG, query);
            db.execSQL(query, args.toArray(new String[0]));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public void saveBotInfo(BotInfoObject botInfoObject) {
        if (botInfoObject == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The 14 listed columns must line up one to one with the 14 placeholders and the 14
            // arguments below. Adding a column means changing all three together. On a key
            // conflict the existing row is replaced, not merged.
            String query = "INSERT or Replace INTO " + TableName.botInfoTable +
                    "(" + BotInfoColumn.bot_guid1 + "," + BotInfoColumn.bot_title2 +
                    "," + BotInfoColumn.avatar_thumbnail_file_id3 + "," + BotInfoColumn.avatar_thumbnail_access_hash4 + "," + BotInfoColumn.avatar_thumbnail_dc_id5 + "," + BotInfoColumn.description6 +
                    "," + BotInfoColumn.warning_json7 +
                    "," + BotInfoColumn.is_deleted8 +
                    "," + BotInfoColumn.is_verified9 +
                    "," + BotInfoColumn.updated_time10 +
                    "," + BotInfoColumn.start_message11 +
                    "," + BotInfoColumn.username12 +
                    " , " + BotInfoColumn.share_url13 +
                    " , " + BotInfoColumn.commands_json14 +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            ErrorLogger.log(TAG, query);

            ArrayList<String> args = new ArrayList<>();
            args.add(botInfoObject.bot_guid);
            args.add(botInfoObject.bot_title);
            // All three thumbnail columns become NULL when there is no thumbnail.
            args.add( botInfoObject.avatar_thumbnail != null ? (botInfoObject.avatar_thumbnail.file_id + "") : null);
            args.add( botInfoObject.avatar_thumbnail != null ? botInfoObject.avatar_thumbnail.access_hash_rec : null);
            args.add( botInfoObject.avatar_thumbnail != null ? (botInfoObject.avatar_thumbnail.dc_id + "") : null);
            args.add(botInfoObject.description);
            args.add(botInfoObject.warning_info != null ? ApplicationLoader.getGson().toJson(botInfoObject.warning_info) : null);
            // Booleans are stored as "1"/"0" text.
            args.add(botInfoObject.is_deleted ? "1" : "0");
            args.add(!botInfoObject.is_verified ? "0" : "1");
            args.add(botInfoObject.updated_time + "");
            args.add(botInfoObject.start_message);
            args.add(botInfoObject.username);
            args.add(botInfoObject.share_url);
            // An empty command list is stored as NULL, the same as a missing one. Commands are
            // wrapped before being turned into JSON.
            args.add(botInfoObject.commands != null && botInfoObject.commands.size() > 0 ? ApplicationLoader.getGson().toJson(new BotInfoObject.CommandsWrapper(botInfoObject.commands)) : null);

            db.execSQL(query, args.toArray(new String[0]));

        } catch (Exception e) {
            // A failed insert is only logged. The caller gets no signal that the row was not
            // written.
            ErrorLogger.logError(e);
        }
    }

    public ArrayList<ChatAbsObject> getBotInfoList(String[] bot_guids) {
        try {
            if (bot_guids == null || bot_guids.length == 0)
                return new ArrayList<>();

            String query = "SELECT  * FROM " + TableName.botInfoTable +
                    " WHERE " + BotInfoColumn.bot_guid1 + " in ";
            ArrayList<String> args = new ArrayList<>(bot_guids.length);
            {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                // Walks the array backwards, so the arguments are bound in reverse input order.
                // For 3 guids this gives "(? ,? ,? )" with args [g2, g1, g0]. Since the
                // placeholders are only used in IN, the order does not change which rows match.
                // Rows come back in database order, not input order.
                for (int i = bot_guids.length - 1; i >= 0; i--) {
                    sb.append("? ");
                    // Appending "" turns a null element into the text "null", which is then
                    // matched literally.
                    args.add(bot_guids[i] + "");
                    if (i == 0)
                        sb.append(")");
                    else
                        sb.append(",");
                }
                query += sb;
            }
            ErrorLogger.log(TAG, query);

            Cursor cursor = getReadableDatabase().rawQuery(query,
                    args.toArray(new String[0]));
            ArrayList<ChatAbsObject> botInfoObjects = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ChatAbsObject chatAbsObject = cursorToChatAbs(cursor);
                    botInfoObjects.add(chatAbsObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return botInfoObjects;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return new ArrayList<>();
        }
    }

    public void updateChatParamsMap(Map<String, Set<ChatParamUpdateTimeObject.Params>> paramsMap, Map<String, ChatListItem> chats) {
        // Only guids present in both maps are updated. Each chat gets its own UPDATE statement,
        // not one shared transaction.
        for (String object_guid : paramsMap.keySet()) {
            ChatListItem chatListItem = chats.get(object_guid);
            if (chatListItem != null) {
                updateChatParams(chatListItem, paramsMap.get(object_guid));
            }
        }
    }

    public void saveChannelInfo(ChannelInfoObject channelInfoObject) {
        if (channelInfoObject == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Column order here differs from the enum order: the dc id comes eleventh. The
            // arguments below follow this list, not the enum.
            String query = "INSERT or Replace INTO " + TableName.channelInfoTable2 +
                    "(" + ChannelInfoColumn2.channel_guid1 + "," + ChannelInfoColumn2.channel_title2 +
                    "," + ChannelInfoColumn2.avatar_thumbnail_file_id3 + "," + ChannelInfoColumn2.avatar_thumbnail_access_hash4 + "," + ChannelInfoColumn2.count_members5 + "," + ChannelInfoColumn2.description6 + "," +
                    ChannelInfoColumn2.username7 + "," + ChannelInfoColumn2.is_deleted8 + "," + ChannelInfoColumn2.is_verified9 + "," + ChannelInfoColumn2.updated_time10 + "," +
                    ChannelInfoColumn2.avatar_thumbnail_dc_id11 +
                    "," + ChannelInfoColumn2.warning_info_json12 +
                    "," + ChannelInfoColumn2.sign_messages13 +
                    "," + ChannelInfoColumn2.channel_type14 +
                    " )  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            ErrorLogger.log(TAG, query);

            ArrayList<String> args = new ArrayList<>();
            args.add(channelInfoObject.channel_guid);
            args.add(channelInfoObject.channel_title);
            args.add( channelInfoObject.avatar_thumbnail != null ? (channelInfoObject.avatar_thumbnail.file_id + "") : null);
            args.add( channelInfoObject.avatar_thumbnail != null ? channelInfoObject.avatar_thumbnail.access_hash_rec : null);
            args.add(channelInfoObject.count_members + "");
            args.add(channelInfoObject.description);
            args.add(channelInfoObject.username);
            args.add(channelInfoObject.is_deleted ? "1" : "0");
            args.add(channelInfoObject.is_verified ? "1" : "0");
            args.add(channelInfoObject.updated_time + "");
            args.add( channelInfoObject.avatar_thumbnail != null ? channelInfoObject.avatar_thumbnail.dc_id : null);
            args.add(channelInfoObject.warning_info != null ? ApplicationLoader.getGson().toJson(channelInfoObject.warning_info) : null);
            args.add(!channelInfoObject.sign_messages ? "0" : "1");
            // A null channel type is stored as NULL instead of the text "null".
            args.add(channelInfoObject.channel_type != null ? (channelInfoObject.channel_type + "") : null);
            db.execSQL(query, args.toArray(new String[0]));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public ArrayList<ChatAbsObject> getChannelInfoList(String[] channel_guids) {
        try {
            if (channel_guids == null || channel_guids.length == 0)
                return new ArrayList<>();

            String query = "SELECT  * FROM " + TableName.channelInfoTable2 +
                    " WHERE " + ChannelInfoColumn2.channel_guid1 + " in ";
            ArrayList<String> args = new ArrayList<>(channel_guids.length);
            {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                // Same reverse build as for bots: one "? " per guid, closed after index 0. A null
                // element is bound as the text "null".
                for (int i = channel_guids.length - 1; i >= 0; i--) {
                    sb.append("? ");
                    args.add(channel_guids[i] + "");
                    if (i == 0)
                        sb.append(")");
                    else
                        sb.append(",");
                }
                query += sb;
            }
            ErrorLogger.log(TAG, query);

            Cursor cursor = getReadableDatabase().rawQuery(query,
                    args.toArray(new String[0]));
            ArrayList<ChatAbsObject> absObjects = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    ChatAbsObject chatAbsObject = readChannelAbsObject(cursor);
                    absObjects.add(chatAbsObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return absObjects;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return new ArrayList<>();
        }
    }


    // Counts only rows of the message that are marked as locally deleted.
    public boolean hasMessage(String object_guid, long serverMessageId) {
        String query = "SELECT COUNT (*) FROM " + TableName.messageTable +
                " WHERE " + MessageColumn.object_guid1 + "=?  " +
                " AND " + MessageColumn.message_id2 + "=?  " +
                " AND " + MessageColumn.is_local_deleted34 + "=?";

        ArrayList<String> args = new ArrayList<>();
        args.add(object_guid);
        // The server id is bound as decimal text, for example 1042 becomes "1042".
        args.add(serverMessageId+"");
        args.add("1");

        Cursor c = getReadableDatabase().
                rawQuery(query, args.toArray(new String[0]));
        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count > 0;
    }


    // Writes only the columns of the given params to the chat's row.
    public void updateChatParams(ChatListItem chatListItem, Set<ChatParamUpdateTimeObject.Params> paramList) {

        ArrayList<String> args = new ArrayList<>(2);

        StringBuilder sb = new StringBuilder();
        Gson gson = ApplicationLoader.getGson();
        try {
            // Each branch must add exactly one argument per "=?" it appends, in the same order,
            // because the placeholders are bound by position. The iteration order of the set does
            // not matter as long as each pair stays together.
            for (ChatParamUpdateTimeObject.Params param : paramList) {
                if (param == ChatParamUpdateTimeObject.Params.access) {
                    args.add(gson.toJson(chatListItem.chat.access));
                    sb.append(ChatColumn.access2).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.count_unseen) {
                    args.add(chatListItem.chat.count_unseen + "");
                    sb.append(ChatColumn.count_unseen3).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_mute) {
                    args.add(chatListItem.chat.is_mute ? ("1") : ("0"));
                    sb.append(ChatColumn.is_mute4).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_pinned) {
                    args.add(chatListItem.chat.is_pinned ? ("1") : ("0"));
                    sb.append(ChatColumn.is_pinned5).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.time_string) {
                    args.add(chatListItem.chat.time_string);
                    sb.append(ChatColumn.time_string6).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_message) {
                    // With no last message, only the message id column is reset, to "0". The other
                    // last-message columns keep their previous values.
                    if (chatListItem.chat.last_message != null) {
                        args.add(chatListItem.chat.last_message.message_id + "");
                        sb.append(ChatColumn.last_message_message_id7).append("=? ,");

                        args.add(chatListItem.chat.last_message.type != null ? (chatListItem.chat.last_message.type + "") : null);
                        sb.append(ChatColumn.last_message_type8).append("=? ,");

                        args.add(chatListItem.chat.last_message.text);
                        sb.append(ChatColumn.last_message_text9).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_object_guid);
                        sb.append(ChatColumn.last_message_author_object_guid10).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_type != null ? (chatListItem.chat.last_message.author_type + "") : null);
                        sb.append(ChatColumn.last_message_author_type11).append("=? ,");

                        args.add(chatListItem.chat.last_message.is_mine ? "1" : "0");
                        sb.append(ChatColumn.last_message_is_mine12).append("=? ,");

                        args.add(chatListItem.chat.last_message.author_title);
                        sb.append(ChatColumn.last_message_author_title13).append("=? ,");
                    } else {
                        args.add("0");
                        sb.append(ChatColumn.last_message_message_id7).append("=? ,");
                    }
                } else if (param == ChatParamUpdateTimeObject.Params.last_seen_my_mid) {
                    args.add(chatListItem.chat.last_seen_my_mid + "");
                    sb.append(ChatColumn.last_seen_my_mid14).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_seen_peer_mid) {
                    args.add(chatListItem.chat.last_seen_peer_mid + "");
                    sb.append(ChatColumn.last_seen_peer_mid15).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.status) {
                    args.add(chatListItem.chat.status != null ? (chatListItem.chat.status + "") : null);
                    sb.append(ChatColumn.status16).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.abs_object) {
                    // With no abs object, only the object guid column is set to NULL. Title, names
                    // and flags keep their previous values.
                    if (chatListItem.chat.abs_object != null) {
                        args.add(chatListItem.chat.abs_object.object_guid + "");
                        sb.append(ChatColumn.absObject_object_guid17).append("=? ,");

                        args.add(chatListItem.chat.abs_object.title);
                        sb.append(ChatColumn.absObject_title18).append("=? ,");


                        // With no thumbnail, only the file id is reset, to "0". The dc id and
                        // access hash keep their previous values.
                        if (chatListItem.chat.abs_object.avatar_thumbnail != null) {
                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.dc_id);
                            sb.append(ChatColumn.avatar_thumbnail_dc_id22).append("=? ,");

                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.file_id + "");
                            sb.append(ChatColumn.avatar_thumbnail_file_id21).append("=? ,");

                            args.add(chatListItem.chat.abs_object.avatar_thumbnail.access_hash_rec);
                            sb.append(ChatColumn.avatar_thumbnail_access_hash_rec23).append("=? ,");
                        } else {
                            args.add("0");
                            sb.append(ChatColumn.avatar_thumbnail_file_id21).append("=? ,");
                        }
                        args.add(chatListItem.chat.abs_object.first_name);
                        sb.append(ChatColumn.absObject_first_name19).append("=? ,");

                        args.add(chatListItem.chat.abs_object.last_name);
                        sb.append(ChatColumn.absObject_last_name20).append("=? ,");


                        args.add(chatListItem.chat.abs_object.is_verified ? ("1") : ("0"));
                        sb.append(ChatColumn.absObject_is_verified25).append("=? ,");

                        args.add(chatListItem.chat.abs_object.is_deleted ? ("1") : ("0"));
                        sb.append(ChatColumn.absObject_is_deleted26).append("=? ,");
                    } else {
                        args.add(null);
                        sb.append(ChatColumn.absObject_object_guid17).append("=? ,");
                    }
                } else if (param == ChatParamUpdateTimeObject.Params.time) {
                    args.add(chatListItem.chat.time + "");
                    sb.append(ChatColumn.time27).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.pinned_message_id) {
                    args.add(chatListItem.chat.pinned_message_id + "");
                    sb.append(ChatColumn.pinned_message_id28).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.is_blocked) {
                    args.add(chatListItem.chat.is_blocked ? ("1") : ("0"));
                    sb.append(ChatColumn.is_blocked29).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_message_id) {
                    args.add(chatListItem.chat.last_message_id + "");
                    sb.append(ChatColumn.last_message_id30).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.last_deleted_mid) {
                    args.add(chatListItem.chat.last_deleted_mid + "");
                    sb.append(ChatColumn.last_deleted_mid61).append("=? ,");

                } else if (param == ChatParamUpdateTimeObject.Params.chat_keypad) {
                    // The keypad's update timestamp is written together with the keypad, so both
                    // columns always change as a pair. A null keypad is stored as NULL.
                    sb.append(ChatColumn.chat_keypad_json_62).append("=? ,");
                    if (chatListItem.chat.chat_keypad != null) {
                        args.add(gson.toJson(chatListItem.chat.chat_keypad));
                    } else {
                        args.add(null);
                    }
                    sb.append(ChatColumn.chat_keypad_timestamp_63).append("=? ,");
                    args.add(chatListItem.getParamUpdateTimestamp(param)+"");
                } else if (param == ChatParamUpdateTimeObject.Params.slow_mode_duration) {
                    sb.append(ChatColumn.slow_mode_duration65).append("=? ,");
                    args.add(chatListItem.chat.slow_mode_duration + "");
                } else if (param == ChatParamUpdateTimeObject.Params.group_my_last_send_time) {
                    sb.append(ChatColumn.group_my_last_send_time66).append("=? ,");
                    args.add(chatListItem.chat.group_my_last_send_time + "");
                } else if (param == ChatParamUpdateTimeObject.Params.group_voice_chat_id) {
                    sb.append(ChatColumn.group_voice_chat_id68).append("=? ,");
                    args.add(chatListItem.chat.group_voice_chat_id);
                } else if (param == ChatParamUpdateTimeObject.Params.show_ask_spam) {
                    sb.append(ChatColumn.show_ask_spam69).append("=? ,");
                    args.add(chatListItem.chat.show_ask_spam ? "1" : "0"   );
                }
            }
            if (sb.length() > 0) {
                // Removes only the trailing comma of the last "=? ," pair, so the column list ends
                // in "=?  " and the WHERE clause can follow directly. For {count_unseen, is_mute}
                // this gives "UPDATE chatTable SET count_unseen3=? ,is_mute4=?  WHERE
                // object_guid1=?" with args [count, mute, guid].
                sb.setCharAt(sb.lastIndexOf(","), ' ');
                sb.insert(0, "UPDATE " + TableName.chatTable + " SET ");
                sb.append("WHERE " + ChatColumn.object_guid1 + "=?");
                // The chat guid is bound last because the WHERE placeholder is the last "?" in the
                // statement.
                args.add(chatListItem.chat.object_guid);
            }

            String updateQuery = sb.toString();
            SQLiteDatabase db = getWritableDatabase();
            // The Object[] form of the arguments lets null entries be bound as SQL NULL.
            db.execSQL(updateQuery, args.toArray());

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

    }

	public void saveFolder(DialogFilter dialogFilter) {

		if (dialogFilter==null)
			return;

		SQLiteDatabase database = getWritableDatabase();

		try {
			// INSERT or Replace overwrites any existing row that clashes on a unique constraint
			// instead of failing. Every value is bound as a string, and the order must match the
			// column list.
			String sql = "INSERT or Replace INTO "+TableName.folderTable+
					"("+
					FolderColumn.folder_id1+","+
					FolderColumn.name2+","+
					FolderColumn.include_objects_json3+","+
					FolderColumn.exclude_objects_json4+","+
					FolderColumn.pinned_objects_json5+","+
					FolderColumn.include_chat_types_json6+","+
					FolderColumn.exclude_chat_types_json7+" , "+
					FolderColumn.order8+" , "+
					FolderColumn.suggestion_folder_id9+
					"  )  VALUES(?,?,?,?,?,?,?,?,?)";
			// Only the statement text is logged; the bound values are not.
			ErrorLogger.log("DatabaseHelper", sql);

			// Null lists are stored as SQL NULL, not as a JSON "null" or an empty array.
			database.execSQL(sql, new String[] {
					dialogFilter.folder_id,
					dialogFilter.name,
					dialogFilter.include_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.include_objects):null,
					dialogFilter.exclude_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.exclude_objects):null,
					dialogFilter.pinned_objects!=null? ApplicationLoader.getGson().toJson(dialogFilter.pinned_objects):null,
					dialogFilter.include_chat_types!=null? ApplicationLoader.getGson().toJson(dialogFilter.include_chat_types):null,
					dialogFilter.exclude_chat_types!=null? ApplicationLoader.getGson().toJson(dialogFilter.exclude_chat_types):null,
					""+dialogFilter.order,
					dialogFilter.suggestion_folder_id,
			});
		} catch (Exception ignore) {
			// Failures are only logged, so the caller cannot tell whether the folder was saved.
			ErrorLogger.logException(ignore);
		}
	}

	/**
	 * Only the first matching row is used, and null is returned when no row matches.
	 */
	public ChannelInfoObject getChannelInfo(String channel_guid) {
		String sql = "SELECT  * FROM " + DatabaseHelper.TableName.channelInfoTable2 + " WHERE " + DatabaseHelper.ChannelInfoColumn2.channel_guid1 + "=? ";
		SQLiteDatabase database = this.getReadableDatabase();
		List<String> selectionArg = new ArrayList<String>();
		selectionArg.add(channel_guid);
		Cursor cursor = database.rawQuery(sql, selectionArg.toArray(new String[0]));
		new ArrayList<>();
		ChannelInfoObject channelInfo = null;
		if (cursor.moveToFirst()) {
			channelInfo = readChannelInfo(cursor);
		}
		cursor.close();
		return channelInfo;
	}

	/**
	 * A stored file id of 0 means no avatar, and the thumbnail is then left null. Flags are stored
	 * as 1/0, and any other value reads as false.
	 */
	public BotInfoObject cursorToBotInfo(Cursor cursor) {
		BotInfoObject botInfoObject = new BotInfoObject();
		botInfoObject.bot_guid = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_guid1 + ""));
		botInfoObject.bot_title = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_title2 + ""));
		long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_file_id3 + ""));
		if (avatar_thumbnail_file_id != 0) {
			AvatarFileInline fileInline = new AvatarFileInline();
			fileInline.file_id = avatar_thumbnail_file_id;
			fileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_access_hash4 + ""));
			fileInline.dc_id = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_dc_id5 + ""));
			botInfoObject.avatar_thumbnail = fileInline;
		}
		botInfoObject.description = cursor.getString(cursor.getColumnIndex(BotInfoColumn.description6 + ""));
		String warning_info_json = cursor.getString(cursor.getColumnIndex(BotInfoColumn.warning_json7 + ""));
		// A null, empty or unparsable warning leaves warning_info unset, because parse errors are
		// swallowed here.
		if (warning_info_json != null) {
			try {
				if (!warning_info_json.isEmpty())
					botInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json, WarningObject.class);
			} catch (Exception ignore) {
			}

		}
		botInfoObject.is_deleted = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_deleted8 + "")) == 1;
		botInfoObject.is_verified = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_verified9 + "")) == 1;
		botInfoObject.updated_time = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.updated_time10 + ""));
		botInfoObject.start_message = cursor.getString(cursor.getColumnIndex(BotInfoColumn.start_message11 + ""));
		botInfoObject.username = cursor.getString(cursor.getColumnIndex(BotInfoColumn.username12 + ""));
		botInfoObject.share_url = cursor.getString(cursor.getColumnIndex(BotInfoColumn.share_url13 + ""));

		String commands_json = cursor.getString(cursor.getColumnIndex(BotInfoColumn.commands_json14 + ""));
		// Unlike the warning JSON, a parse failure here is not caught and reaches the caller.
		if (commands_json != null && !commands_json.isEmpty())
			botInfoObject.commands = ApplicationLoader.getGson().fromJson(commands_json, BotInfoObject.CommandsWrapper.class).commands;
		return botInfoObject;
	}

	/**
	 * The columns are written in the Set's iteration order. That order does not matter, because
	 * each value is paired with its own placeholder.
	 */
	public void updateChatFields(ChatListItem item, Set<String> fields) {
		updateChatColumns(item, fields.toArray(new String[0]));
	}

	public void saveGroupInfo(GroupInfoObject groupInfoObject) {
		if (groupInfoObject==null)
			return;

		SQLiteDatabase database = getWritableDatabase();

			// Nothing here catches errors, so a failed insert reaches the caller. The fourteen
			// values must stay in the same order as the column list.
			String sql = "INSERT or Replace INTO "+TableName.groupInfoTable2+
					"("+
					GroupInfoColumn2.group_guid1+","+
					GroupInfoColumn2.group_title2+","+
					GroupInfoColumn2.avatar_thumbnail_file_id3+","+
					GroupInfoColumn2.avatar_thumbnail_access_hash4+","+
					GroupInfoColumn2.count_members5+","+
					GroupInfoColumn2.is_deleted6+","+
					GroupInfoColumn2.is_verified7+","+
					GroupInfoColumn2.updated_time8+","+
					GroupInfoColumn2.avatar_thumbnail_dc_id9+","+
					GroupInfoColumn2.warning_info10+" , "+
					GroupInfoColumn2.slow_mode11+" ,"+
					GroupInfoColumn2.description12+" , "+
					GroupInfoColumn2.chat_history_for_new_members13+" , "+
					GroupInfoColumn2.event_messages14+
					"  ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ErrorLogger.log("DatabaseHelper", sql);

			// Booleans are bound as "1"/"0" to match the == 1 checks used by the readers. With no
			// thumbnail, its three columns are stored as NULL.
			database.execSQL(sql, new String[]{
					groupInfoObject.group_guid,
					groupInfoObject.group_title,
					groupInfoObject.avatar_thumbnail!=null?(groupInfoObject.avatar_thumbnail.file_id+""):null,
					groupInfoObject.avatar_thumbnail!=null?(groupInfoObject.avatar_thumbnail.access_hash_rec):null,
					groupInfoObject.count_members+"",
					groupInfoObject.is_deleted?"1":"0",
					groupInfoObject.is_verified?"1":"0",
					groupInfoObject.updated_time+"",
					groupInfoObject.avatar_thumbnail!=null?groupInfoObject.avatar_thumbnail.dc_id:null,
					groupInfoObject.warning_info !=null?ApplicationLoader.getGson().toJson(groupInfoObject.warning_info):null,
					groupInfoObject.slow_mode+"",
					groupInfoObject.description,
					groupInfoObject.chat_history_for_new_members !=null?groupInfoObject.chat_history_for_new_members+"":null,
					groupInfoObject.event_messages ?"1":"0"
			});

	}

	/**
	 * Returns early on an empty list because the loop would leave "IN  (" unclosed. SQLite caps
	 * how many ? parameters one statement can bind, so a very long id list fails as a single
	 * query.
	 */
	public ArrayList<ChannelInfoObject> getChannelInfoList(ArrayList<String> channelIds) {
		if (channelIds.size() == 0)
			return new ArrayList<>();

		List<String> selectionArg = new ArrayList<String>();
		StringBuilder chatIdsStringBuilder = new StringBuilder("(");
		// Builds one "? " per id, closed after index 0. Three ids give "(? ,? ,? )". The ids are
		// bound in reverse list order, and result rows follow no particular order.
		for (int i = channelIds.size() - 1; i >= 0; i--) {
			chatIdsStringBuilder.append("? ");
			selectionArg.add("" + channelIds.get(i));
			if (i == 0)
				chatIdsStringBuilder.append(")");
			else
				chatIdsStringBuilder.append(",");
		}

		String sql = "SELECT  * FROM " + DatabaseHelper.TableName.channelInfoTable2
				+ " WHERE " + DatabaseHelper.ChannelInfoColumn2.channel_guid1+ " IN  " + chatIdsStringBuilder;

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, selectionArg.toArray(new String[0]));
		ArrayList<ChannelInfoObject> channelInfoObjects = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				ChannelInfoObject channelInfo = readChannelInfo(cursor);
				// Rows that readChannelInfo turns into null are dropped, so the result can be
				// shorter than the id list.
				if (channelInfo != null)
					channelInfoObjects.add(channelInfo);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return channelInfoObjects;
	}

	/**
	 * Reads the bot table's column names, so the cursor must come from botInfoTable. The type is
	 * always Bot.
	 */
	public ChatAbsObject cursorToChatAbs(Cursor cursor) {
		ChatAbsObject chatAbsObject = new ChatAbsObject();
		chatAbsObject.object_guid = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_guid1 + ""));
		chatAbsObject.title = cursor.getString(cursor.getColumnIndex(BotInfoColumn.bot_title2 + ""));
		long avatar_thumbnail_file_id = cursor.getLong(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_file_id3 + ""));
		if (avatar_thumbnail_file_id != 0) {
			AvatarFileInline fileInline = new AvatarFileInline();
			fileInline.file_id = avatar_thumbnail_file_id;
			fileInline.dc_id = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_dc_id5 + ""));
			fileInline.access_hash_rec = cursor.getString(cursor.getColumnIndex(BotInfoColumn.avatar_thumbnail_access_hash4 + ""));
			chatAbsObject.avatar_thumbnail = fileInline;
		}
		chatAbsObject.is_deleted = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_deleted8 + "")) == 1;
		chatAbsObject.is_verified = cursor.getInt(cursor.getColumnIndex(BotInfoColumn.is_verified9 + "")) == 1;
		chatAbsObject.type = ChatObject.ChatType.Bot;

		return chatAbsObject;
	}

	/**
	 * Each recognised name appends one "column=? ," fragment and exactly one value, so
	 * placeholders and values stay paired in the same order. Names are matched against plain field
	 * names such as "local_time", not the suffixed enum names, and an unrecognised name is skipped
	 * without error.
	 */
	public void updateChatColumns(ChatListItem item, String... columns) {

		List<String> valuesObject = new ArrayList<>(2);

		StringBuilder sqlString = new StringBuilder();
		try {
			for (String columnName : columns) {
				if (columnName.equals("is_local_deleted")) {
					valuesObject.add(item.chat.is_local_deleted ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_local_deleted31);
					sqlString.append("=? ,");
				} else if (columnName.equals("history_deleted_mid_local")) {
					valuesObject.add(item.chat.history_deleted_mid_local + "");
					sqlString.append(DatabaseHelper.ChatColumn.history_deleted_mid_local32);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_delete_history_not_sent")) {
					valuesObject.add(item.chat.is_delete_history_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_delete_history_not_sent33);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_count_unseen")) {
					valuesObject.add(item.chat.local_count_unseen + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_count_unseen34);
					sqlString.append("=? ,");
				} else if (columnName.equals("offset_count_seen")) {
					valuesObject.add(item.chat.offset_count_seen + "");
					sqlString.append(DatabaseHelper.ChatColumn.offset_count_seen35);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_time_string")) {
					valuesObject.add(item.chat.local_time_string);
					sqlString.append(DatabaseHelper.ChatColumn.local_time_string36);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_last_message")) {
					if (item.chat.local_last_message != null) {
						valuesObject.add(item.chat.local_last_message.message_id + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_message_id37);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.rnd + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_rnd60);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.type != null ? item.chat.local_last_message.type + "" : null);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_type38);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.text);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_text39);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_object_guid);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_object_guid40);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_type != null ? item.chat.local_last_message.author_type + "" : null);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_type41);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.is_mine ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_is_mine42);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_last_message.author_title);
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_author_title43);
						sqlString.append("=? ,");

					} else {
						valuesObject.add("0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_message_id37);
						sqlString.append("=? ,");

						valuesObject.add("0");
						sqlString.append(DatabaseHelper.ChatColumn.local_last_message_rnd60);
						sqlString.append("=? ,");
					}
				} else if (columnName.equals("local_abs_object")) {
					if (item.chat.local_abs_object != null) {
						valuesObject.add(item.chat.local_abs_object.object_guid + "");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_object_guid44);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_abs_object.title);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_title45);
						sqlString.append("=? ,");

						if (item.chat.local_abs_object.avatar_thumbnail != null) {
							valuesObject.add(item.chat.local_abs_object.avatar_thumbnail.dc_id);
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_dc_id49);
							sqlString.append("=? ,");

							valuesObject.add(item.chat.local_abs_object.avatar_thumbnail.file_id + "");
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_file_id48);
							sqlString.append("=? ,");

							valuesObject.add(item.chat.local_abs_object.avatar_thumbnail.access_hash_rec);
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_access_hash_rec50);
							sqlString.append("=? ,");
						}
						else
						{
							valuesObject.add("0");
							sqlString.append(DatabaseHelper.ChatColumn.local_avatar_thumbnail_file_id48);
							sqlString.append("=? ,");
						}

						valuesObject.add(item.chat.local_abs_object.first_name);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_first_name46);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_abs_object.last_name);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_last_name47);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_abs_object.is_verified ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_is_verified52);
						sqlString.append("=? ,");

						valuesObject.add(item.chat.local_abs_object.is_deleted ? "1" : "0");
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_is_deleted53);
						sqlString.append("=? ,");

					} else {
						valuesObject.add(null);
						sqlString.append(DatabaseHelper.ChatColumn.local_absObject_object_guid44);
						sqlString.append("=? ,");
					}
				} else if (columnName.equals("local_time")) {
					valuesObject.add(item.chat.local_time + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_time54);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_last_seen_my_mid")) {
					valuesObject.add(item.chat.local_last_seen_my_mid + "");
					sqlString.append(DatabaseHelper.ChatColumn.local_last_seen_my_mid55);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_local_last_seen_my_mid_not_sent")) {
					valuesObject.add(item.chat.is_local_last_seen_my_mid_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_local_last_seen_my_mid_not_sent56);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_is_pinned")) {
					valuesObject.add(item.chat.local_is_pinned ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.local_is_pinned57);
					sqlString.append("=? ,");
				} else if (columnName.equals("local_is_pinned_not_sent")) {
					valuesObject.add(item.chat.local_is_pinned_not_sent ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.local_is_pinned_not_sent58);
					sqlString.append("=? ,");
				} else if (columnName.equals("is_server_last_local_deleted")) {
					valuesObject.add(item.chat.is_server_last_local_deleted ? "1" : "0");
					sqlString.append(DatabaseHelper.ChatColumn.is_server_last_local_deleted59);
					sqlString.append("=? ,");
				}
			}
			// Only when at least one column matched, the trailing comma becomes a space, the
			// UPDATE prefix is added and the guid is bound last. For {local_time, local_is_pinned}
			// this gives "UPDATE chatTable SET local_time54=? ,local_is_pinned57=?  WHERE
			// object_guid1=?" with three values.
			if (sqlString.length() > 0) {
				sqlString.setCharAt(sqlString.lastIndexOf(","), ' ');
				sqlString.insert(0, "UPDATE " + DatabaseHelper.TableName.chatTable + " SET ");
				sqlString.append("WHERE ");
				sqlString.append(DatabaseHelper.ChatColumn.object_guid1);
				sqlString.append("=?");
				valuesObject.add(item.chat.object_guid);
			}
			String sql = sqlString.toString();

			SQLiteDatabase db = this.getWritableDatabase();

			// Any failure, including one from an empty statement, is logged and swallowed.
			db.execSQL(sql, valuesObject.toArray());
		} catch (Exception ignore) {
			ErrorLogger.logException(ignore);
		}


	}

	/**
	 * A single notification goes through the list insert so both paths share one write routine.
	 * Null is ignored.
	 */
	public void saveNotification(ShowNotificationObject showNotificationObject) {
		if (showNotificationObject==null)
			return;
		ArrayList<ShowNotificationObject> list = new ArrayList<>();
		list.add(showNotificationObject);
		insertNotifications(list);
	}

	public ArrayList<String> getRecentChatHints() {

		try {
			// Returns at most 30 guids, with the highest rate first.
			String sql = "SELECT * FROM "+TableName.chatHint+" ORDER BY "+ChatHintColumn.rate4+" DESC  LIMIT 30" ;


			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			ArrayList<String> strings = new ArrayList<>();
			if (cursor.moveToFirst()) {

				do {
					strings.add(cursor.getString(cursor.getColumnIndex(ChatHintColumn.guid1+"")));
				}
				while (cursor.moveToNext());
			}

			cursor.close();

			return strings;
		}
		catch (Exception ignore)
		{
			ErrorLogger.logException(ignore);
			return new ArrayList<>();
		}
	}


    /**
     * A null list is a no-op. An empty list opens and commits an empty transaction.
     */
    public void insertNotifications(ArrayList<ShowNotificationObject> notificationObjects) {
        if (notificationObjects == null)
            return;

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // Each row has its own try/catch, so one bad notification is logged and skipped while the
        // rest of the batch is still written and committed.
        for (ShowNotificationObject notificationObject : notificationObjects) {
            try {
                // INSERT OR REPLACE leaves is_read12 out of the column list. Any row this
                // statement inserts or replaces gets that column's default, so a replaced
                // notification loses its earlier read state. The eleven placeholders must stay in
                // the same order as the columns listed here.
                String CREATE_TABLE =
                        "INSERT or Replace INTO " + TableName.notificationTable + "(" +
                                NotificationColumn.notification_id1 + "," +
                                NotificationColumn.type2 + "," +
                                NotificationColumn.title3 + "," +
                                NotificationColumn.text4 + "," +
                                NotificationColumn.image_file_id5 + "," +
                                NotificationColumn.message_data_object_guid6 + "," +
                                NotificationColumn.message_data_object_type7 + "," +
                                NotificationColumn.message_data_message_id8 + "," +
                                NotificationColumn.not_message_data_object_guid9 + "," +
                                NotificationColumn.not_message_data_object_type10 + "," +
                                NotificationColumn.not_message_data_time11 +
                                ") VALUES(?,?,?,?,?,?,?,?,?,?,? )";
                ErrorLogger.log("DatabaseHelper", CREATE_TABLE);
                db.execSQL(CREATE_TABLE, new String[]{
                        notificationObject.notification_id,
                        notificationObject.type != null ? "" + notificationObject.type : null,
                        notificationObject.title,
                        notificationObject.text,
                        "" + notificationObject.image_file_id,
                        notificationObject.message_data != null ? notificationObject.message_data.object_guid : null,
                        (notificationObject.message_data != null && notificationObject.message_data.object_type != null) ? "" + notificationObject.message_data.object_type : null,
                        notificationObject.message_data != null ? "" + notificationObject.message_data.message_id : null,
                        notificationObject.not_message_data != null ? notificationObject.not_message_data.object_guid : null,
                        (notificationObject.not_message_data != null && notificationObject.not_message_data.object_type != null) ? "" + notificationObject.not_message_data.object_type : null,
                        (notificationObject.not_message_data != null ? "" + notificationObject.not_message_data.time : null),
                });
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // This is reached even when some rows failed, so the transaction always commits whatever
        // rows succeeded.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Counts stored notifications that refer to the given chat guid and type.
     */
    public int countNotifications(String object_guid, ChatObject.ChatType chat_type) {
        try {
            // Null or empty input returns 0 without a query. An error is logged and also yields 0,
            // so callers cannot tell "none" from "failed".
            if (object_guid == null || object_guid.isEmpty() || chat_type == null) {
                return 0;
            }
            // A notification counts if either its message_data pair or its not_message_data pair
            // matches. The same guid and type are bound to both pairs, giving four parameters.
            String selectQuery = "SELECT  COUNT(*) FROM " + TableName.notificationTable + " WHERE (" +
                    NotificationColumn.message_data_object_guid6 + " =?  AND " +
                    NotificationColumn.message_data_object_type7 + " =?) OR ("+
                    NotificationColumn.not_message_data_object_guid9+" =?  AND "+
                    NotificationColumn.not_message_data_object_type10+ " =?)";
            ArrayList<String> params = new ArrayList<>();
            params.add(object_guid);
            // The type is matched through its string form ("" + enum). insertNotifications stores
            // it the same way, so the two conversions must stay in step.
            params.add("" + chat_type);
            params.add(object_guid);
            params.add("" + chat_type);

            ErrorLogger.log("DatabaseHelper", selectQuery);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, params.toArray(new String[0]));

            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
            return count;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return 0;
    }


    /**
     * Maps one channel-info row to an object. The cursor must already sit on a row and expose
     * every ChannelInfoColumn2 name.
     */
    public ChannelInfoObject readChannelInfo(Cursor cursor) {
        ChannelInfoObject channelInfoObject = new ChannelInfoObject();
        channelInfoObject.channel_guid = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_guid1));
        channelInfoObject.channel_title = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_title2));
        long file_id = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_file_id3));
        // getLong returns 0 for a NULL column, so a file_id of 0 means no avatar. The access hash
        // and dc_id are read only when an avatar exists.
        if (file_id != 0) {
            AvatarFileInline avatar_thumbnail = new AvatarFileInline();
            avatar_thumbnail.file_id = file_id;
            avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_access_hash4));
            avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_dc_id11));
            channelInfoObject.avatar_thumbnail = avatar_thumbnail;
        }
        channelInfoObject.count_members = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.count_members5));
        channelInfoObject.description = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.description6));
        channelInfoObject.username = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.username7));
        channelInfoObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_deleted8)) == 1;
        channelInfoObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_verified9)) == 1;
        channelInfoObject.updated_time = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.updated_time10));
        String warning_info_json = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.warning_info_json12));
        try {
            // Empty or unparsable warning JSON leaves warning_info null instead of failing the
            // whole row.
            if(warning_info_json != null && !warning_info_json.isEmpty()){
                channelInfoObject.warning_info = ApplicationLoader.getGson().fromJson(warning_info_json,WarningObject.class);
            }
        }catch (Exception e){};
        channelInfoObject.sign_messages = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.sign_messages13)) == 1;

        try {
            channelInfoObject.channel_type = ChannelInfoObject.ChannelTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_type14)));
        } catch (Exception ignored) {
        }
        // A missing or unknown channel_type string makes valueOf throw. That is swallowed and the
        // type falls back to Public.
        if (channelInfoObject.channel_type == null){
            channelInfoObject.channel_type = ChannelInfoObject.ChannelTypeEnum.Public;
        }

        return channelInfoObject;
    }

    /**
     * Builds only the summary fields of a channel row. The type is always Channel because the row
     * comes from the channel-info columns.
     */
    public ChatAbsObject readChannelAbsObject(Cursor cursor) {
        ChatAbsObject absObject = new ChatAbsObject();
        absObject.object_guid = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_guid1));
        absObject.title = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.channel_title2));
        long file_id = cursor.getLong(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_file_id3));
        // As in readChannelInfo, a file_id of 0 means no thumbnail.
        if (file_id != 0) {
            AvatarFileInline avatar_thumbnail = new AvatarFileInline();
            avatar_thumbnail.file_id = file_id;
            avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_dc_id11));
            avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChannelInfoColumn2.avatar_thumbnail_access_hash4));
            absObject.avatar_thumbnail = avatar_thumbnail;
        }

        absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_deleted8)) == 1;
        absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChannelInfoColumn2.is_verified9)) == 1;
        absObject.type = ChatObject.ChatType.Channel;
        return absObject;
    }

    /**
     * Runs clearMessageHoleRange inside one transaction on the writable database.
     */
    public void updateSeenState(String object_guid, long local_last_messaged_id_seen, long client_last_message_id_seen) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            clearMessageHoleRange(db, object_guid, local_last_messaged_id_seen, client_last_message_id_seen);
        } catch (Exception exception) {
        }
        // Any exception from clearMessageHoleRange is swallowed and the transaction is still marked
        // successful. Writes made before the failure are committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads every chat row together with its update-time data.
     */
    public ChatListResult getChatList() {
        ArrayList<ChatObject> chats = new ArrayList<>();
        ApplicationLoader.getGson();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TableName.chatTable
                + " ORDER BY " + ChatColumn.time_string6 + " DESC";
        ErrorLogger.log("DatabaseHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        ArrayList<ChatParamUpdateTimeObject> chatParamUpdateTimeObjects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatObject chat = readChat(cursor);
                // Both objects are read from the same cursor row, so chats.get(i) and
                // chatUpdateTimes.get(i) describe the same chat.
                ChatParamUpdateTimeObject chatParamUpdateTimeObject = readChatParamUpdateTime(cursor);
                // Adding chat and its update times to the lists
                chats.add(chat);
                chatParamUpdateTimeObjects.add(chatParamUpdateTimeObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ChatListResult result = new ChatListResult();
        result.chats = chats;
        result.chatUpdateTimes = chatParamUpdateTimeObjects;
        return result;
    }

    /**
     * Maps the current chatTable row. Server-side fields and their local_ counterparts are read
     * into separate members and are never merged here.
     */
    public ChatObject readChat(Cursor cursor) {
        Gson gson = ApplicationLoader.getGson();
        ChatObject chat = new ChatObject();
        chat.object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.object_guid1));
        // A NULL guid becomes "", so callers always get a non-null object_guid.
        if (chat.object_guid == null) {
            chat.object_guid = "";
        }
        // The access column holds a JSON array of ChatAccessEnum names, decoded with the shared
        // Gson instance.
        Set<ChatObject.ChatAccessEnum> accessSet = gson.fromJson(cursor.getString(cursor.getColumnIndex("" + ChatColumn.access2)), new TypeToken<Set<ChatObject.ChatAccessEnum>>() {
        }.getType());
        // The cast assumes the parsed Set is a HashSet. A null or missing access2 value leaves
        // access null.
        chat.access = (HashSet<ChatObject.ChatAccessEnum>) accessSet;
        chat.count_unseen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.count_unseen3));
        chat.is_mute = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_mute4)) == 1;
        boolean is_pinned = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_pinned5)) == 1;
        chat.is_pinned = is_pinned;
        chat.time_string = cursor.getString(cursor.getColumnIndex("" + ChatColumn.time_string6));
        long last_message_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_message_message_id7));
        ChatObject.ChatMessage.ChatMessageTypeEnum last_message_type = null;
        try {
            // A NULL or unknown type string leaves last_message_type null instead of aborting the
            // row.
            last_message_type = ChatObject.ChatMessage.ChatMessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_type8)));
        } catch (Exception ex) {
        }
        // A last message is attached only when it has a non-zero id or a recognised type.
        // Otherwise last_message stays unset.
        if (last_message_message_id != 0 || last_message_type != null) {
            ChatObject.ChatMessage chatMessage = new ChatObject.ChatMessage();
            chatMessage.message_id = last_message_message_id;
            try {
                chatMessage.type = last_message_type;
            } catch (Exception ex) {
            }

            chatMessage.text = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_text9));
            chatMessage.author_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_object_guid10));
            try {
                chatMessage.author_type = MessageObject2.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_type11)));
            } catch (Exception ignored) {
            }
            chatMessage.is_mine = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.last_message_is_mine12)) == 1;
            chatMessage.author_title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.last_message_author_title13));
            chat.last_message = chatMessage;
        }
        chat.last_seen_my_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_seen_my_mid14));
        chat.last_seen_peer_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_seen_peer_mid15));
        try {
            // An unknown or NULL status leaves chat.status at its default.
            chat.status = ChatObject.ChatStatusEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.status16)));
        } catch (Exception ignored) {
        }

        String absObject_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_object_guid17));
        // The abs object is built only for a non-empty guid. NULL and "" both leave abs_object
        // unset.
        if (absObject_object_guid != null && !absObject_object_guid.isEmpty()) {
            ChatAbsObject absObject = new ChatAbsObject();
            absObject.object_guid = absObject_object_guid;
            absObject.title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_title18));
            absObject.first_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_first_name19));
            absObject.last_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_last_name20));
            long file_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_file_id21));
            if (file_id != 0) {
                AvatarFileInline avatar_thumbnail = new AvatarFileInline();
                avatar_thumbnail.file_id = file_id;
                avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_dc_id22));
                avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChatColumn.avatar_thumbnail_access_hash_rec23));
                absObject.avatar_thumbnail = avatar_thumbnail;
            }
            try {
                absObject.type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.absObject_type24)));
            } catch (Exception ignored) {
            }
            absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.absObject_is_verified25)) == 1;
            absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.absObject_is_deleted26)) == 1;
            chat.abs_object = absObject;
        }
        chat.time = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.time27));
        chat.pinned_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.pinned_message_id28));
        chat.is_blocked = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_blocked29)) == 1;
        chat.last_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_message_id30));
        chat.is_local_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_local_deleted31)) == 1;
        chat.history_deleted_mid_local = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.history_deleted_mid_local32));
        chat.is_delete_history_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_delete_history_not_sent33)) == 1;
        chat.local_count_unseen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_count_unseen34));
        chat.offset_count_seen = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.offset_count_seen35));
        chat.local_time_string = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_time_string36));

        long local_last_message_message_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_last_message_message_id37));
        int local_last_message_rnd = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_last_message_rnd60));
        // The rnd check means a local last message with message_id 0 but a non-zero rnd is still
        // built.
        if (local_last_message_message_id != 0 || local_last_message_rnd!=0) {
            ChatObject.ChatMessage chatMessage = new ChatObject.ChatMessage();
            chatMessage.message_id = local_last_message_message_id;
            chatMessage.rnd = local_last_message_rnd;
            try {
                chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_type38)));
            } catch (Exception ex) {
            }

            chatMessage.text = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_text39));
            chatMessage.author_object_guid = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_object_guid40));
            try {
                chatMessage.author_type = MessageObject2.AuthorTypeEnum.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_type41)));
            } catch (Exception ignored) {
            }
            chatMessage.is_mine = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_last_message_is_mine42)) == 1;
            chatMessage.author_title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_last_message_author_title43));
            chat.local_last_message = chatMessage;
        }


        String absObject_object_guid1 = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_object_guid44));
        // Same rule as the server abs object. An empty local guid leaves local_abs_object unset.
        if (absObject_object_guid1 != null && !absObject_object_guid1.isEmpty()) {
            ChatAbsObject absObject = new ChatAbsObject();
            absObject.object_guid = absObject_object_guid1;
            absObject.title = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_title45));
            absObject.first_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_first_name46));
            absObject.last_name = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_last_name47));
            long file_id = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_file_id48));
            if (file_id != 0) {
                AvatarFileInline avatar_thumbnail = new AvatarFileInline();
                avatar_thumbnail.file_id = file_id;
                avatar_thumbnail.dc_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_dc_id49));
                avatar_thumbnail.access_hash_rec = cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_avatar_thumbnail_access_hash_rec50));
                absObject.avatar_thumbnail = avatar_thumbnail;
            }
            try {
                absObject.type = ChatObject.ChatType.valueOf(cursor.getString(cursor.getColumnIndex("" + ChatColumn.local_absObject_type51)));
            } catch (Exception ignored) {
            }
            absObject.is_verified = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_absObject_is_verified52)) == 1;
            absObject.is_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_absObject_is_deleted53)) == 1;
            chat.local_abs_object = absObject;
        }

        chat.local_time = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_time54));
        chat.local_last_seen_my_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.local_last_seen_my_mid55));
        chat.is_local_last_seen_my_mid_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_local_last_seen_my_mid_not_sent56)) == 1;
        chat.local_is_pinned = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_is_pinned57)) == 1;
        chat.local_is_pinned_not_sent = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.local_is_pinned_not_sent58)) == 1;
        chat.is_server_last_local_deleted = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_server_last_local_deleted59)) == 1;
        chat.last_deleted_mid = cursor.getLong(cursor.getColumnIndex("" + ChatColumn.last_deleted_mid61));

        // Unlike the enum and warning fields, this parse is not guarded. Malformed keypad JSON
        // throws out of readChat and out of getChatList.
        String chat_keypad_json = cursor.getString(cursor.getColumnIndex("" + ChatColumn.chat_keypad_json_62));
        if (chat_keypad_json!=null && !chat_keypad_json.isEmpty()){
            chat.chat_keypad = ApplicationLoader.getGson().fromJson(chat_keypad_json, KeyPadObject.class);
        }

        chat.slow_mode_duration = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.slow_mode_duration65));
        chat.group_my_last_send_time = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.group_my_last_send_time66));
        chat.is_in_contact = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.is_in_contact67)) == 1;
        chat.group_voice_chat_id = cursor.getString(cursor.getColumnIndex("" + ChatColumn.group_voice_chat_id68));
        chat.show_ask_spam = cursor.getInt(cursor.getColumnIndex("" + ChatColumn.show_ask_spam69)) == 1;

        return chat;
    }

    /**
     * chats and chatUpdateTimes are parallel lists of equal length, indexed together.
     */
    public static class ChatListResult {
        public ArrayList<ChatObject> chats;
        public ArrayList<ChatParamUpdateTimeObject> chatUpdateTimes;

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


    /**
     * Favorites are read through the recent-sticker path. They are told apart by the string form
     * of the favorite type, which fits the type_9 text column of the recent sticker table.
     */
    public ArrayList<StickerObject> getFavoriteStickers() {
        return getRecentStickers(30, StickerObject.typeEnum.favorite + "");
    }

    /**
     * Static forwarder that lets code in this package call addRecentChat on a given instance.
     * instance must be non-null.
     */
    static void accessInsertRecentChat(DatabaseHelper instance, String guid, ChatObject.ChatType type) {
        instance.addRecentChat(guid, type);
    }

    /**
     * Static forwarder to increaseChatHintRate on the given instance. instance must be non-null.
     */
    static void accessIncrementChatHintRate(DatabaseHelper instance, String guid, ChatObject.ChatType type) {
        instance.increaseChatHintRate(guid, type);
    }


}
