package presenter;

/**
 * Told when a paged list is scrolled near its end, with the number of the page to load next.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int page);
}
