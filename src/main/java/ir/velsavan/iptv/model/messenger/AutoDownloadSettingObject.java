/*
 * Stores one auto-download rule, with its size limit kept in KB and converted to and from bytes.
 */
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

    /** The size limit in bytes (the stored value is in KB). */
    public long getMaxDownloadSize_in_B() {
        return max_download_size * 1024L;
    }

    /** Sets the size limit from a number of bytes, stored in KB. */
    public void setMaxDownloadSize(int sizeInBytes) {
        // Integer division truncates: 1500 bytes stores 1, which getMaxDownloadSize_in_B reads
        // back as 1024.
        max_download_size = sizeInBytes / 1024L;
    }
}
