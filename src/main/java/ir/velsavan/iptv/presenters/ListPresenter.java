/*
 * Builds its row in code: a vertical LinearLayout with a title TextView above a horizontal
 * RecyclerView, created once by onCreateViewHolder and filled by onBindViewHolder. Each bind sets
 * a new ItemsAdapter, which makes a presenter for an item kind on first use and caches it; the
 * view types are the kinds' ordinals. Every position lookup reads getShownItems again. A tap first
 * updates TabObject selection and refreshes the adapter, then calls the list's listener with the
 * tapped holder.
 */
package ir.velsavan.iptv.presenters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velsavan.iptv.model.RecyclerViewListObject;
import ir.velsavan.iptv.model.TabObject;
import presenter.ListItem;
import presenter.PresenterItem;

/**
 * Presents a RecyclerViewListObject: a row holding an optional title and a horizontal list whose
 * items are drawn by the presenters that the object's registry makes for their kinds. In a looped
 * list the positions run without end and map to items modulo their count. A tap goes to the
 * object's click listener; with isSaveSelected the tapped TabObject becomes the only selected one.
 */
public class ListPresenter extends PresenterItem<RecyclerViewListObject, ListPresenter.ListPresenterHolder> {

    public ListPresenter(Context context) {
        super(context);
    }

    /** Makes the row for this list object and fills it. */
    public ListPresenterHolder createViewHolder(RecyclerViewListObject listObject) {
        // A null parent is enough because onCreateViewHolder below builds its views in code and
        // never reads the parent.
        ListPresenterHolder holder = onCreateViewHolder((ViewGroup) null);
        onBindViewHolder(holder, listObject);
        return holder;
    }

    /** The same as createViewHolder(RecyclerViewListObject). */
    public ListPresenterHolder createListHolder(RecyclerViewListObject listObject) {
        return createViewHolder(listObject);
    }

    @Override
    public ListPresenterHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(context);
        layout.addView(titleView);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ListPresenterHolder(layout, titleView, recyclerView);
    }

    @Override
    public void onBindViewHolder(ListPresenterHolder holder, RecyclerViewListObject item) {
        super.onBindViewHolder(holder, item);
        // The title is shown only when hastTitle is set and the text is non-null; setText still
        // runs with a null text.
        holder.titleView.setVisibility(item.hastTitle && item.title != null ? View.VISIBLE : View.GONE);
        holder.titleView.setText(item.title);
        // A fresh adapter on every bind drops the presenters cached for the previous object, so a
        // rebound holder never reuses another list's presenters.
        holder.recyclerView.setAdapter(new ItemsAdapter(item));
        // Example: itemHeight 300 px and decorationSize 8 give a height of 300 px plus 8 dp, which
        // leaves room for the bottom gap the decoration adds. When itemHeight is 0 or less, the
        // height is left as it was.
        if (item.itemHeight > 0) {
            holder.recyclerView.getLayoutParams().height = item.itemHeight + ir.jallavan.messenger.AndroidUtilities.dp(item.decorationSize);
        }
        // The decoration is added only when the list has none, so rebinding the holder does not
        // stack gaps; the gap from the first bind stays in use.
        if (item.decorationSize > 0 && holder.recyclerView.getItemDecorationCount() == 0) {
            final int gap = ir.jallavan.messenger.AndroidUtilities.dp(item.decorationSize);
            holder.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each item gets the gap on its right and bottom edges only, the last item
                    // included.
                    outRect.set(0, 0, gap, gap);
                }
            });
        }
    }

    /** The row of a list object: its view, title and the horizontal list. */
    public static class ListPresenterHolder extends PresenterItem.BaseViewHolder<RecyclerViewListObject> {
        public final TextView titleView;
        public final RecyclerView recyclerView;

        public ListPresenterHolder(View itemView, TextView titleView, RecyclerView recyclerView) {
            super(itemView);
            this.titleView = titleView;
            this.recyclerView = recyclerView;
        }
    }

    /** The list's adapter: one presenter per item kind, made by the object's registry. */
    private static class ItemsAdapter extends RecyclerView.Adapter<PresenterItem.BaseViewHolder> {
        private final RecyclerViewListObject list;
        /**
         * Holds one presenter per kind, filled lazily by presenterFor for as long as this adapter
         * lives.
         */
        private final java.util.EnumMap<ir.velsavan.iptv.presenter.abstracts.PresenterItemType, PresenterItem> presenters =
                new java.util.EnumMap<>(ir.velsavan.iptv.presenter.abstracts.PresenterItemType.class);

        ItemsAdapter(RecyclerViewListObject list) {
            this.list = list;
        }

        private ListItem itemAt(int position) {
            // Example: with 4 shown items, position 10 maps to item 2; in a list that does not
            // loop, positions stay below the size, so the modulo leaves them unchanged.
            // getItemCount reports 0 for an empty list, so this is never reached with a zero
            // divisor.
            return list.getShownItems().get(position % list.getShownItems().size());
        }

        private PresenterItem presenterFor(ir.velsavan.iptv.presenter.abstracts.PresenterItemType type) {
            PresenterItem presenter = presenters.get(type);
            if (presenter == null) {
                // The object's factory is preferred and the registry is used only when no factory
                // is set; a missing presenter throws rather than returning a null holder.
                presenter = list.presenterItemFactory != null ? list.presenterItemFactory.create(type) : list.presenterRegistry.create(type);
                if (presenter == null) {
                    throw new IllegalStateException("No presenter for " + type);
                }
                presenters.put(type, presenter);
            }
            return presenter;
        }

        @Override
        public int getItemCount() {
            if (list.getShownItems().isEmpty()) {
                return 0;
            }
            // A loop list reports Integer.MAX_VALUE, so it keeps scrolling forward with no visible
            // end.
            return list.isLoop ? Integer.MAX_VALUE : list.getShownItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the kind's ordinal, so onCreateViewHolder can turn it back into the
            // kind with values().
            return itemAt(position).getPresenterType().ordinal();
        }

        @Override
        @SuppressWarnings("unchecked")
        public PresenterItem.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PresenterItem.BaseViewHolder holder = presenterFor(ir.velsavan.iptv.presenter.abstracts.PresenterItemType.values()[viewType]).onCreateViewHolder(parent);
            holder.itemView.setOnClickListener(v -> {
                // A holder that is being removed, or is not yet laid out, has no position and
                // ignores the tap.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Uses the item the holder keeps: every other TabObject in the shown items is
                // unselected, so only the tapped one stays selected, and notifyDataSetChanged
                // redraws all rows to show it.
                if (list.isSaveSelected && holder.item instanceof TabObject) {
                    for (ListItem other : list.getShownItems()) {
                        if (other instanceof TabObject) {
                            ((TabObject) other).presenterIsSelected = other == holder.item;
                        }
                    }
                    notifyDataSetChanged();
                }
                // The listener runs after the selection has changed, so it sees the new state; it
                // receives the holder, not a position.
                if (list.onPresenterItemClickListener != null) {
                    list.onPresenterItemClickListener.onItemClick(holder);
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(PresenterItem.BaseViewHolder holder, int position) {
            // Binding goes through the same cached presenter that created the holder for this
            // kind.
            ListItem item = itemAt(position);
            presenterFor(item.getPresenterType()).onBindViewHolder(holder, item);
        }
    }
}
