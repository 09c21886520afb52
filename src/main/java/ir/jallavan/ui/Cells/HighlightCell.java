/*
 * Builds a vertical cell with a cover image over a one-line name, and the type given to the
 * constructor fixes its look. For EDITABLE the constructor picks a larger cover and an EditText
 * for the name. For ADD_NEW it fills in the plus icon, the ring and the "new" label. setData then
 * fills the cover through Glide or a placeholder, the name unless the cell is editable, and the
 * selection ring. getName reads back whatever the name view holds.
 */
package ir.jallavan.ui.Cells;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.HighlightObject;

/**
 * One cell of the highlight sheet: a round cover with the highlight's name under it. The add-new
 * cell shows a plus and a "new" label; the editable cell shows the cover of the story being added
 * and a field for the new highlight's name. A selected highlight (one that holds the story) gets a
 * ring around its cover.
 */
public class HighlightCell extends LinearLayout {

    /** What the cell shows: an existing highlight, the add-new entry, or a new one being named. */
    public enum HighlightType {
        HIGHLIGHT,
        ADD_NEW,
        EDITABLE
    }

    private final HighlightType type;
    private final ImageView coverView;
    private final TextView nameView;

    public HighlightCell(Context context, HighlightType type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = AndroidUtilities.dp(8);
        setPadding(padding, padding, padding, padding);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The editable cell's cover is 88dp, against 64dp for the others.
        int size = AndroidUtilities.dp(type == HighlightType.EDITABLE ? 88 : 64);
        addView(coverView, new LayoutParams(size, size));

        if (type == HighlightType.EDITABLE) {
            EditText editText = new EditText(context);
            editText.setHint(R.string.highlight_name_hint);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setMaxLines(1);
            // The EditText is kept in the TextView-typed field, so getName reads the typed text
            // through the same call as a shown name.
            nameView = editText;
        } else {
            nameView = new TextView(context);
            nameView.setMaxLines(1);
        }
        nameView.setGravity(Gravity.CENTER);
        nameView.setTypeface(ThemeUtils.getTypeface());
        nameView.setTextColor(getResources().getColor(R.color.melvavio_highlight_text));
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = AndroidUtilities.dp(4);
        addView(nameView, nameParams);

        if (type == HighlightType.ADD_NEW) {
            // CENTER shows the plus icon at its own size instead of cropping it the way the other
            // covers are.
            coverView.setScaleType(ImageView.ScaleType.CENTER);
            coverView.setBackgroundResource(R.drawable.ic_circle_border);
            coverView.setImageResource(R.drawable.highlight_add_plus);
            nameView.setText(R.string.highlight_new);
        }
    }

    public HighlightType getType() {
        return type;
    }

    /** Shows the highlight's cover and name (the editable cell keeps what the user typed). */
    public void setData(HighlightObject highlight) {
        // A null highlight leaves the cell exactly as it was.
        if (highlight == null) {
            return;
        }
        if (highlight.getCoverImageUrl() != null) {
            GlideImageHelper.loadCircleImageWithPlaceholder(getContext(), coverView, highlight.getCoverImageUrl(), R.drawable.melvavio_grey_avatar_placeholder);
        } else {
            coverView.setImageResource(R.drawable.melvavio_grey_avatar_placeholder);
        }
        // The editable cell's field holds what the user types, so a later setData must not
        // overwrite it.
        if (type != HighlightType.EDITABLE) {
            nameView.setText(highlight.getName());
        }
        // Resource 0 removes the background, so a cell that is not selected shows no ring.
        coverView.setBackgroundResource(highlight.isSelected() ? R.drawable.ic_circle_border : 0);
        // ViewGroup.setSelected also passes the state on to the cover and name views.
        setSelected(highlight.isSelected());
    }

    /** The shown or typed name. */
    public String getName() {
        // The text is trimmed, so "  Trip " gives "Trip" and a field of only spaces gives an empty
        // string.
        return nameView.getText().toString().trim();
    }
}
