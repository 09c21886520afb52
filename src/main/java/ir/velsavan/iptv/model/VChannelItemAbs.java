/*
 * A list row for one item of a virtual channel, with its id, title and image address.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * An item of a virtual channel in a list: its title and image.
 */
public class VChannelItemAbs extends ListItem {
    public String id;
    public String title;
    public String image_url;
}
