/*
 * Binds a tab cell that shows a title and an icon loaded from a URL, drawing the selected tab
 * darker than the others. Selection comes from the item's presenterIsSelected flag. Both branches
 * set the text color and the icon filter, so recycled cells switch cleanly between the two looks.
 */
package app.melvavio.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.TabObject;
import presenter.PresenterItem;

public class TabPresenter extends PresenterItem<TabObject, TabPresenter.TabHolder> {
    /**
     * This copy of the constructor's context is what the bind and inflate methods below use.
     */
    Context context;

    public TabPresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final TabHolder holder, final TabObject item) {
        super.onBindViewHolder(holder, item);
        holder.titleView.setText(item.title);

        GlideImageHelper.loadImage(context,holder.imageView, item.image_url);
        // Two greys mark selection: grey_900 for the selected tab and grey_600 for the others.
        // MULTIPLY darkens the icon's pixels by grey_900 and keeps its transparent areas.
        if(item.presenterIsSelected){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.grey_900));
            // The color filter is applied here and cleared for unselected tabs.
            holder.imageView.setColorFilter(ContextCompat.getColor(context,R.color.grey_900), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else {
            // The text color and icon tint reset for unselected tabs.
            holder.titleView.setTextColor(context.getResources().getColor(R.color.grey_600));
            holder.imageView.clearColorFilter();
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_tab_cell, parent, false);
        TabPresenter.TabHolder vh = new TabPresenter.TabHolder(view);
        return vh;
    }

    /**
     * The holder is a non-static inner class, so each holder keeps a reference to the presenter
     * that created it.
     */
    public class TabHolder extends BaseViewHolder<TabObject> {
        public TextView titleView;
        public ImageView imageView;

        public TabHolder(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
