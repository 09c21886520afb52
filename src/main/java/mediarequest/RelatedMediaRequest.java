/*
 * Holds the media id and paging cursor sent as the getRelatedMedia body; the empty constructor
 * leaves both null.
 */
package mediarequest;

/**
 * Body of getRelatedMedia: one page of the items related to a video-on-demand item, from startId
 * on; a null startId asks for the first page.
 */
public class RelatedMediaRequest {
    public String media_id;
    public String start_id;

    public RelatedMediaRequest() {
    }

    public RelatedMediaRequest(String mediaId, String startId) {
        this.media_id = mediaId;
        this.start_id = startId;
    }
}
