/*
 * Describes one gallery item for a list presenter: getPresenterType ties it to the melvavioGallery
 * item type, and getDurationString turns the stored duration into a label.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import java.util.Locale;

import presenter.ListItem;

/**
 * A photo or video of the device's gallery as the story and post pickers list it: its media-store
 * id, path, date added and, for videos, duration in milliseconds.
 */
public class MelvavioGalleryObject extends ListItem {
    public int galleryObjectId;
    public String path;
    public long dateAdded;
    public boolean isVideo;
    public long duration;

    /** The video length as m:ss; empty for photos. */
    public String getDurationString() {
        if (!isVideo) {
            return "";
        }
        // Integer division drops the leftover milliseconds and Math.max turns a negative duration
        // into 0; e.g. 125400 ms gives 125 s, so 125 / 60 = 2 and 125 % 60 = 5, shown as 2:05.
        long seconds = Math.max(0, duration / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.melvavioGallery;
    }
}
