/*
 * Its one method gets only the vertical scroll delta dy.
 */
package presenter;

/**
 * Told when a presenter list that loads more rows is scrolled to its end, so its owner can load
 * the next page.
 */
public interface PresenterItemScrollListener {
    void onScrolled(int dy);
}
