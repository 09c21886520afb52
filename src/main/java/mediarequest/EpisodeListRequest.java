/*
 * Holds the media and season ids sent as the getEpisodeList body; the no-argument constructor
 * leaves both null for filling in later.
 */
package mediarequest;

/**
 * Body of getEpisodeList: the episodes of one season of a video-on-demand series.
 */
public class EpisodeListRequest {
    public String media_id;
    public String season_id;

    public EpisodeListRequest() {
    }

    public EpisodeListRequest(String mediaId, String seasonId) {
        this.media_id = mediaId;
        this.season_id = seasonId;
    }
}
