/*
 * A list row for a TV channel, with its id, name and logo address.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A TV channel in a list: its name and logo.
 */
public class TVChannelAbs extends ListItem {
    public String id;
    public String name;
    public String image_url;
}
