/*
 * Shows a single title string per row. It inflates the layout and copies TitleObject.title into
 * one text view, and sets no tags or listeners.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;
import presenter.PresenterItem;

import ir.velsavan.iptv.model.TitleObject;

public class TitleAdapter extends PresenterItem<TitleObject,TitleAdapter.TitleViewHolder> {


    Context context;

    public TitleAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.basket_category_row, parent, false);
        final TitleViewHolder holder = new TitleViewHolder(view);
        return holder;
    }

    @Override
    public void bind(TitleViewHolder holder, TitleObject item) {
        super.bind(holder, item);
        holder.titleText.setText(item.title);
    }


    /**
     * Unlike the other holders, this one is an inner class, so each instance keeps a reference to
     * its TitleAdapter.
     */
    public class TitleViewHolder extends BaseViewHolder<TitleObject> {

        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.textViewTitle);

        }
    }
}
