package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend STAND-IN (see StandInBackend): the profile and settings methods that the
 * messenger screens of the msgA2 area call. updateProfile changes the caller's stored name and
 * bio; setSetting keeps each user's settings by group (appearance, data, notification, privacy)
 * and parameter name, and getAppearanceSetting answers the appearance group over the defaults a
 * new user has. Every answer is computed from that per-user state.
 */
final class MsgA2Methods {

    /** Key of a user's settings in StandInBackend.User.extra: per group, parameter name to value. */
    private static final String SETTINGS = "msgA2.settings";
    /** The settings groups and the parameter names that setSetting takes for each. */
    private static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();

    static {
        GROUPS.put("appearance", Arrays.asList("android_font_size", "large_emoji", "gif_auto_play", "auto_night_mode", "theme_background"));
        GROUPS.put("data", Arrays.asList("auto_download_media", "wifi_photo_auto_download", "cellular_photo_auto_download",
                "wifi_video_auto_download", "cellular_video_auto_download", "wifi_file_auto_download", "cellular_file_auto_download",
                "wifi_music_auto_download", "cellular_music_auto_download", "wifi_gif_auto_download", "cellular_gif_auto_download"));
        GROUPS.put("notification", Arrays.asList(MsgBMethods.NOTIFICATION_SETTINGS));
        GROUPS.put("privacy", Arrays.asList("show_my_phone_number", "can_join_chat_by", "show_my_profile_photo", "link_forward_message",
                "can_called_by", "show_my_last_online", "delete_account_not_active_months"));
    }
    /** Key of a user's bio in StandInBackend.User.extra. */
    static final String BIO = "msgA2.bio";

    private final StandInBackend backend;

    private MsgA2Methods(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        MsgA2Methods methods = new MsgA2Methods(backend);
        backend.register("updateProfile", methods::updateProfile);
        backend.register("setSetting", methods::setSetting);
        backend.register("getAppearanceSetting", methods::getAppearanceSetting);
    }

    /**
     * Changes the fields named in updated_parameters (first_name, last_name, bio) and answers the
     * user as it now is. A change that would leave both names empty is refused.
     */
    private JsonObject updateProfile(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement params = input.get("updated_parameters");
        if (params == null || !params.isJsonArray()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        String first = user.firstName;
        String last = user.lastName;
        String bio = (String) user.extra.get(BIO);
        for (JsonElement param : params.getAsJsonArray()) {
            String name = param.getAsString();
            if ("first_name".equals(name)) {
                first = string(input, "first_name");
            } else if ("last_name".equals(name)) {
                last = string(input, "last_name");
            } else if ("bio".equals(name)) {
                bio = string(input, "bio");
            }
        }
        // A name change may not leave the user nameless; a bio change alone names nothing.
        boolean namesChanged = !first.equals(user.firstName) || !last.equals(user.lastName);
        if (namesChanged && (first + last).trim().isEmpty()) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        user.firstName = first.trim();
        user.lastName = last.trim();
        user.extra.put(BIO, bio);
        JsonObject data = new JsonObject();
        JsonObject userJson = backend.userJson(user);
        if (bio != null) {
            userJson.addProperty("bio", bio);
        }
        data.add("user", userJson);
        return data;
    }

    /**
     * Stores each given setting in its group under its parameter name, replacing the earlier
     * value; a theme_background replaces that theme's entry of the appearance theme_backgrounds.
     * A name of no group is refused, and then nothing is stored.
     */
    private JsonObject setSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonElement settings = input.get("settings");
        if (settings == null || !settings.isJsonObject() || settings.getAsJsonObject().size() == 0) {
            throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
        }
        for (String name : settings.getAsJsonObject().keySet()) {
            if (groupOf(name) == null) {
                throw new StandInBackend.Failure("ERROR_ACTION", "INVALID_INPUT");
            }
        }
        for (Map.Entry<String, JsonElement> entry : settings.getAsJsonObject().entrySet()) {
            JsonObject group = group(user, groupOf(entry.getKey()));
            if ("theme_background".equals(entry.getKey())) {
                setThemeBackground(group, entry.getValue().getAsJsonObject());
            } else {
                group.add(entry.getKey(), entry.getValue());
            }
        }
        return new JsonObject();
    }

    /** Puts the chosen background of one theme in place of its earlier one. */
    private static void setThemeBackground(JsonObject appearance, JsonObject choice) {
        JsonArray backgrounds = appearance.has("theme_backgrounds") ? appearance.getAsJsonArray("theme_backgrounds") : new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement background : backgrounds) {
            if (!background.getAsJsonObject().get("theme_id").equals(choice.get("theme_id"))) {
                kept.add(background);
            }
        }
        JsonObject chatBackground = choice.deepCopy();
        chatBackground.remove("theme_id");
        chatBackground.remove("type");
        JsonObject background = new JsonObject();
        background.add("theme_id", choice.get("theme_id"));
        background.add("type", choice.get("type"));
        background.add("chat_background", chatBackground);
        kept.add(background);
        appearance.add("theme_backgrounds", kept);
    }

    /**
     * The caller's appearance settings: those saved so far over a new user's (text size 15, the
     * switches off, no theme backgrounds).
     */
    private JsonObject getAppearanceSetting(JsonObject input, StandInBackend.User caller) throws StandInBackend.Failure {
        StandInBackend.User user = StandInBackend.signedIn(caller);
        JsonObject setting = new JsonObject();
        setting.addProperty("android_font_size", 15);
        setting.addProperty("large_emoji", false);
        setting.addProperty("gif_auto_play", false);
        setting.addProperty("auto_night_mode", false);
        setting.add("theme_backgrounds", new JsonArray());
        for (Map.Entry<String, JsonElement> entry : group(user, "appearance").entrySet()) {
            setting.add(entry.getKey(), entry.getValue().deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("appearance_setting", setting);
        return data;
    }

    private static String groupOf(String name) {
        for (Map.Entry<String, List<String>> group : GROUPS.entrySet()) {
            if (group.getValue().contains(name)) {
                return group.getKey();
            }
        }
        return null;
    }

    /** The settings of one group (appearance, data, notification, privacy) the user set so far. */
    static JsonObject group(StandInBackend.User user, String name) {
        JsonObject settings = (JsonObject) user.extra.get(SETTINGS);
        if (settings == null) {
            settings = new JsonObject();
            user.extra.put(SETTINGS, settings);
        }
        if (!settings.has(name)) {
            settings.add(name, new JsonObject());
        }
        return settings.getAsJsonObject(name);
    }

    private static String string(JsonObject input, String name) {
        JsonElement value = input.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
