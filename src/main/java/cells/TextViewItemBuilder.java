/*
 * A PresenterItem that makes a bare TextView row and puts the item's text in it.
 * onCreateViewHolder builds the view, and bind sets its text after PresenterItem's own bind.
 * createHolder chains both steps for a row used outside a list.
 */
package cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.TextViewItem;
import presenter.PresenterItem;

/**
 * Makes the plain text rows of forms (hints, explanations, spacers) from a TextViewItem.
 */
public class TextViewItemBuilder extends PresenterItem<TextViewItem, TextViewItemBuilder.ViewHolder> {

    public TextViewItemBuilder(Context context) {
        super(context);
    }

    /** Makes the row and fills it with the item. */
    public ViewHolder createHolder(TextViewItem item) {
        // onCreateViewHolder here never reads the parent, so null is accepted.
        ViewHolder holder = onCreateViewHolder(null);
        onBindViewHolder(holder, item);
        return holder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView textView = new TextView(context);
        // RecyclerView params let the view go straight into a list: full width, with a height that
        // wraps the text.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = AndroidUtilities.dp(16);
        textView.setPadding(margin, AndroidUtilities.dp(8), margin, AndroidUtilities.dp(8));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return new ViewHolder(textView);
    }

    @Override
    public void bind(ViewHolder holder, TextViewItem item) {
        // PresenterItem's own bind runs before the text is written.
        super.bind(holder, item);
        holder.textView.setText(item.text);
    }

    /** A text row; itemView is the text view itself. */
    public static class ViewHolder extends PresenterItem.BaseViewHolder<TextViewItem> {
        public final TextView textView;

        public ViewHolder(TextView itemView) {
            super(itemView);
            this.textView = itemView;
        }
    }
}
