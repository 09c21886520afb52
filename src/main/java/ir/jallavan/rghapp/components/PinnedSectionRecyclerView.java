/*
 * RecyclerListView that can draw a section header over its rows. Its SectionsAdapter keeps a
 * cached index of where each section starts, and uses it to map flat positions to a section and a
 * row. After the rows are drawn, dispatchDraw finds the section of the first visible child, asks
 * the adapter for its header view and measures it off-screen. It then draws the header at the
 * pinned line, or higher when the next section's first row is pushing it up. Header views are
 * cached per section and are never attached to the list.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.velsavan.iptv.fragment.melvavio.RecyclerListView;

/**
 * A list split into sections. With sections type 2 the header of the section at the top stays
 * drawn over the rows (at the pinned offset) until the next section's first row pushes it away.
 */
public class PinnedSectionRecyclerView extends RecyclerListView {

    /** A flat adapter for this list: rows without sections. */
    public abstract static class SectionAdapter extends SelectionAdapter {
    }

    /**
     * An adapter that gives rows by (section, position in section); the flat positions that
     * RecyclerView uses are worked out from the section sizes.
     */
    public abstract static class SectionsAdapter extends SelectionAdapter {
        /**
         * Holds sections + 1 entries: the first flat position of each section, then the total.
         * Sizes 3, 0, 2 give [0, 3, 3, 5].
         */
        private int[] sectionStarts;
        /**
         * -1 marks the index as stale; ensureIndex rebuilds it on the next lookup.
         */
        private int totalCount = -1;

