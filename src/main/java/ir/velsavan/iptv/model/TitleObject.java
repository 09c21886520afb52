/*
 * A header row; getTitle returns the title, which the empty constructor leaves null until it is
 * set.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A title row that heads a group of rows in a list.
 */
public class TitleObject extends ListItem {
    public String title;

    public TitleObject() {
    }

    public TitleObject(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
