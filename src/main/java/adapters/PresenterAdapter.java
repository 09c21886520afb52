/*
 * Drives a RecyclerView from the caller's ListItem list through one presenter per item kind. View
 * types are the ordinals of PresenterItemType. presenterFor asks the factory for a presenter on
 * first use and caches it, so creating and binding a row use the same instance. getItem and
 * getItemCount read the filtered list when a filter is set and the caller's items otherwise, so
 * every position follows the current filter. extraListener is checked by type: a scroll listener
 * gets the RecyclerView listener installed on attach, and a load-more listener is told from bind.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import android.widget.Filter;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import presenter.ListItem;
import presenter.OnLoadMoreListener;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;
import presenter.PresenterItemScrollListener;

/**
 * The RecyclerView adapter of presenter lists: each row's item says its kind
 * (ListItem.getPresenterType), the factory gives one presenter per kind, and that presenter makes
 * and fills the row. A tap on a row goes to the click listener with the row's holder. The list is
 * the caller's own: it changes it and calls the notify methods. With multiSelect a tap also
 * toggles the row's item in selectedItems (in the order picked); getFilter narrows the shown rows
 * to the items whose title contains a text; with loadMoreEnabled a scroll that reaches the end
 * tells a PresenterItemScrollListener passed as the fifth argument, and an OnLoadMoreListener
 * passed there hears (with the row count) when the last row is shown.
 */
public class PresenterAdapter extends RecyclerView.Adapter<PresenterItem.BaseViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept as given, so its later changes show once the caller notifies.
     */
    private final List<? extends ListItem> items;
    private final PresenterItemFactory factory;
    private final PresenterItemClickListener clickListener;
    /**
     * One presenter per kind, created on first use by presenterFor.
     */
    private final EnumMap<PresenterItemType, PresenterItem> presenters = new EnumMap<>(PresenterItemType.class);
    /** A listener the list's owner passes along (scroll or load-more); kept for it. */
    public final Object extraListener;

    /** The picked items, in the order picked (multiSelect lists). */
    public final LinkedHashMap<ListItem, ListItem> selectedItems = new LinkedHashMap<>();
    /** A tap picks or unpicks the row's item instead of only reporting it. */
    public boolean multiSelect;
    /** Picked rows show their mark (the presenters draw it from the item). */
    public boolean showCheckBox;
    /** A scroll to the end asks the owner for more rows. */
    public boolean loadMoreEnabled;
    /** The owner expects more rows to come (shown as still loading). */
    public boolean showLoadMore;
    /** The rows shown while a filter is set; null shows every item. */
    private List<ListItem> filtered;

    public PresenterAdapter(Context context, List<? extends ListItem> items, PresenterItemFactory factory,
                            PresenterItemClickListener clickListener, Object extraListener) {
        this.context = context;
        this.items = items;
        this.factory = factory;
        this.clickListener = clickListener;
        this.extraListener = extraListener;
    }

    public Context getContext() {
        return context;
    }

    public ListItem getItem(int position) {
        // Positions count the shown rows: entries of filtered while a filter is set, otherwise
        // entries of items.
        return filtered != null ? filtered.get(position) : items.get(position);
    }

    @Override
    public int getItemCount() {
        if (filtered != null) {
            return filtered.size();
        }
        // A null items list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PresenterItemType type = getItem(position).getPresenterType();
        // A null kind becomes -1, which onCreateViewHolder refuses with an exception.
        return type == null ? -1 : type.ordinal();
    }

    private PresenterItem presenterFor(PresenterItemType type) {
        PresenterItem presenter = presenters.get(type);
        if (presenter == null) {
            // Example: the first row of a kind calls factory.create once, and later rows of that
            // kind reuse the cached presenter.
            presenter = factory.create(type);
            if (presenter == null) {
                // A kind the factory cannot serve stops the list with an exception at the first
                // row of that kind.
                throw new IllegalStateException("No presenter for " + type);
            }
            presenters.put(type, presenter);
        }
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PresenterItem.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            throw new IllegalStateException("A row without a presenter kind");
        }
        // The view type is the enum ordinal, so values()[viewType] recovers the kind.
        final PresenterItem.BaseViewHolder holder = presenterFor(PresenterItemType.values()[viewType]).onCreateViewHolder(parent);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, since the holder may have been reused or moved
                // after it was created.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Selection changes before the click listener runs, so the listener already
                    // sees the new selectedItems and the item's selected flag.
                    if (multiSelect) {
                        toggleSelected(getItem(position));
                        notifyItemChanged(position);
                    }
                    clickListener.onItemClick(holder);
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(PresenterItem.BaseViewHolder holder, int position) {
        ListItem item = getItem(position);
        presenterFor(item.getPresenterType()).onBindViewHolder(holder, item);
        // Fires on every bind of the last row, rebinds after a notify included, with the row count
        // at that time; the listener may therefore hear the same count more than once.
        if (extraListener instanceof OnLoadMoreListener && position == getItemCount() - 1) {
            ((OnLoadMoreListener) extraListener).onLoadMore(getItemCount());
        }
    }

    /** Picks the item, or unpicks it when it is picked already. */
    public void toggleSelected(ListItem item) {
        // remove returns null when the item was not picked, so one map call both tests and
        // unpicks. Re-adding the item puts it at the end of the pick order.
        boolean selected = selectedItems.remove(item) == null;
        if (selected) {
            selectedItems.put(item, item);
        }
        // The item's own flag mirrors the map, and the presenters draw the mark from it.
        item.setPresenterSelected(selected);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Only a downward scroll (dy > 0) that cannot scroll any further down counts as
            // reaching the end.
            if (loadMoreEnabled && dy > 0 && !view.canScrollVertically(1)) {
                ((PresenterItemScrollListener) extraListener).onScrolled(dy);
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Installed only when the owner passed a scroll listener, which keeps the cast in
        // onScrolled valid; removing it first avoids adding it twice.
        if (extraListener instanceof PresenterItemScrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removed unconditionally; removing a listener that was never added has no effect.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Narrows the shown rows to the items whose title contains the text (case ignored); an empty
     * text shows every item again. Items added later are matched when the filter runs next.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null values mean no filter: publishResults then sets filtered to null, and every
                // item shows again.
                if (constraint == null || constraint.length() == 0) {
                    results.values = null;
                    return results;
                }
                // Locale.ROOT keeps the lowercasing the same whatever the device locale is.
                String query = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<ListItem> matches = new ArrayList<>();
                // A copy is walked because filtering runs on a worker thread while the caller may
                // change items on the main thread.
                for (ListItem item : new ArrayList<ListItem>(items)) {
                    String title = item.getTitle();
                    if (title != null && title.toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(item);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so filtered is only ever replaced there,
                // just before the rebind.
                filtered = (List<ListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
