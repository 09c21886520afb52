/*
 * Holds the media id and like status sent as the sendLikeMedia body; the no-argument constructor
 * leaves both null.
 */
package mediarequest;

/**
 * Body of sendLikeMedia: which video-on-demand item the user liked or unliked, and the new state
 * (the name of the like status).
 */
public class LikeMediaRequest {
    public String media_id;
    public String like_status;

    public LikeMediaRequest() {
    }

    public LikeMediaRequest(String mediaId, String likeStatus) {
        this.media_id = mediaId;
        this.like_status = likeStatus;
    }
}
