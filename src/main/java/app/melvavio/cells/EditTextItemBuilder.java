package app.melvavio.cells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.EditTextItem;
import presenter.PresenterItem;

/**
 * Makes the one-line input rows of forms (invite, purchase, user name) from an EditTextItem: an
 * EditText showing the item's text and hint that writes what is typed back into item.text. A row
 * that is not editable takes no typing and opens its picker through the item's click listener.
 */
public class EditTextItemBuilder extends PresenterItem<EditTextItem, EditTextItemBuilder.ViewHolder> {

    public EditTextItemBuilder(Context context) {
        super(context);
    }

    /** Makes the row and fills it with the item. */
    public ViewHolder createHolder(EditTextItem item) {
        ViewHolder holder = onCreateViewHolder(null);
        onBindViewHolder(holder, item);
        return holder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = AndroidUtilities.dp(16);
        root.setPadding(margin, AndroidUtilities.dp(4), margin, AndroidUtilities.dp(4));
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        root.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(root, editText);
    }

    @Override
    public void bind(final ViewHolder holder, final EditTextItem item) {
        super.bind(holder, item);
        // The earlier item's watcher goes first, so showing this item's text does not write it
        // into the earlier item.
        if (holder.watcher != null) {
            holder.editText.removeTextChangedListener(holder.watcher);
        }
        holder.editText.setHint(item.hint);
        holder.editText.setText(item.text);
        if (!item.isEditable) {
            holder.editText.setFocusable(false);
            holder.editText.setCursorVisible(false);
        }
        if (item.onClickListener != null) {
            holder.editText.setOnClickListener(item.onClickListener);
        }
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.text = s.toString();
            }
        };
        holder.editText.addTextChangedListener(holder.watcher);
        if (item.isRequestFocus) {
            holder.editText.requestFocus();
            item.isRequestFocus = false;
        }
    }

    /** An input row: editText (also named inputView) is the field. */
    public static class ViewHolder extends PresenterItem.BaseViewHolder<EditTextItem> {
        public final EditText editText;
        public final EditText inputView;
        TextWatcher watcher;

        public ViewHolder(FrameLayout itemView, EditText editText) {
            super(itemView);
            this.editText = editText;
            this.inputView = editText;
        }
    }
}
