/*
 * Shows a TVObjectDet as a description text followed by one key-value row for each entry in its
 * characteristics map. The rows are built with KeyValueView inside the LinearLayout of the
 * tv_det_description layout.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.KeyValueView;
import ir.velsavan.iptv.model.TVObjectDet;

import presenter.PresenterItem;

public class TvDetailAdapter extends PresenterItem<TVObjectDet, TvDetailAdapter.DescriptionHolder> {

    public TvDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(DescriptionHolder holder, TVObjectDet item) {
        super.onBindViewHolder(holder, item);
        // A null description leaves the text view holding whatever it showed before.
        if (item.description != null) {
            holder.titleView.setText(item.description);
        }
        // The container is cleared before the rows for this item are appended.
        if (holder.characteristicsContainer != null) {
            holder.characteristicsContainer.removeAllViews();
            // A single KeyValueView instance creates every row, and the context is cast to
            // Activity for createView. Rows appear in the order the map's keySet iterates.
            KeyValueView keyValueView = new KeyValueView();
            if (item.characteristics != null) {
                for (String key : item.characteristics.keySet()) {
                    holder.characteristicsContainer.addView(keyValueView.createView((Activity) context, key, item.characteristics.get(key)));
                }
            }

        }
    }

    @Override
    public DescriptionHolder onCreateViewHolder(ViewGroup parentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_det_description, parentView, false);
        DescriptionHolder holder = new DescriptionHolder(view);
        view.setTag(holder);
        return holder;
    }

    public static class DescriptionHolder extends BaseViewHolder<TVObjectDet> {

        TextView titleView;
        LinearLayout characteristicsContainer;

        public DescriptionHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textView1);
            // onBindViewHolder checks characteristicsContainer for null before using it.
            characteristicsContainer = (LinearLayout) view.findViewById(R.id.linearLayout);


        }


    }


}
