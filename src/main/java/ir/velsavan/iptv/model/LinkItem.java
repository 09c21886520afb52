/*
 * A list item with id, title and image strings and a nested Link to follow.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A link shown in a list: its title, icon and the in-app link it opens.
 */
public class LinkItem extends ListItem {
    public String id;
    public String title;
    public String image_url;
    public Link link;
}
