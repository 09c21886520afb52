/*
 * Plain data for one selection choice, identified by id, with an optional image_url.
 */
package ir.velsavan.iptv.model;

/**
 * One choice of a bot selection: what is shown and what is sent back when chosen.
 */
public class BotSelectionItem {
    public String id;
    public String title;
    public String text;
    public String image_url;
}
