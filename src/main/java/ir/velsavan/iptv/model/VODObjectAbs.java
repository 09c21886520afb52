/*
 * A list row for a film or series with its two name fields, its genres as a single string and its
 * poster address.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A film or series in a list: its names, genres and poster.
 */
public class VODObjectAbs extends ListItem {
    public String id;
    public String fa_name;
    public String en_name;
    public String genres;
    public String image_url;
}
