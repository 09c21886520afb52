/*
 * Two strings, the object's id and its type, both null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getStreamUrl: the stream of an object to play.
 */
public class GetStreamUrlInput {
    public String object_id;
    public String type;
}
