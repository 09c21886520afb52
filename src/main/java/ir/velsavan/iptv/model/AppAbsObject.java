/*
 * Mini-app list row; getName turns a missing name into an empty string, so views never receive
 * null from it.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A mini app in a list: its name, icon and rating.
 */
public class AppAbsObject extends ListItem {
    public String id;
    public String name;
    public String icon_url;
    public float stars;
    public Link link;

    public String getName() {
        return name != null ? name : "";
    }
}
