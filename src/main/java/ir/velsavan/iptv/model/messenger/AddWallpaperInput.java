/*
 * Names an uploaded wallpaper file and its thumbnail, each with its access hash, for one theme.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addWallpaper, sent inside a MessengerInput.
 */
public class AddWallpaperInput {
    public String main_file_id;
    public String main_access_hash_rec;
    public String thumbnail_file_id;
    public String thumb_access_hash_rec;
    public String theme_id;
}
