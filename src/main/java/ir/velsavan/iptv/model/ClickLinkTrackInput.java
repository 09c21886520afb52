/*
 * Request body pairing the track_id with the opened link_url.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of clickLinkTrack: records that a tracked link was opened.
 */
public class ClickLinkTrackInput {
    public String track_id;
    public String link_url;
}
