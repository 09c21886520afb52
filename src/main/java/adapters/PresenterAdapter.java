package adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.EnumMap;
import java.util.List;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import presenter.ListItem;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;

/**
 * The RecyclerView adapter of presenter lists: each row's item says its kind
 * (ListItem.getPresenterType), the factory gives one presenter per kind, and that presenter makes
 * and fills the row. A tap on a row goes to the click listener with the row's holder. The list is
 * the caller's own: it changes it and calls the notify methods.
 */
public class PresenterAdapter extends RecyclerView.Adapter<PresenterItem.BaseViewHolder> {

    private final Context context;
    private final List<? extends ListItem> items;
    private final PresenterItemFactory factory;
    private final PresenterItemClickListener clickListener;
    private final EnumMap<PresenterItemType, PresenterItem> presenters = new EnumMap<>(PresenterItemType.class);
    /** A listener the list's owner passes along (scroll or load-more); kept for it. */
    public final Object extraListener;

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
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PresenterItemType type = items.get(position).getPresenterType();
        return type == null ? -1 : type.ordinal();
    }

    private PresenterItem presenterFor(PresenterItemType type) {
        PresenterItem presenter = presenters.get(type);
        if (presenter == null) {
            presenter = factory.create(type);
            if (presenter == null) {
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
        final PresenterItem.BaseViewHolder holder = presenterFor(PresenterItemType.values()[viewType]).onCreateViewHolder(parent);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(holder);
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(PresenterItem.BaseViewHolder holder, int position) {
        ListItem item = items.get(position);
        presenterFor(item.getPresenterType()).onBindViewHolder(holder, item);
    }
}
