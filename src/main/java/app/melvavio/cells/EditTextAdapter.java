/*
 * Binds EditTextItem objects to a text view inflated from item_text_like_edit_text, showing the
 * item's text and hint and writing edits back into item.text through a TextWatcher. Each holder
 * keeps its last watcher so bind can detach it before the view is reused, and any click listener
 * from the item goes on the same view.
 */
package app.melvavio.cells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.EditTextItem;
import presenter.PresenterItem;

public class EditTextAdapter extends PresenterItem<EditTextItem, EditTextAdapter.EditTextViewHolder> {

    /**
     * Context from the constructor, used to inflate the cell layout.
     */
    Context context;

    public EditTextAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bind(EditTextViewHolder holder, final EditTextItem item) {
        super.bind(holder, item);
        // Detaching before setText stops the old watcher from copying the new item's text into the
        // item this view showed before.
        if (holder.textWatcher != null) {
            holder.inputView.removeTextChangedListener(holder.textWatcher);
        }
        // The new watcher is added only after text and hint are set, so filling the view does not
        // fire it.
        holder.inputView.setText(item.text);
        holder.inputView.setHint(item.hint);
        // The watcher from the previous bind is removed above, so a recycled view carries
        // only the watcher for the current item.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the text as it stood before the change; afterTextChanged then replaces it
                // with the result.
                item.text = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the view rather than the Editable, so item.text holds the full current
                // text after each edit.
                item.text = holder.inputView.getText().toString();
            }
        };
        holder.inputView.addTextChangedListener(holder.textWatcher);

        // Without a listener on the item, one set in an earlier bind is cleared from the recycled view.
        if (item.onClickListener != null) {
            holder.inputView.setOnClickListener(item.onClickListener);
        } else {
            holder.inputView.setOnClickListener(null);
        }
    }

    @Override
    public EditTextViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_like_edit_text, parent, false);
        EditTextViewHolder viewHolder = new EditTextViewHolder(view);
        return viewHolder;
    }

    public class EditTextViewHolder extends PresenterItem.BaseViewHolder<EditTextItem> {

        public TextView inputView;
        /**
         * Watcher added by the latest bind, or null before the first bind.
         */
        TextWatcher textWatcher;

        public EditTextViewHolder(View view) {
            super(view);
            inputView = view.findViewById(R.id.textView);

        }

    }

}
