/*
 * Request body naming the watched object, its type and how long it was watched.
 */
package ir.velsavan.iptv.model;

/**
 * Body of viewStream: records that a stream was watched and for how long (seconds).
 */
public class ViewStreamInput {
    public String object_id;
    public String type;
    public int duration;
}
