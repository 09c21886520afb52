/*
 * Groups ten auto-download rules, one for each media kind on Wi-Fi and on cellular, behind one
 * master switch. ParameterNameEnum repeats each field name so that a single rule can be named when
 * it is changed.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Auto-download preferences: a master switch and one rule per media kind on Wi-Fi and on
 * cellular data.
 */
public class DataSettingObject {
    public boolean auto_download_media;
    public AutoDownloadSettingObject wifi_photo_auto_download;
    public AutoDownloadSettingObject cellular_photo_auto_download;
    public AutoDownloadSettingObject wifi_video_auto_download;
    public AutoDownloadSettingObject cellular_video_auto_download;
    public AutoDownloadSettingObject wifi_file_auto_download;
    public AutoDownloadSettingObject cellular_file_auto_download;
    public AutoDownloadSettingObject wifi_music_auto_download;
    public AutoDownloadSettingObject cellular_music_auto_download;
    public AutoDownloadSettingObject wifi_gif_auto_download;
    public AutoDownloadSettingObject cellular_gif_auto_download;

    /** The names of the fields above, used as the keys of a setSetting request. */
    public enum ParameterNameEnum {
        auto_download_media,
        wifi_photo_auto_download,
        cellular_photo_auto_download,
        wifi_video_auto_download,
        cellular_video_auto_download,
        wifi_file_auto_download,
        cellular_file_auto_download,
        wifi_music_auto_download,
        cellular_music_auto_download,
        wifi_gif_auto_download,
        cellular_gif_auto_download
    }
}
