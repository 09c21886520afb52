/*
 * Plain description of a bottom action button.
 */
package ir.velsavan.iptv.model;

import android.view.View;

/**
 * Describes one bottom action button (its label and what a tap does) for BottomButtonBuilder,
 * which turns it into a view.
 */
public class ButtonItem {
    public String title;
    public View.OnClickListener onClickListener;

    /**
     * Leaves onClickListener null; it can be set later through the public field.
     */
    public ButtonItem(String title) {
        this.title = title;
    }

    public ButtonItem(String title, View.OnClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
    }
}
