/*
 * Holds the media id and paging cursor sent as the getMediaPage body; the fields are public, and
 * the empty constructor leaves both null.
 */
package mediarequest;

/**
 * Body of getMediaPage: one page of the items linked to a video-on-demand item (such as its cast),
 * from startId on; a null startId asks for the first page.
 */
public class MediaPageRequest {
    public String media_id;
    public String start_id;

    public MediaPageRequest() {
    }

    public MediaPageRequest(String mediaId, String startId) {
        this.media_id = mediaId;
        this.start_id = startId;
    }
}
