/*
 * A form row holding two text fields with their hints; the empty constructor leaves all four null
 * for the caller to fill.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A form row with two inputs side by side, each with its text and hint.
 */
public class TwoEditTextItem extends ListItem {
    public String text1;
    public String hint1;
    public String text2;
    public String hint2;

    public TwoEditTextItem() {
    }

    public TwoEditTextItem(String text1, String hint1, String text2, String hint2) {
        this.text1 = text1;
        this.hint1 = hint1;
        this.text2 = text2;
        this.hint2 = hint2;
    }
}
