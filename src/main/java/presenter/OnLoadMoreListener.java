/*
 * Has one method, so it can be given as a lambda or method reference.
 */
package presenter;

/**
 * Told when a paged list shows its last row, with the number of rows it holds so far.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int page);
}
