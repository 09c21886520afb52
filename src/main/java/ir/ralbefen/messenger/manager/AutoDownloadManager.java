/*
 * Decides, per account, whether a message's media should be downloaded automatically. loadSettings
 * turns the account's data settings into two DownloadRules, one for Wi-Fi and one for cellular;
 * the constructor runs it once. Each rule set holds a bitmask of allowed media types for each chat
 * category and a size limit for each media type. shouldAutoDownload picks the rule set for the
 * current connection, maps the message kind to a media bit and the chat to a category, and accepts
 * when that bit is in the category's mask and, except for photos, the size is non-zero and within
 * the limit. One instance per account index is kept in a static array.
 */
package ir.ralbefen.messenger.manager;

import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.AutoDownloadSettingObject;
import ir.velsavan.iptv.model.messenger.DataSettingObject;

public class AutoDownloadManager extends AccountServices {
    /**
     * Holds at most three instances, one per account index 0 to 2; getInstance with any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private static volatile AutoDownloadManager[] instances = new AutoDownloadManager[3];

    /**
     * Each media type is a distinct bit, so several can be OR-ed into one category mask and tested
     * with a single AND.
     */
    private static final int MEDIA_TYPE_PHOTO = 1;
    private static final int MEDIA_TYPE_VIDEO = 4;
    private static final int MEDIA_TYPE_FILE = 8;
    private static final int MEDIA_TYPE_GIF = 16;
    private static final int MEDIA_TYPE_MUSIC = 32;

    /**
     * Category values index DownloadRules.categoryMasks, which has four slots.
     */
    private static final int CATEGORY_CONTACT = 0;
    private static final int CATEGORY_PRIVATE = 1;
    private static final int CATEGORY_GROUP = 2;
    private static final int CATEGORY_CHANNEL = 3;

    /**
     * Media index values index DownloadRules.maxSizes, which has six slots; slot 3 has no constant
     * and is reached only through mediaTypeIndex(2).
     */
    private static final int MEDIA_INDEX_PHOTO = 0;
    private static final int MEDIA_INDEX_VIDEO = 1;
    private static final int MEDIA_INDEX_FILE = 2;
    private static final int MEDIA_INDEX_GIF = 4;
    private static final int MEDIA_INDEX_MUSIC = 5;

