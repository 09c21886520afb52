/*
 * Runs a two-tab search screen for profiles and hashtags. Text from the search field goes to the
 * visible tab's SearchAdapter. Its setQuery calls loadSearchResults, which fetches a page of
 * results into that tab's TabState on the main scheduler and then refreshes the list. Each adapter
 * derives its rows from TabState.computeIndices. Two TabPage views sit in pages: pages[0] is on
 * screen, pages[1] is the incoming page during a tab switch, and they swap when the switch
 * completes. SwipeLayout turns horizontal drags and flings into animated switches, and
 * onFragmentCreate must run before createView because it fills tabStates.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.BackDrawable;
import ir.jallavan.ui.Components.Interpolators;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.PlaceholderView;
import ir.velsavan.iptv.fragment.melvavio.ProfileItemView;
import ir.velsavan.iptv.fragment.melvavio.SearchFieldView;
import ir.velsavan.iptv.fragment.melvavio.SearchTextCell;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mainthread.MainScheduler;
import io.reactivex.functions.Consumer;

import localization.StringResources;

@SuppressWarnings("rawtypes")
public class MelvavioSearchFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Tab ids, also used as indices into tabStates and messageCaches and compared with
     * TabPage.tabId.
     */
    private static int PROFILE_TAB = 0;
    private static int HASHTAG_TAB = 1;
    /**
     * createView fills this with six PlaceholderView instances.
     */
    private ArrayList<PlaceholderView> itemViews = new ArrayList<>(6);
    /**
     * One map per tab index; createView clears both each time it builds the view.
     */
    private Map<Long, MessageItem>[] messageCaches = (Map<Long, MessageItem>[]) new HashMap[]{new HashMap<>(), new HashMap<>()};
    /**
     * pages[0] is the page on screen and pages[1] the page slid in during a tab switch. The two
     * entries swap once a switch completes, so a page reference held across a switch may then
     * point at the other slot.
     */
    private TabPage[] pages = new TabPage[2];
    private SwipeLayout swipeLayout;
    private SearchFieldView searchField;
    private ScrollSlidingTextTabStrip tabStrip;
    /**
     * Id of the tab most recently chosen by tap or swipe; isSwipeBackEnabled reads it.
     */
    private int currentTab;


    private SearchAdapter profileAdapter;
    private SearchAdapter hashtagAdapter;

    private int tabCount = 2;
    /**
     * Set true together with searchActive in createView and onSearch; updateSearchPage changes
     * adapters only while both are true.
     */
    private boolean hasQuery;
    /**
     * A value of 2 makes updateSearchPage close the action bar's search field and reset this to 0;
     * swipes and completed tab switches also reset it to 0.
     */
    private int searchState;
    private boolean isScrolling;
    /**
     * True while a swipe's settle animation runs. Touch handling ignores and intercepts events
     * meanwhile, and TabPage.setTranslationX mirrors progress to the tab strip only then.
     */
    private boolean isAnimating;
    /**
     * Direction of the current switch: when true the incoming page enters from the right edge and
     * pages[0] leaves to the left, when false the reverse.
     */
    private boolean isRtl;
    private boolean searchActive;

    /**
     * One state per tab, created in onFragmentCreate; adapters and loadSearchResults index it by
     * tab id.
     */
    private TabState[] tabStates = new TabState[2];
    /**
     * Non-zero entries ask updateTabs to show the matching tab.
     */
    private int[] tabVisible = new int[]{1, 1};


    /**
     * Sets the base fragment's type, name and action bar flags.
     */
    public MelvavioSearchFragment() {
        super();
        fragmentType = FragmentType.Melvavio;
        fragmentName = "MelvavioSearchActivity";
        hasActionBar = true;
        isMelvavioFragment = true;
    }

    /**
     * Reads the default display's rotation through the application context and sets tabCount; the
     * landscape and portrait branches both give 2.
     */
    private void updateOrientation(int id) {
        Display display = ((WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_270 || display.getRotation() == Surface.ROTATION_90) {
            tabCount = 2;
        } else {
            tabCount = 2;
        }
    }

    /**
     * Ends a pending or active drag in SwipeLayout and re-enables the action bar and tab strip;
     * the pages keep their current translation.
     */
    private void resetSwipe() {
        swipeLayout.cancelSwipe();
    }

    /**
     * Binds the adapter and query to one page: the incoming pages[1] when animated is true, as
     * during a tab switch, or the visible pages[0] otherwise. The animated path calls setQuery
     * with the field's text, which starts a fresh load only when the text differs from the
     * adapter's last query. The non-animated path only reattaches the adapter and recomputes its
     * rows, because onSearch has already set the query.
     */
    private void updateSearchPage(boolean animated) {

        // Both lists stop any scroll or fling in progress before their adapters are changed.
        for (int i = 0; i < pages.length; i++) {
            pages[i].recyclerView.stopScroll();
        }

        TabPage page = pages[animated ? 1 : 0];
        BaseRecyclerView.Adapter adapter = page.recyclerView.getAdapter();

        if (searchActive && hasQuery) {
            String text = searchField.getText().toString();
            if (animated) {
                TabPage pager = pages[animated ? 1 : 0];
                if (pager.tabId == PROFILE_TAB) {
                    if (profileAdapter != null) {
                        profileAdapter.setQuery(text);
                        // setAdapter runs only when the page holds a different adapter, so a page
                        // already showing this tab keeps its adapter and scroll position.
                        if (adapter != profileAdapter) {
                            pager.recyclerView.setAdapter(profileAdapter);
                        }
                    }
                } else if (pager.tabId == HASHTAG_TAB) {
                    if (hashtagAdapter != null) {
                        hashtagAdapter.setQuery(text);
                        if (adapter != hashtagAdapter) {
                            pager.recyclerView.setAdapter(hashtagAdapter);
                        }
                    }
                }

                // Prepares the empty view ahead of results: unless searchState is 2, the hint
                // shows the fixed no-result text and the icon is hidden.
                if (searchState != 2 && pager.hintText != null) {
                    pager.hintText.setText("هیچ نتیجه ای پیدا نشد.");
                    pager.iconView.setVisibility(View.GONE);
                }
            } else {
                TabPage pager = pages[animated ? 1 : 0];
                if (pager.recyclerView != null) {
                    if (pager.tabId == PROFILE_TAB) {
                        if (adapter != profileAdapter) {
                            pager.recyclerView.setAdapter(profileAdapter);
                        }
                        // Recomputes rows from the tab's current state without starting a request.
                        profileAdapter.onDataSetChanged();
                    } else if (pager.tabId == HASHTAG_TAB) {
                        if (adapter != hashtagAdapter) {
                            pager.recyclerView.setAdapter(hashtagAdapter);
                        }
                        hashtagAdapter.onDataSetChanged();
                    }
                }

                if (searchState != 2 && pager.hintText != null) {
                    pager.hintText.setText("هیچ نتیجه ای پیدا نشد.");
                    pager.iconView.setVisibility(View.GONE);
                }
            }
        }

        // State 2 with the action bar's own search field open closes that field and returns the
        // state to 0. This runs whether or not the search branch above did.
        if (this.searchState == 2 && this.actionBar.isSearchFieldVisible()) {
            this.actionBar.closeSearchField();
            this.searchState = 0;
        }
    }

    /**
     * Refreshes every page showing tabType after a load. hasHeader is true from the start of a
     * load until a response arrives, so the progress container is hidden and the empty view
     * attached only once it is false. The adapter refresh recomputes rows either way, once per
     * matching page.
     */
    private void refreshTabAdapter(int tabType) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].tabId == tabType) {
                if (!tabStates[tabType].hasHeader) {
                    if (pages[i].resultContainer != null) {
                        pages[i].resultContainer.setVisibility(View.GONE);
                    }
                    // The empty view is attached only when the list has none yet, so an existing
                    // one is kept.
                    if (pages[i].tabId == tabType && pages[i].recyclerView != null && pages[i].recyclerView.getEmptyView() == null) {
                        pages[i].recyclerView.setEmptyView(pages[i].emptyView);
                    }
                }
                SearchAdapter adapter = tabType == PROFILE_TAB ? profileAdapter : hashtagAdapter;
                if (adapter != null) {
                    adapter.onDataSetChanged();
                }
            }
        }
    }


    /**
     * Rebuilds the tab strip only when a tab that should be visible is missing. It then hides the
     * strip and removes the action bar's extra height when one tab or fewer remain. The profile
     * tab is wanted whenever the hashtag tab is hidden, so the two conditions never leave both
     * out. With tabVisible {1, 1} both tabs are added, the count is 2, and the strip shows with
     * 44dp of extra height, the strip's own height.
     */
    private void updateTabs() {
        if (tabStrip == null) {
            return;
        }
        boolean need = false;

        if ((tabVisible[0] != 0 || tabVisible[1] == 0) && !tabStrip.hasTab(0)) {
            need = true;
        }
        if (tabVisible[1] != 0 && !tabStrip.hasTab(1)) {
            need = true;
        }
        if (need) {
            // All tabs are removed and re-added in profile then hashtag order, so the order does
            // not depend on which tab was missing.
            tabStrip.removeTabs();

            if ((tabVisible[0] != 0 || tabVisible[1] == 0) && !tabStrip.hasTab(PROFILE_TAB)) {
                tabStrip.addTextTab(PROFILE_TAB, StringResources.getString(R.string.melvavioSearchProfileTab), 17, ThemeUtils.getTabTypeface());
            }
            if (tabVisible[1] != 0 && !tabStrip.hasTab(HASHTAG_TAB)) {
                tabStrip.addTextTab(HASHTAG_TAB, StringResources.getString(R.string.melvavioSearchHashtagTab), 17, ThemeUtils.getTabTypeface());
            }
        }

        if (tabStrip.getTabsCount() <= 1) {
            tabStrip.setVisibility(View.GONE);
            actionBar.setExtraHeight(0);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
            actionBar.setExtraHeight(AndroidUtilities.dp(44));
        }
        // pages[0] follows the strip's selected tab; a negative id means no selection and leaves
        // it unchanged.
        int id = tabStrip.getCurrentTabId();
        if (id >= 0) {
            pages[0].tabId = id;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (int i = 0; i < pages.length; i++) {
            if (pages[i].recyclerView != null) {
                final int currentPage = i;
                // Defers updateOrientation to the next pre-draw, after the new configuration has
                // been laid out. The listener removes itself so it runs once per change, and
                // returning true lets that frame draw.
                pages[i].recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        pages[currentPage].getViewTreeObserver().removeOnPreDrawListener(this);
                        updateOrientation(currentPage);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // tabStates must exist before createView and any adapter call, since all of them
        // dereference tabStates[tabType]. Each state starts with a null cursor, so even a
        // non-clearing first load asks from the start.
        for (int i = 0; i < tabStates.length; i++) {
            tabStates[i] = new TabState();
            tabStates[i].nextCursor = null;
        }
        return true;
    }


    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Ignores all notifications.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }


    @Override
    public void onResume() {
        // Recomputes both adapters' rows and empty-view state on each resume, then re-reads the
        // rotation for every page.
        super.onResume();
        if (profileAdapter != null) {
            profileAdapter.onDataSetChanged();
        }
        if (hashtagAdapter != null) {
            hashtagAdapter.onDataSetChanged();
        }
        for (int i = 0; i < pages.length; i++) {
            updateOrientation(i);
        }
    }


    /**
     * Starts a fresh load for one tab. It cancels the pending request, clears the tab's lists and
     * sets hasHeader so only the header row shows while waiting, then requests 50 items. With
     * clear false the request continues from nextCursor; with clear true it sends a null cursor.
     * An empty profile query sends no request, and an empty hashtag query lists hashtags through
     * getHashtags instead of searching.
     */
    void loadSearchResults(int tabType, String text, boolean clear) {
        // adapter is used below without a null check, so this must not run before createView
        // creates both adapters.
        SearchAdapter adapter = tabType == PROFILE_TAB ? profileAdapter : hashtagAdapter;

        // Disposing the earlier request first keeps an older response from filling the state after
        // a newer query has started.
        if (tabStates[tabType].pendingRequest != null && !tabStates[tabType].pendingRequest.isDisposed()) {
            tabStates[tabType].pendingRequest.dispose();
        }

        // hasHeader stays true until a response arrives. Meanwhile computeIndices adds a header
        // row after the items, and refreshTabAdapter leaves the progress container alone.
        tabStates[tabType].hasHeader = true;

        if (tabType == PROFILE_TAB) {
            tabStates[tabType].profiles.clear();
            tabStates[tabType].profileIds.clear();
        } else if (tabType == HASHTAG_TAB) {
            tabStates[tabType].hashtags.clear();
            tabStates[tabType].hashtagIds.clear();
        }
        // Refreshing now empties the list at once, so rows from the previous query are not shown
        // while the new one loads. With no items and hasHeader set, computeIndices gives a single
        // header row at index 0 and itemCount 1.
        adapter.onDataSetChanged();

        if (tabType == PROFILE_TAB) {
            // Empty or null text sends no request. The tab is marked loaded with no items and
            // stays on its single header row, which shows blank text while the field is empty.
            if (text == null || text.isEmpty()) {
                adapter.isLoading = false;
                tabStates[0].profiles.clear();
                tabStates[0].profileIds.clear();
                tabStates[0].loaded = true;
                refreshTabAdapter(PROFILE_TAB);
            } else {
                TabState state = tabStates[tabType];

                SearchAdapter currentAdapter = adapter;
                // The request asks for pages of 50. doOnNext fills the tab state on the main
                // scheduler, where the lists are also read, and the adapter is refreshed after it.
                state.pendingRequest = getMelvavioDataManager().searchProfiles(text, clear ? null : tabStates[0].nextCursor, 50).observeOn(MainScheduler.get()).doOnNext(new Consumer<Melvavio.ProfileListObject>() {
                    @Override
                    public void accept(Melvavio.ProfileListObject result) throws Exception {
                        // A null result leaves the state, including loaded and hasHeader, as it
                        // was.
                        if (result != null) {
                            tabStates[0].hasHeader = false;
                            int count = result.profiles.size();
                            // On a clearing load the lists are emptied again right before adding,
                            // so only this response's items remain.
                            if (clear) {
                                tabStates[0].profiles.clear();
                                tabStates[0].profileIds.clear();
                            }

                            if (count > 0) {
                                // addProfile skips ids already present, so an item returned on two
                                // pages appears once.
                                for(MelvavioProfileObject profile : result.profiles) {
                                    tabStates[0].addProfile(profile, false);
                                }

                                // The cursor for the next page is the id of the last item
                                // received. An empty page leaves the cursor where it was.
                                tabStates[0].nextCursor = result.profiles.get(count - 1).id;
                            }

                            tabStates[0].loaded = true;
                        }
                    }
                }).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<Melvavio.ProfileListObject>() {
                    @Override
                    public void onNext(Melvavio.ProfileListObject response) {
                        // Disposing on the first value takes one response per request. A null
                        // response only clears the loading flag and skips the refresh.
                        dispose();
                        if(currentAdapter != null)
                            currentAdapter.isLoading = false;

                        if (response != null) {
                            refreshTabAdapter(PROFILE_TAB);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the adapter's query is cleared so that setQuery with the same
                        // text is not skipped as a repeat and can retry. The state keeps its
                        // emptied lists with hasHeader true, and no refresh runs.
                        if(currentAdapter != null)
                        {
                            currentAdapter.isLoading = false;
                            currentAdapter.query = null;
                        }
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // Adding the request to compositeDisposable ties it to the fragment's other
                // subscriptions.
                compositeDisposable.add(tabStates[tabType].pendingRequest);
            }
        } else if (tabType == HASHTAG_TAB) {
            // With text the hashtag tab searches; without it, the tab pages through getHashtags,
            // so an empty query still fills the list.
            Observable<Melvavio.HashtagListObject> observable = (text != null && !text.isEmpty()) ? getMelvavioDataManager().searchHashtags(text, clear ? null : tabStates[HASHTAG_TAB].nextCursor, 50) :
                    getMelvavioDataManager().getHashtags(clear ? null : tabStates[HASHTAG_TAB].nextCursor, 50);
            SearchAdapter currentAdapter = adapter;

            // Handled like the profile branch: doOnNext fills hashtags deduplicated by id and
            // moves nextCursor to the last id. onNext then refreshes the tab, and onError clears
            // the adapter's query so the same text can retry.
            tabStates[HASHTAG_TAB].pendingRequest = observable.observeOn(MainScheduler.get()).doOnNext(new Consumer<Melvavio.HashtagListObject>() {
                @Override
                public void accept(Melvavio.HashtagListObject result) throws Exception {
                    if (result != null) {
                        tabStates[HASHTAG_TAB].hasHeader = false;
                        int count = result.hashtags.size();
                        if (clear) {
                            tabStates[HASHTAG_TAB].hashtags.clear();
                            tabStates[HASHTAG_TAB].hashtagIds.clear();
                        }
                        if (count > 0) {
                            for(Melvavio.HashtagObject hashtag : result.hashtags) {
                                tabStates[HASHTAG_TAB].addHashtag(hashtag, false);
                            }
                            tabStates[HASHTAG_TAB].nextCursor = result.hashtags.get(count - 1).id;
                        }
                        tabStates[HASHTAG_TAB].loaded = true;
                    }
                }
            }).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<Melvavio.HashtagListObject>() {
                @Override
                public void onNext(Melvavio.HashtagListObject response) {
                    dispose();
                    if(currentAdapter != null)
                        currentAdapter.isLoading = false;
                    if (response != null) {
                        refreshTabAdapter(HASHTAG_TAB);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if(currentAdapter != null)
                    {
                        currentAdapter.isLoading = false;
                        currentAdapter.query = null;
                    }
                    dispose();
                }

                @Override
                public void onComplete() {
                }
            });
            compositeDisposable.add(tabStates[tabType].pendingRequest);
        }
    }

    @Override
    public View createView(Context context) {

        // Both flags start true, so updateSearchPage treats the screen as searching from the first
        // bind.
        searchActive = true;
        hasQuery = true;

        actionBar.setBackButtonDrawable(new BackDrawable(false));
        // The back button is pinned to the top right of the action bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBar.backButtonImageView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        actionBar.setTitle("");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setExtraHeight(AndroidUtilities.dp(44));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled; it finishes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The 44-high strip at the bottom of the action bar fills the extra height set above.
        tabStrip = new ScrollSlidingTextTabStrip(context);
        tabStrip.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));

        actionBar.addView(tabStrip, LayoutHelper.createFrame(-1, 44, Gravity.LEFT | Gravity.BOTTOM));
        tabStrip.setDelegate(new ScrollSlidingTextTabStrip.Delegate() {
            @Override
            public void onPageSelected(int id, boolean swipe) {

                // On a tab tap, the tapped tab is loaded into pages[1] and made visible, and the
                // slide itself happens in onPageScrolled. Selecting the tab already in pages[0]
                // does nothing.
                if (pages[0].tabId == id) {
                    return;
                }

                currentTab = id;
                // Swipe-back is allowed only on the strip's first tab.
                swipeBackEnabled = currentTab == tabStrip.getFirstTabId();
                pages[1].tabId = id;
                pages[1].setVisibility(View.VISIBLE);
                updateSearchPage(true);
                // The swipe flag from the strip picks the slide direction that onPageScrolled
                // uses.
                isRtl = swipe;
                String hint = StringResources.getString(currentTab == PROFILE_TAB ? R.string.melvavioSearchProfile : R.string.melvavioSearchHashtag);
                searchField.editText.setHint(hint);
            }

            @Override
            public void onPageScrolled(float scroll) {
                // scroll runs from 0 to 1 across the switch. With isRtl and width 1080, scroll 0.5
                // puts pages[0] at -540 and pages[1] at 540, both moving left; otherwise both move
                // right. A value of 1 while pages[1] is hidden means no switch is pending, so it
                // is ignored.
                if (scroll == 1.0f && pages[1].getVisibility() != View.VISIBLE) {
                    return;
                }
                if (isRtl) {
                    pages[0].setTranslationX(-scroll * pages[1].getMeasuredWidth());
                    pages[1].setTranslationX(pages[1].getMeasuredWidth() - pages[1].getMeasuredWidth() * scroll);
                } else {
                    pages[0].setTranslationX(pages[1].getMeasuredWidth() * scroll);
                    pages[1].setTranslationX(pages[1].getMeasuredWidth() * scroll - pages[1].getMeasuredWidth());
                }
                if (searchState != 1) {
                    int tempState = searchState;
                }
                // At 1 the switch is complete: the pages swap so the new tab becomes pages[0], the
                // old page is hidden, and searchState resets.
                if (scroll == 1.0f) {
                    TabPage tempPage = pages[0];
                    pages[0] = pages[1];
                    pages[1] = tempPage;
                    pages[1].setVisibility(View.INVISIBLE);
                    int tempState = searchState;
                    searchState = 0;
                }
            }
        });

        // Both per-tab caches start empty on every createView.
        for (int i = 1; i >= 0; i--) {
            messageCaches[i].clear();
        }
        {
            // init action bar
            actionBar.createMenu();
            // onSearch sends the text to the adapter of the tab on screen, whose setQuery loads
            // results, then rebinds pages[0]. It returns early if that adapter does not exist yet.
            searchField =
                    new SearchFieldView(context, compositeDisposable,
                            SearchFieldView.TYPE_SEARCH, new SearchFieldView.SearchListener() {
                        @Override
                        public void onSearch(String text) {
                            searchActive = true;
                            hasQuery = true;

                            if (pages[0].tabId == PROFILE_TAB) {
                                if (profileAdapter == null) {
                                    return;
                                }
                                profileAdapter.setQuery(text);
                            } else if (pages[0].tabId == HASHTAG_TAB) {
                                if (hashtagAdapter == null) {
                                    return;
                                }
                                hashtagAdapter.setQuery(text);
                            }

                            updateSearchPage(false);
                        }
                    });
            actionBar.addView(searchField, LayoutHelper.createFrame(-1, 48, 48, 8, 0, 48, 0));
        }

        // searchState starts at 0 each time the view is built.
        searchState = 0;

        // The adapters exist only from here on; onSearch null-checks them for calls that come
        // earlier.
        profileAdapter = new SearchAdapter(context, PROFILE_TAB);
        hashtagAdapter = new SearchAdapter(context, HASHTAG_TAB);


        swipeLayout = new SwipeLayout(context);
        fragmentView = swipeLayout;

        // currentPosition and currentTop save the first visible row of an existing pages[0] when
        // createView runs again, so the rebuilt list can reopen at the same place; -1 means
        // nothing to restore.
        int currentPosition = -1;
        int currentTop = 0;

        for (int i = 0; i < pages.length; i++) {
            if (i == 0 && pages[i] != null) {
                if (pages[i].layoutManager != null) {
                    currentPosition = pages[i].layoutManager.findFirstVisibleItemPosition();
                    View topView = null;
                    // There is no restore when the first visible row is the last row or its holder
                    // is not found.
                    if (currentPosition != pages[i].layoutManager.getItemCount() - 1) {
                        RecyclerView2.Holder holder = (RecyclerView2.Holder) pages[i].recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        if (holder != null) {
                            topView = holder.itemView;
                            currentTop = topView.getTop();
                        } else {
                            currentPosition = -1;
                        }
                    } else {
                        currentPosition = -1;
                    }
                }
            }
            // While a swipe's settle animation runs, each translation of the page on screen
            // becomes tab strip progress. With width 1080 and translation -270, scroll is 0.25
            // toward pages[1]'s tab.
            TabPage page = new TabPage(context) {
                @Override
                public void setTranslationX(float translationX) {
                    super.setTranslationX(translationX);
                    if (isAnimating && pages[0] == this) {
                        float scroll = Math.abs(pages[0].getTranslationX()) / pages[0].getMeasuredWidth();
                        tabStrip.selectTabWithId(pages[1].tabId, scroll);
                        if (searchState != 2) {
                            int tempState = searchState;
                        }
                    }
                }
            };
            // Each page fills the SwipeLayout; the pages overlap and differ only by translation
            // and visibility.
            swipeLayout.addView(page, LayoutHelper.createFrame(-1, -1));

            pages[i] = page;
            final HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context, 1, false);
            pages[i].layoutManager = layoutManager;
            pages[i].recyclerView = new RecyclerView2(context);
            pages[i].recyclerView.setClipToPadding(false);
            pages[i].recyclerView.setSectionsType(2);
            pages[i].recyclerView.setLayoutManager(layoutManager);
            pages[i].addView(pages[i].recyclerView, LayoutHelper.createFrame(-1, -1));
            // Any non-zero scroll state cancels a pending tab swipe, so list scrolling and page
            // swiping do not run together. State 1 while searching also hides the keyboard.
            pages[i].recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(BaseRecyclerView recyclerView, int newState) {
                    if (newState == 1 || newState == 2) {
                        resetSwipe();
                    }

                    if (newState == 1 && MelvavioSearchFragment.this.searchActive && hasQuery) {
                        AndroidUtilities.hideKeyboard(MelvavioSearchFragment.this.getParentActivity().getCurrentFocus());
                    }
                    isScrolling = newState != 0;
                }

                @Override
                public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {

                    if (searchActive && hasQuery) {
                        return;
                    }

                    // Near-end check: visible rows are counted from the first to the last visible,
                    // and the end is reached when they pass within two rows of the total. With
                    // first 45, last 48 and 50 rows, 4 visible rows give 49, which is more than
                    // 48.
                    int visibleItemCount;
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem == -1) {
                        visibleItemCount = 0;
                    } else {
                        visibleItemCount = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                    }

                    int totalItemCount = recyclerView.getAdapter().getItemCount();

                    if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount > totalItemCount - 2) {
                        boolean tabLoaded = tabStates[page.tabId].hasHeader;

                    }
                }
            });
            // Restores the saved position, with its top offset, on the first page only.
            if (currentPosition != -1 && i == 0) {
                final int has = currentPosition;
                final int top = currentTop;
                layoutManager.scrollToPositionWithOffset(has, top);
            }


            // The empty view starts hidden; onDataSetChanged attaches it to the list and decides
            // when it shows.
            pages[i].emptyView = new LinearLayout(context);
            pages[i].emptyView.setOrientation(LinearLayout.VERTICAL);
            pages[i].emptyView.setGravity(Gravity.TOP);
            pages[i].emptyView.setVisibility(View.GONE);

            pages[i].addView(pages[i].emptyView, LayoutHelper.createFrame(-1, -1));
            // onPageTouch returns true, so touches on the empty view are consumed there.
            pages[i].emptyView.setOnTouchListener((view, event) -> onPageTouch(view, event));

            pages[i].iconView = new ImageView(context);
            pages[i].emptyView.addView(pages[i].iconView, LayoutHelper.createLinear(-2, -2));

            pages[i].hintText = new TextView(context);
            pages[i].hintText.setTextColor(context.getResources().getColor(R.color.grey_700));
            pages[i].hintText.setGravity(Gravity.RIGHT);
            pages[i].hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            pages[i].emptyView.addView(pages[i].hintText, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.RIGHT, 0, 24, 16, 0));

            // resultContainer is the loading overlay: a progress spinner on a grey full-page
            // background, hidden until needed.
            pages[i].resultContainer = new LinearLayout(context);
            pages[i].resultContainer.setGravity(Gravity.CENTER);
            pages[i].resultContainer.setOrientation(LinearLayout.VERTICAL);
            pages[i].resultContainer.setVisibility(View.GONE);
            pages[i].resultContainer.setBackgroundColor(context.getResources().getColor(R.color.grey_100));
            pages[i].addView(pages[i].resultContainer, LayoutHelper.createFrame(-1, -1));

            pages[i].progressView = new RadialProgressView(context);
            pages[i].progressView.setProgressColor(0xFF212121);
            pages[i].resultContainer.addView(pages[i].progressView, LayoutHelper.createLinear(-2, -2));

            // Only the first page starts visible; the second waits hidden for a tab switch.
            if (i != 0) {
                pages[i].setVisibility(View.INVISIBLE);
            }
        }

        for (int a = 0; a < 6; a++) {
            itemViews.add(new PlaceholderView(context, false));
        }


        // The profile tab starts loaded with no header, so its first refresh shows the empty row
        // rather than a header. Its loading overlay is hidden.
        currentTab = PROFILE_TAB;
        tabStates[currentTab].hasHeader = false;

        if (pages[PROFILE_TAB].resultContainer != null) {
            pages[PROFILE_TAB].resultContainer.setVisibility(View.INVISIBLE);
        }

        tabStates[currentTab].loaded = true;

        // updateTabs runs after the pages exist because it writes pages[0].tabId.
        updateTabs();

        String hint = StringResources.getString(pages[0].tabId == PROFILE_TAB ? R.string.melvavioSearchProfile : R.string.melvavioSearchHashtag);
        searchField.editText.setHint(hint);

        // Binds the adapter for pages[0]'s tab and computes its rows; no request is sent here.
        updateSearchPage(false);

        // Opens the keyboard on the search field 200 ms after the view is built, on the main
        // scheduler; the timer is held in compositeDisposable.
        compositeDisposable.add(Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(MainScheduler.get()).subscribeWith(new DisposableObserver<Long>() {
            @Override
            public void onNext(Long response) {
                AndroidUtilities.showKeyboard(searchField.editText);
            }

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onComplete() {
            }
        }));

        return fragmentView;
    }

    /**
     * Holds one tab's results and row layout. Each list has an id map beside it for duplicate
     * checks, and nextCursor holds the id of the last item loaded. computeIndices turns the lists
     * and flags into the row positions the adapter reads.
     */
    private class TabState {
        private ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
        private ArrayList<Melvavio.HashtagObject> hashtags = new ArrayList<>();
        private HashMap<String, MelvavioProfileObject> profileIds = new HashMap<>();
        private HashMap<String, Melvavio.HashtagObject> hashtagIds = new HashMap<>();

        /**
         * When true, computeIndices shows only a load-more row.
         */
        public boolean hasMore;
        /**
         * True from the start of a load until its response arrives; while true, a header row
         * follows the items.
         */
        private boolean hasHeader;
        private boolean loaded;
        private String nextCursor = null;
        private DisposableObserver pendingRequest;
        private int itemCount;
        /**
         * Set by the last add call, it picks which list computeIndices counts; its default of 0
         * equals PROFILE_TAB.
         */
        private int currentTabType;

        private int headerIndex;
        private int emptyIndex;
        private int loadMoreIndex;
        private int itemsStartRow;
        private int itemsEndRow;

        /**
         * Appends a hashtag, or prepends it when atBeginning is true, unless its id is already
         * present; a duplicate returns false and changes nothing.
         */
        public boolean addHashtag(Melvavio.HashtagObject o, boolean atBeginning) {
            currentTabType = HASHTAG_TAB;
            if (hashtagIds.get(o.id) != null) {
                return false;
            }
            if (atBeginning) {
                hashtags.add(0, o);
            } else {
                hashtags.add(o);
            }
            hashtagIds.put(o.id, o);
            return true;
        }

        /**
         * Same rule for profiles: the id map rejects duplicates with false, and atBeginning
         * decides front or back.
         */
        public boolean addProfile(MelvavioProfileObject o, boolean atBeginning) {
            currentTabType = PROFILE_TAB;
            if (profileIds.get(o.id) != null) {
                return false;
            }
            if (atBeginning) {
                profiles.add(0, o);
            } else {
                profiles.add(o);
            }
            profileIds.put(o.id, o);
            return true;
        }

        /**
         * Lays out rows from position 0. With hasMore there is only a load-more row and itemCount
         * is 1. Otherwise items fill [itemsStartRow, itemsEndRow), then come a header row if
         * hasHeader, else an empty row if there are no items. For example, 3 items with hasHeader
         * give items 0 to 2, header 3 and itemCount 4; 0 items without hasHeader give empty row 0
         * and itemCount 1. Unused positions stay -1.
         */
        void computeIndices() {
            headerIndex = itemsStartRow = itemsEndRow = emptyIndex = -1;
            loadMoreIndex = -1;
            int newItemCount = 0;
            if (hasMore) {
                loadMoreIndex = newItemCount++;
            } else {
                int count;
                if (currentTabType == PROFILE_TAB) {
                    count = profiles.size();
                } else if (currentTabType == HASHTAG_TAB) {
                    count = hashtags.size();
                } else {
                    count = 0;
                }
                if (count > 0) {
                    itemsStartRow = newItemCount;
                    newItemCount += count;
                    itemsEndRow = newItemCount;
                }
                if (hasHeader) {
                    headerIndex = newItemCount++;
                } else if (count == 0) {
                    emptyIndex = newItemCount++;
                }
            }
            itemCount = newItemCount;
        }
    }

    /**
     * One swipeable page: a list, its empty view with icon and hint, and a loading overlay; tabId
     * says which tab's adapter it shows.
     */
    private class TabPage extends FrameLayout {
        private int tabId;
        private RecyclerView2 recyclerView;
        private HorizontalLayoutManager layoutManager;
        private LinearLayout emptyView;
        private ImageView iconView;
        private TextView hintText;
        private LinearLayout resultContainer;
        private RadialProgressView progressView;

        public TabPage(Context context) {
            super(context);
        }
    }

    /**
     * Touch layer over both pages. A drag becomes a tab swipe once it is mostly horizontal, and
     * the pages then follow the finger. On release, an animation either completes the switch or
     * rolls it back.
     */
    public class SwipeLayout extends FrameLayout {

        private VelocityTracker velocityTracker;
        public boolean isDragging;
        private boolean isSwiping;
        private int startedTrackingX;
        private int startedTrackingY;
        private int pointerId;

        public SwipeLayout(Context context) {
            super(context);
        }

        /**
         * Prepares a swipe toward the neighbouring tab in the given direction, and fails when the
         * strip reports none. Otherwise it blocks parent interception, disables the action bar and
         * strip, loads the tab into pages[1], and places that page just off the side it will enter
         * from.
         */
        private boolean startTabSwipe(MotionEvent event, boolean swipe) {
            int tabId = tabStrip.getNextPageId(swipe);
            if (tabId < 0) {
                return false;
            }
            if (searchState != 0) {
                if (searchState != 2) {
                    int tempState = searchState;
                }
                searchState = 0;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            isDragging = false;
            isSwiping = true;
            startedTrackingX = (int) event.getX();
            actionBar.setEnabled(false);
            tabStrip.setEnabled(false);
            currentTab = tabId;
            pages[1].tabId = tabId;
            pages[1].setVisibility(View.VISIBLE);
            isRtl = swipe;

            updateSearchPage(true);
            if (swipe) {
                pages[1].setTranslationX(pages[1].getMeasuredWidth());
            } else {
                pages[1].setTranslationX(-pages[1].getMeasuredWidth());
            }
            return true;
        }

        public void cancelSwipe() {
            isDragging = false;
            isSwiping = false;
            actionBar.setEnabled(true);
            tabStrip.setEnabled(true);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepts every event during an animation, and otherwise once onTouchEvent reports
            // an active swipe, so child views stop receiving the gesture.
            return isAnimating || tabStrip.isAnimatingIndicator() || onTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are ignored while the parent layout is transitioning or a settle animation
            // runs.
            if (getParentLayout().isTransitionAnimationInProgress() || isAnimating) {
                return false;
            }
            // A down event starts tracking only when no drag or swipe is active. The first
            // pointer's id is kept, so moves from another finger are ignored.
            if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && !isSwiping && !isDragging) {
                pointerId = ev.getPointerId(0);

                isDragging = true;
                startedTrackingX = (int) ev.getX();
                startedTrackingY = (int) ev.getY();
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
            } else if (ev != null && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerId(0) == pointerId) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                int dx = (int) (ev.getX() - startedTrackingX);
                int dy = Math.abs((int) ev.getY() - startedTrackingY);
                velocityTracker.addMovement(ev);
                // If a swipe reverses past its start point, a swipe toward the other tab starts.
                // If there is none, the gesture falls back to a plain drag.
                if (isSwiping && ((isRtl && dx > 0) || (!isRtl && dx < 0))) {
                    if (!startTabSwipe(ev, dx < 0)) {
                        isDragging = true;
                        isSwiping = false;
                    }
                }
                // A drag becomes a swipe after at least 0.3 cm of horizontal travel that exceeds
                // three times the vertical travel. For example, dx 60 px with dy 15 px passes when
                // 0.3 cm is at most 60 px, since 60 / 3 = 20 > 15.
                if (isDragging && !isSwiping) {
                    float dp = AndroidUtilities.getPixelsInCM(0.3f, true);
                    if (Math.abs(dx) >= dp && Math.abs(dx) / 3 > dy) {
                        startTabSwipe(ev, dx < 0);
                    }
                } else if (isSwiping) {
                    // Both pages move with the finger, and scroll is the fraction of the page
                    // width dragged, fed to the strip's indicator.
                    if (isRtl) {
                        pages[0].setTranslationX(dx);
                        pages[1].setTranslationX(pages[1].getMeasuredWidth() + dx);
                    } else {
                        pages[0].setTranslationX(dx);
                        pages[1].setTranslationX(dx - pages[1].getMeasuredWidth());
                    }
                    float scroll = (float) Math.abs(dx) / pages[0].getMeasuredWidth();
                    if (searchState != 2) {
                        int tempState = searchState;
                    }
                    tabStrip.selectTabWithId(pages[1].tabId, scroll);
                }
            } else if (ev != null && ev.getPointerId(0) == pointerId && (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // Velocity is in pixels per second. Even without a swipe, a horizontal fling of at
                // least 3000 px/s that beats the vertical speed starts one.
                velocityTracker.computeCurrentVelocity(1000);
                if (!isSwiping) {
                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    if (Math.abs(velX) >= 3000 && Math.abs(velX) > Math.abs(velY)) {
                        startTabSwipe(ev, velX < 0);
                    }
                }
                if (isSwiping) {
                    float x = pages[0].getX();
                    AnimatorSet animatorSet = new AnimatorSet();
                    boolean backAnimation;
                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    {
                        // The swipe rolls back when the page moved less than a third of its width
                        // and there was no fast horizontal fling, meaning under 3500 px/s or
                        // slower than vertical. With width 1080 and offset -300, which is under
                        // 360, a 1000 px/s release rolls back, while a 4000 px/s horizontal
                        // release completes.
                        backAnimation = Math.abs(x) < pages[0].getMeasuredWidth() / 3.0f && (Math.abs(velX) < 3500 || Math.abs(velX) < Math.abs(velY));
                    }
                    if (backAnimation) {
                        if (isRtl) {
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(pages[0], "translationX", 0),
                                    ObjectAnimator.ofFloat(pages[1], "translationX", pages[1].getMeasuredWidth()));
                        } else {
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(pages[0], "translationX", 0),
                                    ObjectAnimator.ofFloat(pages[1], "translationX", -pages[1].getMeasuredWidth()));
                        }
                    } else {
                        if (isRtl) {
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(pages[0], "translationX", -pages[0].getMeasuredWidth()),
                                    ObjectAnimator.ofFloat(pages[1], "translationX", 0));
                        } else {
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(pages[0], "translationX", pages[0].getMeasuredWidth()),
                                    ObjectAnimator.ofFloat(pages[1], "translationX", 0));
                        }
                    }
                    // Settles in 200 ms with ease-out; isAnimating blocks touches until the end
                    // listener clears it.
                    animatorSet.setInterpolator(Interpolators.EASE_OUT);
                    animatorSet.setDuration(200);
                    final boolean cancelled = backAnimation;
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // On a rollback the incoming page is hidden again. On completion the
                            // pages swap, swipe-back and the strip selection follow the new
                            // pages[0], and the search hint matches its tab. Either way the flags
                            // reset and the controls are re-enabled.
                            if (cancelled) {
                                pages[1].setVisibility(View.INVISIBLE);
                                if (searchState != 2) {
                                    int temp = searchState;
                                }
                                searchState = 0;
                            } else {
                                TabPage tempPage = pages[0];
                                pages[0] = pages[1];
                                pages[1] = tempPage;
                                pages[1].setVisibility(View.INVISIBLE);
                                int tempState = searchState;
                                searchState = 0;
                                swipeBackEnabled = pages[0].tabId == tabStrip.getFirstTabId();
                                tabStrip.selectTabWithId(pages[0].tabId, 1.0f);

                                String hint = StringResources.getString(pages[0].tabId == PROFILE_TAB ? R.string.melvavioSearchProfile : R.string.melvavioSearchHashtag);
                                searchField.editText.setHint(hint);
                            }

                            isAnimating = false;
                            isDragging = false;
                            isSwiping = false;
                            actionBar.setEnabled(true);
                            tabStrip.setEnabled(true);
                        }
                    });
                    animatorSet.start();
                    isAnimating = true;
                } else {
                    isDragging = false;
                    isSwiping = false;
                    actionBar.setEnabled(true);
                    tabStrip.setEnabled(true);
                }
                // The tracker is recycled at the end of every gesture and obtained again on the
                // next move or release.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            return isSwiping;
        }
    }

    /**
     * Consumes every touch it receives.
     */
    private static boolean onPageTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Swipe-back is allowed only while the profile tab is the current tab.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        if (currentTab == PROFILE_TAB) {
            return true;
        }
        return false;
    }

    /**
     * Returns the action bar's enabled flag, which is false while a swipe is in progress.
     */
    @Override
    public boolean onBackPressed() {
        return actionBar.isEnabled();
    }

    /**
     * Adapter for one tab's list. Its row count and positions come from that tab's TabState, and
     * onDataSetChanged recomputes them before notifying the list and updating each matching page's
     * empty view and loading overlay.
     */
    public class SearchAdapter extends RecyclerView2.SelectionAdapter {
        private Context context;
        private int tabType;
        private String query;
        private boolean isLoading;

        public SearchAdapter(Context context, int type) {
            this.context = context;
            this.tabType = type;
        }

        /**
         * A repeat of the current query does nothing; otherwise the adapter is marked loading and
         * a clearing load starts. A null query, as left by an error, lets the same text load
         * again.
         */
        public void setQuery(final String text) {
            if (query != null && query.equals(text)) {
                return;
            }
            query = text;

            this.isLoading = true;

            loadSearchResults(tabType, text, true);
        }

        @Override
        public int getItemCount() {
            return tabStates[tabType].itemCount;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // View types are 0 for a profile row, 1 for header text, 2 for a hashtag row and 4 for
            // empty or no-result text; type 3, the load-more row, has no binding.
            switch (holder.getItemViewType()) {
                case 0: {
                    if (tabType == PROFILE_TAB) {
                        ProfileItemView cell = (ProfileItemView) holder.itemView;
                        int size = tabStates[tabType].profiles.size();
                        // Positions outside the list leave the cell unchanged.
                        if (position >= 0 && position < size) {
                            MelvavioProfileObject obj = tabStates[tabType].profiles.get(position);
                            // The data manager's cached profile with the same id is shown, when
                            // there is one, instead of the copy from the search result.
                            MelvavioProfileObject newObj = getMelvavioDataManager().profileCache.get(obj.id);
                            if (newObj != null) {
                                cell.setProfile(newObj, currentAccount);
                            } else {
                                cell.setProfile(obj, currentAccount);
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    SearchTextCell cell = (SearchTextCell) holder.itemView;
                    if (searchField != null) {
                        // The header reads the live field text, trimmed, and puts it in quotes in
                        // place of $arg1 in the action string. For text abc, $arg1 becomes "abc"
                        // in quotes; blank text shows nothing.
                        String text = searchField.getText().trim();
                        if (text.isEmpty()) {
                            cell.setText("");
                        } else {
                            cell.setText(StringResources.getString(R.string.melvavioSearchAction).replace("$arg1", "\"" + text + "\""));
                        }
                    }
                    break;
                }

                case 2: {
                    if (tabType == HASHTAG_TAB) {
                        ProfileItemView cell = (ProfileItemView) holder.itemView;
                        int size = tabStates[tabType].hashtags.size();
                        if (position >= 0 && position < size) {
                            Melvavio.HashtagObject obj = tabStates[tabType].hashtags.get(position);
                            cell.setHashtag(obj, currentAccount);
                        }
                    }
                    break;
                }
                case 4: {
                    SearchTextCell cell = (SearchTextCell) holder.itemView;
                    if (searchField != null) {
                        String text = searchField.getText().trim();
                        if (text.isEmpty()) {
                            cell.setText("");
                        } else {
                            cell.setText(StringResources.getString(R.string.melvavioSearchNoResult).replace("$arg1", "\"" + text + "\""));
                        }
                    }
                }
            }
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Types 0 and 2 both use ProfileItemView. Type 4 and every other type, including the
            // header 1 and load-more 3, use SearchTextCell, with the true flag only for 4.
            View view = null;
            switch (type) {
                case 0: {
                    view = new ProfileItemView(context, false, true);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
                    break;
                }

                case 2: {
                    view = new ProfileItemView(context, false, true);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
                    break;
                }

                case 4: {
                    view = new SearchTextCell(context, true);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
                    break;
                }

                default: {
                    view = new SearchTextCell(context, false);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
                    break;
                }
            }
            return new RecyclerView2.Holder(view);
        }

        /**
         * No row is enabled for selection.
         */
        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Item positions are checked first, so the item range wins over the other indices.
            // Unused indices are -1 and never match a valid position, and any unmatched position
            // falls back to type 4.
            if (position >= tabStates[tabType].itemsStartRow && position < tabStates[tabType].itemsEndRow) {
                if (tabType == PROFILE_TAB) {
                    return 0;
                } else if (tabType == HASHTAG_TAB) {
                    return 2;
                } else {
                    return 4;
                }
            } else if (position == tabStates[tabType].headerIndex) {
                return 1;
            } else if (position == tabStates[tabType].loadMoreIndex) {
                return 3;
            } else if (position == tabStates[tabType].emptyIndex) {
                return 4;
            }
            return 4;
        }

        @Override
        public void onDataSetChanged() {
            // Rows must be recomputed before notifying, since getItemCount and getItemViewType
            // read the new indices.
            tabStates[tabType].computeIndices();

            super.notifyDataSetChanged();

            for (int page = 0; page < pages.length; page++) {
                if (pages[page].tabId == tabType) {
                    // When not loading, the page gets its empty view and loses the overlay, but
                    // the empty view stays hidden while the field is empty. While loading, the
                    // empty view is hidden.
                    if (this.isLoading == false) {
                        pages[page].recyclerView.setEmptyView(pages[page].emptyView);
                        pages[page].resultContainer.setVisibility(View.GONE);

                        if ((searchField != null) && searchField.getText().isEmpty()) {
                            pages[page].recyclerView.getEmptyView().setVisibility(View.GONE);
                        }
                    } else {
                        pages[page].recyclerView.getEmptyView().setVisibility(View.GONE);
                    }
                }
            }
        }

    }

}
