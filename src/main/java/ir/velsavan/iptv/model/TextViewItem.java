/*
 * A list row that shows one string; getTitle returns that text, so generic list code can read it.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A row of plain text in a form, such as a hint or an error message.
 */
public class TextViewItem extends ListItem {
    public String text;

    public TextViewItem(String text) {
        this.text = text;
    }

    @Override
    public String getTitle() {
        return text;
    }
}
