/*
 * Shows the user's archived sticker sets in a paged list and lets them search the sets, restore
 * them or remove them. Pages come from the messenger API's getStickers call. loadStickers appends
 * each page to stickerSets, or to searchResults in search mode, and updateRows then recomputes the
 * row index fields that both adapters read. Typing in the action bar search swaps the list to
 * SearchAdapter, which waits briefly, filters the sets already loaded on the device, then asks the
 * server. stickerSetListener keeps the archive list in step when a set is removed, activated or
 * archived, and a stickersChanged notification received while paused triggers a full reload on
 * resume.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cells.DividerCell;
import cells.ShadowSectionCell;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import logging.ErrorLogger;
import ir.jallavan.rghapp.components.EmptyTextView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import ir.velsavan.iptv.model.messenger.GetStickersInput;
import ir.velsavan.iptv.model.messenger.GetStickersOutput;
import ir.ralbefen.messenger.manager.StickerManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import localization.StringResources;

/**
 * Registered with NotificationCenter as a delegate in onFragmentCreate and removed again in
 * onFragmentDestroy, so those two calls must stay paired.
 */
public class ArchivedStickersFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private ActionBarMenuItem searchItem;
    private RecyclerView2 recyclerView;
    private StickersAdapter stickersAdapter;
    private EmptyTextView emptyView;

    /**
     * Row layout computed by updateRows: items fill positions itemsStart up to itemsEnd, end
     * exclusive, and loadingRowIndex and emptyRowIndex are single trailing rows. A value of -1
     * means the row is absent. Both adapters read these fields, so they always describe whichever
     * list is active.
     */
    private int itemsStart;
    private int itemsEnd;
    private int emptyRowIndex;
    private int loadingRowIndex;
    private int rowCount;


    /**
     * Set while a getStickers request is in flight. loadStickers returns early while it is true,
     * so only one page request runs at a time.
     */
    private boolean loading;
    /**
     * Paging flags copied from has_continue of the last page; while the active mode's flag is
     * false, loadStickers makes no request. hasMore starts false, so onFragmentCreate must set it
     * before the first load.
     */
    private boolean hasMore;
    private boolean hasMoreSearch;
    /**
     * Paging cursors from next_start_id. loadStickers sends nextStartId as start_id in both modes,
     * and the search chain copies nextStartId into nextSearchStartId before asking the server.
     */
    private String nextStartId;
    private String nextSearchStartId;
    private boolean progressShown;
    private String searchText;

    private SearchAdapter searchAdapter;


    private boolean isSearching;

    /**
     * Per-mode handles of the latest request, kept beside compositeDisposable so that one request
     * can be cancelled on its own, as the search handlers do.
     */
    private DisposableObserver stickersDisposable;
    private DisposableObserver searchDisposable;

    /**
     * Set by a stickersChanged notification that arrives while paused; onResume reads it and
     * clears it.
     */
    private boolean needsReload;

    /**
     * stickerSets holds the loaded archive pages, searchResults holds the rows shown while
     * searching, and filteredResults holds the local matches built on the computation thread
     * before they are copied into searchResults on the main thread.
     */
    private ArrayList<StickerSetObject> stickerSets = new ArrayList<>();
    private ArrayList<StickerSetObject> searchResults = new ArrayList<>();
    private ArrayList<StickerSetObject> filteredResults = new ArrayList<>();

    /**
     * Callback handed to StickerManager and to StickerSetOptionsDialog; it edits stickerSets and
     * redraws. Sets that are removed or activated leave the archive list, and newly archived ones
     * join it.
     */
    StickerManager.StickerSetListener stickerSetListener = new StickerManager.StickerSetListener() {
        @Override
        public void onStickerSetRemoved(String stickerSetId) {
            if (stickerSets != null && stickerSetId != null) {
                for (StickerSetObject s : stickerSets) {
                    if (s.sticker_set_id != null && s.sticker_set_id.equals(stickerSetId)) {
                        // Breaking right after remove stops the for-each from advancing its
                        // iterator over the changed list, which would throw
                        // ConcurrentModificationException. Only the first set with the id is
                        // removed.
                        stickerSets.remove(s);
                        break;
                    }
                }
                updateRows();

            }
        }

        @Override
        public void onStickerSetActivated(StickerSetObject stickerSetObject) {
            if (stickerSets != null && stickerSetObject != null) {
                for (StickerSetObject s : stickerSets) {
                    if (s.sticker_set_id != null && s.sticker_set_id.equals(stickerSetObject.sticker_set_id)) {
                        stickerSets.remove(s);
                        break;
                    }
                }
                updateRows();
            }

        }

        @Override
        public void onStickerSetArchived(StickerSetObject stickerSetObject) {
            if (stickerSets == null)
                stickerSets = new ArrayList<>();

            // Duplicate check by sticker_set_id: archiving a set that is already listed only
            // redraws, and a new set is appended at the end of the list.
            boolean exist=false;
            for (StickerSetObject s : stickerSets) {
                if (s.sticker_set_id != null && s.sticker_set_id.equals(stickerSetObject.sticker_set_id)) {
                    exist=true;
                    break;
                }
            }
            if(!exist){
                stickerSets.add(stickerSetObject);
            }
            updateRows();
        }
    };

    /**
     * Tells the host which kind of fragment this is through the inherited type and name fields.
     */
    public ArchivedStickersFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "ArchivedStickersActivity";
    }

    /**
     * Requests the next page for the current mode and appends it in onNext. It makes no request
     * while another is in flight or when the active mode's has-more flag is false.
     */
    private void loadStickers() {
        if (loading) {
            return;
        }
        if (isSearching) {
            if (!hasMoreSearch) {
                return;
            }
        } else {
            if (!hasMore) {
                return;
            }
        }
        loading = true;
        // The view may not exist yet when this runs from onFragmentCreate; createView then syncs
        // the progress state from loading.
        if (emptyView != null && !progressShown) {
            emptyView.showProgress();
        }
        if (stickersAdapter != null) {
            stickersAdapter.notifyDataSetChanged();
        }

        GetStickersInput loadPublicStickersInput = new GetStickersInput();
        // A null or empty cursor is left out, so the first request carries no start_id.
        if (nextStartId != null && !nextStartId.isEmpty())
            loadPublicStickersInput.start_id = nextStartId;
        // Text made only of whitespace sends no search_text at all.
        if (isSearching && searchText != null && !searchText.trim().isEmpty()) {
            loadPublicStickersInput.search_text = searchText.trim();
        }
        DisposableObserver<MessangerOutput<GetStickersOutput>> disposableObserver = getMessengerApi()
                .getStickers(loadPublicStickersInput)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetStickersOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetStickersOutput> getStickersOutputMessangerOutput) {
                        // Cleared before the null checks so that an empty or malformed response
                        // still unblocks the next load.
                        loading = false;
                        if (getStickersOutputMessangerOutput != null && getStickersOutputMessangerOutput.data != null) {
                            // isSearching is read when the page arrives, not when it was
                            // requested. Both handlers that switch mode dispose the pending
                            // request first.
                            if (isSearching) {
                                if (getStickersOutputMessangerOutput.data.sticker_sets != null)
                                    searchResults.addAll(getStickersOutputMessangerOutput.data.sticker_sets);
                                nextSearchStartId = getStickersOutputMessangerOutput.data.next_start_id;
                                hasMoreSearch = getStickersOutputMessangerOutput.data.has_continue;
                            } else {
                                if (getStickersOutputMessangerOutput.data.sticker_sets != null)
                                    stickerSets.addAll(getStickersOutputMessangerOutput.data.sticker_sets);
                                nextStartId = getStickersOutputMessangerOutput.data.next_start_id;
                                hasMore = getStickersOutputMessangerOutput.data.has_continue;
                            }

                        }
                        updateRows();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page leaves the has-more flag and cursor unchanged, so the next
                        // loadStickers call asks for the same page again.
                        loading = false;
                        updateRows();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // The same observer is stored in compositeDisposable and in the handle field for the mode
        // active at subscribe time.
        compositeDisposable.add(disposableObserver);
        if (isSearching) {
            searchDisposable = disposableObserver;
        } else {
            stickersDisposable = disposableObserver;
        }
    }

    private View createStickerView(Context context) {
        StickerSetView view = new StickerSetView(context, 1);
        view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        view.setOnOptionsClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is found as the options button's parent view, so the button must stay a
                // direct child of StickerSetView.
                final StickerSetObject stickerSet = ((StickerSetView) v.getParent()).getStickersSet();
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setTitle(stickerSet.title);
                CharSequence[] items;
                final int[] icons;


                items = new CharSequence[2];
                items[0] = StringResources.getString(R.string.StickersActive);
                items[1] = StringResources.getString(R.string.StickersRemove);

                // icons maps each dialog position to an action code: position 0, the activate
                // entry, gives 0, which applyStickerAction turns into Add; position 1 gives 1,
                // which becomes Remove.
                icons = new int[2];
                icons[0] = 0;
                icons[1] = 1;

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyStickerAction(icons[which], stickerSet);
                    }
                });
                showDialog(builder.create());
            }
        });
        return view;
    }

    /**
     * Maps code 0 to Add and 1 to Remove; any other code does nothing. The action goes to
     * StickerManager together with stickerSetListener, which then updates this list.
     */
    private void applyStickerAction(int icon, StickerSetObject stickersSet) {
        ActionOnStickersInput.ActionOnStickersEnum action = null;
        if (icon == 0) {
            action = ActionOnStickersInput.ActionOnStickersEnum.Add;
        } else if (icon == 1) {
            action = ActionOnStickersInput.ActionOnStickersEnum.Remove;
        }

        if (action != null)
            StickerManager.getInstance(currentAccount).performStickerSetAction(compositeDisposable, stickersSet, action, stickerSetListener);
    }

    /**
     * Rebuilds the row layout from scratch for the active mode and redraws that mode's adapter.
     * Every index is reset to -1 first, so rows that no longer apply disappear.
     */
    private void updateRows() {
        itemsStart = -1;
        itemsEnd = -1;
        loadingRowIndex = -1;
        emptyRowIndex = -1;

        rowCount = 0;

        // Progress follows loading on every redraw, so each response or error hides it.
        if (emptyView != null) {
            if (loading) {
                emptyView.showProgress();
            } else {
                emptyView.hideProgress();
            }
        }

        // In search mode a trailing row is always added: the loading row while more results may
        // come, otherwise the end divider row. Example: 3 results with hasMoreSearch true give
        // items 0 to 3 exclusive, loadingRowIndex 3 and rowCount 4. No results and no more to load
        // give emptyRowIndex 0 and rowCount 1.
        if (isSearching) {
            if (!searchResults.isEmpty()) {
                itemsStart = rowCount;
                itemsEnd = rowCount + searchResults.size();
                rowCount += searchResults.size();
            }
            if (hasMoreSearch) {
                loadingRowIndex = rowCount;
                rowCount++;
                emptyRowIndex = -1;
            } else {
                emptyRowIndex = rowCount++;
                loadingRowIndex = -1;
            }
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }

        } else {
            // In archive mode the trailing row exists only when the list is not empty, so an empty
            // archive has rowCount 0 and the recycler shows emptyView. Example: 5 sets with
            // hasMore false give items 0 to 5 exclusive, emptyRowIndex 5 and rowCount 6.
            if (!stickerSets.isEmpty()) {
                itemsStart = rowCount;
                itemsEnd = rowCount + stickerSets.size();
                rowCount += stickerSets.size();

                if (hasMore) {
                    loadingRowIndex = rowCount;
                    rowCount++;
                    emptyRowIndex = -1;
                } else {
                    emptyRowIndex = rowCount++;
                    loadingRowIndex = -1;
                }
            }
            if (stickersAdapter != null) {
                stickersAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // hasMore defaults to false and loadStickers returns early on it, so it is set before the
        // first load. This runs before createView, and updateRows skips the views that do not
        // exist yet.
        hasMore = true;
        loadStickers();
        updateRows();
        getNotificationCenter().addObserver(this, NotificationCenter.stickersChanged);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.stickersChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stickersAdapter != null) {
            stickersAdapter.notifyDataSetChanged();
        }
        // Reloads from scratch: the archive cursor is cleared, both has-more flags are set, and
        // both lists are emptied before the new first page is requested.
        if (needsReload) {
            needsReload = false;
            nextStartId = null;
            hasMore = true;
            hasMoreSearch = true;
            stickerSets.clear();
            searchResults.clear();
            updateRows();
            loadStickers();
        }
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString("ArchivedStickers", R.string.ArchivedStickers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar passes for its back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Created before the search menu item so that onTextChanged finds it; that handler returns
        // early while searchAdapter is null.
        searchAdapter = new SearchAdapter(context);
        searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setSearchDelegate(new ActionBarMenuItem.SearchDelegate() {
            @Override
            public void onSearchExpand() {
                emptyView.setShowAtCenter(true);
            }

            @Override
            public void onSearchCollapse() {
                // When search closes, the fragment returns to archive mode and cancels both
                // requests. loading is cleared so the next load is not blocked.
                isSearching = false;
                updateRows();
                recyclerView.setAdapter(stickersAdapter);
                stickersAdapter.notifyDataSetChanged();
                recyclerView.setFastScrollVisible(true);
                recyclerView.setVerticalScrollBarEnabled(false);
                emptyView.setShowAtCenter(false);
                if (searchDisposable != null) {
                    searchDisposable.dispose();
                }
                if (stickersDisposable != null) {
                    stickersDisposable.dispose();
                }
                loading = false;
                emptyView.hideProgress();
                loadStickers();
            }

            @Override
            public void onTextChanged(EditText editText) {
                if (searchAdapter == null) {
                    return;
                }
                String text = editText.getText().toString();
                // Empty text does not leave search mode; only onSearchCollapse clears isSearching.
                // The text is still passed to search, which then clears the results.
                if (text.length() != 0) {
                    isSearching = true;
                    if (recyclerView != null) {
                        // Swapping adapters changes which list the shared row fields describe,
                        // since updateRows reads isSearching.
                        recyclerView.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                        recyclerView.setFastScrollVisible(false);
                        recyclerView.setVerticalScrollBarEnabled(true);
                    }
                }
                searchAdapter.search(text);
            }
        });
        searchItem.getSearchField().setHint(StringResources.getString(R.string.Search));

        stickersAdapter = new StickersAdapter(context);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        emptyView = new EmptyTextView(context);
        emptyView.setText(StringResources.getString("ArchivedStickersEmpty", R.string.ArchivedStickersEmpty));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // loadStickers may already be running from onFragmentCreate before this view exists, so
        // the progress state is synced from loading here.
        if (loading) {
            emptyView.showProgress();
        } else {
            emptyView.hideProgress();
        }

        recyclerView = new RecyclerView2(context);
        recyclerView.setFocusable(true);
        // The recycler shows emptyView when its adapter reports no rows, as with an empty archive.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));

        frameLayout.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView.setAdapter(stickersAdapter);
        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // Only item rows open the dialog. The position indexes the active list directly,
                // which works because itemsStart is 0 whenever any items exist.
                if (position >= itemsStart && position < itemsEnd && getParentActivity() != null) {
                    StickerSetObject set;
                    if (isSearching) {
                        set = searchResults.get(position);
                    } else {
                        set = stickerSets.get(position);
                    }
                    StickerSetOptionsDialog dialog = new StickerSetOptionsDialog(getParentActivity(), ArchivedStickersFragment.this, set
                            , stickerSetListener, null);
                    // On dismiss the tapped row is unchecked; the row view is cast to
                    // CheckableView for this.
                    dialog.setDismissListener(new StickerSetOptionsDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            ((CheckableView) view).setChecked(false);
                        }
                    });
                    showDialog(dialog);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.stickersChanged) {
            // Only notifications received while paused mark a reload; one that arrives while the
            // fragment is shown changes nothing.
            if (isPaused) {
                needsReload = true;
            }
        }
    }


    /**
     * Adapter for archive mode; its row count and row types come from the fields that updateRows
     * sets.
     */
    private class StickersAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public StickersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    StickerSetView cell = (StickerSetView) holder.itemView;
                    cell.setTag(position);
                    // Sticker rows are bound from stickerSets at the raw position, and the second
                    // argument is false only for the last set.
                    cell.bind(stickerSets.get(position), position != stickerSets.size() - 1);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // View types: 0 is a sticker row, 1 is a shadow cell used as the loading row, and 2 is
            // a divider cell used as the end row.
            switch (viewType) {
                case 0:
                    view = createStickerView(context);
                    break;
                case 1:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
                case 2:
                    view = new DividerCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView2.ItemHolder(view);
        }


        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only sticker rows respond to taps.
            switch (holder.getItemViewType()) {
                case 0:
                    return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int i) {
            // Positions outside every known row fall back to type 0.
            if (i >= itemsStart && i < itemsEnd) {
                return 0;
            } else if (i == loadingRowIndex) {
                return 1;
            } else if (i == emptyRowIndex) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * Adapter used while searching. It reads searchResults and the shared row fields and runs the
     * delayed search pipeline.
     */
    private class SearchAdapter extends RecyclerView2.SelectionAdapter {
        private Context context;
        private ArrayList<CharSequence> searchResultNames = new ArrayList<>();
        private Timer searchTimer;
        private SearchHelper searchDebouncer;

        public SearchAdapter(Context context) {
            this.context = context;
            // When this helper reports changed results, the adapter redraws.
            searchDebouncer = new SearchHelper(true);
            searchDebouncer.setListener(new SearchHelper.SearchListener() {
                @Override
                public void onResultsChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        // filters the loaded sets locally first, then asks the server after a short delay
        private void filterStickerSets(String text) {
            // Any earlier request in either mode is cancelled first and loading is cleared, so the
            // later loadStickers call is not blocked by a request that will never answer.
            emptyView.hideProgress();
            loading = false;
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            if (stickersDisposable != null) {
                stickersDisposable.dispose();
            }

            // Null or empty text ends the search: results are cleared and hasMoreSearch is set
            // false, so updateRows leaves only the end row, at index 0.
            if (text == null || text.isEmpty()) {
                searchResults.clear();
                hasMoreSearch = false;
                updateRows();
                return;
            }
            // Stored in the field that the delayed stages and loadStickers read, so they always
            // use the latest query.
            searchText = text;

            // Three stages in order: after 150 ms, filter the loaded sets by title on the
            // computation scheduler; then on the main thread swap in the local matches; then after 900 more
            // ms, load from the server. Replacing searchDisposable each time means only the latest
            // query stays cancellable. Each keystroke restarts the whole chain, so the server is
            // asked only after about 1050 ms without typing.
            searchDisposable = (DisposableObserver) Observable.just(1)
                    .delay(150, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.schedulers.Schedulers.computation())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            //do filtering
                            if (filteredResults == null) {
                                filteredResults = new ArrayList<>();
                            } else {
                                filteredResults.clear();
                            }
                            // Case-insensitive substring match on the title; for example,
                            // searchText "cat" matches a set titled "Funny Cats". Sets with no
                            // title never match.
                            if (searchText != null && !searchText.isEmpty() && stickerSets != null)
                                for (StickerSetObject s : stickerSets) {
                                    if (s.title != null) {
                                        if (s.title.toLowerCase().contains(searchText.toLowerCase())) {
                                            filteredResults.add(s);
                                        }
                                    }
                                }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {

                            //clear old results
                            searchResults.clear();
                            searchResults.addAll(filteredResults);
                            // Setting hasMoreSearch shows the loading row under the local matches
                            // and lets the later server call get past the guard in loadStickers.
                            hasMoreSearch=true;
                            updateRows();
                            if(searchAdapter!=null)
                               searchAdapter.notifyDataSetChanged();

                        }
                    })
                    .delay(900, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            //search in server
                            nextSearchStartId = nextStartId;
                            // If hasMoreSearch is false by now, it is set again and the rows are
                            // redrawn, so that loadStickers, which returns early while the flag is
                            // false, still runs.
                            if(!hasMoreSearch) {
                                hasMoreSearch = true;
                                updateRows();
                                if(searchAdapter!=null)
                                    searchAdapter.notifyDataSetChanged();
                            }
                            loadStickers();
                        }
                    })
                    .subscribeWith(new DisposableObserver<Integer>() {
                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // Also tracked in compositeDisposable, besides the searchDisposable field.
            compositeDisposable.add(searchDisposable);

        }

        /**
         * Trims the query, leaving null as null, then runs filterStickerSets. A query of only
         * spaces becomes empty and clears the results.
         */
        public void search(final String query) {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            String text = query != null ? query.trim() : query;
            filterStickerSets(text);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // The loading row, type 1, cannot be tapped; every other type can.
            switch (holder.getItemViewType()) {
                case 1:
                    return false;
            }
            return true;
        }

        @Override
        public int getItemCount() {
            // Counts the results plus one loading row; an end divider row that updateRows may
            // place is not counted. Example: 3 results with hasMoreSearch true give 4 rows, and
            // without it give 3.
            int c = searchResults.size();
            if (isSearching && hasMoreSearch && loadingRowIndex >= 0) {
                c++;
            }
            return c;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:

                    StickerSetView cell = (StickerSetView) holder.itemView;
                    cell.setTag(position);
                    // Results are bound at the raw position, since itemsStart is 0 whenever
                    // results exist.
                    cell.bind(searchResults.get(position), position != searchResults.size() - 1);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = createStickerView(context);
                    break;
                case 1:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
                case 2:
                    view = new DividerCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
            }

            // Unlike StickersAdapter, this adapter sets no layout params on the view before
            // wrapping it.
            return new RecyclerView2.ItemHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Views that implement Recyclable get a recycle() call when their holder is reused.
            View child = holder.itemView;
            if (child instanceof Recyclable) {
                ((Recyclable) child).recycle();
            }
        }

        @Override
        public int getItemViewType(int i) {

            // Uses the same mapping as StickersAdapter, applied to the rows updateRows computed
            // for search mode.
            if (i >= itemsStart && i < itemsEnd) {
                return 0;
            } else if (i == loadingRowIndex) {
                return 1;
            } else if (i == emptyRowIndex) {
                return 2;
            }
            return 0;
        }
    }


}
