/*
 * Built with or without a colour; the empty constructor leaves color at 0.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A divider row; color is a colour resource id, 0 for the default grey.
 */
public class LineItem extends ListItem {
    public int color;

    public LineItem() {
    }

    public LineItem(int color) {
        this.color = color;
    }
}
