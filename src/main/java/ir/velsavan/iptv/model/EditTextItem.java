/*
 * Form row model that the simpleEditText cell reads.
 */
package ir.velsavan.iptv.model;

import android.view.View;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * A one-line input row of a form: its text and hint, whether it can be typed in (a read-only row
 * opens a picker through onClickListener instead) and whether it takes focus first.
 */
public class EditTextItem extends ListItem {
    public String text;
    public String hint;
    /**
     * Defaults to true, so only picker rows have to turn it off.
     */
    public boolean isEditable = true;
    public boolean isRequestFocus;
    public View.OnClickListener onClickListener;

    public EditTextItem(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    /**
     * Always returns simpleEditText, so every instance gets the same cell whatever its flags are.
     */
    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.simpleEditText;
    }
}
