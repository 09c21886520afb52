/*
 * Keeps one preferences store per account slot, 0 to 2, each backed by five Android
 * SharedPreferences files whose names end with the account's suffix. Simple values are stored
 * under a Key constant's name, and per-chat values under that name followed by the chat guid.
 * Settings objects, sticker sets, ads and live state are saved as Gson JSON strings. Most of them
 * are also kept in fields after the first read or write, so later reads skip parsing until a
 * setter, reload or clearAll changes the field. Writes through the generic helpers use commit,
 * while the message-state, bot and sticker-time writes use apply.
 */
package ir.ralbefen.messenger.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.messanger.LocationFragment;
import ir.velsavan.iptv.helper.FlavorHelper;
import ir.velsavan.iptv.model.ChatAdsArrayObject;
import ir.velsavan.iptv.model.ChatAdsObject;
import ir.velsavan.iptv.model.messenger.AppearanceSettingObject;
import ir.velsavan.iptv.model.messenger.AutoDownloadSettingObject;
import ir.velsavan.iptv.model.messenger.DataSettingObject;
import ir.velsavan.iptv.model.messenger.GetStickersOutput;
import ir.velsavan.iptv.model.messenger.GetSuggestedInlineBotOutput;
import ir.velsavan.iptv.model.messenger.GetThemesOutput;
import ir.velsavan.iptv.model.messenger.LiveLocationArrayObject;
import ir.velsavan.iptv.model.messenger.LiveModels;
import ir.velsavan.iptv.model.messenger.NotificationSettingObject;
import ir.velsavan.iptv.model.messenger.StickerSettingObject;

import java.util.ArrayList;

import org.jallavan.messenger.voip.ui.UserConfig;

public class MessengerPreferences extends AccountServices
{
	/**
	 * Cached copies of the JSON-backed values; null means the next getter reads and parses the
	 * stored string, and each setter replaces its cache.
	 */
	private NotificationSettingObject notificationSetting;
	private DataSettingObject dataSetting;
	private AppearanceSettingObject appearanceSetting;
	private StickerSettingObject stickerSetting;
	private GetStickersOutput myStickerSets;
	private GetStickersOutput trendingStickerSets;

	private ChatAdsArrayObject chatAds;
	/**
	 * Live-state caches are filled only by the setters; while they stay null, the getters parse
	 * the stored JSON afresh on each call.
	 */
	private LiveModels.LastLiveState lastLiveState;
	private LiveModels.MelvavioLastLiveState melvavioLastLiveState;

	/**
	 * Default store for every Key-named and per-chat value written through the generic helpers.
	 */
	public SharedPreferences messengerPrefs;
	/**
	 * Holds only the per-query sticker fetch times.
	 */
	private SharedPreferences stickerPrefs;
	/**
	 * Holds dialog message state and its timestamp; clearMessageState wipes just this file.
	 */
	private SharedPreferences messagePrefs;
	/**
	 * Not read or written in this class except through getOtherPreferences and clearAll.
	 */
	private SharedPreferences otherPrefs;
	/**
	 * Holds bot usernames per chat and the suggested inline bot output.
	 */
	private SharedPreferences botPrefs;

	/**
	 * One slot per account number; the array length limits num to 0, 1 or 2, and any other value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static volatile MessengerPreferences[] instances = new MessengerPreferences[3];
	public static MessengerPreferences getInstance(int num) {
		MessengerPreferences localInstance = instances[num];
		if (localInstance == null) {
			// Re-reads the slot under the class lock so two threads that both saw null construct
			// only one instance for that slot.
			synchronized (MessengerPreferences.class) {
				localInstance = instances[num];
				if (localInstance == null) {
					instances[num] = localInstance = new MessengerPreferences(num);
				}
			}
		}
		return localInstance;
	}


	/**
	 * Opens five separate files whose names end with the account's suffix, so each account slot
	 * keeps its own values; the superclass receives the id.
	 */
	public MessengerPreferences(int accountId)
	{
		super(accountId);
		messengerPrefs = ApplicationLoader.applicationContext.getSharedPreferences("messengerApp" + UserConfig.getAcountAppendString(accountId), Activity.MODE_PRIVATE);
		stickerPrefs = ApplicationLoader.applicationContext.getSharedPreferences("stickerShared" + UserConfig.getAcountAppendString(accountId), Activity.MODE_PRIVATE);
		messagePrefs = ApplicationLoader.applicationContext.getSharedPreferences("forMessagesShared" + UserConfig.getAcountAppendString(accountId), Activity.MODE_PRIVATE);
		otherPrefs = ApplicationLoader.applicationContext.getSharedPreferences("otherMainPreferences" + UserConfig.getAcountAppendString(accountId), Activity.MODE_PRIVATE);
		botPrefs = ApplicationLoader.applicationContext.getSharedPreferences("botMainPreferences" + UserConfig.getAcountAppendString(accountId), Activity.MODE_PRIVATE);
	}



