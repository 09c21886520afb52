/*
 * Binds ImageObject items to cell_image cells. The image view is sized from the item's height and
 * width-to-height ratio when both are known, and image_url is loaded through GlideImageHelper over
 * a white placeholder shape.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.ImageObject;
import presenter.PresenterItem;

public class ImageAdapter extends PresenterItem<ImageObject, ImageAdapter.ImageViewHolder> {

    public ImageAdapter(Context context) {
        super(context);
    }
    @Override
    public void bind(ImageViewHolder holder, final ImageObject item) {
        super.bind(holder, item);
        // Both values must be positive; otherwise the layout params are left as they are. Example:
        // height 200 and w_h_ratio 1.5 give a 300 by 200 box.
        if (item.height>0&&item.w_h_ratio>0){
            holder.imageView.getLayoutParams().height = (int) item.height;
            // Width comes from the height, so the box keeps the picture's proportions; the cast
            // drops any fraction.
            holder.imageView.getLayoutParams().width = (int)(item.w_h_ratio*item.height);
        }
        GlideImageHelper.loadImageWithPlaceholder(context, holder.imageView, item.image_url, R.drawable.shape_white_background);
    }

    @Override
    public ImageViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_image, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    public static class ImageViewHolder extends PresenterItem.BaseViewHolder<ImageObject> {
        ImageView imageView;
        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
        }
    }

}
