/*
 * RecyclerView list that turns row clicks and long clicks into callbacks carrying the adapter
 * position. It hooks each row as it is attached to the window, and leaves alone rows that already
 * handle their own clicks. An observer on the adapter, plus a check at every layout, shows the
 * empty view and hides the list while there are no rows. It also holds the adapter and holder
 * bases the screens extend, and small settings for fast scroll, touch interception, glow offsets
 * and glow colour.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list view of the settings and search screens: a BaseRecyclerView that reports taps on its
 * rows by adapter position (rows whose SelectionAdapter says they are not enabled are not
 * reported), shows an empty view while its adapter has no rows, and offers the holder and
 * adapter bases those screens extend.
 */
public class RecyclerView2 extends BaseRecyclerView {

    /** A tap on a row: the row's view and its adapter position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** A long press on a row; true when it was handled. */
    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    /** An adapter that says which rows may be tapped. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Asked by positionOf before every click or long click is reported; false drops the tap.
         */
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);

        /** Rebinds every row; the same as notifyDataSetChanged. */
        public void notifyChanged() {
            notifyDataSetChanged();
        }

        /**
         * Called by the adapter's owner after its data changed. Adapters that keep row indices
         * override it to recompute them before calling super, which rebinds every row.
         */
        public void onDataSetChanged() {
            notifyDataSetChanged();
        }
    }

    /** An adapter whose rows may all be tapped unless it says otherwise. */
    public abstract static class Adapter extends SelectionAdapter {
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row may be tapped; subclasses override this to disable rows.
            return true;
        }

        /** For grid layouts: whether this row spans the whole width; adapters of grids override it. */
        public boolean isFullSpan(RecyclerView.ViewHolder holder) {
            return false;
        }
    }

    /** An adapter that may end with a footer row and hears when its data was replaced. */
    public abstract static class Adapter2 extends Adapter {
        /** Whether this holder is the footer (load-more) row; none by default. */
        public boolean isFooterViewHolder(RecyclerView.ViewHolder holder) {
            return false;
        }
    }

    /**
     * The sectioned adapter under the names the user lists use: the same section and row mapping
     * as RecyclerListView.SectionsAdapter, with its hooks named getCountForSection, isEnabled,
     * getLetter, getPositionForScrollProgress and getSectionHeaderView.
     */
    public abstract static class SectionsAdapter extends RecyclerListView.SectionsAdapter {

        /** The number of rows in the section. */
        public abstract int getCountForSection(int section);

        /** Whether a row may be tapped. */
        public abstract boolean isEnabled(int section, int row);

        /** The letter of the section the list position is in, for the fast-scroll bubble. */
        public abstract String getLetter(int position);

        /** The list position at a scroll fraction (0..1). */
        public abstract int getPositionForScrollProgress(float progress);

        /** The pinned header view of a section, reusing view when not null. */
        public abstract View getSectionHeaderView(int section, View view);

        /**
         * The final bridges map the names used by the user lists onto RecyclerListView's abstract
         * hooks, so a subclass implements only one name for each.
         */
        @Override
        public final int getRowCount(int section) {
            return getCountForSection(section);
        }

        @Override
        public final boolean isEnabledItem(int section, int row) {
            return isEnabled(section, row);
        }

        @Override
        public final String getSectionTitle(int position) {
            return getLetter(position);
        }

        @Override
        public final int scaleToRows(float progress) {
            return getPositionForScrollProgress(progress);
        }

        @Override
        public final View getView(int section, View view) {
            return getSectionHeaderView(section, view);
        }
    }

    /** An adapter of rows held by BaseRecyclerView.ItemHolder (the small pickers). */
    public abstract static class SelectableAdapter extends RecyclerView.Adapter<BaseRecyclerView.ItemHolder> {
    }

    /** The plain BaseRecyclerView.ItemHolder of such an adapter. */
    public static class SimpleHolder extends BaseRecyclerView.ItemHolder {
        public SimpleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** A plain holder for a row view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** The same plain holder under the name some adapters use. */
    public static class ItemHolder extends Holder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /** The same plain holder under the name some adapters use. */
    public static class ViewHolder extends Holder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;
    /**
     * Only stored and returned; the list itself does not draw section headers.
     */
    private int sectionsType;
    private boolean disallowInterceptTouchEvents;
    /** Rows whose long press this list handles (they did not handle it themselves). */
    private final java.util.Set<View> listLongClickRows =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<View, Boolean>());

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = positionOf(v);
            // A row that was removed or is disabled gives NO_POSITION and is not reported.
            if (position != NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    };

    private final View.OnLongClickListener rowLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = positionOf(v);
            // The long press counts as handled only when the listener says so; otherwise the row's
            // default handling goes on.
            return position != NO_POSITION && onItemLongClickListener != null
                    && onItemLongClickListener.onItemClick(v, position);
        }
    };

    /**
     * Any change in the number of rows re-checks the empty view; in-place changes leave it as it
     * is.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerView2(Context context) {
        super(context);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // A row that handles its own clicks keeps them; others report through this list.
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(rowClick);
                }
                // Likewise a row that already handles its own long press keeps it.
                if (listLongClickRows.contains(view) || !view.isLongClickable()) {
                    listLongClickRows.add(view);
                    view.setOnLongClickListener(rowLongClick);
                    // Long-clickable only while a long-click listener is set, so without one the
                    // row gets no long-press feedback.
                    view.setLongClickable(onItemLongClickListener != null);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /** The adapter position of a row view, or NO_POSITION if it is gone or not enabled. */
    private int positionOf(View v) {
        // The tapped view may be a row or a view inside a row; the holder that contains it is what
        // gives the position.
        RecyclerView.ViewHolder holder = findContainingViewHolder(v);
        if (holder == null) {
            return NO_POSITION;
        }
        int position = holder.getAdapterPosition();
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (position == NO_POSITION || adapter == null) {
            return NO_POSITION;
        }
        if (adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(holder)) {
            return NO_POSITION;
        }
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        // Updates the rows already attached; rows attached later pick up the listener in the
        // attach callback.
        for (int i = 0; i < getChildCount(); i++) {
            if (listLongClickRows.contains(getChildAt(i))) {
                getChildAt(i).setLongClickable(listener != null);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter<?> old = getAdapter();
        if (old != null) {
            // Detaches the empty observer from the old adapter, so its changes no longer drive
            // this list's empty view.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Re-checks at once, so a new adapter that is already empty shows the empty view.
        updateEmptyView();
    }

    /** A view shown instead of the list while the adapter has no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Rows an adapter fills (or empties) without a notify decide the empty view at the next layout. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout, so a count that changed without a notify is still caught.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // INVISIBLE keeps the list laid out, so the layout checks above keep running while it is
        // hidden. With no empty view set, the list's visibility is left untouched.
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    private boolean fastScrollVisible;

    /**
     * Whether the list's fast-scroll thumb should show. This list draws no letter thumb, so it
     * shows its ordinary scroll bar instead while fast scroll is asked for.
     */
    public void setFastScrollVisible(boolean value) {
        fastScrollVisible = value;
        // Turning fast scroll off leaves the scroll bar on; only the flag is cleared.
        if (value) {
            setVerticalScrollBarEnabled(true);
        }
    }

    /** Turns fast scrolling on: the scroll bar shows while fast scroll is visible. */
    public void enableFastScroll() {
        setFastScrollVisible(true);
    }

    public boolean isFastScrollVisible() {
        return fastScrollVisible;
    }

    /** How section headers are drawn; kept for the adapters that ask for it. */
    public void setSectionsType(int type) {
        sectionsType = type;
    }

    public int getSectionsType() {
        return sectionsType;
    }

    /** When set, a parent may not take this list's touches (for nested horizontal lists). */
    public void setDisallowInterceptTouchEvents(boolean value) {
        disallowInterceptTouchEvents = value;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent e) {
        // Asks only on the first touch down of a gesture, and the request holds for that gesture,
        // so a scrolling parent cannot take it over.
        if (disallowInterceptTouchEvents && getParent() instanceof ViewGroup
                && e.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(e);
    }

    private int topGlowOffset;
    private int bottomGlowOffset;

    /**
     * Where the over-scroll glow starts at the top, below a header drawn over the list; the list
     * does not clip its children to the padding so the glow and the rows can show under it.
     */
    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
        // The top offset only turns off clipping to the padding; the bottom offset leaves clipping
        // as it is.
        setClipToPadding(false);
        invalidate();
    }

    public void setBottomGlowOffset(int offset) {
        bottomGlowOffset = offset;
        invalidate();
    }

    public int getTopGlowOffset() {
        return topGlowOffset;
    }

    public int getBottomGlowOffset() {
        return bottomGlowOffset;
    }

    /** Clears any pressed row highlight (the rows draw their own selector). */
    public void hideSelector() {
        for (int i = 0; i < getChildCount(); i++) {
            // Clears the pressed state on the attached rows; rows in the recycled pool are not
            // touched.
            getChildAt(i).setPressed(false);
        }
    }

    /** Tints the over-scroll glow at both edges. */
    public void setGlowColor(int color) {
        final int glow = color;
        // The factory makes a new glow for each edge direction, all in the same colour; it
        // replaces any factory set before.
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @Override
            protected android.widget.EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                android.widget.EdgeEffect effect = new android.widget.EdgeEffect(view.getContext());
                effect.setColor(glow);
                return effect;
            }
        });
    }
}