	/**
	 * Each constant's name is the stored key, either alone or as the prefix of a per-chat key, so
	 * renaming a constant, including spellings such as dilaogMessageState, leaves values saved
	 * under the old name unreachable.
	 */
	public static enum Key
	{
		dialogLastReadedMessageId,
		dialogLastReadMessageOffset,
		dilaogMessageState,
		getContactStartId,
		contactState,
		getContactHasContinue,
		lastContactUpdateTime,
		askAboutContacts,
		isOnTimeImportAllContact,
		lastGetChatUpdateTime,
		lastGetMessagesUpdateTime,
		isOnTimeAskForSyncContact,
		isoneTimeGetAllContacts,
		getChatState,
		getChatsNextStartId,
		getChatsHasContinue,
		notificationSettingObject,
		dataSettingObject,
		AppearanceSettingObject,
		notReadCount,
		hiddedPinnedMessageId,
		stickerSettingObject,
		notificationSettingObjectVersion,
		dataSettingObjectVersion,
		AppearanceSettingObjectVersion,
		stickerSettingObjectVersion,
		myStickerSets,
		lastSyncStickers,
		trendingStickerSets,
		contactChanged,
		lastImportedContactHash,
		dilaogIsSilent,
		lastSyncGifs,
		lastSyncTrendingStickers,
		chatAdsArray,
		lastGetChatAds,
		getChatAdsState,
		liveLocationArrayObjects,
		dilaogMessageStateTimeStamp,
		levelOfPeriodTimeGetMessagesUpdate,
		melvavioLastLiveState,
		locationLastTime,
		LiveBroadCastExternalMode,
		dialogDraft,
		dialogSlowModeLastSentTime,
		lastLiveState,
		hiddedWarningId,
		lastTimeSyncFolders,
		ThemesOutput,
		lastTimeBotSuggestionSynced,
		foldersState
	}

	/**
	 * Key + "" yields the constant's name, so getIntPref(Key.notReadCount, 0) and
	 * getIntPref("notReadCount", 0) read the same entry.
	 */
	public int getIntPref(Key key, int defaultValue)
	{
		return messengerPrefs.getInt(key + "", defaultValue);
	}

	public int getIntPref(String key, int defaultValue)
	{
		return messengerPrefs.getInt(key + "", defaultValue);
	}

	/**
	 * Delegates to the String overload, so Key and String writes land on the same entry.
	 */
	public void setIntPref(Key key, int value)
	{
		putIntPref(key + "", value);
	}

	/**
	 * commit writes synchronously on the calling thread and returns a success flag, which is
	 * ignored here.
	 */
	public void putStringPref(Key key, String value)
	{
		messengerPrefs.edit().putString(key + "", value).commit();
	}

	/**
	 * Exposes the file that this class otherwise only clears.
	 */
	public SharedPreferences getOtherPreferences(){
		return otherPrefs;
	}

	/**
	 * Same as putStringPref but takes a raw key, as used for per-chat keys built by concatenation.
	 */
	public void putString2(String name, String value)
	{
		messengerPrefs.edit().putString(name, value).commit();
	}

	public String getStringPref(String key, String defaultValue)
	{
		return messengerPrefs.getString(key, defaultValue);
	}

	/**
	 * Returns "" rather than null when the key is absent.
	 */
	public String getStringPref(Key key)
	{
		return getStringPref(key, "");
	}

	public String getStringPref(Key key, String defaultValue)
	{
		return messengerPrefs.getString(key + "", defaultValue);

	}


	public void putBooleanPref(Key key, boolean value)
	{
		putBooleanPref(key + "", value);
	}

	/**
	 * For a String key, key + "" changes nothing except turning a null key into the text "null".
	 */
	public void putBooleanPref(String key, boolean value)
	{
		messengerPrefs.edit().putBoolean(key + "", value).commit();
	}

	public boolean getBooleanPref(Key key, boolean defaultValue)
	{
		return getBooleanPref(key + "", defaultValue);
	}


	public boolean getBooleanPref(String key, boolean defaultValue)
	{
		return messengerPrefs.getBoolean(key, defaultValue);
	}

