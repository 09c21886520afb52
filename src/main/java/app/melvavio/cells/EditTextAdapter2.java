/*
 * Binds EditTextItem objects to editable fields and writes every edit back into the bound item.
 * onBindViewHolder replaces the holder's text watcher and focus listener with new ones that refer
 * to the same holder. Each text change is reported to textChangeListener, and losing focus while
 * the item's text is empty is reported to focusChangeListener. Either listener may be null, and is
 * then skipped.
 */
package app.melvavio.cells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.EditTextItem;

import presenter.MediaRemoveListener;
import presenter.PresenterItem;

public class EditTextAdapter2 extends PresenterItem<EditTextItem, EditTextAdapter2.EditTextHolder> {

    Context context;
    MediaRemoveListener textChangeListener;
    MediaRemoveListener focusChangeListener;
    /**
     * The watcher from the latest bind; each holder also keeps its own watcher, which
     * onBindViewHolder detaches from that holder before attaching a new one.
     */
    TextWatcher textWatcher;

    public EditTextAdapter2(Context context, MediaRemoveListener textChangeListener, MediaRemoveListener focusChangeListener) {
        super(context);
        this.context = context;
        this.textChangeListener = textChangeListener;
        this.focusChangeListener = focusChangeListener;
    }


    @Override
    public void onBindViewHolder(EditTextHolder holder, EditTextItem editTextItem) {
        super.onBindViewHolder(holder, editTextItem);
        holder.editText.setHint(editTextItem.hint);
        // The previous watcher is removed before setText, so setting the text in code does not
        // fire afterTextChanged, write into the item and call textChangeListener. An EditText
        // keeps every watcher that is added, so without this step each rebind would stack another
        // one.
        holder.editText.removeTextChangedListener(holder.textWatcher);
        holder.editText.setText(editTextItem.text);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((EditTextItem) holder.item).text = holder.editText.getText().toString();
                if (textChangeListener != null) {
                    textChangeListener.onRemove(holder);
                }
            }
        };
        holder.textWatcher = textWatcher;
        holder.editText.addTextChangedListener(textWatcher);
        // setOnFocusChangeListener replaces any earlier listener, so focus needs no removal step
        // like the text watcher does.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (holder.item.text.isEmpty()) {
                        if (focusChangeListener != null) {
                            focusChangeListener.onRemove(holder);
                        }
                    }
                }
            }
        });
        // isRequestFocus works once: it is cleared after focus is requested, so later rebinds of
        // the same item do not take focus again.
        if (holder.item.isRequestFocus) {
            holder.editText.requestFocus();
            holder.item.isRequestFocus=false;
        }
    }

    @Override
    public EditTextHolder onCreateViewHolder(ViewGroup parentView) {
        View v = LayoutInflater.from(context).inflate(R.layout.insta_item_edit_text, parentView, false);
        EditTextHolder holder = new EditTextHolder(v);
        return holder;
    }

    public class EditTextHolder extends BaseViewHolder<EditTextItem> {
        public EditText editText;
        TextWatcher textWatcher;
        public EditTextHolder(View view) {
            super(view);
            editText = view.findViewById(R.id.editText);

        }
    }
}
