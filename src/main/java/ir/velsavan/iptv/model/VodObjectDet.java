/*
 * Detail data of a film or series; unlike VODObjectAbs it is not a list row, and it adds a
 * description, a stream address and a duration.
 */
package ir.velsavan.iptv.model;

/**
 * The details of a film or series: names, poster, description and where to stream it.
 */
public class VodObjectDet {
    public String id;
    public String fa_name;
    public String en_name;
    public String genres;
    public String image_url;
    public String description;
    public String stream_url;
    public int duration;
}