	public void putLongPref(String key, long value)
	{
		messengerPrefs.edit().putLong(key + "", value).commit();
	}

	public void setLongPref(Key key, long value)
	{
		putLongPref(key + "", value);
	}

	public long getLongPref(String key, long defaultValue)
	{
		return messengerPrefs.getLong(key + "", defaultValue);
	}

	public long getLongPref(Key key, long defaultValue)
	{
		return messengerPrefs.getLong(key + "", defaultValue);
	}


	/**
	 * Every int write in this class ends here, committed to messengerPrefs.
	 */
	public void putIntPref(String key, int value)
	{
		messengerPrefs.edit().putInt(key + "", value).commit();
	}

	/**
	 * Per-chat key: a chat guid "g1" gives "dilaogIsSilentg1"; a chat with no stored value reads
	 * as not silent.
	 */
	public boolean isDialogSilent(String objectGuid) {
		return getBooleanPref(Key.dilaogIsSilent + objectGuid, false);
	}

	/**
	 * A stored time later than the device clock is treated as absent: stored 2000 with now 1500
	 * returns 0, the same as a missing entry.
	 */
	public long getLastGetMessagesUpdateTime(String objectGuid) {
		long now = System.currentTimeMillis();
		long last = getLongPref(Key.lastGetMessagesUpdateTime + objectGuid, 0);
		if (last > now){
			last = 0;
		}
		return last;
	}

	/**
	 * Level 0 for a chat with no stored level.
	 */
	public int getLevelOfPeriodTimeGetMessagesUpdate(String objectGuid) {
		return getIntPref(Key.levelOfPeriodTimeGetMessagesUpdate + objectGuid, 0);
	}

	public void setLevelOfPeriodTimeGetMessagesUpdate(String objectGuid, int level) {
		putIntPref(Key.levelOfPeriodTimeGetMessagesUpdate + objectGuid, level);
	}

	public void setDialogLastReadedMessageId(String objectGuid, long messageId) {
		putLongPref(Key.dialogLastReadedMessageId + objectGuid, messageId);
	}
	/**
	 * 0 when the chat has no stored last-read id.
	 */
	public long getDialogLastReadedMessageId(String objectGuid) {
		return getLongPref(Key.dialogLastReadedMessageId + objectGuid, 0);
	}
	/**
	 * Stored as an int under dialogLastReadMessageOffset plus guid, apart from the long last-read
	 * id above.
	 */
	public void setDialogLastReadMessageOffset(String objectGuid, int minId) {
		putIntPref(Key.dialogLastReadMessageOffset + objectGuid, minId);
	}

	/**
	 * Written as two edits, each applied on its own, state first and timestamp second.
	 */
	public void setDialogMessageStateWithTime(String objectGuid, String state, long timeStamp) {
		messagePrefs.edit().putString(Key.dilaogMessageState + objectGuid, state).apply();
		messagePrefs.edit().putLong(Key.dilaogMessageStateTimeStamp + objectGuid, timeStamp).apply();
	}

	public void setDialogMessageState(String objectGuid, String state) {
		messagePrefs.edit().putString(Key.dilaogMessageState + objectGuid, state).apply();
	}

	/**
	 * Wipes every entry in the message-state file, for all chats, and leaves the other four files
	 * alone.
	 */
	public void clearMessageState() {
		messagePrefs.edit().clear().apply();
	}

	/**
	 * Null, not "", when no state was stored for the chat; the timestamp getter returns 0 in that
	 * case.
	 */
	public String getDialogMessageState(String objectGuid) {
		return messagePrefs.getString(Key.dilaogMessageState + objectGuid, null);
	}

	public long getDialogMessageStateTimeStamp(String objectGuid) {
		return messagePrefs.getLong(Key.dilaogMessageStateTimeStamp + objectGuid, 0);
	}

	/**
	 * Null or empty removes the entry instead of storing "", and getDialogDraft then returns "",
	 * so both read back the same.
	 */
	public void setDialogDraft(String objectGuid, String draft) {
		if (draft == null || draft.isEmpty()) {
			messengerPrefs.edit().remove(Key.dialogDraft + objectGuid).apply();
		} else {
			putString2(Key.dialogDraft + objectGuid, draft);
		}
	}

	public String getDialogDraft(String objectGuid) {
		return getStringPref(Key.dialogDraft + objectGuid, "");
	}

	public int getDialogLastReadMessageOffset(String objectGuid){
		return getIntPref(Key.dialogLastReadMessageOffset + objectGuid, 0);
	}

