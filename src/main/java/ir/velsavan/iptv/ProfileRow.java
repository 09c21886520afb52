/*
 * Builds one labelled row of a form and tracks whether the user has edited its text. createView
 * makes every view in one pass, guided by the three layout flags set beforehand. It keeps both an
 * EditText and a plain TextView holding the same starting value, and shows only one of them
 * depending on editable. A text watcher keeps currentText and changed up to date as the user
 * types, so callers read those two fields rather than the views.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * One row of the edit-profile form: a small label over either an editable field (editText) or a
 * plain value that opens something when tapped (valueText). It keeps the field's current text and
 * whether it differs from the value the row was made with, so a save sends only what changed.
 */
public class ProfileRow {

    /** Whether the field takes typing; set before createView. */
    public boolean editable = true;
    /** The divider beside the field; set before createView. */
    public boolean lineVerticalVisible;
    /** The divider under the row; set before createView. */
    public boolean lineHorizontalVisible = true;

    public View root;
    public EditText editText;
    public TextView valueText;
    /** The field's text as it is now. */
    public String currentText = "";
    /** Whether the field's text differs from the value the row was made with. */
    public boolean changed;

    /**
     * Builds the row with label and value. With showArrow the row ends in an arrow that marks it
     * as opening another screen; the click listener, when given, is set on the value text.
     */
    public View createView(Activity activity, String label, String value, boolean showArrow, View.OnClickListener clickListener) {
        // A null value is treated as empty, so currentText is never null and changed is measured
        // against "".
        final String initial = value != null ? value : "";
        // Resetting both fields here means calling createView again on the same object starts from
        // the new value, not from edits made in the old views.
        currentText = initial;
        changed = false;
        // One gravity, chosen from the reading direction, is shared by the label, the field and
        // the value so all three line up at the start of the line.
        int side = StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), 0);

        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        labelView.setTextColor(0xff757575);
        labelView.setGravity(side);
        layout.addView(labelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.HORIZONTAL);
        View vertical = new View(activity);
        vertical.setBackgroundColor(0xffe0e0e0);
        // GONE rather than INVISIBLE, so a hidden divider takes no width away from the field.
        vertical.setVisibility(lineVerticalVisible ? View.VISIBLE : View.GONE);
        line.addView(vertical, new LinearLayout.LayoutParams(AndroidUtilities.dp(1), LinearLayout.LayoutParams.MATCH_PARENT));

        FrameLayout field = new FrameLayout(activity);
        editText = new EditText(activity);
        // The text is set before the watcher is added below, so this first setText does not mark
        // the row as changed.
        editText.setText(initial);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setGravity(side | Gravity.CENTER_VERTICAL);
        editText.setEnabled(editable);
        // A row that is not editable both disables and hides its EditText; valueText below takes
        // its place.
        editText.setVisibility(editable ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-reads the whole text instead of applying a delta.
                currentText = s.toString();
                // The comparison is against the starting value, so typing a change back out clears
                // the flag again. For example, with "Sara" as the start, typing "Sarah" sets
                // changed to true, and deleting the "h" sets it back to false.
                changed = !currentText.equals(initial);
            }
        });
        field.addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        valueText = new TextView(activity);
        valueText.setText(initial);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueText.setTextColor(Color.BLACK);
        valueText.setGravity(side | Gravity.CENTER_VERTICAL);
        valueText.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10));
        // This is the inverse of the EditText's visibility, so exactly one of the two views shows
        // in the shared frame.
        valueText.setVisibility(editable ? View.GONE : View.VISIBLE);
        // The listener is attached only to valueText, so taps reach it only on a non-editable row,
        // where valueText is the view that shows.
        if (clickListener != null) {
            valueText.setOnClickListener(clickListener);
        }
        field.addView(valueText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // A width of zero with weight 1 gives the field all the width left over after the divider
        // and the arrow.
        line.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        if (showArrow) {
            TextView arrow = new TextView(activity);
            // The arrow character flips with the reading direction so it always points toward the
            // end of the line.
            arrow.setText(StringResources.isRTL ? "‹" : "›");
            arrow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            arrow.setTextColor(0xff9e9e9e);
            arrow.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.gravity = Gravity.CENTER_VERTICAL;
            line.addView(arrow, arrowParams);
        }
        layout.addView(line, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        View horizontal = new View(activity);
        horizontal.setBackgroundColor(0xffe0e0e0);
        // INVISIBLE keeps the 1dp line's space, so rows with and without a divider have the same
        // height.
        horizontal.setVisibility(lineHorizontalVisible ? View.VISIBLE : View.INVISIBLE);
        layout.addView(horizontal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(1)));
        root = layout;
        return root;
    }
}
