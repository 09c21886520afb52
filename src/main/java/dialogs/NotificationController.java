/*
 * Drives a full-screen list dialog whose subclass supplies the layout; listInput and adapter are
 * set from outside this class. After onCreate has bound the views, loadItems pulls rows: a local
 * list in one go, or a bot selection one page at a time, chained through start ids. loading, page,
 * hasMore and nextStartId are shared between loadItems and the response handlers, and they guard
 * against overlapping or stale requests. onStop stops the request in flight. Every result ends in
 * onPage or onPageFailed, which grow items, switch among the progress, empty and error views, and
 * notify the adapter and listLoadListener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.PresenterAdapter;
import app.melvavio.main.R;
import io.reactivex.disposables.Disposable;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.ListHelper;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.GetBotSelectionInput;
import ir.velsavan.iptv.model.GetBotSelectionOutput;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.MessangerOutput;
import org.jallavan.messenger.voip.ui.UserConfig;
import presenter.ListItem;
import retrofit2.Call;

/**
 * The base of the full-screen list dialogs (the bot selection dialog): a dialog twin of
 * PresenterFragment. It inflates the subclass's layout (an action bar strip, a header, a list with
 * an empty, an error and a progress view), and loads the rows that listInput names: a local list
 * at once, a bot selection page by page (getBotSelection, through the messenger client when a bot
 * guid is given, else from the selection's own address). Each page is added to items, the adapter
 * is told, and listLoadListener hears of it.
 */
public abstract class NotificationController extends Dialog {

    /** Rows asked for per page of a bot selection. */
    private static final String PAGE_SIZE = "20";

    protected ListInput listInput;
    /**
     * Every row shown so far, in load order; here pages are only appended, never replaced.
     */
    protected final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Until this is set, loads still fill items but nothing is redrawn.
     */
    protected PresenterAdapter adapter;
    protected View emptyView;
    protected View errorView;
    protected View progressView;
    protected ViewGroup headerLayout;
    protected RecyclerView recyclerView;
    protected DialogActionBar actionBar;
    /** A first page (or the local list) has been shown. */
    protected boolean loaded;
    /** The server said more pages follow. */
    protected boolean hasMore = true;
    /** Pages loaded so far; 0 loads from the first page again. */
    protected int page;
    /**
     * The cursor the server returned with the last page; it is sent as start_id for every page
     * after the first.
     */
    protected String nextStartId;
    protected ListHelper.ListLoadListener listLoadListener;

    /**
     * Captured when the dialog is made, so all page requests use that account.
     */
    private final int account = UserConfig.selectedAccount;
    /**
     * True from sending a page request until its result is handled or onStop runs; it blocks a
     * second, overlapping load.
     */
    private boolean loading;
    /**
     * Handles to the latest request on either route, kept only so that onStop can stop it.
     */
    private Disposable pageRequest;
    private Call<?> pageCall;

    public NotificationController(Context context) {
        super(context);
    }

    /** The layout of the dialog: activity_presenter_base_with_fixed_linearlayout_and_recycler or one with the same ids. */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, because the platform rejects
        // window features once content exists.
        setContentView(getLayoutResId());
        if (getWindow() != null) {
            // Set after the content so that the dialog fills the screen instead of wrapping its
            // layout.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        recyclerView = findViewById(R.id.recyclerView);
        headerLayout = findViewById(R.id.headerLayout);
        emptyView = findViewById(R.id.miniEmptyView);
        errorView = findViewById(R.id.miniErrorView);
        progressView = findViewById(R.id.miniProgressView);
        // The bar is only tied to its container here; nothing is drawn until init is called.
        actionBar = new DialogActionBar(getContext(), (ViewGroup) findViewById(R.id.miniActionBarContainer));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops whichever route is in flight. page, items and nextStartId are kept, so a later
        // loadItems carries on from where loading stopped.
        if (pageRequest != null) {
            pageRequest.dispose();
        }
        if (pageCall != null) {
            pageCall.cancel();
        }
        // Cleared by hand because a cancelled request never reaches the handlers that would
        // otherwise reset it.
        loading = false;
    }

