/*
 * Shows a BasketPriceObject's price string in the title text view of a basket_amount_row layout,
 * inflating one row per holder.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.model.BasketPriceObject;

import presenter.PresenterItem;

public class BasketPriceAdapter extends PresenterItem<BasketPriceObject, BasketPriceAdapter.PriceHolder> {

    Context context;

    public BasketPriceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PriceHolder holder, BasketPriceObject item) {
        super.onBindViewHolder(holder, item);

        // The price string is shown as it is, with no further formatting step.
        holder.priceView.setText(item.price);
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parentView) {
        // Because attachToRoot is false, the inflated row is returned unattached but still gets
        // its layout params from parentView.
        View v = LayoutInflater.from(context).inflate(R.layout.basket_amount_row, parentView, false);
        PriceHolder holder = new PriceHolder(v);
        return holder;
    }

    public class PriceHolder extends BaseViewHolder<BasketPriceObject> {
        TextView priceView;

        public PriceHolder(View view) {
            super(view);
            priceView = (TextView) view.findViewById(R.id.textViewTitle);

        }
    }
}
