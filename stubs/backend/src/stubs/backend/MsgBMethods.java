package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the methods that the msgB area's settings
 * and privacy screens call. Notification and privacy settings are read from the groups of
 * settings each user stored with setSetting (kept by MsgA2Methods), with a new user's defaults
 * for those never set; story settings are kept per page, default member rights per
 * group, and the two-step status comes from the user's password set with
 * setupTwoStepVerification. Every answer is computed from that state.
 */
final class MsgBMethods {

    static final String[] NOTIFICATION_SETTINGS = {
            "user_notification", "user_message_preview", "group_notification", "group_message_preview",
            "channel_notification", "channel_message_preview", "in_app_sound", "in_app_preview", "new_contacts"};
    /** The notification switches a new user has off (this edition starts with groups and channels quiet). */
    private static final java.util.List<String> NOTIFICATIONS_OFF = java.util.Arrays.asList("group_notification", "channel_notification");
    private static final String[] PRIVACY_LEVELS = {
            "show_my_phone_number", "can_join_chat_by", "show_my_profile_photo", "link_forward_message",
            "can_called_by", "show_my_last_online"};

    /** Story settings by page id. */
    private final Map<String, JsonObject> storySettings = new HashMap<>();
    /** Key of a user's uploaded wallpapers (a JsonArray of wallpaper objects) in User.extra. */
    private static final String WALLPAPERS = "msgB.wallpapers";
    /** The service's catalogue of plain chat background colours. */
    private static final String[] BACKGROUND_COLORS = {"#E6EBEE", "#D7E8C9", "#F5E1C8", "#CFE3F2", "#EAD6F0", "#FFFFFF"};
    private int nextWallpaper = 1;
    /** Default rights of ordinary members by group guid. */
    private final Map<String, JsonArray> groupDefaultAccess = new HashMap<>();

    private MsgBMethods() {
    }

    static void install(StandInBackend backend) {
        MsgBMethods methods = new MsgBMethods();
        backend.register("getNotificationSetting", methods::getNotificationSetting);
        backend.register("getPrivacySetting", methods::getPrivacySetting);
        backend.register("getStorySetting", methods::getStorySetting);
        backend.register("setStorySetting", methods::setStorySetting);
        backend.register("getGroupDefaultAccess", methods::getGroupDefaultAccess);
        backend.register("setGroupDefaultAccess", methods::setGroupDefaultAccess);
        backend.register("getTwoPasscodeStatus", methods::getTwoPasscodeStatus);
        backend.register("turnOffTwoStep", methods::turnOffTwoStep);
        backend.register("getWallpapersAlt", methods::getWallpapers);
        backend.register("getWallpapers", methods::getWallpapers);
        backend.register("addWallpaper", methods::addWallpaper);
        backend.register("removeUploadedWallpapers", methods::removeUploadedWallpapers);
    }

