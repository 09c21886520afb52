/*
 * Lays out rows of StoryEntityView cells, one row for each StoryEntityItemArray. Each cell is a
 * square, sized so that the row fills the content width. The constructor fixes the cell size once
 * from the screen's content width. onCreateViewHolder builds one horizontal LinearLayout with
 * columns child views. onBindViewHolder hands each entity to its view with a scale that fits its
 * preview into the cell, and taps report the entity stored in the tapped view's tag to
 * StoryClickCallback.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryEntityItemArray;

import presenter.PresenterItem;

public class StoryEntityAdapter extends PresenterItem<StoryEntityItemArray, StoryEntityAdapter.StoryHolder> {

    private int itemMargin;
    private int padding = AndroidUtilities.dp(8);
    private float itemHeight;
    int columns;
    float itemWidth;

    Context context;
    private StoryClickCallback clickCallback;

    public StoryEntityAdapter(Context context, int itemMargin, int columns, StoryClickCallback clickCallback) {
        super(context);
        this.context = context;
        this.itemMargin = itemMargin;
        this.columns = columns;
        this.clickCallback = clickCallback;
        // Example: a content width of 1080, padding of 24, 3 columns and a margin of 8 give (1080
        // - 48) / 3 - 16 = 328 px per cell. The height is then set equal to the width.
        this.itemWidth = (ScreenUtils.getContentWidth((Activity) context) - padding * 2) * 1f / columns - (this.itemMargin * 2);
        this.itemHeight = itemWidth;
    }

    @Override
    public void onBindViewHolder(StoryHolder holder, StoryEntityItemArray item) {
        super.onBindViewHolder(holder, item);

        // Every cell is hidden first and shown again only if an entity is present for it.
        // INVISIBLE keeps each slot's space, so a short row stays aligned with full ones.
        for (int i = 0; i < columns; i++) {
            holder.entityViews[i].setVisibility(View.INVISIBLE);
        }

        if (item.array != null) {

            for (int i = 0; i < columns && i < item.array.size(); i++) {
                holder.entityViews[i].setVisibility(View.VISIBLE);
                holder.entityViews[i].setTag(item.array.get(i));
                float width = AndroidUtilities.dp(item.array.get(i).getSizeDp());
                // maxWidthInArray is capped to the cell width only when the entity's dp size is
                // wider than the cell; otherwise it is reset to 0.
                if (width > itemWidth && itemWidth > 0) {
                    item.array.get(i).maxWidthInArray = itemWidth;
                } else
                    item.array.get(i).maxWidthInArray = 0;

                StoryEntityItem storyEntityItem = item.array.get(i);
                holder.entityViews[i].setOrEditEntityItem(storyEntityItem);
                // entitySize is the preview width plus its padding on both sides. With a width of
                // 200 and padding of 0.1 it is 240, giving a scale of 328 / 240 ≈ 1.37.
                float entitySize = storyEntityItem.getPreviewRealWidth() + storyEntityItem.getPreviewPaddingPercentage() * storyEntityItem.getPreviewRealWidth() * 2;
                float scale = itemWidth * 1f / entitySize;
                holder.entityViews[i].setScale(scale);
            }
        }

    }

    @Override
    public StoryHolder onCreateViewHolder(ViewGroup parentView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setClipToPadding(false);
        layout.setClipChildren(false);

        layout.setPadding(padding, 0, padding, 0);
        StoryHolder holder = new StoryHolder(layout);
        // A single LayoutParams object, with the same margin on all four sides, is passed for
        // every cell in the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = itemMargin;
        layoutParams.bottomMargin = itemMargin;
        layoutParams.leftMargin = itemMargin;
        layoutParams.rightMargin = itemMargin;

        for (int j = 0; j < columns; j++) {
            holder.entityViews[j] = new StoryEntityView(context);
            // Without a callback no click listener is attached, so tapping a cell does nothing.
            if (clickCallback!=null)
            holder.entityViews[j].setOnClickListener(entityClickListener);
            layout.addView(holder.entityViews[j], layoutParams);
        }

        return holder;
    }


    public class StoryHolder extends BaseViewHolder<StoryEntityItemArray> {
        /**
         * Has room for six cells. onCreateViewHolder and onBindViewHolder index it from 0 up to
         * columns.
         */
        private StoryEntityView[] entityViews = new StoryEntityView[6];

        public StoryHolder(View view) {
            super(view);
        }

    }


    View.OnClickListener entityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickCallback != null) {
                StoryEntityItem tagItem = (StoryEntityItem) v.getTag();
                clickCallback.onEntityClick(tagItem);
            }
        }
    };

    public interface StoryClickCallback {
        void onEntityClick(StoryEntityItem entity);
    }
}
