/*
 * Sizes cells that each show one large image against the screen. Width is dp(maxWidthDp) capped at
 * 85 percent of the screen width, and height follows the image ratio but never exceeds the screen.
 * createViewHolder gives each new cell a screen-sized default box, and bind replaces it from the
 * item's dimensions before loading the picture fit-centred. The context must be an Activity,
 * because every size lookup casts it to one.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.ImageObject;
import presenter.PresenterItem;

public class LargeImageAdapter extends PresenterItem<ImageObject, LargeImageAdapter.LargeImageViewHolder> {
    /**
     * Upper bound on the cell width in dp. The 85 percent screen cap wins whenever it is smaller.
     */
    public float maxWidthDp = 4500;

    public LargeImageAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(LargeImageViewHolder holder, ImageObject item) {
        super.bind(holder, item);

        float width = AndroidUtilities.dp(maxWidthDp);
        if (width>ScreenUtils.getScreenWidth((Activity)context)*0.85f){
            width = ScreenUtils.getScreenWidth((Activity)context)*0.85f;
        }
        float margin = AndroidUtilities.dp(8);
        // The 8 dp margin is taken off after the cap, so the image is always a little narrower
        // than the capped width.
        width = width - margin;
        if (item.height>0&&item.w_h_ratio>0){
            // Height follows the ratio: a 900 px width with w_h_ratio 1.5 gives 600 px.
            int height = (int) (width*(1/item.w_h_ratio));
            FrameLayout.LayoutParams layoutParams = null;
            if (height<=ScreenUtils.getScreenHeight((Activity)context)){
                layoutParams = new FrameLayout.LayoutParams( (int)width,height);
            }else {
                // Too tall for the screen: height becomes screen height minus the toolbar
                // dimension, and width is recomputed from the ratio, so proportions survive.
                // Example: 1808 px at ratio 0.5 gives a width of 904 px.
                int finalHeight = ScreenUtils.getScreenHeight((Activity)context)-(int) context.getResources().getDimension(R.dimen.toolbar_size);
                layoutParams =  new FrameLayout.LayoutParams((int) (finalHeight*item.w_h_ratio),finalHeight);
            }
            // Fresh params replace the old ones, and this gravity centres the image in its cell.
            layoutParams.gravity = Gravity.CENTER;
            holder.imageView.setLayoutParams(layoutParams);
        }else {
            // With no usable dimensions, the image takes the area below the toolbar and fit-center
            // loading scales it to fit.
            holder.imageView.getLayoutParams().height = ScreenUtils.getScreenHeight((Activity)context)-(int) context.getResources().getDimension(R.dimen.toolbar_size);
            holder.imageView.getLayoutParams().width = (int) width;

        }
        GlideImageHelper.loadFitCenterImage(context, holder.imageView, item.image_url, R.drawable.transparent);


    }

    @Override
    public LargeImageViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_image_large, parent, false);
        LargeImageViewHolder viewHolder = new LargeImageViewHolder(view);
        float width = AndroidUtilities.dp(maxWidthDp);
        if (width> ScreenUtils.getScreenWidth((Activity)context)*0.85f){
            width = ScreenUtils.getScreenWidth((Activity)context)*0.85f;
        }
        // These are defaults until bind runs: the item view fills the screen height and the image
        // that height less the toolbar. Neither width has the 8 dp margin taken off.
        viewHolder.imageView.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight((Activity)context)-context.getResources().getDimension(R.dimen.toolbar_size));
        viewHolder.itemView.getLayoutParams().height = ScreenUtils.getScreenHeight((Activity)context);
        viewHolder.imageView.getLayoutParams().width = (int) width;
        viewHolder.itemView.getLayoutParams().width = (int) width;
        view.setTag(viewHolder);
        return viewHolder;
    }

    public static class LargeImageViewHolder extends PresenterItem.BaseViewHolder<ImageObject> {
        ImageView imageView;
        public LargeImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
        }
    }

}