    /** Every notification switch as the user set it, or as a new user has it (on, but groups and channels). */
    private JsonObject getNotificationSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject settings = MsgA2Methods.group(StandInBackend.signedIn(caller), "notification");
        JsonObject setting = new JsonObject();
        for (String name : NOTIFICATION_SETTINGS) {
            JsonElement value = settings.get(name);
            setting.addProperty(name, value == null || value.isJsonNull() ? !NOTIFICATIONS_OFF.contains(name) : value.getAsBoolean());
        }
        JsonObject data = new JsonObject();
        data.add("notification_setting", setting);
        return data;
    }

    /**
     * Who may see or do what (Everybody unless set; the phone number defaults to MyContacts) and
     * after how many inactive months the account goes (6 unless set).
     */
    private JsonObject getPrivacySetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        JsonObject settings = MsgA2Methods.group(StandInBackend.signedIn(caller), "privacy");
        JsonObject setting = new JsonObject();
        for (String name : PRIVACY_LEVELS) {
            JsonElement value = settings.get(name);
            String level = value == null || value.isJsonNull() ? ("show_my_phone_number".equals(name) ? "MyContacts" : "Everybody") : value.getAsString();
            setting.addProperty(name, level);
        }
        JsonElement months = settings.get("delete_account_not_active_months");
        setting.addProperty("delete_account_not_active_months", months == null || months.isJsonNull() ? 6 : Integer.parseInt(months.getAsString()));
        JsonObject data = new JsonObject();
        data.add("privacy_setting", setting);
        return data;
    }

    private JsonObject storySettingOf(String profileId) {
        JsonObject setting = storySettings.get(profileId);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("story_allow_reply", "AllFollowers");
            setting.addProperty("story_save_to_gallery", false);
            storySettings.put(profileId, setting);
        }
        return setting;
    }

    private JsonObject getStorySetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String profileId = StandInBackend.text(input, "profile_id");
        if (profileId == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.add("profile_setting", storySettingOf(profileId).deepCopy());
        return data;
    }

    /** Changes the settings named in updated_parameters and answers the page's settings as they are now. */
    private JsonObject setStorySetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String profileId = StandInBackend.text(input, "profile_id");
        JsonElement params = input.get("updated_parameters");
        if (profileId == null || params == null || !params.isJsonArray() || params.getAsJsonArray().size() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject setting = storySettingOf(profileId);
        for (JsonElement param : params.getAsJsonArray()) {
            String name = param.getAsString();
            JsonElement value = input.get(name);
            if (("story_allow_reply".equals(name) || "story_save_to_gallery".equals(name)) && value != null && !value.isJsonNull()) {
                setting.add(name, value);
            }
        }
        JsonObject data = new JsonObject();
        data.add("profile_setting", setting.deepCopy());
        return data;
    }

    private JsonArray accessOf(String groupGuid) {
        JsonArray access = groupDefaultAccess.get(groupGuid);
        if (access == null) {
            access = new JsonArray();
            access.add("ViewMembers");
            access.add("ViewAdmins");
            access.add("SendMessages");
            groupDefaultAccess.put(groupGuid, access);
        }
        return access;
    }

    private JsonObject getGroupDefaultAccess(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String groupGuid = StandInBackend.text(input, "group_guid");
        if (groupGuid == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject data = new JsonObject();
        data.add("access_list", accessOf(groupGuid).deepCopy());
        return data;
    }

    /** Replaces the group's default member rights with the given list (AddMember implies ViewMembers). */
    private JsonObject setGroupDefaultAccess(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.signedIn(caller);
        String groupGuid = StandInBackend.text(input, "group_guid");
        JsonElement list = input.get("access_list");
        if (groupGuid == null || list == null || !list.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonArray access = new JsonArray();
        boolean viewMembers = false;
        boolean addMember = false;
        for (JsonElement item : list.getAsJsonArray()) {
            String name = item.getAsString();
            if (!access.contains(item)) {
                access.add(name);
            }
            viewMembers |= "ViewMembers".equals(name);
            addMember |= "AddMember".equals(name);
        }
        if (addMember && !viewMembers) {
            access.add("ViewMembers");
        }
        groupDefaultAccess.put(groupGuid, access);
        JsonObject data = new JsonObject();
        data.add("access_list", access.deepCopy());
        return data;
    }

    private JsonObject getTwoPasscodeStatus(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject data = new JsonObject();
        data.addProperty("is_enable", user.password != null);
        if (user.password != null) {
            data.addProperty("hint", user.passwordHint);
            data.addProperty("recovery_email", user.recoveryEmail);
        }
        return data;
    }

    /** Removes the two-step password when the one given matches it. */
    private JsonObject turnOffTwoStep(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String password = StandInBackend.text(input, "password");
        if (user.password == null || !user.password.equals(password)) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        user.password = null;
        user.passwordHint = null;
        user.recoveryEmail = null;
        return new JsonObject();
    }

    private static JsonArray uploadedWallpapers(StandInBackend.User user) {
        JsonArray list = (JsonArray) user.extra.get(WALLPAPERS);
        if (list == null) {
            list = new JsonArray();
            user.extra.put(WALLPAPERS, list);
        }
        return list;
    }

    private static JsonObject wallpaperList(StandInBackend.User user) {
        JsonArray colors = new JsonArray();
        for (String color : BACKGROUND_COLORS) {
            JsonObject item = new JsonObject();
            item.addProperty("color", color);
            colors.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("chat_background_colors", colors);
        data.add("chat_background_wallpapers", uploadedWallpapers(user).deepCopy());
        return data;
    }

    /** The colour catalogue and the wallpapers this user uploaded. */
    private JsonObject getWallpapers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        return wallpaperList(StandInBackend.signedIn(caller));
    }

    /** Keeps an uploaded picture (its main and thumbnail files) as a new wallpaper of the user. */
    private JsonObject addWallpaper(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        String mainId = StandInBackend.text(input, "main_file_id");
        String thumbId = StandInBackend.text(input, "thumbnail_file_id");
        if (mainId == null || thumbId == null) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        JsonObject main = new JsonObject();
        main.addProperty("file_id", Long.parseLong(mainId));
        main.addProperty("access_hash_rec", StandInBackend.text(input, "main_access_hash_rec"));
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("file_id", Long.parseLong(thumbId));
        thumbnail.addProperty("access_hash_rec", StandInBackend.text(input, "thumb_access_hash_rec"));
        JsonObject wallpaper = new JsonObject();
        wallpaper.addProperty("wallpaper_id", "wp" + (nextWallpaper++));
        wallpaper.addProperty("type", "UserUploaded");
        wallpaper.add("main", main);
        wallpaper.add("thumbnail", thumbnail);
        uploadedWallpapers(user).add(wallpaper);
        JsonObject data = new JsonObject();
        data.add("wallpaper", wallpaper.deepCopy());
        return data;
    }

    /** Forgets the user's uploads; the answer lists what is left and the first colour as the new background. */
    private JsonObject removeUploadedWallpapers(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        user.extra.put(WALLPAPERS, new JsonArray());
        JsonObject data = wallpaperList(user);
        JsonObject background = new JsonObject();
        background.addProperty("chat_background_type", "Color");
        JsonObject color = new JsonObject();
        color.addProperty("color", BACKGROUND_COLORS[0]);
        background.add("chat_background_color", color);
        data.add("new_chat_background", background);
        MsgA2Methods.group(user, "appearance").add("chat_background", background.deepCopy());
        return data;
    }
}
