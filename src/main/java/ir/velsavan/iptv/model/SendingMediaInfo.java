/*
 * A ListItem for one picked photo or video; getPresenterType always returns sendingMediaInfo, so
 * every instance is drawn by the same presenter type.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * A photo or video chosen to send (with a post or story): its local path, size and whether it is
 * a video.
 */
public class SendingMediaInfo extends ListItem {
    public String path;
    public boolean isVideo;
    public int width;
    public int height;
    /** The kept span of a trimmed video (startTime/endTime), or null when it is sent whole. */
    public video.VideoEditedInfo videoEditedInfo;

    public SendingMediaInfo() {
    }

    /**
     * Sets only path and isVideo; width and height stay 0 and videoEditedInfo stays null.
     */
    public SendingMediaInfo(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.sendingMediaInfo;
    }
}
