/*
 * Binds OperatorObject items to cell_operator cells. Each cell shows the operator's name and loads
 * pic_url with rounded corners (radius argument 10) over a white placeholder shape. An optional
 * fixed image size set on the adapter applies to every cell and is set before the load.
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
import ir.velsavan.iptv.model.OperatorObject;
import presenter.PresenterItem;

public class OperatorAdapter extends PresenterItem<OperatorObject, OperatorAdapter.OperatorViewHolder> {

    /**
     * Image size in pixels. -1 means unset, and both values must be positive to take effect.
     */
    public int fixedWidth = -1;
    public int fixedHeight = -1;

    public OperatorAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(OperatorViewHolder holder, final OperatorObject item) {
        super.bind(holder, item);
        holder.nameView.setText(item.name);
        // With either value unset, the layout's own image size stays.
        if (fixedWidth>0&&fixedHeight>0){
            holder.imageView.getLayoutParams().width = fixedWidth;
            holder.imageView.getLayoutParams().height = fixedHeight;
        }
        GlideImageHelper.loadRoundedImageWithCorners(context, holder.imageView, item.pic_url, 10, R.drawable.shape_white_background);
    }

    @Override
    public OperatorViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_operator, parent, false);
        OperatorViewHolder viewHolder = new OperatorViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }


    public static class OperatorViewHolder extends PresenterItem.BaseViewHolder<OperatorObject> {
        TextView nameView;
        ImageView imageView;
        public OperatorViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.textView1);
            imageView = view.findViewById(R.id.imageView);
        }

    }

}
