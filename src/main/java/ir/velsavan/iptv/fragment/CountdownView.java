/*
 * Titles the page with the category, then loads page one of its news with progress shown. When the
 * reply comes, earlier rows are cleared, and the page shows either the empty view or one row per
 * item, built and bound by a NewsAdapter straight into linearLayout. A failure shows the error
 * view; onRetry runs the same load again.
 */
package ir.velsavan.iptv.fragment;

import app.melvavio.cells.NewsAdapter;
import app.melvavio.main.R;
import app.network.NetworkApi;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.model.GetNewsListInput;
import ir.velsavan.iptv.model.GetNewsListOutput;
import ir.velsavan.iptv.model.NewsCategoryObject;
import ir.velsavan.iptv.model.NewsObject;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The news of one category, opened from a tile of the news category grid: loads the category's
 * first page from the content server (fetchNewsList) and shows each item as a news row.
 */
public class CountdownView extends PresenterFragment {

    /** How many news items one page asks for. */
    static final int PAGE_SIZE = 30;

    private final NewsCategoryObject category;

    public CountdownView(NewsCategoryObject category) {
        this.category = category;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }

    @Override
    protected void onPageInit() {
        super.onPageInit();
        actionBar.setTitle(category.title);
        loadNews();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadNews();
    }

    private void loadNews() {
        showProgress();
        GetNewsListInput input = new GetNewsListInput();
        input.category_id = category.id;
        // The load always asks from index 0 for PAGE_SIZE items, and no later page is requested.
        input.start_index = 0;
        input.limit = PAGE_SIZE;
        NetworkApi.getInstance(currentAccount).fetchNewsList(input, new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                hideProgress();
                GetNewsListOutput output = (GetNewsListOutput) response.body();
                // Clearing first means a retry replaces the rows and never adds a second copy.
                linearLayout.removeAllViews();
                // With no items the empty view is shown and no rows are added.
                if (output.newsList.isEmpty()) {
                    showEmptyView();
                    return;
                }
                // The adapter is used only to create and bind each row's holder. The rows are
                // added to linearLayout directly, without a list view.
                NewsAdapter presenter = new NewsAdapter(context);
                for (NewsObject news : output.newsList) {
                    NewsAdapter.NewsViewHolder holder = presenter.createViewHolder(linearLayout);
                    presenter.bind(holder, news);
                    linearLayout.addView(holder.itemView);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showErrorView();
            }
        });
    }
}
