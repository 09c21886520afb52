/*
 * A list row for a virtual channel, with its id, title and image address.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A virtual channel in a list: its title and image.
 */
public class VirtualChannelAbs extends ListItem {
    public String id;
    public String title;
    public String image_url;
}
