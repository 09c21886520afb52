// Stand-in for com.yarolegovich:discrete-scrollview (DiscreteScrollView), which no registry serves here.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that shows one item at a time and snaps to the nearest item when a scroll
 * ends. The time an item-to-item move takes is set with setItemTransitionTimeMillis; it becomes
 * the duration of the list's item animations.
 */
public class DiscreteScrollView extends RecyclerView {

    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        setItemAnimator(new DefaultItemAnimator());
        applyTransitionTime();
    }

    /** How long moving from one item to the next takes, in milliseconds. */
    public void setItemTransitionTimeMillis(int millis) {
        // In the discrete-scrollview library this time sets how long the scroll takes to settle on
        // the next item. Here it only becomes the item animator's move and change duration, so
        // snapping keeps PagerSnapHelper's own timing.
        itemTransitionTimeMillis = Math.max(0, millis);
        applyTransitionTime();
    }

    public int getItemTransitionTimeMillis() {
        return itemTransitionTimeMillis;
    }

    private void applyTransitionTime() {
        ItemAnimator animator = getItemAnimator();
        if (animator != null) {
            animator.setMoveDuration(itemTransitionTimeMillis);
            animator.setChangeDuration(itemTransitionTimeMillis);
        }
    }
}
