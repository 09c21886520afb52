/*
 * Builds a horizontal strip of color swatches: ColorAdapter creates one ColorSwatchView for each
 * entry in a private copy of the given color list, and a separate custom-color swatch is pinned
 * over the list's right end. The item size comes from dividing width by total. Both kinds of click
 * go to the single ColorSelectionListener and are wired only when one is given. setCustomColor
 * recolors the pinned swatch after createView has run.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;

import java.util.ArrayList;

public class ColorPaletteView {

    private Activity activity;
    public View view;
    public FrameLayout rootLayout;
    public int itemSize;
    public ColorSelectionListener listener;
    ArrayList<Integer> colors;
    RecyclerView2 recyclerView;
    ColorSwatchView customPicker;

    /**
     * total must be positive, because zero makes the integer division throw ArithmeticException.
     * Width 1000 and total 10 give itemSize (999 / 10) - 1 = 98.
     */
    public View createView(Activity activity, ArrayList<Integer> colors, int total, int width, ColorSelectionListener listener) {
        this.activity = activity;
        view = rootLayout = new FrameLayout(activity);
        this.listener = listener;

        // A null list is treated as empty, so the strip shows only the custom swatch.
        if (colors == null) {
            colors = new ArrayList<>();
        }

        // Copying keeps later changes to the caller's list out of the adapter.
        this.colors = new ArrayList<>();
        this.colors.addAll(colors);
        itemSize = ((width - 1) / total) - 1;
        recyclerView = new RecyclerView2(activity);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(activity, 0, Build.VERSION.SDK_INT < 17));
        recyclerView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        // The end padding is about the width of the pinned custom swatch, so the last item can
        // scroll out from under it; clipToPadding false still draws items into that space.
        recyclerView.setPadding(0, 0, itemSize + AndroidUtilities.dp(3), 0);
        recyclerView.setClipToPadding(false);
        rootLayout.addView(recyclerView, layoutParams2);

        recyclerView.setAdapter(new ColorAdapter());

        customPicker = new ColorSwatchView();
        customPicker.createView(activity);
        // setSelectedColor puts the custom swatch in selected mode, which shows the eyedropper
        // icon.
        customPicker.setSelectedColor(0xffffffff);

        FrameLayout.LayoutParams layoutParamsFrame = new FrameLayout.LayoutParams(itemSize + AndroidUtilities.dp(2), itemSize + AndroidUtilities.dp(2));
        layoutParamsFrame.gravity = Gravity.RIGHT;
        layoutParamsFrame.setMargins(0, 0, AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        rootLayout.addView(customPicker.swatchView, layoutParamsFrame);
        if (listener != null) {
            customPicker.swatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPaletteView.this.listener.onCustomClicked();
                }
            });
            recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The swatch view's tag is its ColorSwatchView, so the reported color is read
                    // from the swatch and not looked up by position.
                    ColorPaletteView.this.listener.onColorSelected(((ColorSwatchView) view.getTag()).getColor());
                }
            });
        }

        return view;
    }

    /**
     * Does nothing before createView has built the custom swatch.
     */
    public void setCustomColor(int color) {
        if (customPicker != null && customPicker.swatchView != null) {
            customPicker.setSelectedColor(color);
        }
    }

    public class ColorAdapter extends RecyclerView2.SelectableAdapter {

        @Override
        public BaseRecyclerView.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ColorSwatchView swatch = new ColorSwatchView();
            swatch.createView(activity);
            swatch.swatchView.setLayoutParams(new BaseRecyclerView.ItemLayoutParams(itemSize, itemSize));
            return new RecyclerView2.SimpleHolder(swatch.swatchView);
        }

        @Override
        public boolean onFailedToRecycleView(BaseRecyclerView.ItemHolder holder) {
            return true;
        }

        /**
         * setColor clears selected mode, so list swatches never show the eyedropper.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerView.ItemHolder holder, int position) {
            ((ColorSwatchView) holder.itemView.getTag()).setColor(colors.get(position));
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    public interface ColorSelectionListener {
        public void onCustomClicked();

        public void onColorSelected(int color);
    }
}
