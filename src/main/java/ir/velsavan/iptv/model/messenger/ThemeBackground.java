/*
 * Plain holder linking a theme's id and kind to the background chosen for that theme.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * The chat background chosen for one theme, as kept in the appearance settings
 * (AppearanceSettingObject.theme_backgrounds).
 */
public class ThemeBackground {
    public String theme_id;
    /** The kind of theme (light or dark), as ThemeUtils names it. */
    public String type;
    public ChatBackGroundObject chat_background;
}