	/**
	 * Package-private: code outside this package writes folder state only through
	 * updateFoldersState.
	 */
	void putFoldersState(String json) {
		putStringPref(Key.foldersState, json);
	}

	public String getFoldersState() {
		return getStringPref(Key.foldersState, "");
	}


	/**
	 * Compare-and-set on the stored folder JSON: stored "A", old "A", new "B" leaves "B". If the
	 * stored value is "C" instead, nothing is written, the folder sync time is zeroed and a sync
	 * is started with true. A null on either side does nothing.
	 */
	public void updateFoldersState(String oldJson, String newJson) {
		if (newJson == null || oldJson == null) {
			return;
		}

		String currentJoson = getFoldersState();

		if (oldJson.equals(currentJoson)) {
			putFoldersState(newJson);
		} else {
			// stored state differs; reset the sync time and sync folders again
			setLongPref(Key.lastTimeSyncFolders, 0);
			getContactsController().syncFolders(true);
		}
	}



	/**
	 * This value is read back by getLastGetMessagesUpdateTime; a value later than the clock at
	 * read time reads as 0.
	 */
	public void setLastGetMessagesUpdateTime(String objectGuid, long messageDate) {
		putLongPref(Key.lastGetMessagesUpdateTime + objectGuid, messageDate);
	}

	/**
	 * Kept in botPrefs under "botUsername" plus guid; null when nothing was stored.
	 */
	public String getBotUsername(String objectGuid) {
		return botPrefs.getString("botUsername" + objectGuid, null);
	}

	public void setBotUsername(String objectGuid, String username) {
		botPrefs.edit().putString("botUsername" + objectGuid, username).apply();
	}

	/**
	 * The "notFetched" default marks a query that never had a fetch time saved.
	 */
	public String getStickerFetchedTime(String query) {
		return stickerPrefs.getString("stickerFetchedTime" + query, "notFetched");
	}

	public void setStickerFetchedTime(String query, String fetchedTime) {
		stickerPrefs.edit().putString("stickerFetchedTime" + query, fetchedTime).apply();
	}

	/**
	 * Stored as a long in messengerPrefs; 0 when nothing was stored for the chat.
	 */
	public long getHiddedPinnedMessageId(String objectGuid){
		return getLongPref(Key.hiddedPinnedMessageId + objectGuid, 0);
	}

	public void setHiddedPinnedMessageId(String objectGuid, long messageId){
		putLongPref(Key.hiddedPinnedMessageId + objectGuid, messageId);
	}

	/**
	 * Unlike the pinned id, the warning id is kept as a string, "" when absent.
	 */
	public String getHiddedWarningId(String objectGuid){
		return getStringPref(Key.hiddedWarningId + objectGuid, "");
	}

	public void setHiddedWarningId(String objectGuid, String messageId){
		putString2(Key.hiddedWarningId + objectGuid, messageId);
	}


	//notification settings
	private NotificationSettingObject defaultNotificationSetting()
	{
		// Every toggle starts on except group and channel notifications, which follow the flavor
		// check below.
		NotificationSettingObject notificationSettingObject = new NotificationSettingObject();
		notificationSettingObject.user_notification = true;
		notificationSettingObject.user_message_preview = true;
		notificationSettingObject.group_message_preview = true;
		// The Melvavio flavor starts with group and channel notifications off. Every other flavor
		// starts with them on.
		if (FlavorHelper.isMelvavio()) {
			notificationSettingObject.group_notification = false;
			notificationSettingObject.channel_notification = false;
		} else {
			notificationSettingObject.group_notification = true;
			notificationSettingObject.channel_notification = true;
		}
		notificationSettingObject.channel_message_preview = true;
		notificationSettingObject.in_app_sound = true;
		notificationSettingObject.in_app_preview = true;
		notificationSettingObject.new_contacts = true;
		return notificationSettingObject;
	}

	/**
	 * Null is ignored, leaving the cache and the stored JSON unchanged; otherwise the given object
	 * itself is cached and its JSON committed.
	 */
	public void setNotificationSetting(NotificationSettingObject notificationSetting)
	{
		if (notificationSetting == null)return;
		this.notificationSetting = notificationSetting;
		String json = ApplicationLoader.getGson().toJson(this.notificationSetting);
		putStringPref(Key.notificationSettingObject, json);
	}

