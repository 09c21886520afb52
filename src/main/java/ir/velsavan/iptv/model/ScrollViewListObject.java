/*
 * Holds the paging state of one carousel row: listInput says what to fetch, list gathers each
 * page's rows, and isLoading with hasLoadMore gate further fetches. The carousel position is kept
 * through getLastPosition and setLastPosition, so a row that is shown again can scroll back to it.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

import presenter.ListItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;

/**
 * A row holding a paged horizontal carousel (app.melvavio.cells.ScrollViewPresenter): the list it
 * loads, the rows loaded so far and how they are shown, and the carousel position to come back
 * to when the row is shown again.
 */
public class ScrollViewListObject extends ListItem {
    /** Names the list to load; its first_index and last_index are set per page. */
    public ListInput listInput;
    /** The rows loaded so far. */
    public final ArrayList<ListItem> list = new ArrayList<>();
    /** Set while a page loads, and kept set once the list has no more pages. */
    public boolean isLoading;
    /** Whether scrolling to the end may load another page. */
    public boolean hasLoadMore = true;
    /** Makes the presenter for each row's kind. */
    public PresenterItemFactory presenterSelector;
    /** Hears taps on the carousel's rows. */
    public PresenterItemClickListener onPresenterItemClickListener;
    /** Height of the row in pixels; 0 or less fills the screen below the toolbar. */
    public int itemHeight;
    /**
     * Starts at -1, the value getLastPosition reports as no position to restore, until
     * setLastPosition is first called.
     */
    private int lastPosition = -1;

    public ScrollViewListObject(ListInput listInput) {
        // Keeps the given ListInput itself, not a copy, and does not check it for null.
        this.listInput = listInput;
    }

    /** The carousel position to restore, or -1 for none. */
    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int position) {
        lastPosition = position;
    }
}
