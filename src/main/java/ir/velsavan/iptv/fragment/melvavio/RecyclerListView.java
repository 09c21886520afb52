/*
 * A GestureDetector, fed from an item touch listener, turns touches into taps and long presses.
 * Each one is mapped to a row by selectableChildAt, which checks the list's enabled state, two
 * overridable hooks and the adapter's isEnabled. A tap then goes to the plain listener, or to the
 * extended one when the plain one is unset. An adapter observer shows or hides the optional empty
 * view whenever rows change or the adapter is replaced, and SectionsAdapter flattens sections into
 * adapter positions. An edge effect factory supplies glows that take the colour and offsets set on
 * the list.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.rghapp.components.BaseRecyclerView;

/**
 * A list that reports taps and long presses on its rows by position, asking its adapter which
 * rows may be selected, and that can colour and shift its overscroll glow.
 */
public class RecyclerListView extends BaseRecyclerView {

    /** A tap on a selectable row. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** A long press on a selectable row; true if it was handled. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /** A tap on a selectable row, with where in the row it landed. */
    public interface OnItemClickListenerExtended {
        void onItemClick(View view, int position, float x, float y);
    }

    /** An adapter that says which rows can be tapped. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    /** The plain holder for a row view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /** The holder for a row of a sectioned list. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An adapter whose rows are grouped in sections: section s has getSectionItemCount(s) rows,
     * and the list shows the rows of every section one after another.
     */
    public abstract static class SectionsAdapter extends SelectionAdapter {

        /**
         * Returns the number of sections; getItemCount, toSection and toRowIndex loop from 0 up to
         * this count.
         */
        public abstract int getRowCount();

        public abstract int getSectionItemCount(int section);

        public abstract int getRowType(int section, int row);

        public abstract boolean isRowEnabled(int section, int row);

        public abstract void onBindRowViewHolder(int section, int row, RecyclerView.ViewHolder holder);

        /** A header view for a section, or null when sections have none. */
        public abstract View getSectionHeader(int section, View view);

        @Override
        public int getItemCount() {
            // The sum of all section sizes; sections of 2, 0 and 3 rows give 5.
            int count = 0;
            int sections = getRowCount();
            for (int i = 0; i < sections; i++) {
                count += getSectionItemCount(i);
            }
            return count;
        }

        /** The adapter position of a row of a section. */
        public int toAdapterPosition(int section, int row) {
            // Adds the sizes of all earlier sections, so with sizes 2, 0 and 3, section 2 row 1
            // gives 2 + 0 + 1 = 3; row is not checked against the section's size.
            int position = 0;
            for (int i = 0; i < section; i++) {
                position += getSectionItemCount(i);
            }
            return position + row;
        }

        /** The section of an adapter position, or -1 when it is past the end. */
        public int toSection(int position) {
            int sections = getRowCount();
            // Subtracts each section's size until the position falls inside one. With sizes 2, 0
            // and 3, position 3 passes section 0 (3 - 2 = 1) and section 1 (1 - 0 = 1), then
            // returns 2. An empty section is never returned.
            for (int i = 0; i < sections; i++) {
                int count = getSectionItemCount(i);
                if (position < count) {
                    return i;
                }
                position -= count;
            }
            return -1;
        }

