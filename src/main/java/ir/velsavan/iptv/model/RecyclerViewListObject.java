package ir.velsavan.iptv.model;

import java.util.ArrayList;

import presenter.ListItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterRegistry;

/**
 * A horizontal list shown as one row of a screen (the search screen's category strip): its items,
 * the registry that makes their presenters, and how the list behaves. With isLoop the list repeats
 * its items without end (positions are taken modulo the item count); with isSaveSelected a tapped
 * item becomes the one selected item (its presenterIsSelected, for TabObject items).
 */
public class RecyclerViewListObject extends ListItem {

    public final ArrayList<? extends ListItem> items;
    public final PresenterRegistry presenterRegistry;
    public PresenterItemClickListener onPresenterItemClickListener;
    /** Whether the row shows a title above the list. */
    public boolean hastTitle = true;
    /** Whether the list asks for more items at its end. */
    public boolean hasLoadMore;
    public boolean isLoop;
    public boolean isSaveSelected;
    public String title;

    public RecyclerViewListObject(ArrayList<? extends ListItem> items, PresenterRegistry presenterRegistry, PresenterItemClickListener listener) {
        this.items = items != null ? items : new ArrayList<>();
        this.presenterRegistry = presenterRegistry;
        this.onPresenterItemClickListener = listener;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