	/**
	 * Resolves in order: cached object, stored JSON, defaults. The try covers only the parse, so
	 * malformed JSON leaves null and falls through to the defaults, and the else gives defaults
	 * when nothing is stored. Either way the result is cached, so later reads return the same
	 * object.
	 */
	public NotificationSettingObject getNotificationSetting()
	{
		if (notificationSetting != null) {
			return notificationSetting;
		}
		String notificationSettingObjectStr = getStringPref(Key.notificationSettingObject, "");
		NotificationSettingObject setting = null;
		if (notificationSettingObjectStr.length() > 0) try {
			setting = ApplicationLoader.getGson().fromJson(notificationSettingObjectStr, NotificationSettingObject.class);
		} catch (Exception ignore) {}
		else {
			setting = defaultNotificationSetting();
		}
		if (setting == null) {
			setting = defaultNotificationSetting();
		}
		notificationSetting = setting;
		return setting;
	}


	//data settings
	private DataSettingObject defaultDataSetting()
	{
		// Auto download is on. Photos, music and GIFs are on for all four sources on both Wi-Fi
		// and cellular, while video and files are off. Size limits are 1000 for video and files
		// and 2000 for music and GIFs; the photo objects get no explicit limit here.
		DataSettingObject dataSettingObject = new DataSettingObject();
		dataSettingObject.auto_download_media = true;
		dataSettingObject.wifi_photo_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.wifi_photo_auto_download.other_users = true;
		dataSettingObject.wifi_photo_auto_download.contacts = true;
		dataSettingObject.wifi_photo_auto_download.groups = true;
		dataSettingObject.wifi_photo_auto_download.channels = true;
		dataSettingObject.cellular_photo_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.cellular_photo_auto_download.other_users = true;
		dataSettingObject.cellular_photo_auto_download.contacts = true;
		dataSettingObject.cellular_photo_auto_download.groups = true;
		dataSettingObject.cellular_photo_auto_download.channels = true;


		dataSettingObject.wifi_video_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.wifi_video_auto_download.other_users = false;
		dataSettingObject.wifi_video_auto_download.contacts = false;
		dataSettingObject.wifi_video_auto_download.groups = false;
		dataSettingObject.wifi_video_auto_download.channels = false;
		dataSettingObject.wifi_video_auto_download.max_download_size = 1000;
		dataSettingObject.cellular_video_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.cellular_video_auto_download.other_users = false;
		dataSettingObject.cellular_video_auto_download.contacts = false;
		dataSettingObject.cellular_video_auto_download.groups = false;
		dataSettingObject.cellular_video_auto_download.channels = false;
		dataSettingObject.cellular_video_auto_download.max_download_size = 1000;


		dataSettingObject.wifi_file_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.wifi_file_auto_download.other_users = false;
		dataSettingObject.wifi_file_auto_download.contacts = false;
		dataSettingObject.wifi_file_auto_download.groups = false;
		dataSettingObject.wifi_file_auto_download.channels = false;
		dataSettingObject.wifi_file_auto_download.max_download_size = 1000;
		dataSettingObject.cellular_file_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.cellular_file_auto_download.other_users = false;
		dataSettingObject.cellular_file_auto_download.contacts = false;
		dataSettingObject.cellular_file_auto_download.groups = false;
		dataSettingObject.cellular_file_auto_download.channels = false;
		dataSettingObject.cellular_file_auto_download.max_download_size = 1000;


		dataSettingObject.wifi_music_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.wifi_music_auto_download.other_users = true;
		dataSettingObject.wifi_music_auto_download.contacts = true;
		dataSettingObject.wifi_music_auto_download.groups = true;
		dataSettingObject.wifi_music_auto_download.channels = true;
		dataSettingObject.wifi_music_auto_download.max_download_size = 2000;
		dataSettingObject.cellular_music_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.cellular_music_auto_download.other_users = true;
		dataSettingObject.cellular_music_auto_download.contacts = true;
		dataSettingObject.cellular_music_auto_download.groups = true;
		dataSettingObject.cellular_music_auto_download.channels = true;
		dataSettingObject.cellular_music_auto_download.max_download_size = 2000;


		dataSettingObject.wifi_gif_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.wifi_gif_auto_download.other_users = true;
		dataSettingObject.wifi_gif_auto_download.contacts = true;
		dataSettingObject.wifi_gif_auto_download.groups = true;
		dataSettingObject.wifi_gif_auto_download.channels = true;
		dataSettingObject.wifi_gif_auto_download.max_download_size = 2000;
		dataSettingObject.cellular_gif_auto_download = new AutoDownloadSettingObject();
		dataSettingObject.cellular_gif_auto_download.other_users = true;
		dataSettingObject.cellular_gif_auto_download.contacts = true;
		dataSettingObject.cellular_gif_auto_download.groups = true;
		dataSettingObject.cellular_gif_auto_download.channels = true;
		dataSettingObject.cellular_gif_auto_download.max_download_size = 2000;

		return dataSettingObject;
	}

