/*
 * Keeps an adapter data observer on whichever adapter is set and switches the list between
 * INVISIBLE and VISIBLE from the adapter's item count, unless hiding is turned off. Separately, a
 * press triggers a redraw, and onDraw paints a translucent white rectangle at each pressed child's
 * bounds. Subclasses can leave rows out of that highlight by overriding
 * allowSelectChildAtPosition.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.rghapp.components.RecyclerView2;

/**
 * The list of the video-on-demand detail screen: a RecyclerView2 that marks the pressed row with
 * a light highlight (only rows that allowSelectChildAtPosition admits) and, when asked, hides
 * itself while its adapter has no rows.
 */
public class EpisodeListView extends RecyclerView2 {

    /** The adapter base of this list: says which rows may be tapped. */
    public abstract static class SelectionAdapter extends RecyclerView2.SelectionAdapter {
    }

    /** A plain holder for a row view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private final Paint selectorPaint = new Paint();
    private boolean hideIfEmpty = true;

    /**
     * Only whole-change, insert and remove events are watched, since moves and item changes cannot
     * alter the count.
     */
    private final AdapterDataObserver emptyWatcher = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateHidden();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateHidden();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateHidden();
        }
    };

    public EpisodeListView(Context context) {
        super(context);
        selectorPaint.setColor(0x22ffffff);
        // A ViewGroup skips onDraw unless this is cleared, and then the highlight would never be
        // painted.
        setWillNotDraw(false);
    }

    /** Whether a pressed row may show the selection highlight; every row by default. */
    public boolean allowSelectChildAtPosition(View child) {
        return true;
    }

    /** True (the default): the list is hidden while its adapter has no rows. */
    public void setHideIfEmpty(boolean value) {
        // Turning hiding off while the list is hidden shows it again. From then on updateHidden
        // returns early and would never make it visible.
        if (!value && hideIfEmpty && getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
        }
        hideIfEmpty = value;
        updateHidden();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves to the new adapter, so the old adapter stops driving this list's
        // visibility.
        RecyclerView.Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyWatcher);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyWatcher);
        }
        updateHidden();
    }

    private void updateHidden() {
        if (!hideIfEmpty) {
            return;
        }
        RecyclerView.Adapter<?> adapter = getAdapter();
        // INVISIBLE rather than GONE, so the list keeps its layout space while empty; a null
        // adapter counts as empty.
        setVisibility(adapter == null || adapter.getItemCount() == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The redraw makes the pressed highlight appear and disappear with the press.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The rectangle is painted in onDraw, which runs before the children are drawn. It
            // therefore lies behind each row's content and shows only where the row lets it
            // through.
            if (child.isPressed() && allowSelectChildAtPosition(child)) {
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), selectorPaint);
            }
        }
    }
}