        public SectionsAdapter() {
            // Only full changes, inserts and removals reset the index; other notifications keep
            // the cached section starts.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    totalCount = -1;
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    totalCount = -1;
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    totalCount = -1;
                }
            });
        }

        public abstract int getSectionsCount();

        public abstract int getSectionCount(int section);

        public abstract int getItemViewType(int section, int position);

        public abstract boolean isEnabled(int section, int position);

        public abstract void onBindViewHolder(int section, int position, RecyclerView.ViewHolder holder);

        /** The header for a section, reusing view when it is not null. */
        public abstract View getSectionHeaderView(int section, View view);

        /**
         * Rebuilds the index only when stale, by asking for every section's count once. Every
         * lookup below calls it first.
         */
        private void ensureIndex() {
            if (totalCount >= 0) {
                return;
            }
            int sections = getSectionsCount();
            sectionStarts = new int[sections + 1];
            int count = 0;
            for (int i = 0; i < sections; i++) {
                sectionStarts[i] = count;
                count += getSectionCount(i);
            }
            sectionStarts[sections] = count;
            totalCount = count;
        }

        /** The section of a flat position, or -1 when it is out of range. */
        public int getSectionForPosition(int position) {
            ensureIndex();
            if (position < 0 || position >= totalCount) {
                return -1;
            }
            // Returns the first section whose end lies past the position, so empty sections are
            // skipped. With starts [0, 3, 3, 5], position 3 is not below 3 for sections 0 and 1,
            // but is below 5, so it falls in section 2.
            for (int i = 0; i < sectionStarts.length - 1; i++) {
                if (position < sectionStarts[i + 1]) {
                    return i;
                }
            }
            return -1;
        }

        /** The position inside its section of a flat position, or -1 when it is out of range. */
        public int getPositionInSectionForPosition(int position) {
            int section = getSectionForPosition(position);
            // With starts [0, 3, 3, 5], position 4 is in section 2, at row 4 - 3 = 1.
            return section < 0 ? -1 : position - sectionStarts[section];
        }

        /** The flat position of a section's first row. */
        public int getFirstPositionOfSection(int section) {
            ensureIndex();
            // Clamps the section into the index: a negative section gives 0, and one past the last
            // gives the total count.
            return sectionStarts[Math.max(0, Math.min(section, sectionStarts.length - 1))];
        }

        @Override
        public int getItemCount() {
            ensureIndex();
            return totalCount;
        }

        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            // An out-of-range position gets type 0 instead of reaching the subclass.
            return section < 0 ? 0 : getItemViewType(section, position - sectionStarts[section]);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int section = getSectionForPosition(position);
            if (section >= 0) {
                onBindViewHolder(section, position - sectionStarts[section], holder);
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // A holder being removed has no adapter position (-1), so its section is -1 and it is
            // reported as not enabled.
            int position = holder.getAdapterPosition();
            int section = getSectionForPosition(position);
            return section >= 0 && isEnabled(section, position - sectionStarts[section]);
        }
    }

    /**
     * Only type 2 makes dispatchDraw draw a pinned header.
     */
    private int sectionsType;
    private int pinnedSectionOffsetY;
    /**
     * Header views by section, passed back to getSectionHeaderView for reuse. They belong to one
     * adapter, so setAdapter clears them.
     */
    private final SparseArray<View> headerViews = new SparseArray<>();

    public PinnedSectionRecyclerView(Context context) {
        super(context);
    }

    /** 2 pins the current section's header over the rows; other values draw no headers. */
    public void setSectionsType(int type) {
        sectionsType = type;
        invalidate();
    }

    /** Where the pinned header sits, relative to the list's top padding. */
    public void setPinnedSectionOffsetY(int offset) {
        pinnedSectionOffsetY = offset;
        invalidate();
    }

    /** Drawn under the pinned header, as a shadow over the rows below it. */
    private android.graphics.drawable.Drawable pinnedHeaderShadow;

    public void setPinnedHeaderShadowDrawable(android.graphics.drawable.Drawable drawable) {
        pinnedHeaderShadow = drawable;
        invalidate();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        headerViews.clear();
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it sits over the rows.
        super.dispatchDraw(canvas);
        if (sectionsType == 2 && getAdapter() instanceof SectionsAdapter && getChildCount() > 0) {
            drawPinnedHeader(canvas, (SectionsAdapter) getAdapter());
        }
    }

    private void drawPinnedHeader(Canvas canvas, SectionsAdapter adapter) {
        View first = getChildAt(0);
        // While a child is animating away its position can be NO_POSITION; the section is then -1
        // and nothing is drawn.
        int position = getChildAdapterPosition(first);
        int section = adapter.getSectionForPosition(position);
        if (section < 0) {
            return;
        }
        // The pinned line: the top padding plus the offset set by setPinnedSectionOffsetY.
        int line = getPaddingTop() + pinnedSectionOffsetY;
        // The header pins only once its section's first row has gone above the line.
        if (position == adapter.getFirstPositionOfSection(section) && first.getTop() >= line) {
            return;
        }
        View header = adapter.getSectionHeaderView(section, headerViews.get(section));
        if (header == null) {
            return;
        }
        // Stores whatever view the adapter returned, so the next frame passes it back for reuse.
        headerViews.put(section, header);
        // A hidden or fully transparent header skips the measure and draw work.
        if (header.getAlpha() == 0f || header.getVisibility() != VISIBLE) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header gets the list's inner width exactly and the height it asks for.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at the origin, since the canvas is translated to its place before drawing.
        header.layout(0, 0, width, header.getMeasuredHeight());
        int top = line;
        // The next section's first row pushes the header up as it arrives.
        if (section + 1 < adapter.getSectionsCount()) {
            RecyclerView.ViewHolder next = findViewHolderForAdapterPosition(adapter.getFirstPositionOfSection(section + 1));
            if (next != null && next.itemView.getTop() < top + header.getMeasuredHeight()) {
                // Moves the header up so its bottom meets the next section's first row. With the
                // line at 0, a header 40 tall and the next row's top at 30, the header is drawn
                // from -10 to 30.
                top = next.itemView.getTop() - header.getMeasuredHeight();
            }
        }
        // A partly transparent header is drawn into a layer at its alpha; alpha 0.5 gives 127. An
        // opaque header only needs a plain save.
        int count = header.getAlpha() < 1f
                ? canvas.saveLayerAlpha(getPaddingLeft(), top, getPaddingLeft() + width, top + header.getMeasuredHeight(), (int) (header.getAlpha() * 255))
                : canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        if (pinnedHeaderShadow != null) {
            // The shadow sits directly under the header, with the header's width and the shadow's
            // own intrinsic height.
            pinnedHeaderShadow.setBounds(0, header.getMeasuredHeight(), width, header.getMeasuredHeight() + pinnedHeaderShadow.getIntrinsicHeight());
            pinnedHeaderShadow.draw(canvas);
        }
        // Restores the saved layer or state, so the translate and alpha do not leak into later
        // drawing.
        canvas.restoreToCount(count);
    }
}
