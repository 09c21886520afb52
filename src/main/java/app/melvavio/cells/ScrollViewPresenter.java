/*
 * Binds a row that holds a DiscreteScrollView of nested items, drawn by a PresenterAdapter and
 * fetched page by page through ListLoader. Each bind builds a new adapter over the item's own
 * list, sizes the row, restores the last scroll position and requests a page. Later pages are
 * requested when the nested adapter reports load-more and the item's hasLoadMore is set. The
 * paging state (list contents, isLoading and the listInput indices) lives on the
 * ScrollViewListObject. It is therefore kept across holder recycling and shared by the bind and
 * callback paths.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ir.velsavan.iptv.helper.ListLoader;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.ScrollViewListObject;
import logging.ErrorLogger;
import presenter.ListItem;
import presenter.OnLoadMoreListener;
import presenter.PresenterItem;
import adapters.PresenterAdapter;

import java.util.ArrayList;

public class ScrollViewPresenter extends PresenterItem<ScrollViewListObject, ScrollViewPresenter.ScrollViewHolder> {
    private Context context;
    /**
     * This is the number of entries requested per page. A response shorter than this is taken as
     * the end of the list.
     */
    public int pageSize = 100;

    public ScrollViewPresenter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Requests the next page for the holder's current item. It does nothing when the item has no
     * listInput or when a request is already running.
     */
    protected void loadNextPage(ScrollViewHolder holder) {
        final ScrollViewListObject item = holder.item;
        // The adapter is captured here, so the callback notifies the adapter that was bound when
        // the request was made.
        final RecyclerView.Adapter adapter = holder.scrollView.getAdapter();
        final ListInput listInput = item.listInput;
        if (listInput != null) {
            if (!item.isLoading) {
                item.isLoading = true;
                // The indices are 1-based and inclusive. With 30 entries loaded and a pageSize of
                // 100, the request covers first_index 31 to last_index 130.
                listInput.first_index = item.list.size() + 1;
                listInput.last_index = pageSize + item.list.size();
                ListLoader loader = new ListLoader();
                loader.load(context, listInput, new ListLoader.Callback() {
                    @Override
                    public void onResponse(ArrayList<? extends ListItem> objectList, GetListOutput input) {
                        ErrorLogger.log("RecyclerPresenter", "onResponse: " + objectList.size());
                        item.list.addAll(objectList);
                        // The inserted range starts at the old list size. Adding 100 entries to 30
                        // notifies positions 30 through 129.
                        adapter.notifyItemRangeInserted(item.list.size() - objectList.size(), objectList.size());
                        // a short page means the list is exhausted, so loading stays locked
                        if (objectList.size() >= pageSize)
                            item.isLoading = false;
                        // holder.item is read when the response arrives, so the scroll restore
                        // uses whichever item the holder shows at that time.
                        if (holder.item.getLastPosition() >= 0) {
                            holder.scrollView.scrollToPosition(holder.item.getLastPosition());
                        }
                    }

                    // On failure isLoading is cleared, so a later scroll or bind can request the
                    // page again.
                    @Override
                    public void onFailure(Throwable t) {
                        ErrorLogger.log("RecyclerPresenter", "onFailure: " + t);
                        item.isLoading = false;
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(final ScrollViewHolder holder, final ScrollViewListObject item) {
        super.onBindViewHolder(holder, item);
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                if (item.hasLoadMore)
                    loadNextPage(holder);
            }
        };
        // Each bind creates a new adapter that wraps item.list directly, so pages appended later
        // by loadNextPage appear through it.
        PresenterAdapter adapter = new PresenterAdapter(context, item.list, item.presenterSelector, item.onPresenterItemClickListener, onLoadMoreListener);
        holder.scrollView.setAdapter(adapter);

        // A positive itemHeight fixes both the list and the row to that height. Otherwise the list
        // fills the screen height minus the toolbar, which needs the context to be an Activity or
        // the cast throws.
        if (holder.item.itemHeight > 0) {
            holder.scrollView.getLayoutParams().height = item.itemHeight;
            holder.itemView.getLayoutParams().height = item.itemHeight;
        } else {
            holder.scrollView.getLayoutParams().height = ScreenUtils.getScreenHeight(((Activity) context)) - (int) context.getResources().getDimension(R.dimen.toolbar_size);
        }

        if (holder.item.getLastPosition() >= 0) {
            // Any exception from the scroll restore is swallowed, so a bad saved position cannot
            // stop the bind.
            try {
                holder.scrollView.scrollToPosition(holder.item.getLastPosition());
            } catch (Exception ignore) {
            }
        }
        // This runs on every bind, and hasLoadMore is not checked on this path. isLoading blocks
        // duplicate requests, and it stays true after a short page, so no further page is fetched.
        loadNextPage(holder);
    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scrollview_list, parent, false);
        ScrollViewHolder vh = new ScrollViewHolder(view);
        return vh;
    }

    public class ScrollViewHolder extends PresenterItem.BaseViewHolder<ScrollViewListObject> {
        private DiscreteScrollView scrollView;

        public ScrollViewHolder(View view) {
            super(view);
            scrollView = (DiscreteScrollView) view.findViewById(R.id.scrollview);
            scrollView.setItemTransitionTimeMillis(100);
        }
    }
}
