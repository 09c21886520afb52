/*
 * Shows a dialog that lets the user pick one or several items offered by a bot button. Items come
 * either from a list carried in the selection or from a remote source, and they can be filtered
 * locally or searched remotely. The constructor turns the selection into a list input. onCreate
 * then builds the toolbar, the optional search header, the item presenters and the adapter, and
 * starts loading. Remote searches are debounced through a shared Handler, and at most one request
 * is tracked at a time. The outcome goes to a SelectionListener, either as the chosen items or as
 * a cancel.
 */
package app.selection;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import app.toolbar.ToolbarImageButton;
import app.toolbar.ToolbarProgress;
import app.toolbar.ToolbarText;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.SearchAdapter;
import ir.velsavan.iptv.TextBotAdapter;
import ir.velsavan.iptv.BigImageAdapter;
import ir.velsavan.iptv.SmallImageAdapter;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.SpanUtils;
import ir.velsavan.iptv.helper.ListHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.SearchBotSelectionInput;
import ir.velsavan.iptv.model.SearchBotSelectionOutput;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import dialogs.NotificationController;

import presenter.PresenterRegistry;

import disposable.DisposableContainer;

import adapters.PresenterAdapter;

import java.util.ArrayList;
import java.util.Collection;

import org.jallavan.messenger.voip.ui.UserConfig;

import retrofit2.Call;

import presenter.ListItem;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;
import presenter.PresenterItemScrollListener;

public class BotSelectionDialog extends NotificationController {
    private ToolbarText confirmButton;
    private ToolbarImageButton checkButton;
    private ToolbarImageButton closeButton;
    private ToolbarProgress headerView;
    /**
     * The account is read once, when the dialog is built, so every later search uses that account
     * even if the selected account changes meanwhile.
     */
    int currentAccount = UserConfig.selectedAccount;

    MiniFunctionModels.ButtonSelection selection;
    private final SelectionListener listener;
    DisposableContainer disposables = new DisposableContainer();

    String title;
    private Handler handler = new Handler();
    private SearchAdapter.SearchHolder searchView;

    /**
     * Tracks the remote search when a bot guid is present; performSearch disposes it before
     * starting a new one so stale results cannot overwrite newer ones.
     */
    private DisposableObserver<MessangerOutput<SearchBotSelectionOutput>> searchDisposable;
    /**
     * Tracks the remote search that goes through the selection's own API URL; it is cancelled on
     * the same occasions as searchDisposable.
     */
    private Call<MessangerOutput<SearchBotSelectionOutput>> searchCall = null;
    /**
     * Holds the last query that was actually searched, so that a debounced or IME-triggered run
     * with unchanged text does nothing.
     */
    private String lastQuery;

