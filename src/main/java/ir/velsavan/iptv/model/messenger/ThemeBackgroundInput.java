/*
 * Request-side counterpart of ThemeBackground: chat_background_type tells whether
 * chat_background_color or chat_background_wallpaper holds the chosen background.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ColorObject;

/**
 * The value of the theme_background setting sent with setSetting: the chosen background (a
 * colour, or a server wallpaper by id) for one theme.
 */
public class ThemeBackgroundInput {
    public String theme_id;
    public String type;
    public ChatBackGroundObject.BackGroundTypeEnum chat_background_type;
    public ColorObject chat_background_color;
    public WallpaperObject chat_background_wallpaper;
}
