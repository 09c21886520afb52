/*
 * Binds a VODObjectAbs into a cell_vod cell. It shows the fa_name and genres texts and loads an
 * image through GlideImageHelper over a white placeholder shape. Each new holder tags its root
 * view with itself.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.VODObjectAbs;

import presenter.PresenterItem;

public class VodAdapter extends PresenterItem<VODObjectAbs, VodAdapter.VodHolder> {

    /**
     * Optional image size in pixels, applied at bind only when both values are above zero. The -1
     * defaults keep the size the layout gives the image.
     */
    public int imageWidth = -1;
    public int imageHeight = -1;

    public VodAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(VodHolder holder, VODObjectAbs item) {
        super.onBindViewHolder(holder, item);
        holder.titleView.setText(item.fa_name);
        holder.genresView.setText(item.genres);
        GlideImageHelper.loadImageWithPlaceholder(context, holder.imageView, item.image_url, R.drawable.shape_white_background);
        if (imageWidth > 0 && imageHeight > 0) {
            holder.imageView.getLayoutParams().width = imageWidth;
            holder.imageView.getLayoutParams().height = imageHeight;
        }
    }

    @Override
    public VodHolder onCreateViewHolder(ViewGroup parentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_vod, parentView, false);
        VodHolder holder = new VodHolder(view);
        // Tagging the root lets code that holds only the view get back to its holder.
        view.setTag(holder);
        return holder;
    }

    public static class VodHolder extends BaseViewHolder<VODObjectAbs> {

        TextView titleView;
        TextView genresView;
        ImageView imageView;

        public VodHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textView1);
            genresView = (TextView) view.findViewById(R.id.textView2);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }


    }

}
