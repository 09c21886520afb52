/*
 * Carries one news item as a plain ListItem with public fields and no logic of its own; code
 * outside reads the fields directly.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One news item: its title, source, publish time, visit count, picture and whether it has video or
 * audio.
 */
public class NewsObject extends ListItem {
    public String id;
    public String title;
    public String resTitle;
    public String resource;
    public String publishTime;
    /** The visit count as the server formats it; null when unknown. */
    public String visitNo;
    public String thumb_Url1;
    /** 1 when the news has a video (or an audio) stream, else 0. */
    public int isVideoStream;
    /**
     * Set apart from isVideoStream, so a news item may carry either flag, both or neither.
     */
    public int isVocalStream;
}
