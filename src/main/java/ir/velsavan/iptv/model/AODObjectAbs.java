/*
 * An audio list row with only what the row shows; the description and stream url live in
 * AODObjectDet.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * An audio item (song or audio book) in a list: its name, singer and cover.
 */
public class AODObjectAbs extends ListItem {
    public String id;
    public String name;
    public String singer;
    public String image_url;
}
