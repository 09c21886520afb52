/*
 * Full data of one TV channel for its detail screen, including the stream address to play; as a
 * ListItem it can also sit in a list.
 */
package ir.velsavan.iptv.model;

/**
 * The details of a TV channel: name, logo, description and its characteristics as label/value
 * pairs.
 */
public class TVObjectDet extends presenter.ListItem {
    public String id;
    public String name;
    public String image_url;
    public String description;
    public String stream_url;
    /** Label to value, in the order the server sent them. */
    public java.util.LinkedHashMap<String, String> characteristics = new java.util.LinkedHashMap<>();
}
