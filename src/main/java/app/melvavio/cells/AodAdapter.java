/*
 * Binds AODObjectAbs items to cell_aod cells. Each cell shows the item's name and singer and loads
 * image_url through GlideImageHelper over a white placeholder shape. createViewHolder looks up the
 * three views once in AodViewHolder and tags the root view with it, and bind fills them for each
 * item. When both size fields are set, every cell gets the same image size.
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
import ir.velsavan.iptv.model.AODObjectAbs;
import presenter.PresenterItem;

public class AodAdapter extends PresenterItem<AODObjectAbs, AodAdapter.AodViewHolder> {
    /**
     * Image size in pixels. -1 means unset, and bind applies the size only when both values are
     * positive, so setting just one changes nothing.
     */
    public int fixedWidth = -1;
    public int fixedHeight = -1;
    public AodAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(AodViewHolder holder, final AODObjectAbs item) {
        super.bind(holder, item);
        holder.titleView.setText(item.name);
        holder.singerView.setText(item.singer);
        GlideImageHelper.loadImageWithPlaceholder(context, holder.imageView, item.image_url, R.drawable.shape_white_background);
        // The existing layout params are edited in place, so every cell gets the same image box
        // whatever the picture's own size.
        if (fixedWidth>0&&fixedHeight>0){
            holder.imageView.getLayoutParams().width = fixedWidth;
            holder.imageView.getLayoutParams().height = fixedHeight;
        }
    }

    @Override
    public AodViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_aod, parent, false);
        AodViewHolder viewHolder = new AodViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    public static class AodViewHolder extends PresenterItem.BaseViewHolder<AODObjectAbs> {
        TextView titleView;
        TextView singerView;
        ImageView imageView;
        public AodViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView1);
            singerView = view.findViewById(R.id.textView2);
            imageView = view.findViewById(R.id.imageView);
        }
    }

}