	/**
	 * After caching and saving, tells this account's AutoDownloadManager to load its settings
	 * again.
	 */
	public void setDataSetting(DataSettingObject dataSetting)
	{
		if (dataSetting == null)return;
		this.dataSetting = dataSetting;
		String json = ApplicationLoader.getGson().toJson(this.dataSetting);
		putStringPref(Key.dataSettingObject, json);
		AutoDownloadManager.getInstance(accountId).loadSettings(); // reLoad
	}

	/**
	 * Same cache, stored JSON, defaults order as the notification getter, but the parse is not
	 * wrapped in a try, so a Gson parse exception reaches the caller.
	 */
	public DataSettingObject getDataSetting()
	{
		if (dataSetting != null)
		{
			return dataSetting;
		}
		String dataSettingString = getStringPref(Key.dataSettingObject, "");
		DataSettingObject setting = null;
		if (dataSettingString.length() > 0)
		{
			setting = ApplicationLoader.getGson().fromJson(dataSettingString, DataSettingObject.class);
		}
		if (setting == null)
		{
			setting = defaultDataSetting();
		}
		this.dataSetting = setting;
		return setting;
	}

	//appearance settings
	private AppearanceSettingObject defaultAppearanceSetting(){
		// Only the font size is set; other fields keep whatever the class itself gives them.
		AppearanceSettingObject appearanceSettingObject = new AppearanceSettingObject();
		appearanceSettingObject.android_font_size = 15;
		return appearanceSettingObject;
	}

	public void setAppearanceSetting(AppearanceSettingObject appearanceSetting)
	{
		if (appearanceSetting == null)return;
		this.appearanceSetting = appearanceSetting;
		String json = ApplicationLoader.getGson().toJson(this.appearanceSetting);
		putStringPref(Key.AppearanceSettingObject, json);
	}

	/** Drops the cached appearance and data settings, so the next read takes the stored ones. */
	public void reload()
	{
		// The notification, sticker, sticker-set and ads caches are kept.
		appearanceSetting = null;
		dataSetting = null;
	}

	/**
	 * An empty stored string or a null parse result both fall back to font size 15, which is then
	 * cached.
	 */
	public AppearanceSettingObject getAppearanceSetting()
	{
		if (appearanceSetting != null) {
			return appearanceSetting;
		}
		String appearanceSettingObjectStr = getStringPref(Key.AppearanceSettingObject, "");
		AppearanceSettingObject setting = null;
		if (appearanceSettingObjectStr.length() > 0) {
			setting = ApplicationLoader.getGson().fromJson(appearanceSettingObjectStr, AppearanceSettingObject.class);
		}
		if (setting == null) {
			setting = defaultAppearanceSetting();
		}
		appearanceSetting = setting;
		return setting;
	}


	//sticker settings
	private StickerSettingObject defaultStickerSetting()
	{
		StickerSettingObject stickerSettingObject = new StickerSettingObject();
		stickerSettingObject.suggest_stickers_by_emoji = StickerSettingObject.SuggestTypeEnum.All;
		return stickerSettingObject;
	}

	public void setStickerSetting(StickerSettingObject stickerSetting)
	{
		if (stickerSetting == null)return;
		this.stickerSetting = stickerSetting;
		String json = ApplicationLoader.getGson().toJson(this.stickerSetting);
		putStringPref(Key.stickerSettingObject, json);
	}

	/**
	 * Once parsed or defaulted, the result stays cached until setStickerSetting or clearAll
	 * replaces it.
	 */
	public StickerSettingObject getStickerSetting()
	{
		if (stickerSetting != null)return stickerSetting;
		String stickerSettingObjectStr = getStringPref(Key.stickerSettingObject, "");
		StickerSettingObject setting = null;
		if (stickerSettingObjectStr.length() > 0)
		{
			setting = ApplicationLoader.getGson().fromJson(stickerSettingObjectStr, StickerSettingObject.class);
		}
		if (setting == null)
		{
			setting = defaultStickerSetting();
		}
		stickerSetting = setting;
		return setting;
	}

	public void setMyStickerSets(GetStickersOutput stickers){
		if (stickers == null) return;
		this.myStickerSets = stickers;
		String json = ApplicationLoader.getGson().toJson(this.myStickerSets);
		putStringPref(Key.myStickerSets, json);
	}

