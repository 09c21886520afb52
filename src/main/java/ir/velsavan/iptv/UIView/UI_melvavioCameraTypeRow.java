/*
 * Builds a horizontal picker of camera types: a RecyclerView in a FrameLayout, fed by a
 * PresenterAdapter that uses one shared CameraTypeAdapter for each melvavioCameraType item.
 * CustomLayoutManager pads both ends so any item can sit in the middle, and it recolors item text
 * on each scroll by distance from the middle. A LinearSnapHelper settles scrolling on the item
 * nearest the center. When scrolling goes idle, updateSelection reads that snapped view and
 * reports its item if its position differs from the last one reported. A tap only smooth-scrolls,
 * and the selection then comes from the same idle path.
 */
package ir.velsavan.iptv.UIView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.MelvavioCameraTypeItem;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import java.util.ArrayList;

import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;

import adapters.PresenterAdapter;

import app.melvavio.cells.CameraTypeAdapter;

public class UI_melvavioCameraTypeRow {
    public View rootView;
    public FrameLayout container;
    public RecyclerView recyclerView;
    public OnItemSelectedListener listener;
    CustomLayoutManager layoutManager;
    /**
     * Adapter position last reported to the listener; it starts at -1 so the first settled item is
     * always reported.
     */
    int selectedPosition;
    SnapHelper snapHelper;
    CameraTypeAdapter typePresenter;

    public View createView(Activity activity, int heightDp, ArrayList<MelvavioCameraTypeItem> items, OnItemSelectedListener _listener) {
        container = new FrameLayout(activity);
        rootView = container;
        listener = _listener;
        selectedPosition = -1;

        typePresenter = new CameraTypeAdapter(activity);

        recyclerView = new RecyclerView(activity);
        snapHelper = new LinearSnapHelper();
        // Attaching makes each fling or drag end with one item snapped, and updateSelection later
        // asks the helper which view that is.
        snapHelper.attachToRecyclerView(recyclerView);

        boolean reverseLayout = Build.VERSION.SDK_INT < 17;
        int itemWidth = AndroidUtilities.dp(80);
        // Row width is the screen width less a fixed margin; the layout manager combines it with
        // the item width to get the side padding.
        int containerWidth = ScreenUtils.getScreenWidth(ApplicationLoader.applicationContext) - AndroidUtilities.dp(100);
        layoutManager = new CustomLayoutManager(activity, LinearLayoutManager.HORIZONTAL, reverseLayout, containerWidth, itemWidth);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(heightDp));
        params.gravity = Gravity.CENTER_VERTICAL;

        recyclerView.setFadingEdgeLength(AndroidUtilities.dp(20));
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setClipToPadding(false);
        container.addView(recyclerView, params);
        // The factory returns the shared typePresenter for camera-type items and null for any
        // other type.
        recyclerView.setAdapter(new PresenterAdapter(activity, items, new PresenterItemFactory() {
            @Override
            public PresenterItem createPresenter(PresenterItemType presenterItemType) {
                if (presenterItemType == PresenterItemType.melvavioCameraType) {
                    return typePresenter;
                }
                return null;
            }
        }, new PresenterItemClickListener() {
            @Override
            public void onItemClick(PresenterItem.BaseViewHolder viewHolder) {
                try {
                    // Only scrolls to the tapped item; the idle-state listener reports the
                    // selection once scrolling stops. Exceptions from the scroll call are dropped.
                    recyclerView.smoothScrollToPosition(viewHolder.getAdapterPosition());
                } catch (Exception ignore) {
                }
            }
        }, null));

        // Without a listener no scroll listener is added, so updateSelection never runs and
        // selectedPosition stays -1.
        if (listener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateSelection();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }

            });
        }


        return rootView;
    }

    // reports the item the snap helper settled on, once per change
    private void updateSelection() {
        // findSnapView gives null when nothing is laid out, and then nothing is reported.
        View view = snapHelper.findSnapView(layoutManager);
        if (view != null) {
            int newSelectedPosition = layoutManager.getPosition(view);
            if (selectedPosition != newSelectedPosition) {
                selectedPosition = newSelectedPosition;
                if (listener != null) {
                    // The snapped view's tag is cast to CameraTypeHolder to reach its item.
                    CameraTypeAdapter.CameraTypeHolder holder = (CameraTypeAdapter.CameraTypeHolder) view.getTag();
                    listener.onItemSelected(holder.item);
                }
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(MelvavioCameraTypeItem item);
    }

    /**
     * Adds the centering padding and the text dimming during scrolls on top of
     * LinearLayoutManager.
     */
    public class CustomLayoutManager extends LinearLayoutManager {
        private int containerWidth;
        private int itemWidth;

        public CustomLayoutManager(Context context, int orientation, boolean reverseLayout, int containerWidth, int itemWidth) {
            super(context, orientation, reverseLayout);
            this.containerWidth = containerWidth;
            this.itemWidth = itemWidth;
        }


        @Override
        public int getPaddingRight() {
            // Uses the same value as getPaddingLeft so the first and last items can both reach the middle.
            return getPaddingLeft();
        }

        // space that lets an item sit in the middle of the container
        @Override
        public int getPaddingLeft() {
            // Half the container minus half an item. With containerWidth 780 and itemWidth 240
            // this gives 390 - 120 = 270, which puts the first item's center at 270 + 120 = 390,
            // half of containerWidth.
            return Math.round((float) containerWidth / 2 - (float) itemWidth / 2);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler c, RecyclerView.State tate) {
            int fill = 0;

            // Scrolls and recolors only when getOrientation returns 0 (horizontal); otherwise reports zero scrolled.
            if (getOrientation() == 0) {
                int scrolled = super.scrollHorizontallyBy(dx, c, tate);
                float mid = getWidth() / 2.f;
                float d0 = 0.f;

                int count = getChildCount();

                // dim every item whose center is outside the middle slot
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
                    d0 = Math.abs(mid - childMid);

                    CameraTypeAdapter.CameraTypeHolder holder = (CameraTypeAdapter.CameraTypeHolder) child.getTag();
                    // itemWidth / 2 is integer division. With itemWidth 240, a child whose center
                    // is 130 px from the middle gets white text at alpha 0x66, and one 100 px away
                    // stays fully white. Colors change only in this method, so they update only
                    // while scrolling happens.
                    if (d0 > itemWidth / 2) {
                        holder.textView.setTextColor(0x66ffffff);
                    } else {
                        holder.textView.setTextColor(Color.WHITE);
                    }
                }

                return scrolled;
            } else {
                return fill;
            }

        }
    }

}
