/*
 * RecyclerView2 whose adapter is written as sections of rows. RecyclerListView.SectionsAdapter
 * turns a flat list position into a section and row by walking the sections' row counts on every
 * call, with no cache. Item count, view type, binding and enabled checks all go through that
 * mapping.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list view of the sectioned lists (letter sections of contacts): a RecyclerView2 whose
 * adapter is written per section and row and flattened here into list positions.
 */
public class RecyclerListView extends RecyclerView2 {

    public RecyclerListView(Context context) {
        super(context);
    }

    /**
     * An adapter written as sections of rows. Subclasses say how many sections there are, how
     * many rows each has, and create, type and bind a row by (section, row); this base maps list
     * positions to sections and rows and back.
     */
    public abstract static class SectionsAdapter extends RecyclerView2.SelectionAdapter {

        /** The number of sections. */
        public abstract int getSectionCount();

        /** The number of rows in the section. */
        public abstract int getRowCount(int section);

        /** The view type of a row. */
        public abstract int getItemViewType(int section, int row);

        /** Whether a row may be tapped. */
        public abstract boolean isEnabledItem(int section, int row);

        /** Binds a row. */
        public abstract void onBindViewHolder(int section, int row, RecyclerView.ViewHolder holder);

        /** The letter of the section the list position is in, for the fast-scroll bubble. */
        public abstract String getSectionTitle(int position);

        /** The list position at a scroll fraction (0..1). */
        public abstract int scaleToRows(float progress);

        /** The pinned header view of a section, reusing view when not null. */
        public abstract View getView(int section, View view);

        /** The total number of rows of all sections. */
        public int getTotalItemCount() {
            // Asks every section for its count on each call, so data changes need no index to be
            // reset.
            int total = 0;
            int count = getSectionCount();
            for (int i = 0; i < count; i++) {
                total += getRowCount(i);
            }
            return total;
        }

        @Override
        public int getItemCount() {
            return getTotalItemCount();
        }

        /** The section of a list position, or -1 past the end. */
        public int getSectionForPosition(int position) {
            // Walks the sections, adding up rows until the position falls inside one. With counts
            // 2, 0, 3, position 2 skips sections 0 and 1 and lands in section 2. A position past
            // the end gives -1.
            if (position < 0) {
                return -1;
            }
            int start = 0;
            int count = getSectionCount();
            for (int i = 0; i < count; i++) {
                int rows = getRowCount(i);
                if (position < start + rows) {
                    return i;
                }
                start += rows;
            }
            return -1;
        }

        /** The row inside its section of a list position, or -1 past the end. */
        public int getPositionInSectionForPosition(int position) {
            if (position < 0) {
                return -1;
            }
            int start = 0;
            int count = getSectionCount();
            for (int i = 0; i < count; i++) {
                int rows = getRowCount(i);
                if (position < start + rows) {
                    // With counts 2, 0, 3, position 4 gives row 4 - 2 = 2 of section 2.
                    return position - start;
                }
                start += rows;
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            // Both lookups walk the sections again. An out-of-range position reaches the subclass
            // as section -1 and row -1.
            return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The subclass binds by section and row; positions come from RecyclerView and lie
            // inside the item count.
            onBindViewHolder(getSectionForPosition(position), getPositionInSectionForPosition(position), holder);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // A holder being removed reports position -1, which maps to -1 and is then reported as
            // not enabled.
            int position = holder.getAdapterPosition();
            int section = getSectionForPosition(position);
            int row = getPositionInSectionForPosition(position);
            return section >= 0 && row >= 0 && isEnabledItem(section, row);
        }
    }

    /** A plain holder for a row view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
