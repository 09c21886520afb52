/*
 * Binds an AppAbsObject into a cell inflated from cell_app_abs, showing its name, a rounded icon
 * loaded through GlideImageHelper over a grey placeholder shape, and its stars value as formatted
 * text. onCreateViewHolder inflates the layout once per holder and tags the root view with that
 * holder. onBindViewHolder then fills the same holder's views for each item it is given.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.AppAbsObject;

import presenter.PresenterItem;

public class AppAbsAdapter extends PresenterItem<AppAbsObject, AppAbsAdapter.AppAbsHolder> {

    /**
     * Optional fixed icon size in pixels. Both values must be above zero to take effect, so the -1
     * defaults leave the icon at the size the layout gives it.
     */
    public int imageWidth = -1;
    public int imageHeight = -1;

    public AppAbsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(AppAbsHolder holder, AppAbsObject item) {
        super.onBindViewHolder(holder, item);
        holder.nameView.setText(item.getName());
        GlideImageHelper.loadRoundedImageWithPlaceholder(context, holder.imageView, item.icon_url, R.drawable.shape_grey_background);
        // The bar is always set full at 5, whatever the item holds. The item's own value is shown
        // only as text in rateView.
        holder.ratingBar.setRating(5);
        // stars is turned into a String by concatenation, because NumberFormatter.format is given
        // text here.
        holder.rateView.setText(NumberFormatter.format(item.stars + ""));
        if (imageWidth > 0 && imageHeight > 0) {
            holder.imageView.getLayoutParams().width = imageWidth;
            holder.imageView.getLayoutParams().height = imageHeight;
        }
    }

    @Override
    public AppAbsHolder onCreateViewHolder(ViewGroup parentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_app_abs, parentView, false);
        AppAbsHolder holder = new AppAbsHolder(view);
        // Tagging the root lets code that holds only the view get back to its holder.
        view.setTag(holder);
        return holder;
    }

    public static class AppAbsHolder extends BaseViewHolder<AppAbsObject> {

        TextView nameView;
        ImageView imageView;
        RatingBar ratingBar;
        TextView rateView;

        public AppAbsHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textView1);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
            rateView = (TextView) view.findViewById(R.id.textViewRate);
        }

    }

}