    public BotSelectionDialog(String title,String object_guid,String appID,MiniFunctionModels.ButtonSelection selection,String apiUrl, final SelectionListener listener) {
        super(ApplicationLoader.mainActivity);
        this.selection = selection;
        this.listener = listener;
        this.title = title;

        // A Local selection wraps the items it already carries, and onCreate later turns off
        // load-more for it.
        if (selection.get_type == BotButtonObject.BotButtonSelection.GetType.Local) {
            listInput = new ListInput(selection.items);
        }


        // An Api selection records what a remote fetch needs: the bot guid, app id, selection id
        // and API URL. performSearch later reads the same values to build its request.
        if (selection.get_type == BotButtonObject.BotButtonSelection.GetType.Api) {
            listInput = new ListInput(ListInput.ItemType.botSelection);
            listInput.botSelectionListInput = new ListInput.BotSelectionListInput();
            listInput.botSelectionListInput.object_guid = object_guid;
            listInput.botSelectionListInput.appId = appID;
            listInput.botSelectionListInput.selectionId = selection.selection_id;
            listInput.botSelectionListInput.apiUrl = apiUrl;
        }
        // Back-press or outside-touch cancellation is reported to the listener; a plain dismiss()
        // does not fire this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }


            }
        });
    }

    /**
     * Clears the current list and shows the progress view before the request starts, so old rows
     * never sit next to a spinner. Any request already in flight is cancelled first.
     */
    private void performSearch(String query) {
        if (searchCall != null) {
            searchCall.cancel();
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        items.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        SearchBotSelectionInput input = new SearchBotSelectionInput();
        ListInput.BotSelectionListInput botSelectionListInput = listInput.botSelectionListInput;
        input.bot_guid = listInput.botSelectionListInput.object_guid;
        input.app_id = listInput.botSelectionListInput.appId;
        input.search_text = query;
        // The page size is sent as text and is fixed at 20 results per search.
        input.limit = "20";
        input.selection_id = listInput.botSelectionListInput.selectionId;

        // With a bot guid the messenger API is searched, otherwise the selection's own API URL
        if (botSelectionListInput.object_guid != null && !botSelectionListInput.object_guid.isEmpty()) {

            searchDisposable = ApiMessangerClient.getInstance(currentAccount).searchBotSelection(input).subscribeWith(new DisposableObserver<MessangerOutput<SearchBotSelectionOutput>>() {
                @Override
                public void onNext(MessangerOutput<SearchBotSelectionOutput> messangerOutput) {
                    // A null item list is replaced by an empty one, so the code below always takes
                    // the empty-view branch instead of failing on addAll.
                    SearchBotSelectionOutput response = messangerOutput.data;
                    if (response.items == null){
                        response.items = new ArrayList<>();
                    }
                    loaded = true;

                    // The list is cleared again on arrival, because rows may have been loaded
                    // between the request and its reply.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    progressView.setVisibility(View.INVISIBLE);
                    items.addAll(response.items);
                    adapter.notifyDataSetChanged();
                    if (items.size()<=0){
                        showEmptyView();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    progressView.setVisibility(View.INVISIBLE);
                    if (items.size()<=0)
                        showErrorView();
                }

                @Override
                public void onComplete() {

                }
            });
            // Adding the search to the container means onStop disposes it together with the
            // dialog's other subscriptions.
            disposables.add(searchDisposable);
        }else {
            searchCall = MessangerApi.getInstance(currentAccount).searchBotSelection(listInput.botSelectionListInput.apiUrl,input, new MessangerApi.MessangerCallback() {
                @Override
                public void onSuccess(Call call, Object result) {
                    SearchBotSelectionOutput response = (SearchBotSelectionOutput) result;
                    if (response.items == null){
                        response.items = new ArrayList<>();
                    }
                    // A cancelled call can still deliver; returning here keeps a superseded query
                    // from replacing the results of the newer one.
                    if (call.isCanceled()){
                        return;
                    }
                    loaded = true;

                    items.clear();
                    adapter.notifyDataSetChanged();
                    progressView.setVisibility(View.INVISIBLE);
                    items.addAll(response.items);
                    adapter.notifyDataSetChanged();
                    if (items.size()<=0){
                        showEmptyView();
                    }

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (call.isCanceled()){
                        return;
                    }
                    progressView.setVisibility(View.INVISIBLE);
                    if (items.size()<=0)
                        showErrorView();
                }

                @Override
                public void onApiError(MessangerOutput errorOutput) {
                    progressView.setVisibility(View.INVISIBLE);
                    if (items.size()<=0)
                        showErrorView();
                }
            });

        }
    }

    private void setupSearch() {
        // The search field is reused from the search row presenter; its item view is placed into
        // the header further down.
        searchView = new SearchAdapter(ApplicationLoader.mainActivity).createViewHolder(new ListItem());
        searchView.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Local search filters the rows already in the adapter using the lowercased text.
                // Api search restarts the 600 ms debounce on every edit, so a query goes out only
                // after typing pauses.
                if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Local) {
                    final String query = editable.toString().toLowerCase();
                    (BotSelectionDialog.this.adapter.getFilter()).filter(query);
                } else if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Api) {
                    cancelScheduledSearch();
                    scheduleSearch();
                }
            }
        });
        searchView.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard search action skips the debounce and queries at once. It also
                // consumes the action for the Local search type, even though nothing extra runs in
                // that case.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Local) {
                    } else if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Api) {
                        cancelScheduledSearch();
                        onQueryChanged();
                    }
                    return true;
                }
                return false;
            }
        });if (headerLayout != null){
            headerLayout.addView(searchView.itemView);
            headerLayout.setBackgroundColor(0xfff5f6f7);

        }



    }


    /**
     * Removing the pending runnable is what makes the debounce work: each keystroke drops the
     * earlier timer before scheduleSearch posts a new one.
     */
    public void cancelScheduledSearch() {
        handler.removeCallbacks(searchRunnable);
    }


    /**
     * Sends every currently selected item, in the order the adapter's map returns them, and then
     * closes the dialog.
     */
    public void confirmSelection() {
        if (listener != null) {
            listener.onSelected(adapter.selectedItems.values());
        }
        dismiss();
    }

    /**
     * Empty text ends any remote search and reloads the unfiltered list from page zero with a
     * loading state. Non-empty text resets the paging state and searches, but only if the text
     * differs from lastQuery. For example, typing "ab", deleting the "b" and typing it again
     * within 600 ms fires one run, and it searches "ab" only if "ab" was not already the last
     * query.
     */
    public void onQueryChanged() {
        if (searchView == null) {
            return;
        }

        String query = searchView.searchField.getText().toString();
        if (query == null || query.equals("")) {
            if (searchCall != null) {
                searchCall.cancel();
            }
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            lastQuery = "";
            items.clear();
            adapter.notifyDataSetChanged();
            // Resetting the page and the loaded flag lets loadItems start the plain list from its
            // first page again.
            page = 0;
            loaded = false;
            emptyView.setVisibility(View.INVISIBLE);
            setLoading(true);
            loadItems();
        } else {
            if (!query.equals(lastQuery)) {
                lastQuery = query;
                page = 0;
                nextStartId = null;
                hasMore = true;
                emptyView.setVisibility(View.INVISIBLE);
                performSearch(query);
            }
        }
    }


    /**
     * Does nothing if no main activity is available, since every toolbar view is built with that
     * activity.
     */
    public void setupActionBar() {
        if (ApplicationLoader.mainActivity == null)
            return;
        actionBar.init();
        actionBar.layout.setBackgroundColor(ApplicationLoader.mainActivity.getResources().getColor(R.color.grey_100));
        confirmButton = new ToolbarText();
        confirmButton.createTitleWithColor(ApplicationLoader.mainActivity,"تایید", R.color.grey_900);
        // The confirm text and the check icon both call confirmSelection, so either one finishes a
        // multi-selection.
        confirmButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        headerView = new ToolbarProgress();
        headerView.createProgressBar(ApplicationLoader.mainActivity);
        headerView.view.setVisibility(View.GONE);

        checkButton = new ToolbarImageButton();
        checkButton.createButtonWithTint(ApplicationLoader.mainActivity,R.drawable.ic_check_grey, ThemeUtils.getColor("actionBarDefaultIcon"));
        checkButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        closeButton = new ToolbarImageButton();
        closeButton.createButtonWithTint(ApplicationLoader.mainActivity,R.drawable.ic_close_grey, ThemeUtils.getColor("actionBarDefaultIcon"));
        // The close button reports a cancel itself, because dismiss() does not trigger the
        // OnCancelListener set in the constructor.
        closeButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
        ToolbarText titleView = new ToolbarText();
        titleView.createTitleWithColor(ApplicationLoader.mainActivity,title,R.color.grey_900);
        // Confirm controls exist only for multi-selection and start hidden. The item click handler
        // shows them once something is selected.
        if (selection.is_multi_selection){
            actionBar.addViewToLeft(checkButton.view);
            actionBar.addViewToLeft(confirmButton.view);
            confirmButton.view.setVisibility(View.GONE);
            checkButton.view.setVisibility(View.GONE);
        }
        actionBar.addViewToRight(closeButton.view);
        actionBar.addViewToRight(titleView.view);
        // The transition animates the toolbar's right side when its views appear or disappear.
        actionBar.rightLayout.setLayoutTransition(new LayoutTransition());
    }

    // Debounces API searches while the user is typing
    public void scheduleSearch() {
        // The runnable runs onQueryChanged 600 ms after the last call, which reads whatever text
        // the field holds at that moment.
        handler.postDelayed(searchRunnable, 600);
    }


    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            onQueryChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // More than one column gives a grid; its column count is also used below to size big image
        // items.
        if (selection.columns_count > 1) {
            setupGridLayout(selection.columns_count);
        } else {
            setupLinearLayout();
        }

        setupActionBar();
        // Customises the inherited empty view with a 70 dp image and a grey message for the case
        // where no item is found.
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.imageView);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        imageView.setImageResource(R.drawable.no_profile);
        imageView.getLayoutParams().width = AndroidUtilities.dp(70);
        imageView.getLayoutParams().height = AndroidUtilities.dp(70);
        textView.setText(SpanUtils.getColoredText("موردی یافت نشد",getContext().getResources().getColor(R.color.grey_900)));
        recyclerView.setBackgroundColor(0xfff5f6f7);

        // The search header is built only for the Local and Api search types; any other type shows
        // the list without a search field.
        if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Local) {
            setupSearch();
        }
        if (selection.search_type == BotButtonObject.BotButtonSelection.SearchType.Api) {
            setupSearch();
        }
        PresenterItemClickListener onItemClickListener = new PresenterItemClickListener() {
            @Override
            public void onItemClick(PresenterItem.BaseViewHolder baseViewHolder) {
                // In multi-select mode the click only refreshes the toolbar: the confirm controls
                // and their count label follow the adapter's selected-item count at this point. In
                // single-select mode the clicked item is delivered as a one-element list and the
                // dialog closes at once.
                if (selection.is_multi_selection) {

                    if (adapter.selectedItems.size() > 0) {
                        confirmButton.view.setVisibility(View.VISIBLE);
                        checkButton.view.setVisibility(View.VISIBLE);
                        confirmButton.textView.setText("تایید (" + NumberFormatter.format(adapter.selectedItems.size()) + ")");
                    } else {
                        confirmButton.view.setVisibility(View.GONE);
                        checkButton.view.setVisibility(View.GONE);

                    }
                } else {
                    ArrayList selectItems = new ArrayList<>();
                    selectItems.add(baseViewHolder.item);
                    listener.onSelected(selectItems);
                    dismiss();
                }
            }
        };
        // Scrolling asks for more items; whether anything loads then depends on the load-more
        // flags set below.
        PresenterItemScrollListener onItemScrollListener = new PresenterItemScrollListener() {
            @Override
            public void onScrolled(int dy) {
                loadItems();
            }
        };
        listLoadListener = new ListHelper.ListLoadListener() {
            @Override
            public void onLoaded(ArrayList<? extends ListItem> items, GetListOutput output) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        PresenterItemFactory itemFactory = new PresenterItemFactory() {

            // Each row type gets one shared adapter instance per dialog, so the size set on
            // bigImageAdapter applies to every big image row.
            TextBotAdapter textBotAdapter = new TextBotAdapter(getContext());
            BigImageAdapter bigImageAdapter = new BigImageAdapter(getContext());
            SmallImageAdapter smallImageAdapter = new SmallImageAdapter(getContext());

            @Override
            public PresenterItem createPresenter(PresenterItemType type) {
                if (type == PresenterItemType.botTextImageBig) {
                    // Square cells leave an 8 dp gap before, between and after the columns. With a
                    // width of 1080 px, dp(8) = 24 px and 3 columns: remain = 1080 − 24 × 4 = 984,
                    // itemSize = 328, and width and height become 328 − 24 = 304.
                    if (selection.columns_count > 1){
                        float l = AndroidUtilities.dp(8);
                        float remain = recyclerView.getWidth() - l * (selection.columns_count + 1);
                        int itemSize = (int) (remain / selection.columns_count);
                        bigImageAdapter.itemHeight = itemSize - AndroidUtilities.dp(8);
                        bigImageAdapter.itemWidth = itemSize - AndroidUtilities.dp(8);
                    }
                    return bigImageAdapter;
                } else if (type == PresenterItemType.botTextOnly) {
                    return textBotAdapter;

                } else if (type == PresenterItemType.botTextImageThumb) {
                    return smallImageAdapter;
                }
                // Row types not handled here go to the shared presenter registry.
                return PresenterRegistry.getInstance(getContext()).createPresenter(type);
            }
        };

        adapter = new PresenterAdapter(getContext(), items, itemFactory, onItemClickListener, onItemScrollListener);
        recyclerView.setAdapter(adapter);
        // Multi-selection turns on the adapter's check boxes and its selected-item map, which
        // confirmSelection and the click handler read.
        if (selection.is_multi_selection) {
            adapter.multiSelect = true;
            adapter.showCheckBox = true;
        }

        // Loading starts only when there is a list input with an item type. A Local list loads
        // once without paging; an Api list pages and shows loading first. Otherwise the empty view
        // appears at once and the spinner is hidden.
        if (listInput != null && listInput.itemType != null) {
            if (selection.get_type == BotButtonObject.BotButtonSelection.GetType.Local) {
                adapter.loadMoreEnabled = false;
                adapter.showLoadMore = false;

            } else if (selection.get_type == BotButtonObject.BotButtonSelection.GetType.Api) {
                adapter.loadMoreEnabled = true;
                adapter.showLoadMore = true;
                setLoading(true);
            }
            loadItems();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }


    }


    @Override
    protected void onStop() {
        super.onStop();
        // Disposing the container stops the remote searches added in performSearch when the dialog
        // stops.
        disposables.dispose();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_presenter_base_with_fixed_linearlayout_and_recycler;
    }



    /**
     * onSelected gets one item in single-select mode and all selected items in multi-select mode.
     * onCancel fires on a cancel or when the close button is pressed.
     */
    public interface SelectionListener {
        void onSelected(Collection<ListItem> items);
        void onCancel();
    }
}
