/*
 * Carries background colours, wallpapers and one new chat background as public fields with no
 * defaults, so each stays null until filled.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ColorObject;
import java.util.ArrayList;

/**
 * Reply payload of getWallpapers (also getWallpapersAlt), read from MessangerOutput.data.
 */
public class WallpapersOutput {
    public ArrayList<ColorObject> chat_background_colors;
    public ArrayList<WallpaperObject> chat_background_wallpapers;
    public ChatBackGroundObject new_chat_background;
}
