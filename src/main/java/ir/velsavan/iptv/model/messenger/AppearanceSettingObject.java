/*
 * Holds the account's appearance preferences, including a chat background per theme and a fallback
 * background. getChatBackground reads the current theme id and scans theme_backgrounds for an
 * entry with that id that carries a background.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Appearance preferences: the chat text size in sp.
 */
public class AppearanceSettingObject {
    public int android_font_size;
    public boolean large_emoji;
    public boolean gif_auto_play;
    public boolean auto_night_mode;
    /** The names of the appearance settings, as keys of a SetSettingInput that changes them. */
    public enum ParameterNameEnum {
        android_font_size,
        large_emoji,
        gif_auto_play,
        auto_night_mode,
        theme_background
    }

    /** The chat background chosen for each theme. */
    public java.util.ArrayList<ThemeBackground> theme_backgrounds = new java.util.ArrayList<>();
    /** The background the server set when no theme has its own (after uploads were removed). */
    public ChatBackGroundObject chat_background;

    /** The background of the current theme: its own choice if there is one, else chat_background. */
    public ChatBackGroundObject getChatBackground() {
        // Read on every call, so a theme switch changes the result without touching this object.
        String themeId = ir.jallavan.rghapp.ThemeUtils.getCurrentTheme().themeId;
        if (theme_backgrounds != null) {
            for (ThemeBackground background : theme_backgrounds) {
                // Entries that are null, lack a theme id or lack a background are skipped; if
                // several share the theme id, the first one wins.
                if (background != null && background.theme_id != null && background.theme_id.equals(themeId) && background.chat_background != null) {
                    return background.chat_background;
                }
            }
        }
        // Also returned when theme_backgrounds is null or has no match, and may itself be null.
        return chat_background;
    }
}
