/*
 * Describes one horizontal list row in one of two modes, chosen by the constructor. The registry
 * mode keeps a fixed items list and a PresenterRegistry. The factory mode takes its items from a
 * ListInput, shares that one ArrayList as both list and items, and uses presenterItemFactory with
 * a null registry. getShownItems picks between the two: list when it is set, else items.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

import presenter.ListItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;
import presenter.PresenterRegistry;

/**
 * A horizontal list shown as one row of a screen (the search screen's category strip): its items,
 * the registry that makes their presenters, and how the list behaves. With isLoop the list repeats
 * its items without end (positions are taken modulo the item count); with isSaveSelected a tapped
 * item becomes the one selected item (its presenterIsSelected, for TabObject items).
 */
public class RecyclerViewListObject extends ListItem {

    /**
     * Final, so the reference never changes after construction, though the items inside may still
     * change.
     */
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
    /**
     * The items of a list its owner edits in place (media picker row): set by the factory-based
     * constructor, and then the list shown instead of items. The owner calls the adapter's notify
     * methods after each change.
     */
    public ArrayList<ListItem> list;
    /** Gives the presenters of a factory-based list (instead of presenterRegistry). */
    public PresenterItemFactory presenterItemFactory;
    /** The context the list's rows are made in (the activity that hosts the list). */
    public android.content.Context listHost;
    /** Whether the row shows a "more" text beside its title. */
    public boolean hasMoreText;
    /** Height in px of the list's items; 0 leaves the list's height to its items. */
    public int itemHeight;
    /** Gap in dp after and below each item. */
    public int decorationSize;

    public RecyclerViewListObject(ArrayList<? extends ListItem> items, PresenterRegistry presenterRegistry, PresenterItemClickListener listener) {
        // A null input becomes an empty list, so items is never null; list stays null in this
        // mode, so getShownItems returns items.
        this.items = items != null ? items : new ArrayList<>();
        this.presenterRegistry = presenterRegistry;
        this.onPresenterItemClickListener = listener;
    }

    /** A list whose items start as the input's local items and whose presenters come from the factory. */
    public RecyclerViewListObject(ListInput listInput, PresenterItemFactory factory, android.content.Context listHost) {
        // A null listInput gives a fresh empty list; otherwise the input's own items list is used,
        // not a copy, so edits made through either one show in both.
        this.list = listInput != null ? listInput.items : new ArrayList<>();
        // items points at the same object as list, so items and getShownItems always agree in this
        // mode.
        this.items = this.list;
        // presenterRegistry is final, so it must be assigned here even though presenters come from
        // presenterItemFactory instead.
        this.presenterRegistry = null;
        this.presenterItemFactory = factory;
        this.listHost = listHost;
    }

    /** The items shown now: the owner's list when it has one, else items. */
    public java.util.List<? extends ListItem> getShownItems() {
        return list != null ? list : items;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