    private boolean autoDownloadMedia;
    private boolean settingsLoaded;
    public DownloadRules wifiRules;
    public DownloadRules cellularRules;

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second read
     * inside the lock keeps two threads from both creating an instance for the same index.
     */
    public static AutoDownloadManager getInstance(int num) {
        AutoDownloadManager localInstance = instances[num];
        if (localInstance == null) {
            synchronized (AutoDownloadManager.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new AutoDownloadManager(num);
                }
            }
        }
        return localInstance;
    }

    public AutoDownloadManager(int accountId) {
        super(accountId);
        // Settings are read once here; later preference changes take effect only after
        // loadSettings is called again.
        loadSettings();
    }

    public boolean shouldAutoDownload(MessageItem messageItem, MessengerManager2.ChatInfo chatInfo) {
        // ensureLoaded sets settingsLoaded to true, so of the checks below only a null message or
        // kind 0 can stop here.
        ensureLoaded();
        if (!settingsLoaded || messageItem == null || messageItem.messageKind == 0) {
            return false;
        }
        if (!autoDownloadMedia) {
            return false;
        }
        // message type 2 is always downloaded, regardless of chat or network
        if (messageItem.messageKind == 2) {
            return true;
        }
        // Example: kind 3 gives MEDIA_TYPE_VIDEO (4), while a kind not listed in toMediaType, such
        // as 5, gives MEDIA_TYPE_FILE (8).
        int mediaType = toMediaType(messageItem.messageKind);
        int categoryIndex = getCategoryIndex(chatInfo);
        if (categoryIndex == -1) {
            return false;
        }
        // The rule set is chosen on every call from the current connection, so the same message
        // may be accepted on Wi-Fi and refused on cellular.
        DownloadRules rules = ApplicationLoader.isConnectedToWiFi() ? wifiRules : cellularRules;
        // enabled is false when loadSettings left every category mask at zero, which includes the
        // case where auto_download_media was off at load time.
        if (!rules.enabled) {
            return false;
        }
        int mask = rules.categoryMasks[categoryIndex];
        // Example: a video limit of 500 in the settings is stored as 500000, so a video whose
        // getFileSize is 600000 is refused, while one of 400000 goes on to the mask test.
        long maxSize = rules.maxSizes[mediaTypeIndex(mediaType)];
        long actualSize = MessageItem.getFileSize(messageItem.message);
        // Photos skip the size test because maxSizes[MEDIA_INDEX_PHOTO] is never filled and stays
        // 0, which would refuse every photo; for other types a size of 0 is refused.
        if (mediaType != MEDIA_TYPE_PHOTO && (actualSize == 0 || actualSize > maxSize)) {
            return false;
        }
        // Example: a contacts mask of 5 (photo 1 | video 4) accepts a video, since 5 & 4 = 4, but
        // refuses a GIF, since 5 & 16 = 0.
        return (mask & mediaType) != 0;
    }

    public void ensureLoaded() {
        if (!settingsLoaded) {
            settingsLoaded = true;
        }
    }

    public void loadSettings() {
        autoDownloadMedia = getMessengerPreferences().getDataSetting().auto_download_media;
        // New rule objects are made on every call, so a reload with auto download off leaves both
        // sets empty and disabled instead of keeping earlier values.
        wifiRules = new DownloadRules();
        cellularRules = new DownloadRules();
        if (!autoDownloadMedia) {
            return;
        }
        DataSettingObject setting = getMessengerPreferences().getDataSetting();
        DownloadRules rules = wifiRules;
        // Each mask ORs in one bit per media type whose setting allows this category, and a null
        // setting adds nothing; for example, photo and video allowed for contacts gives 1 | 4 = 5.
        rules.categoryMasks[CATEGORY_CONTACT] = getMask(setting.wifi_photo_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_PHOTO)
                | getMask(setting.wifi_video_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_VIDEO)
                | getMask(setting.wifi_file_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_FILE)
                | getMask(setting.wifi_music_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_MUSIC)
                | getMask(setting.wifi_gif_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_PRIVATE] = getMask(setting.wifi_photo_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_PHOTO)
                | getMask(setting.wifi_video_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_VIDEO)
                | getMask(setting.wifi_file_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_FILE)
                | getMask(setting.wifi_music_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_MUSIC)
                | getMask(setting.wifi_gif_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_CHANNEL] = getMask(setting.wifi_photo_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_PHOTO)
                | getMask(setting.wifi_video_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_VIDEO)
                | getMask(setting.wifi_file_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_FILE)
                | getMask(setting.wifi_music_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_MUSIC)
                | getMask(setting.wifi_gif_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_GROUP] = getMask(setting.wifi_photo_auto_download, CATEGORY_GROUP, MEDIA_TYPE_PHOTO)
                | getMask(setting.wifi_video_auto_download, CATEGORY_GROUP, MEDIA_TYPE_VIDEO)
                | getMask(setting.wifi_file_auto_download, CATEGORY_GROUP, MEDIA_TYPE_FILE)
                | getMask(setting.wifi_music_auto_download, CATEGORY_GROUP, MEDIA_TYPE_MUSIC)
                | getMask(setting.wifi_gif_auto_download, CATEGORY_GROUP, MEDIA_TYPE_GIF);
        // The limit is the setting's max_download_size times 1000, or 0 when the setting is null,
        // which refuses every item of that non-photo type; photo limits are never set.
        rules.maxSizes[MEDIA_INDEX_VIDEO] = setting.wifi_video_auto_download != null ? setting.wifi_video_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_FILE] = setting.wifi_file_auto_download != null ? setting.wifi_file_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_MUSIC] = setting.wifi_music_auto_download != null ? setting.wifi_music_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_GIF] = setting.wifi_gif_auto_download != null ? setting.wifi_gif_auto_download.max_download_size * 1000L : 0;
        // enabled depends only on the masks, so a set whose category flags are all off is rejected
        // before any size lookup.
        wifiRules.enabled = wifiRules.hasAnyMask();

        // The cellular set repeats the Wi-Fi steps using the cellular_* settings.
        rules = cellularRules;
        rules.categoryMasks[CATEGORY_CONTACT] = getMask(setting.cellular_photo_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_PHOTO)
                | getMask(setting.cellular_video_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_VIDEO)
                | getMask(setting.cellular_file_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_FILE)
                | getMask(setting.cellular_music_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_MUSIC)
                | getMask(setting.cellular_gif_auto_download, CATEGORY_CONTACT, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_PRIVATE] = getMask(setting.cellular_photo_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_PHOTO)
                | getMask(setting.cellular_video_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_VIDEO)
                | getMask(setting.cellular_file_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_FILE)
                | getMask(setting.cellular_music_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_MUSIC)
                | getMask(setting.cellular_gif_auto_download, CATEGORY_PRIVATE, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_CHANNEL] = getMask(setting.cellular_photo_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_PHOTO)
                | getMask(setting.cellular_video_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_VIDEO)
                | getMask(setting.cellular_file_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_FILE)
                | getMask(setting.cellular_music_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_MUSIC)
                | getMask(setting.cellular_gif_auto_download, CATEGORY_CHANNEL, MEDIA_TYPE_GIF);
        rules.categoryMasks[CATEGORY_GROUP] = getMask(setting.cellular_photo_auto_download, CATEGORY_GROUP, MEDIA_TYPE_PHOTO)
                | getMask(setting.cellular_video_auto_download, CATEGORY_GROUP, MEDIA_TYPE_VIDEO)
                | getMask(setting.cellular_file_auto_download, CATEGORY_GROUP, MEDIA_TYPE_FILE)
                | getMask(setting.cellular_music_auto_download, CATEGORY_GROUP, MEDIA_TYPE_MUSIC)
                | getMask(setting.cellular_gif_auto_download, CATEGORY_GROUP, MEDIA_TYPE_GIF);
        rules.maxSizes[MEDIA_INDEX_VIDEO] = setting.cellular_video_auto_download != null ? setting.cellular_video_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_FILE] = setting.cellular_file_auto_download != null ? setting.cellular_file_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_MUSIC] = setting.cellular_music_auto_download != null ? setting.cellular_music_auto_download.max_download_size * 1000L : 0;
        rules.maxSizes[MEDIA_INDEX_GIF] = setting.cellular_gif_auto_download != null ? setting.cellular_gif_auto_download.max_download_size * 1000L : 0;
        cellularRules.enabled = cellularRules.hasAnyMask();
    }

    /**
     * A user chat counts as a contact only when userInfo is present and marked isContact; any type
     * other than user, group or channel gives -1, which shouldAutoDownload treats as no download.
     */
    private int getCategoryIndex(MessengerManager2.ChatInfo chatInfo) {
        if (chatInfo.type == ChatObject.ChatType.User) {
            return chatInfo.userInfo != null && chatInfo.userInfo.isContact ? CATEGORY_CONTACT : CATEGORY_PRIVATE;
        }
        if (chatInfo.type == ChatObject.ChatType.Group) {
            return CATEGORY_GROUP;
        }
        if (chatInfo.type == ChatObject.ChatType.Channel) {
            return CATEGORY_CHANNEL;
        }
        return -1;
    }

    /**
     * Returns mediaType itself when the setting allows the category, so results for different
     * media can be OR-ed into one mask; an unknown category gives 0.
     */
    private int getMask(AutoDownloadSettingObject autoDownload, int categoryIndex, int mediaType) {
        if (autoDownload == null) {
            return 0;
        }
        if (categoryIndex == CATEGORY_CONTACT) {
            return autoDownload.contacts ? mediaType : 0;
        }
        if (categoryIndex == CATEGORY_PRIVATE) {
            return autoDownload.other_users ? mediaType : 0;
        }
        if (categoryIndex == CATEGORY_GROUP) {
            return autoDownload.groups ? mediaType : 0;
        }
        if (categoryIndex == CATEGORY_CHANNEL) {
            return autoDownload.channels ? mediaType : 0;
        }
        return 0;
    }

    // maps a message type to its media bit; unlisted types count as files
    private static int toMediaType(int messageType) {
        if (messageType == 1) {
            return MEDIA_TYPE_PHOTO;
        }
        if (messageType == 3) {
            return MEDIA_TYPE_VIDEO;
        }
        if (messageType == 8) {
            return MEDIA_TYPE_GIF;
        }
        if (messageType == 14) {
            return MEDIA_TYPE_MUSIC;
        }
        return MEDIA_TYPE_FILE;
    }

    /**
     * Maps a media bit to its slot in DownloadRules.maxSizes; 2 maps to slot 3, and any value not
     * listed falls back to the photo slot 0.
     */
    public static int mediaTypeIndex(int mediaType) {
        if (mediaType == MEDIA_TYPE_PHOTO) {
            return MEDIA_INDEX_PHOTO;
        }
        if (mediaType == 2) {
            return 3;
        }
        if (mediaType == MEDIA_TYPE_VIDEO) {
            return MEDIA_INDEX_VIDEO;
        }
        if (mediaType == MEDIA_TYPE_FILE) {
            return MEDIA_INDEX_FILE;
        }
        if (mediaType == MEDIA_TYPE_GIF) {
            return MEDIA_INDEX_GIF;
        }
        if (mediaType == MEDIA_TYPE_MUSIC) {
            return MEDIA_INDEX_MUSIC;
        }
        return MEDIA_INDEX_PHOTO;
    }

    /**
     * Rules for one network: categoryMasks is indexed by the CATEGORY_ constants and maxSizes by
     * the MEDIA_INDEX_ constants.
     */
    public static class DownloadRules {
        public boolean enabled;
        public int[] categoryMasks = new int[4];
        public long[] maxSizes = new long[6];

        /**
         * True when at least one category allows at least one media type.
         */
        public boolean hasAnyMask() {
            for (int i = 0; i < categoryMasks.length; i++) {
                if (categoryMasks[i] != 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