	/**
	 * Always returns a non-null sticker_sets list: a missing entry gives a fresh empty output, and
	 * a parsed object whose list came back null gets an empty list too.
	 */
	public GetStickersOutput getMyStickerSets(){
		if (myStickerSets != null) return myStickerSets;
		String set = getStringPref(Key.myStickerSets, "");
		GetStickersOutput setting = null;
		if (set.length() > 0)
			setting = ApplicationLoader.getGson().fromJson(set, GetStickersOutput.class);
		if (setting == null){
			setting = new GetStickersOutput();
			setting.sticker_sets = new ArrayList<>();
		}
		if (setting.sticker_sets == null) setting.sticker_sets = new ArrayList<>();
		this.myStickerSets = setting;
		return setting;
	}

	public void setTrendingStickerSets(GetStickersOutput stickers){
		if (stickers == null) return;
		this.trendingStickerSets = stickers;
		String json = ApplicationLoader.getGson().toJson(this.trendingStickerSets);
		putStringPref(Key.trendingStickerSets, json);
	}

	/**
	 * Only a missing entry gets an empty list; a parsed object keeps whatever sticker_sets the
	 * parse produced.
	 */
	public GetStickersOutput getTrendingStickerSets(){
		if (trendingStickerSets != null)return trendingStickerSets;
		String set = getStringPref(Key.trendingStickerSets, "");
		GetStickersOutput setting = null;
		if (set.length() > 0)
			setting = ApplicationLoader.getGson().fromJson(set, GetStickersOutput.class);
		if (setting == null){
			setting = new GetStickersOutput();
			setting.sticker_sets = new ArrayList<>();
		}
		this.trendingStickerSets = setting;
		return setting;
	}

	/**
	 * Wraps the list in a new ChatAdsArrayObject, caches the wrapper and saves its JSON; null
	 * leaves both unchanged.
	 */
	public void setChatAds(ArrayList<ChatAdsObject> chatAdsObjects)
	{
		if (chatAdsObjects == null) return;

		chatAds = new ChatAdsArrayObject();
		chatAds.chatAdsObjects = chatAdsObjects;
		String json = ApplicationLoader.getGson().toJson(chatAds);
		putStringPref(Key.chatAdsArray, json);
	}

	/**
	 * Returns the list held by the cached wrapper, so callers and the cache hold the same list
	 * object; with nothing stored, an empty list is cached and returned.
	 */
	public ArrayList<ChatAdsObject> getChatAds()
	{
		if (chatAds != null) return chatAds.chatAdsObjects;
		String chatAdsStr = getStringPref(Key.chatAdsArray, "");
		ChatAdsArrayObject setting = null;
		if (chatAdsStr.length() > 0)
		{
			setting = ApplicationLoader.getGson().fromJson(chatAdsStr, ChatAdsArrayObject.class);
		}
		if (setting == null)
		{
			setting = new ChatAdsArrayObject();
			setting.chatAdsObjects = new ArrayList<>();
		}
		chatAds = setting;
		return setting.chatAdsObjects;
	}


	/**
	 * Saved without caching; the getter parses the stored JSON on every call.
	 */
	public void setLiveLocationArrayObjects(ArrayList<LocationFragment.SharingLocationInfo> liveLocationArrayObject) {
		if (liveLocationArrayObject == null) return;
		LiveLocationArrayObject liveLocation = new LiveLocationArrayObject();
		liveLocation.sharingLocationInfos = liveLocationArrayObject;
		String json = ApplicationLoader.getGson().toJson(liveLocation);
		putStringPref(Key.liveLocationArrayObjects, json);
	}

	/**
	 * Parse failures are swallowed, so both corrupt and absent data give an empty list.
	 */
	public ArrayList<LocationFragment.SharingLocationInfo> getLiveLocationArrayObjects()
	{
		String locations = getStringPref(Key.liveLocationArrayObjects, "");
		LiveLocationArrayObject locationArrayObject = null;
		if (locations.length() > 0)
		{
			try {
				locationArrayObject = ApplicationLoader.getGson().fromJson(locations, LiveLocationArrayObject.class);
			} catch (Exception ignore) {
			}
		}

		if (locationArrayObject == null) {
			locationArrayObject = new LiveLocationArrayObject();
			locationArrayObject.sharingLocationInfos = new ArrayList<>();
		}

		return locationArrayObject.sharingLocationInfos;
	}