        /** The row within its section of an adapter position. */
        public int toRowIndex(int position) {
            int sections = getRowCount();
            for (int i = 0; i < sections; i++) {
                int count = getSectionItemCount(i);
                if (position < count) {
                    // The same walk as toSection, returning what is left of the position; position
                    // 3 with sizes 2, 0 and 3 gives row 1.
                    return position;
                }
                position -= count;
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            // Both lookups walk the sections, so each call costs time in proportion to the number
            // of sections.
            return getRowType(toSection(position), toRowIndex(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindRowViewHolder(toSection(position), toRowIndex(position), holder);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // A holder with no adapter position, such as one being removed, is never enabled.
            return position != NO_POSITION && isRowEnabled(toSection(position), toRowIndex(position));
        }
    }

    private View emptyView;
    /**
     * Registered only on the current adapter. Only full changes, inserts and removals are watched,
     * since moves and item changes leave the row count as it is.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    private OnItemClickListener onItemClickListener;
    private OnItemClickListenerExtended onItemClickListenerExtended;
    private OnItemLongClickListener onItemLongClickListener;
    private int glowColor;
    private int topGlowOffset;
    private int bottomGlowOffset;
    private final GestureDetector gestureDetector;

    public RecyclerListView(Context context) {
        super(context);
        // Returning true from onDown lets the detector go on to report taps and long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = selectableChildAt(e);
                // When both click listeners are set, only the plain one is called.
                if (child != null && onItemClickListener != null) {
                    child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                    return true;
                }
                if (child != null && onItemClickListenerExtended != null) {
                    child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onItemClickListenerExtended.onItemClick(child, getChildAdapterPosition(child),
                            e.getX() - child.getLeft(), e.getY() - child.getTop());
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = selectableChildAt(e);
                if (child != null && onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(child, getChildAdapterPosition(child))) {
                    child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // Starting at -1 means the first event is never taken for a repeat.
            private long lastTime = -1;
            private int lastAction = -1;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // RecyclerView may offer the same event twice (from its intercept and from its
                // own touch handling); the detector must see each event once.
                if (e.getEventTime() == lastTime && e.getActionMasked() == lastAction) {
                    return false;
                }
                lastTime = e.getEventTime();
                lastAction = e.getActionMasked();
                // Only an idle list feeds the detector, so touches that arrive while the list is
                // dragged or settling produce no tap or long press.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    gestureDetector.onTouchEvent(e);
                }
                // Always returns false, so RecyclerView keeps its own scrolling; this listener
                // only watches the events.
                return false;
            }
        });
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                // Every edge gets a ShiftedEdgeEffect, and edges other than top and bottom get no
                // shift.
                return new ShiftedEdgeEffect(view.getContext(), direction);
            }
        });
    }

    /** The row under the touch if the adapter lets it be selected there, else null. */
    private View selectableChildAt(MotionEvent e) {
        // A disabled list (see AndroidUtilities.setRecyclerViewTouchable) selects no row.
        View child = isEnabled() ? findChildViewUnder(e.getX(), e.getY()) : null;
        if (child == null || !allowSelectChildAtPosition(e.getX(), e.getY()) || !allowSelectChildAtPosition(child)) {
            return null;
        }
        RecyclerView.ViewHolder holder = getChildViewHolder(child);
        // A row that is being removed or is not yet bound has no adapter position and is not
        // selected.
        if (holder == null || holder.getAdapterPosition() == NO_POSITION) {
            return null;
        }
        Adapter<?> adapter = getAdapter();
        // Adapters that do not extend SelectionAdapter leave every row selectable.
        if (adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(holder)) {
            return null;
        }
        return child;
    }

    /** A view shown while the adapter has no rows and hidden otherwise. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Takes the observer off the old adapter, so that adapter no longer updates this empty
        // view.
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs even for a null adapter, which counts as empty and so shows the empty view.
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    /** Lists whose rows can sit under another view narrow where a touch selects. */
    protected boolean allowSelectChildAtPosition(float x, float y) {
        return true;
    }

    /** Lists whose rows are not all selectable refuse some rows by their view. */
    protected boolean allowSelectChildAtPosition(View child) {
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListenerExtended listener) {
        onItemClickListenerExtended = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** The colour of the overscroll glow; 0 keeps the platform colour. */
    public void setGlowColor(int color) {
        // The colour is read in ShiftedEdgeEffect.draw, so the redraw applies it to glows that
        // already exist.
        glowColor = color;
        invalidate();
    }

    /** Moves the top glow down, for lists whose visible part starts below their top. */
    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
        invalidate();
    }

    public void setBottomGlowOffset(int offset) {
        bottomGlowOffset = offset;
        invalidate();
    }

    /** Redraws every row, for rows that animate without changing. */
    public void invalidateViews() {
        // Reaches only the attached rows; rows bound later draw fresh anyway.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** The glow of one edge, coloured with glowColor and shifted by the glow offsets. */
    private class ShiftedEdgeEffect extends EdgeEffect {
        private final int direction;

        ShiftedEdgeEffect(Context context, int direction) {
            super(context);
            this.direction = direction;
        }

        @Override
        public boolean draw(Canvas canvas) {
            // Set on each draw, so a colour change reaches glows created earlier.
            if (glowColor != 0) {
                setColor(glowColor);
            }
            // The bottom glow is drawn on a canvas turned half a circle, so a positive shift moves
            // it up.
            int shift = direction == EdgeEffectFactory.DIRECTION_TOP ? topGlowOffset
                    : direction == EdgeEffectFactory.DIRECTION_BOTTOM ? bottomGlowOffset : 0;
            if (shift == 0) {
                return super.draw(canvas);
            }
            // Save, translate and restore keep the shift from reaching later drawing;
            // topGlowOffset 100 draws the top glow 100 pixels lower.
            int count = canvas.save();
            canvas.translate(0, shift);
            // The result, which says whether the glow still animates, is passed on unchanged.
            boolean more = super.draw(canvas);
            canvas.restoreToCount(count);
            return more;
        }
    }
}
