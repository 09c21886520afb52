/*
 * The full record of an audio item: on top of the list fields, it adds the description, the
 * stream_url to play and an int duration.
 */
package ir.velsavan.iptv.model;

/**
 * The details of an audio item: names, cover and where to stream it.
 */
public class AODObjectDet {
    public String id;
    public String name;
    public String singer;
    public String image_url;
    public String description;
    public String stream_url;
    public int duration;
}
