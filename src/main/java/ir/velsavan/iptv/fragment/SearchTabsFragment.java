/*
 * Runs a search screen: a toolbar search field, a strip of search categories, and a tabbed pager
 * of search pages below them. Categories come either from a single tab given to the constructor or
 * from a server structure request. setupTabs and selectInitialTab turn the chosen category into a
 * TabListObject, and attachTabsToPager binds it to the pager; after that, tab and page callbacks
 * funnel into onTabChanged. Typing is debounced through a handler, and runSearch forwards the text
 * to whichever page fragment is current. tabData and currentFragment are the shared state, and
 * setupSearchBar must run first because later steps set the edit text's hint.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.SearchEditText;
import ir.velsavan.iptv.MatchCellTab;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StringUtils;
import ir.velsavan.iptv.model.GetSearchStructureOutput;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.RecyclerViewListObject;
import ir.velsavan.iptv.model.TabListObject;
import ir.velsavan.iptv.model.TabObject;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import ir.velsavan.iptv.presenters.ListPresenter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import presenter.ListItem;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterRegistry;

import retrofit2.Call;

import mainthread.MainScheduler;

import app.toolbar.ToolbarImageButton;

public class SearchTabsFragment extends PresenterFragment {

    /**
     * Holder for the category strip, built in setupTabs; selectInitialTab reads its recycler view
     * to mark and scroll to the chosen item.
     */
    public ListPresenter.ListPresenterHolder tabHolder;
    private View searchClearButton;
    public SearchEditText searchEditText;
    /**
     * Category id to preselect; an empty string matches no tab, so selection falls back to the
     * first category.
     */
    public String selectedTabId;
    /**
     * Page fragment that currently receives lifecycle calls and search text; it is null until
     * onTabChanged finds a created page.
     */
    private ActionBarHost currentFragment;
    private Handler handler = new Handler();
    private TabObject initialTab;
    private String searchSource;
    /**
     * Index into the category list of the selected category, clamped to the list bounds by
     * selectInitialTab.
     */
    public int selectedTabIndex;
    /**
     * Category lists longer than this are shown as a looping strip; the same test picks virtual
     * scroll positions in selectInitialTab.
     */
    public int loopThreshold = 20000;
    /**
     * Current page set. Names, tab objects and cached fragments share one index, and setTabs
     * replaces the whole object.
     */
    public TabListObject tabData;
    TabLayout tabLayout;
    ViewPager viewPager;

    private boolean showTabs = false;
    /**
     * Set on pause so that regaining focus does not pop up the keyboard while the fragment is in
     * the background.
     */
    private boolean fragmentPaused = false;

    @Override
    public int getLayoutId() {
        return R.layout.search_container_fragment;
    }

    /**
     * Single-category mode: the strip is hidden and onShow builds the tabs from this one tab
     * instead of asking the server. searchSource is passed on to every list page.
     */
    public SearchTabsFragment(TabObject tab, String searchSource) {
        this.initialTab = tab;
        this.showTabs = false;
        this.selectedTabId = "";
        this.searchSource = searchSource;
    }

    /**
     * Structure mode: initialTab stays null, so onShow fetches the categories, and selectedTabId
     * chooses which one opens first.
     */
    public SearchTabsFragment(String selectedTabId, boolean showTabs) {
        this.selectedTabId = selectedTabId;
        this.showTabs = showTabs;
    }

    /**
     * Fetches the category structure for the current account and hides the progress bar in all
     * three outcomes. A null result or a null structure builds nothing and shows no error view.
     */
    private void loadSearchStructure() {
        MessangerApi.getInstance(currentAccount).getSearchStructure(new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object o) {
                progressBar.setVisibility(View.INVISIBLE);
                GetSearchStructureOutput tabObjectGetTabListOutput = (GetSearchStructureOutput) o;
                if (tabObjectGetTabListOutput != null && tabObjectGetTabListOutput.structure != null) {
                    setupTabs(tabObjectGetTabListOutput.structure);
                }
            }

            @Override
            public void onApiError(MessangerOutput messangerOutputCall) {
                progressBar.setVisibility(View.INVISIBLE);
                showErrorView();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                showErrorView();
            }
        });
    }

    /**
     * Picks the category to open, builds its pages, then highlights and scrolls to it in the
     * strip. Ids are compared with StringUtils.areEqual, and the first match wins when ids repeat.
     */
    private void selectInitialTab(ArrayList<TabObject> res) {
        if (res == null || res.size() == 0) {
            return;
        }
        selectedTabIndex = 0;
        if (selectedTabId != null) {
            for (TabObject tabObject : res) {
                if (StringUtils.areEqual(tabObject.tab_id, selectedTabId)) {
                    selectedTabIndex = res.indexOf(tabObject);
                    break;
                }
            }
        }
        if (selectedTabIndex < 0 || selectedTabIndex > res.size() - 1) {
            selectedTabIndex = 0;
        }
        TabObject selectedTab = res.get(selectedTabIndex);
        // A category with sub-tabs gets one page per sub-tab; a plain category becomes a single
        // page of its own.
        if (selectedTab.has_tabs) {
            setTabs(selectedTab.items);
        } else {
            setSingleTab(selectedTab);
        }

        // tabData must already be set here, because the pager adapter and tab views read from it.
        attachTabsToPager();

        // Flags the item as selected and redraws only that row, so the strip shows the highlight
        // without a full rebind.
        selectedTab.presenterIsSelected = true;
        tabHolder.recyclerView.getAdapter().notifyItemChanged(selectedTabIndex);
        // Any failure while scrolling is swallowed, so a scroll problem never stops the tabs from
        // being shown.
        try {
            int pos;
            // In a looped strip, positions are virtual and taken modulo the list size. This picks
            // the largest position at or below 2^30 - 1 whose remainder is the selected index. For
            // example, with 25000 items and index 0 it counts down to 1073725000.
            if (res.size() > loopThreshold) {
                // Looping list: start from a position near the middle of the virtual range
                int c = 1073741823;
                while (c % res.size() != selectedTabIndex) {
                    c--;
                }
                pos = c;
            } else {
                pos = selectedTabIndex;
            }
            tabHolder.recyclerView.scrollToPosition(pos);
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the category strip from the list, adds it to the layout, then opens the initial
     * category. Each strip click tears down the current pages and rebuilds them for the clicked
     * category.
     */
    private void setupTabs(ArrayList<TabObject> res) {

        new TabObject().setMelvavioTab();

        RecyclerViewListObject recyclerViewListObject = new RecyclerViewListObject(res, PresenterRegistry.getInstance(context), presenterListener);
        recyclerViewListObject.hastTitle = false;
        recyclerViewListObject.hasLoadMore = false;
        // For example, 25000 categories exceed the 20000 threshold and loop, while 5 do not.
        recyclerViewListObject.isLoop = res.size() > loopThreshold;
        recyclerViewListObject.onPresenterItemClickListener = new PresenterItemClickListener() {
            @Override
            public void onItemClick(PresenterItem.BaseViewHolder itemHolder) {
                // Only searchTab items switch categories. The pending search is cancelled and the
                // old pages are paused and destroyed before tabData is replaced.
                if (itemHolder.item.getPresenterType() == PresenterItemType.searchTab) {
                    cancelScheduledSearch();
                    pauseFragments();

                    ListItem item = itemHolder.item;

                    if (((TabObject) item).has_tabs) {
                        setTabs(((TabObject) item).items);
                    } else {
                        setSingleTab(((TabObject) item));
                    }
                    rebuildTabs();
                }
            }
        };

        ListPresenter listPresenter = new ListPresenter(context);
        recyclerViewListObject.isSaveSelected = true;
        tabHolder = listPresenter.createViewHolder(recyclerViewListObject);

        // For example, with 4 items 1073741823 leaves remainder 3, so the loop counts down to
        // 1073741820. With 3 items it stops at once, because 1073741823 divides by 3.
        if (res.size() > 2) {
            // Largest position in the virtual range that maps to the first item
            int c = 1073741823;
            while (c % res.size() != 0) {
                c--;
            }
            tabHolder.recyclerView.getLayoutManager().scrollToPosition(c);
        }

        // The strip is still built and added when hidden, because selectInitialTab needs its
        // holder.
        if (!showTabs) {
            tabHolder.itemView.setVisibility(View.GONE);
        }

        mainLayout.addView(tabHolder.itemView);

        selectInitialTab(res);
    }

    /**
     * Called before tabData is replaced: it pauses the visible page and destroys every cached page
     * fragment of the outgoing set.
     */
    private void pauseFragments() {
        if (currentFragment != null) {
            currentFragment.onPause();
        }
        if (tabData != null) {
            if (tabData.fragmentSparseArray != null) {
                for (int i = 0; i < tabData.fragmentSparseArray.size(); i++) {
                    int key = tabData.fragmentSparseArray.keyAt(i);
                    ActionBarHost fragment = tabData.fragmentSparseArray.get(key);
                    if (fragment != null) {
                        fragment.onFragmentDestroy();
                    }
                }
            }
        }
    }

    /**
     * Swaps in a fresh adapter for the new tabData. Both listeners are removed first so the
     * repopulated tabs do not fire onTabChanged against half-built state. The TabLayout stays
     * linked to the pager from attachTabsToPager, so the new adapter refills its tabs.
     */
    private void rebuildTabs() {
        tabLayout.removeAllTabs();
        viewPager.removeAllViews();
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(context);
        viewPager.setAdapter(viewPagerAdapter);
        for (int i = 0; i < tabData.tabNames.size(); i++) {
            if (tabData.tabNames.get(i).equals(tabData.selectedName)) {
                tabLayout.getTabAt(i).setCustomView(createTabView(tabData.tabNames.get(i), true));
                viewPager.setCurrentItem(i);
            } else {
                tabLayout.getTabAt(i).setCustomView(createTabView(tabData.tabNames.get(i), false));
            }
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The last tab is selected and the listeners are attached again by then, so this selection
        // reaches onTabChanged and opens that page.
        if (tabData.tabNames.size() >= 1) {
            tabLayout.getTabAt(tabData.tabNames.size() - 1).select();
        }
    }

    /**
     * Wraps one category as a one-page set and puts its title in the search hint, so
     * setupSearchBar must have created the edit text already.
     */
    private void setSingleTab(TabObject selectedTab) {
        searchEditText.setHint("جستجوی " + selectedTab.title);

        ArrayList<TabObject> res = new ArrayList<>();
        res.add(selectedTab);

        setTabs(res);
    }

    /**
     * First binding of tabs to the pager. setupWithViewPager makes the TabLayout create one tab
     * per adapter page. Titles are empty, so each tab gets a custom view styled black for
     * selectedName and grey otherwise.
     */
    private void attachTabsToPager() {
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(context);
        viewPager.setAdapter(viewPagerAdapter);
        for (int i = 0; i < tabData.tabNames.size(); i++) {
            if (tabData.tabNames.get(i).equals(tabData.selectedName)) {
                tabLayout.getTabAt(i).setCustomView(createTabView(tabData.tabNames.get(i), true));
                viewPager.setCurrentItem(i);
            } else {
                tabLayout.getTabAt(i).setCustomView(createTabView(tabData.tabNames.get(i), false));
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Because setTabs reverses the list, the last tab is the first category in server order.
        // For example, res [A,B,C] gives tabs [C,B,A], and this selects A. When that tab is
        // already selected, as with a single tab, the selection arrives as a reselect, which also
        // calls onTabChanged.
        if (tabData.tabNames.size() >= 1) {
            tabLayout.getTabAt(tabData.tabNames.size() - 1).select();
        }
    }

    /**
     * Passes the configuration change to every cached page fragment, since they are not attached
     * through a fragment manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tabData != null) {
            if (tabData.fragmentSparseArray != null) {
                for (int i = 0; i < tabData.fragmentSparseArray.size(); i++) {
                    int key = tabData.fragmentSparseArray.keyAt(i);
                    ActionBarHost fragment = tabData.fragmentSparseArray.get(key);
                    if (fragment != null) {
                        fragment.onConfigurationChanged(newConfig);
                    }
                }
            }
        }
    }

    /**
     * Destroys every cached page fragment along with this one.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (tabData != null) {
            if (tabData.fragmentSparseArray != null) {
                for (int i = 0; i < tabData.fragmentSparseArray.size(); i++) {
                    int key = tabData.fragmentSparseArray.keyAt(i);
                    ActionBarHost fragment = tabData.fragmentSparseArray.get(key);
                    if (fragment != null) {
                        fragment.onFragmentDestroy();
                    }
                }
            }
        }
    }

    public void cancelScheduledSearch() {
        // Drops a pending debounced search; a search that is already running is not affected.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentPaused = true;
        if (currentFragment != null) {
            currentFragment.onPause();
        }
    }

    /**
     * Focus moves to the clear button so the search field does not regain focus, and with it the
     * keyboard, when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onResume();
        }
        searchEditText.clearFocus();
        searchClearButton.requestFocus();
    }


    /**
     * Posted by scheduleSearch and removed by cancelScheduledSearch; the same instance must be
     * used for both so removal matches.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runSearch();
        }
    };

    /**
     * Sends the current text to the current page. For example, "#news" becomes "news", while a
     * lone "#" is kept. Empty text still searches on suggestion categories and resets the list
     * elsewhere.
     */
    public void runSearch() {
        if (tabData == null && currentFragment == null) {
            return;
        }
        String text = searchEditText.getText().toString();
        if (text.length() > 1 && (text.startsWith("#") || text.startsWith("@"))) {
            text = text.substring(1);
        }
        // selectedPosision indexes the same reversed order as tabNames, because setTabs fills both
        // in one loop.
        int position = tabData.selectedPosision;
        TabObject tabObject = tabData.tabObjects.get(position);

        if (currentFragment instanceof ListSearchFragment) {
            if (text.isEmpty()) {
                if (tabObject.has_suggestion) {
                    ((ListSearchFragment) currentFragment).search(text);
                } else {
                    ((ListSearchFragment) currentFragment).resetList();
                }
            } else {
                ((ListSearchFragment) currentFragment).search(text);
            }
        } else if (currentFragment instanceof InstaSearchFragment) {
            ((InstaSearchFragment) currentFragment).search(text);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            onTabChanged(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Runs when a page becomes current. It pauses the old page fragment, resumes the new one if it
     * exists yet, records the position and name, and re-runs the search so the new page shows
     * results for the text already typed.
     */
    public void onTabChanged(int i) {

        if (currentFragment != null) {
            currentFragment.onPause();
        }

        // The entry can be null when the page holds no fragment; runSearch then forwards nothing.
        currentFragment = tabData.fragmentSparseArray.get(i);
        if (currentFragment != null) {
            currentFragment.onResume();
        }

        tabData.selectedPosision = i;
        runSearch();
        String pageName = tabData.tabNames.get(i);
        searchEditText.setHint("جستجوی " + pageName);
        // Stored so that attachTabsToPager and rebuildTabs can mark this tab as selected when they
        // rebuild.
        tabData.selectedName = pageName;
    }

    /**
     * Only restyles tabs on selection, because page switching comes from the pager's
     * onPageSelected.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            updateTabView(tab.getCustomView(), position, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            updateTabView(tab.getCustomView(), position, false);

            if (currentFragment != null) {
                currentFragment.onPause();
            }

            // A search still pending from typing on the old tab is dropped; onTabChanged searches
            // again for the new tab.
            cancelScheduledSearch();
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            onTabChanged(position);
        }
    };


    /**
     * Builds the toolbar: a clear button that empties the field and resets a list page, and a
     * search edit text. Each text change restarts a one-second debounce, and the IME search action
     * searches at once.
     */
    void setupSearchBar() {

        toolbar.setup((Activity) context, "");
        ToolbarImageButton toolbarImageButton;
        toolbarImageButton = new ToolbarImageButton();
        searchClearButton = toolbarImageButton.createButton((Activity) context, R.drawable.ic_close_grey);
        toolbarImageButton.imageView.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("actionBarDefaultIcon"), PorterDuff.Mode.SRC_ATOP));
        toolbar.addIconView(searchClearButton);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers afterTextChanged, which schedules a search after
                // the delay.
                searchEditText.setText("");

                if (currentFragment instanceof ListSearchFragment) {
                    ((ListSearchFragment) currentFragment).resetList();
                }

                searchClearButton.setVisibility(View.INVISIBLE);

            }
        });
        // Hidden until the field has text; afterTextChanged keeps it in step with the field's
        // length.
        searchClearButton.setVisibility(View.INVISIBLE);

        searchEditText = new SearchEditText(context);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        searchEditText.setHintTextColor(ThemeUtils.getColor("actionBarDefaultSearchPlaceholder"));
        searchEditText.setTextColor(ThemeUtils.getColor("actionBarDefaultSearch"));
        searchEditText.setMaxLines(1);
        searchEditText.setPadding(AndroidUtilities.dp(56), 0, 0, 0);
        searchEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setMinHeight(AndroidUtilities.dp(56));
        searchEditText.setHint("جستجو");
        searchEditText.setCursorColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        searchEditText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        searchEditText.setCursorSize(AndroidUtilities.dp(20));
        searchEditText.setCursorWidth(1.5f);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!fragmentPaused) {
                        AndroidUtilities.showKeyboard(searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches immediately, skipping the one-second delay. The scheduled search is not
                // cancelled here, so it may still run afterwards.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AndroidUtilities.hideKeyboard(searchEditText);
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (searchEditText.getText().toString().length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }

                // Cancelling before posting keeps only one pending search. For example, typing
                // "abc" quickly runs one search a second after the "c".
                cancelScheduledSearch();
                scheduleSearch();
            }

        });

        searchEditText.requestFocus();

        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(true);

        toolbar.addContentView(searchEditText);

        // The field fills the screen width except the 56 dp on the left that its padding also
        // reserves.
        searchEditText.getLayoutParams().width = ScreenUtils.getScreenWidth((Activity) context) - AndroidUtilities.dp(56);

    }

    /**
     * Restyles an existing tab view, taking its label from tabNames at the tab's position.
     */
    public View updateTabView(View customView, int position, boolean selected) {
        return applyTabStyle(customView, tabData.tabNames.get(position), selected);

    }

    /**
     * Creates a new tab view, black when selected and grey otherwise, with 13 dp text.
     */
    public View createTabView(String _text, boolean selected) {


        MatchCellTab matchCellTab = new MatchCellTab();
        int resTextColor = selected ? (context.getResources().getColor(R.color.black)) : (context.getResources().getColor(R.color.grey_500));

        View view = matchCellTab.createView((Activity) context, _text, resTextColor);
        matchCellTab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        return view;
    }

    /**
     * Same styling as createTabView, but rebinds an existing view instead of inflating a new one.
     */
    public View applyTabStyle(View view, String _text, boolean selected) {
        MatchCellTab matchCellTab = new MatchCellTab();
        int resTextColor = selected ? (context.getResources().getColor(R.color.black)) : (context.getResources().getColor(R.color.grey_500));

        view = matchCellTab.bindView(view, _text, resTextColor);
        matchCellTab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        return view;
    }

    /**
     * Builds a new tabData in reverse order with empty fragment storage and the first reversed
     * entry selected. The TabLayout is hidden when there are fewer than two tabs. A null list
     * leaves the previous tabData in place.
     */
    public void setTabs(ArrayList<TabObject> res) {
        if (res == null) {
            return;
        }
        if (res.size() == 0 || res.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }


        ArrayList<String> tabNamelist = new ArrayList<>();
        SparseArray<ActionBarHost> viewSparseArray = new SparseArray<>();
        ArrayList<TabObject> tabObjects = new ArrayList<>();
        int size = res.size();
        // Tabs are shown in reverse order
        for (int i = 0; i < size; i++) {
            TabObject tabObject = res.get(size - 1 - i);
            tabObjects.add(tabObject);
            tabNamelist.add(tabObject.title);
        }

        tabData = new TabListObject();
        tabData.tabNames = tabNamelist;
        tabData.fragmentSparseArray = viewSparseArray;
        tabData.tabObjects = tabObjects;
        tabData.selectedName = tabNamelist.get(0);
        tabData.selectedPosision = 0;
    }

    /**
     * One-second debounce; callers cancel any earlier post first.
     */
    public void scheduleSearch() {
        handler.postDelayed(searchRunnable, 1000);
    }

    @Override
    protected void findViews() {
        super.findViews();
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);
    }


    /**
     * Pages are views of page fragments cached in tabData.fragmentSparseArray by position. Each
     * view is tagged with its fragment so destroyItem can find it again.
     */
    class ViewPagerAdapter extends PagerAdapter {

        public ViewPagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return tabData.tabNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Reuses a cached fragment for this position and creates one only when none is stored.
            ActionBarHost fragment = tabData.fragmentSparseArray.get(position);
            TabObject tabObject = tabData.tabObjects.get(position);

            // Hashtag and profile categories get InstaSearchFragment. Other categories get an
            // embedded ListSearchFragment only when view_tag is set; with no view_tag an empty
            // page is shown.
            if (fragment == null) {
                TabObject.TypeEnum type = tabObject.type;
                if (type == TabObject.TypeEnum.melvavioHashtag) {
                    InstaSearchFragment instaSearchFragment = new InstaSearchFragment(InstaSearchFragment.TypeEnum.hashTag);
                    tabData.fragmentSparseArray.put(position, instaSearchFragment);
                } else if (type == TabObject.TypeEnum.melvavioProfile) {
                    InstaSearchFragment instaSearchFragment = new InstaSearchFragment(InstaSearchFragment.TypeEnum.profile);
                    tabData.fragmentSparseArray.put(position, instaSearchFragment);
                } else {
                    if (tabObject.view_tag != null) {
                        ListSearchFragment listSearchFragment = new ListSearchFragment(new ListInput(tabObject.view_tag, searchSource, true));
                        listSearchFragment.isEmbedded = true;
                        tabData.fragmentSparseArray.put(position, listSearchFragment);
                    }
                }
            }

            // A position whose category gave no fragment gets a blank view with no tag, which
            // destroyItem then skips.
            ActionBarHost fragment1 = tabData.fragmentSparseArray.get(position);
            if (fragment1 == null) {
                View emptyView = new View(container.getContext());
                container.addView(emptyView);
                return emptyView;
            }
            // Page fragments are given this fragment's parent layout before their view is built
            // and added.
            fragment1.setParentLayout(getParentLayout());
            if (fragment1 instanceof ListSearchFragment) {
                ((ListSearchFragment) fragment1).resetList();
            }

            View view = fragment1.getFragmentView();
            view.setTag(fragment1);
            container.addView(view);


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pauses and destroys the page fragment and removes its cache entry, so returning to
            // this page builds a fresh fragment.
            View view = (View) object;
            ActionBarHost fragment = (ActionBarHost) view.getTag();
            if (fragment != null) {
                fragment.onPause();
                fragment.onFragmentDestroy();
            }
            tabData.fragmentSparseArray.delete(position);
            container.removeView(view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles on purpose; the visible labels come from the custom tab views.
            return "";
        }
    }


    @Override
    protected void onShow() {
        super.onShow();
        needsRefresh = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        setupSearchBar();

        if (initialTab != null) {
            compositeDisposable.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Long aLong) {
                            progressBar.setVisibility(View.INVISIBLE);
                            ArrayList<TabObject> res = new ArrayList<>();
                            res.add(initialTab);
                            setupTabs(res);

                        }
                    })
            );
        } else {
            loadSearchStructure();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the category structure whenever the fragment starts; onSuccess then runs
        // setupTabs.
        loadSearchStructure();
    }


}
