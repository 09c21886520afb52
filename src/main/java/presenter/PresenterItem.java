/*
 * Adapters ask a presenter for a holder, then bind items through it. Each of these two calls
 * exists under two names, and whichever name a subclass overrides is reached through the other.
 */
package presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of a presenter: the object that makes and fills the row view for one kind of
 * ListItem in a presenter list.
 */
public abstract class PresenterItem<T extends ListItem, VH extends PresenterItem.BaseViewHolder<T>> {

    protected final Context context;

    public PresenterItem(Context context) {
        this.context = context;
    }

    /**
     * Makes an empty row view (and its holder) for this presenter's kind of item. Presenters
     * override this or createViewHolder (the older name), and each of the two calls the other.
     */
    public VH onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    /** The older name of onCreateViewHolder. */
    public VH createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    /** Fills the row with the item, through bind (the name most presenters override). */
    public void onBindViewHolder(VH holder, T item) {
        bind(holder, item);
    }

    /** Fills the row with the item; the base remembers the item in the holder. */
    public void bind(VH holder, T item) {
        // A subclass that overrides bind without calling super leaves holder.item as it was: null
        // on a new holder, or the previous item on a recycled one.
        holder.item = item;
    }

    /** A row of a presenter list, remembering the item it shows. */
    public static class BaseViewHolder<T extends ListItem> extends RecyclerView.ViewHolder {
        /**
         * Set only by the base bind, and null until the first bind.
         */
        public T item;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
