/*
 * Fills a two_text_like_edit_text row with two text views, setting each one's text and hint from
 * the matching fields of a TwoEditTextItem.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.TwoEditTextItem;

import presenter.PresenterItem;

public class TwoEditTextAdapter extends PresenterItem<TwoEditTextItem, TwoEditTextAdapter.TwoEditTextHolder> {

    Context context;

    public TwoEditTextAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onBindViewHolder(TwoEditTextHolder holder, TwoEditTextItem item) {
        super.onBindViewHolder(holder, item);
        // Text and hint are both set on each view, so the hint shows only while the matching text
        // is empty.
        holder.firstTextView.setText(item.text1);
        holder.firstTextView.setHint(item.hint1);
        holder.secondTextView.setText(item.text2);
        holder.secondTextView.setHint(item.hint2);
    }

    @Override
    public TwoEditTextHolder onCreateViewHolder(ViewGroup parentView) {
        // Inflated with the adapter's stored context. The row is not attached to parentView here,
        // but takes its layout params from it.
        View v = LayoutInflater.from(context).inflate(R.layout.two_text_like_edit_text, parentView, false);
        TwoEditTextHolder holder = new TwoEditTextHolder(v);
        return holder;
    }

    public class TwoEditTextHolder extends BaseViewHolder<TwoEditTextItem> {
        public TextView firstTextView;
        public TextView secondTextView;

        public TwoEditTextHolder(View view) {
            super(view);
            firstTextView = (TextView) view.findViewById(R.id.textView1);
            secondTextView = (TextView) view.findViewById(R.id.textView2);
        }
    }
}