	/**
	 * Stored in botPrefs, so clearMessageState leaves it but clearAll removes it.
	 */
	public void setInlineBotOutput(GetSuggestedInlineBotOutput inlineBotOutput) {
		botPrefs.edit().putString("inlineBotOutput", ApplicationLoader.getGson().toJson(inlineBotOutput)).apply();
	}

	/**
	 * Null when nothing is stored or the stored JSON fails to parse.
	 */
	public GetSuggestedInlineBotOutput getInlineBotOutput() {
		String output = botPrefs.getString("inlineBotOutput", null);
		if (output != null) {
			try {
				return ApplicationLoader.getGson().fromJson(output, GetSuggestedInlineBotOutput.class);
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	/**
	 * Ignored when live_id is null. Otherwise reuses the cached object if present, stamps it with
	 * the current time in milliseconds and saves it; profile_id + "" turns a null id into the text
	 * "null".
	 */
	public void setMelvavioLastLiveState(String profile_id, String live_id, String streamURl, boolean isExternalPublish, String publishText) {
		if (live_id == null) {
			return;
		}

		if (melvavioLastLiveState == null) {
			melvavioLastLiveState = new LiveModels.MelvavioLastLiveState();
		}
		melvavioLastLiveState.profile_id = profile_id+"";
		melvavioLastLiveState.timestamp = System.currentTimeMillis();
		melvavioLastLiveState.live_id = live_id;
		melvavioLastLiveState.streamURl = streamURl;
		melvavioLastLiveState.isExternalPublish = isExternalPublish;
		melvavioLastLiveState.publishText = publishText;
		String json = ApplicationLoader.getGson().toJson(melvavioLastLiveState);
		putStringPref(Key.melvavioLastLiveState, json);
	}

	/**
	 * Same steps as the Melvavio variant without a profile id, saved under lastLiveState.
	 */
	public void setLastLiveState(String live_id, String streamURl, boolean isExternalPublish, String publishText) {
		if (live_id == null) {
			return;
		}

		if (lastLiveState == null) {
			lastLiveState = new LiveModels.LastLiveState();
		}
		lastLiveState.timestamp = System.currentTimeMillis();
		lastLiveState.live_id = live_id;
		lastLiveState.streamURl = streamURl;
		lastLiveState.isExternalPublish = isExternalPublish;
		lastLiveState.publishText = publishText;
		String json = ApplicationLoader.getGson().toJson(lastLiveState);
		putStringPref(Key.lastLiveState, json);
	}

	/**
	 * Returns the object cached by the setter; otherwise parses the stored JSON on each call
	 * without caching it, and returns null when nothing is stored.
	 */
	public LiveModels.LastLiveState getLastLiveState() {
		if (lastLiveState != null) return lastLiveState;
		String lastLiveStr = getStringPref(Key.lastLiveState, "");
		if (lastLiveStr.length() > 0){
			return ApplicationLoader.getGson().fromJson(lastLiveStr, LiveModels.LastLiveState.class);
		}
		return null;
	}

	public LiveModels.MelvavioLastLiveState getMelvavioLastLiveState() {
		if (melvavioLastLiveState != null) return melvavioLastLiveState;
		String liveStr = getStringPref(Key.melvavioLastLiveState, "");
		if (liveStr.length() > 0){
			return ApplicationLoader.getGson().fromJson(liveStr, LiveModels.MelvavioLastLiveState.class);
		}
		return null;
	}

	public void setThemesOutput(GetThemesOutput themesOutput) {
		String json = ApplicationLoader.getGson().toJson(themesOutput);
		putStringPref(Key.ThemesOutput, json);
	}

	/**
	 * getStringPref(Key) defaults to "", so an absent entry returns null here; the parsed result
	 * is not cached.
	 */
	public GetThemesOutput getThemesOutput() {
		String jsonTheme = getStringPref(Key.ThemesOutput);
		if (jsonTheme == null || jsonTheme.isEmpty()) return null;
		return ApplicationLoader.getGson().fromJson(jsonTheme, GetThemesOutput.class);
	}

	/**
	 * Empties all five files and resets seven cached objects; lastLiveState and
	 * melvavioLastLiveState stay in memory, so their getters still return them.
	 */
	public void clearAll() {
		messengerPrefs.edit().clear().apply();
		messagePrefs.edit().clear().apply();
		stickerPrefs.edit().clear().apply();
		otherPrefs.edit().clear().apply();
		botPrefs.edit().clear().apply();
		notificationSetting = null;
		dataSetting = null;
		appearanceSetting = null;
		stickerSetting = null;
		myStickerSets = null;
		trendingStickerSets = null;
		chatAds = null;
	}
}
