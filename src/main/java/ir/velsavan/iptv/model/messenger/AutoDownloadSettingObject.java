package ir.velsavan.iptv.model.messenger;

/**
 * Which chats a media kind is downloaded automatically from, and up to what size (in KB).
 */
public class AutoDownloadSettingObject {
    public boolean other_users;
    public boolean contacts;
    public boolean groups;
    public boolean channels;
    public long max_download_size;
}
