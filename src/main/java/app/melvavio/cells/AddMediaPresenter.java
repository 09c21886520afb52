/*
 * Builds the add tile in code, sized from the public width and height fields. It applies those
 * fields again on every bind, so recycled tiles follow a size that was set after they were made.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import ir.velsavan.iptv.model.MelvavioAddMediaItem;
import presenter.PresenterItem;

/**
 * Draws the "add photo or video" tile that ends a media picker row: a square of width x height
 * with a plus sign. A tap on it goes to the list's click listener.
 */
public class AddMediaPresenter extends PresenterItem<MelvavioAddMediaItem, PresenterItem.BaseViewHolder<MelvavioAddMediaItem>> {

    /**
     * Read when a tile is made and again on each bind; if they are left at 0, tiles get zero size.
     */
    public int width;
    public int height;

    public AddMediaPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public BaseViewHolder<MelvavioAddMediaItem> onCreateViewHolder(ViewGroup parent) {
        FrameLayout tile = new FrameLayout(context);
        tile.setBackgroundColor(0xffeeeeee);
        ImageView plus = new ImageView(context);
        plus.setImageResource(R.drawable.plus);
        tile.addView(plus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tile.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new BaseViewHolder<>(tile);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<MelvavioAddMediaItem> holder, MelvavioAddMediaItem item) {
        super.onBindViewHolder(holder, item);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Rewrites the params only when they differ, for example after width changes from 100 to
        // 120, which avoids a layout request on every bind.
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            holder.itemView.setLayoutParams(lp);
        }
    }
}
