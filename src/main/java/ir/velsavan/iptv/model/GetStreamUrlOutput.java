/*
 * A single string field and no logic.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getStreamUrl: the address to play.
 */
public class GetStreamUrlOutput {
    public String stream_url;
}