    public void setupGridLayout(int columns) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
    }

    public void setupLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /** Shows the spinner while the first rows load (a list that shows rows keeps them visible). */
    public void setLoading(boolean loading) {
        // For example, a second page loading while ten rows are shown keeps the spinner hidden;
        // only an empty list shows it.
        progressView.setVisibility(loading && items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        if (loading) {
            emptyView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    public void showEmptyView() {
        progressView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the next rows: the whole local list once, or the next page of a bot selection while
     * the server says more follow. A load already under way makes this do nothing.
     */
    public void loadItems() {
        if (listInput == null || listInput.itemType == null || loading) {
            return;
        }
        if (listInput.itemType == ListInput.ItemType.local) {
            // The local list is shown once; a second call finds loaded set and returns.
            if (loaded) {
                return;
            }
            hasMore = false;
            // A copy, so later changes to listInput.items do not reach the shown rows; there is no
            // server output to pass on.
            onPage(new ArrayList<ListItem>(listInput.items), null, false);
        } else if (listInput.itemType == ListInput.ItemType.botSelection && listInput.botSelectionListInput != null) {
            // Page 0 always loads, even if an earlier list left hasMore false, so a list reset to
            // page 0 starts afresh.
            if (page > 0 && !hasMore) {
                return;
            }
            loadBotSelectionPage(listInput.botSelectionListInput);
        }
    }

    private void loadBotSelectionPage(ListInput.BotSelectionListInput selection) {
        loading = true;
        // Remembered so that the answer can be matched against page when it arrives; a reset in
        // between changes page.
        final int requestedPage = page;
        GetBotSelectionInput input = new GetBotSelectionInput();
        input.bot_guid = selection.object_guid;
        input.app_id = selection.appId;
        input.selection_id = selection.selectionId;
        // The first page goes without a start id; later pages continue from the cursor of the
        // previous one.
        input.start_id = page == 0 ? null : nextStartId;
        input.limit = PAGE_SIZE;
        // A non-empty bot guid goes through the Rx client; otherwise the selection's own apiUrl is
        // used through the callback API.
        if (selection.object_guid != null && !selection.object_guid.isEmpty()) {
            pageRequest = ApiMessangerClient.getInstance(account).getBotSelection(input).subscribe(
                    output -> onBotSelectionPage(requestedPage, output.data),
                    this::onPageFailed);
        } else {
            pageCall = MessangerApi.getInstance(account).getBotSelection(selection.apiUrl, input, new MessangerApi.MessangerCallback() {
                @Override
                public void onApiError(MessangerOutput response) {
                    // A refusal carries no Throwable, so its status is wrapped in one to share the
                    // failure path.
                    AndroidUtilities.runOnUIThread(() -> onPageFailed(new IllegalStateException(String.valueOf(response.status))));
                }

                @Override
                public void onSuccess(Call call, Object response) {
                    AndroidUtilities.runOnUIThread(() -> onBotSelectionPage(requestedPage, (GetBotSelectionOutput) response));
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A call cancelled by onStop also reports here; it is ignored so that a
                    // stopped dialog does not show an error.
                    if (!call.isCanceled()) {
                        AndroidUtilities.runOnUIThread(() -> onPageFailed(t));
                    }
                }
            });
        }
    }

    private void onBotSelectionPage(int requestedPage, GetBotSelectionOutput output) {
        loading = false;
        // A page asked for before the list was reset (a search, a cleared query) is dropped.
        if (requestedPage != page) {
            // loading is already false, so this starts the page the reset list needs. Example:
            // with a reset to 0 while page 2 was in flight, requestedPage 2 differs from 0, and
            // page 0 is requested with no start id.
            loadItems();
            return;
        }
        ArrayList<ListItem> pageItems = new ArrayList<>();
        if (output != null && output.items != null) {
            for (BotButtonObject.BotButtonSimpleObject item : output.items) {
                pageItems.add(item);
            }
        }
        // A missing response counts as the last page, with no cursor.
        hasMore = output != null && output.has_continue;
        nextStartId = output != null ? output.next_start_id : null;
        // The same page, wrapped in the generic list output shape that listLoadListener receives.
        GetListOutput<ListItem> listOutput = new GetListOutput<>();
        listOutput.list.addAll(pageItems);
        listOutput.has_continue = hasMore;
        listOutput.next_start_id = nextStartId;
        onPage(pageItems, listOutput, hasMore);
    }

    private void onPage(ArrayList<ListItem> pageItems, GetListOutput output, boolean more) {
        // Both sources end here; loading is cleared here too because the local path never sets it.
        loading = false;
        loaded = true;
        // Counts pages shown, the single local one included; loadItems uses it to tell the first
        // page from later ones.
        page++;
        items.addAll(pageItems);
        if (adapter != null) {
            // The adapter's load-more flag follows whether the server said more pages follow.
            adapter.showLoadMore = more;
            adapter.notifyDataSetChanged();
        }
        setLoading(false);
        // An empty result shows the empty view; once rows exist, both notice views are hidden.
        if (items.isEmpty()) {
            showEmptyView();
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
        }
        if (listLoadListener != null) {
            listLoadListener.onLoaded(pageItems, output);
        }
    }

    private void onPageFailed(Throwable t) {
        loading = false;
        setLoading(false);
        // The error view only replaces an empty list; when a later page fails, the rows already
        // shown stay.
        if (items.isEmpty()) {
            showErrorView();
        }
        if (listLoadListener != null) {
            listLoadListener.onFailure(t);
        }
    }

    /**
     * The dialog's top bar: a strip with a group of views at each end. init builds it into the
     * layout's bar container; the owner then adds its buttons and title.
     */
    public static class DialogActionBar {
        public View layout;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        private final Context context;
        private final ViewGroup container;

        DialogActionBar(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        public void init() {
            FrameLayout bar = new FrameLayout(context);
            leftLayout = new LinearLayout(context);
            leftLayout.setOrientation(LinearLayout.HORIZONTAL);
            leftLayout.setGravity(Gravity.CENTER_VERTICAL);
            rightLayout = new LinearLayout(context);
            rightLayout.setOrientation(LinearLayout.HORIZONTAL);
            rightLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The views given to the right end run from the edge inwards.
            rightLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            bar.addView(leftLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            bar.addView(rightLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            layout = bar;
            // Without a container the bar is built but not attached; layout still holds it.
            if (container != null) {
                // Cleared first so that calling init again replaces the bar instead of stacking a
                // second one.
                container.removeAllViews();
                container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
            }
        }

        public void addViewToLeft(View view) {
            // leftLayout and rightLayout exist only after init, so these must not be called before
            // it.
            leftLayout.addView(view);
        }

        public void addViewToRight(View view) {
            rightLayout.addView(view);
        }
    }
}
