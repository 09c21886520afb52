/*
 * Holds the one media id sent as the getMediaInfo body; the empty constructor leaves it null.
 */
package mediarequest;

/**
 * Body of getMediaInfo: the video-on-demand item whose details are wanted.
 */
public class MediaInfoRequest {
    public String media_id;

    public MediaInfoRequest() {
    }

    public MediaInfoRequest(String mediaId) {
        this.media_id = mediaId;
    }
}
