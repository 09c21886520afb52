package presenter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of a presenter: the object that makes and fills the row view for one kind of
 * ListItem in a presenter list.
 */
public abstract class PresenterItem<T extends ListItem> {

    protected final Context context;

    public PresenterItem(Context context) {
        this.context = context;
    }

    /** A row of a presenter list, remembering the item it shows. */
    public static class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        public T item;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
