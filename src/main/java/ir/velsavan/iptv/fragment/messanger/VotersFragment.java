/*
 * Shows who voted for each of the first two choices of a story poll, with one tab per choice, each
 * loading profiles page by page from the Melvavio data manager. Each tab has a TabData holding its
 * fetched profiles, paging cursor and row layout, and a ProfileAdapter that reads that layout;
 * binding the prefetch or footer row calls loadProfiles, whose result updates the TabData and
 * refreshes the adapter. Two TabPage views are reused: pages[0] is on screen and pages[1] is the
 * page brought in when the tab strip or a horizontal drag in SwipeLayout changes tab, after which
 * the two are swapped. onFragmentCreate must run before createView, because createView and the
 * adapters index tabData. Profile update notifications redraw matching rows on the visible page.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.melvavio.main.R;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.ActionBar.BackDrawable;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.jallavan.ui.Components.Interpolators;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.IconTitleSubtitleView;
import ir.velsavan.iptv.fragment.melvavio.ProfileItemView;
import ir.velsavan.iptv.fragment.melvavio.LoadMoreView;
import ir.velsavan.iptv.fragment.melvavio.PlaceholderView;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.StoryPollObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

import logging.ErrorLogger;

import mainthread.MainScheduler;


import localization.StringResources;

public class VotersFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Left at its default of 0. Tab ids 0 and 1 also index tabData, profileCaches and the
     * adapters, and the choice number sent to the server is the tab index plus one.
     */
    private static int TAB_FIRST;
    private static int TAB_SECOND = 1;
    /**
     * pages[0] is always the page on screen and pages[1] the incoming page during a tab change;
     * they swap once a change completes.
     */
    private TabPage[] pages = new TabPage[2];
    private ScrollSlidingTextTabStrip tabStrip;
    /**
     * Only ever reset to 0 here; updatePages closes the action bar search field when it equals 2.
     */
    private int swipeState;
    private StoryObject story;
    private SwipeLayout swipeLayout;
    private boolean swipeForward;
    private boolean isScrolling;
    private boolean isSwiping;
    /**
     * A nonzero entry means that tab is offered; the constructor enables both.
     */
    private int[] tabEnabled;
    /**
     * Must be 0 or 1, since createView uses it to index tabData.
     */
    private int currentTab;
    private ArrayList<PlaceholderView> placeholders = new ArrayList<>(6);
    private ProfileAdapter firstAdapter;
    private ProfileAdapter secondAdapter;
    /** Screen flags of the original layout; kept for the host, which does not read them. */
    private boolean customLayout, tabletMode, hideNavigationBar, isFirstTab;

    /**
     * choice picks the tab that is shown first.
     */
    public VotersFragment(StoryObject story, int choice) {
        fragmentType = FragmentType.Melvavio;
        currentTab = choice;
        this.story = story;
        fragmentName = "PollResultProfileActivity";
        customLayout = true;
        if (AndroidUtilities.isTablet())
            tabletMode = true;
        swipeBackEnabled = true;
        hideNavigationBar = true;
        tabEnabled = new int[]{1, 1};
    }

    private void resetSwipe() {
        swipeLayout.reset();
    }

    /**
     * With animated true this works on pages[1], the incoming page of a swipe or tab tap; with
     * false, on pages[0] during the first layout. It attaches the adapter that matches the page's
     * tabIndex, then recomputes and notifies that tab's rows.
     */
    private void updatePages(boolean animated) {
        // Stops any fling so neither list keeps scrolling while an adapter is swapped in.
        for (int a = 0; a < pages.length; a++) {
            pages[a].recyclerView.stopScroll();
        }
        BaseRecyclerView.Adapter adapter = pages[animated ? 1 : 0].recyclerView.getAdapter();
        if (animated) {
            if (pages[animated ? 1 : 0].tabIndex == TAB_FIRST) {
                if (firstAdapter != null && adapter != firstAdapter)
                    pages[animated ? 1 : 0].recyclerView.setAdapter(firstAdapter);
            } else if (pages[animated ? 1 : 0].tabIndex == TAB_SECOND) {
                if (secondAdapter != null && adapter != secondAdapter)
                    pages[animated ? 1 : 0].recyclerView.setAdapter(secondAdapter);
            }
            // Recomputing with notify set is what can start loading: an empty tab that has not
            // reached its end gets a single footer row, and binding that row calls loadProfiles.
            tabData[pages[animated ? 1 : 0].tabIndex].refresh(pages[animated ? 1 : 0].tabIndex, true);
        } else if (pages[animated ? 1 : 0].recyclerView != null) {
            if (pages[animated ? 1 : 0].tabIndex == TAB_FIRST) {
                if (adapter != firstAdapter)
                    pages[animated ? 1 : 0].recyclerView.setAdapter(firstAdapter);
            } else if (pages[animated ? 1 : 0].tabIndex == TAB_SECOND) {
                if (adapter != secondAdapter)
                    pages[animated ? 1 : 0].recyclerView.setAdapter(secondAdapter);
            }
            tabData[pages[animated ? 1 : 0].tabIndex].refresh(pages[animated ? 1 : 0].tabIndex, true);
        }
        if (swipeState == 2 && actionBar.isSearchFieldVisible()) {
            actionBar.closeSearchField();
            swipeState = 0;
        }
    }

    @Override
    public boolean isFirstTabSelected() {
        return currentTab == TAB_FIRST;
    }

    @Override
    public boolean isActionBarEnabled() {
        return actionBar.isEnabled();
    }

    /**
     * Rebuilds the strip only when an enabled tab is missing from it; the first tab is also added
     * when the second is disabled, so at least one tab is shown.
     */
    private void updateTabs() {
        if (tabStrip == null) {
            return;
        }
        boolean updated = false;

        if ((tabEnabled[0] != 0 || tabEnabled[1] == 0) && !tabStrip.hasTab(0)) {
            updated = true;
        }
        if ((tabEnabled[1] != 0) && !tabStrip.hasTab(1)) {
            updated = true;
        }
        if (updated) {
            tabStrip.removeAllTabs();
            StoryPollObject pollObject = story.getPollIfExist();

            if ((tabEnabled[0] != 0 || tabEnabled[1] == 0) && !tabStrip.hasTab(TAB_FIRST)) {
                // The label is the poll's first choice text, or empty when there is no poll or no
                // such choice.
                tabStrip.addTab(TAB_FIRST, pollObject != null && pollObject.choices_list != null && pollObject.choices_list.size() > 0 ? pollObject.choices_list.get(0) : "", 14, ThemeUtils.getTabTypeface());
            }
            if (tabEnabled[1] != 0) {
                if (!tabStrip.hasTab(TAB_SECOND)) {
                    tabStrip.addTab(TAB_SECOND, pollObject != null && pollObject.choices_list != null && pollObject.choices_list.size() > 1 ? pollObject.choices_list.get(1) : "", 14, ThemeUtils.getTabTypeface());
                }
            }
        }
        // With a single tab the strip is hidden and the action bar's extra height drops from 44dp
        // to 0.
        if (tabStrip.getTabsCount() <= 1) {
            tabStrip.setVisibility(View.GONE);
            actionBar.setExtraHeight(0);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
            actionBar.setExtraHeight(AndroidUtilities.dp(44));
        }
        // A negative id means nothing is selected, so pages[0] keeps its current tab.
        int id = tabStrip.getCurrentTabId();
        if (id >= 0) {
            pages[0].tabIndex = id;
        }
    }

    private int cacheSize = 2;

    private void rotationChanged(int pageFrom) {
        WindowManager windowMgr = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowMgr.getDefaultDisplay().getRotation();
        cacheSize = 2;
    }

    /**
     * One map per tab, cleared each time createView runs.
     */
    private Map<Long, MessageItem>[] profileCaches = new HashMap[]{new HashMap<Long, MessageItem>(), new HashMap<Long, MessageItem>()};

    /**
     * Filled in onFragmentCreate; the array index is the tab id.
     */
    private TabData[] tabData = new TabData[2];

    /**
     * Paging state for one tab: the fetched profiles, itemMap for de-duplicating by id, the
     * nextStartId cursor, and the row positions that refresh computes and ProfileAdapter reads.
     */
    private class TabData {
        public boolean hasError;
        private boolean loadingFlag;
        private ArrayList<MelvavioProfileObject> items = new ArrayList<>();
        private HashMap<String, MelvavioProfileObject> itemMap = new HashMap<>();


        private boolean endReached;
        private int itemsStart;
        private int itemsEnd;
        private int footerIndex;
        private int totalCount;
        private int prefetchIndex;
        private DisposableObserver request;
        private String nextStartId = null;
        private int errorIndex;

        /**
         * Returns false for an id already present, so a profile that shows up in two pages is
         * listed once; isSpotPlayer true puts the new profile first.
         */
        public boolean addProfile(MelvavioProfileObject profileObject, boolean isSpotPlayer) {
            if (itemMap.get(profileObject.id) != null) {
                return false;
            }
            if (isSpotPlayer) {
                items.add(0, profileObject);
            } else {
                items.add(profileObject);
            }
            itemMap.put(profileObject.id, profileObject);
            return true;
        }

        // Lays out the item, footer and error rows and optionally notifies this tab's adapter
        void refresh(int adapterTabIndex, boolean notify) {
            itemsStart = -1;
            itemsEnd = -1;
            footerIndex = -1;
            errorIndex = -1;
            // Binding this position requests the next page early: with 50 items it is 35, so row
            // 35 triggers loading well before the footer appears. With fewer than 15 items it is
            // 0, because items start at row 0.
            prefetchIndex = Math.max(0, items.size() - 15);
            totalCount = 0;
            // An error replaces the whole list with one error row at position 0 and turns
            // prefetching off.
            if (hasError) {
                errorIndex = totalCount;
                totalCount++;
                prefetchIndex = -1;
            } else {
                // Example: 50 items and more to come give itemsStart 0, itemsEnd 50, footerIndex
                // 50 and totalCount 51.
                int count = items.size();
                if (count > 0) {
                    itemsStart = totalCount;
                    totalCount += count;
                    itemsEnd = totalCount;
                }
                // The footer row stays until a page comes back with no next start id, so
                // binding it keeps requesting more pages until the end is reached.
                if (!endReached) {
                    footerIndex = totalCount;
                    totalCount++;
                }
            }

            if (notify) {
                // Any index other than TAB_FIRST maps to the second adapter.
                ProfileAdapter adapter;
                if (adapterTabIndex == TAB_FIRST) {
                    adapter = firstAdapter;
                } else {
                    adapter = secondAdapter;
                }
                if (adapter != null) {
                    adapter.onDataSetChanged();
                }
            }
        }
    }


    /**
     * Cancels this tab's in-flight request first, so each tab has at most one. Reload asks from
     * the first page by passing a null cursor, and the old lists are cleared only when the new
     * result arrives. Pages hold 50 profiles.
     */
    void loadProfiles(int adapterTabIndex, boolean reload) {
        if (tabData[adapterTabIndex].request != null && !tabData[adapterTabIndex].request.isDisposed())
            tabData[adapterTabIndex].request.dispose();
        // Stays true until a non-null result arrives; if no observable is returned it is never
        // cleared here.
        tabData[adapterTabIndex].loadingFlag = true;
        Observable<Melvavio.ProfileListObject> observable = getMelvavioDataManager().getPollResultProfiles(story.id, adapterTabIndex + 1, reload ? null : tabData[adapterTabIndex].nextStartId, 50);
        if (observable != null) {
            // The list is changed on the main thread before the observer refreshes the row
            // layout, so the adapter only sees the new counts after refresh runs.
            tabData[adapterTabIndex].request =
                    observable
                            .observeOn(MainScheduler.get())
                            .doOnNext(new Consumer<Melvavio.ProfileListObject>() {
                                @Override
                                public void accept(Melvavio.ProfileListObject profileListObject) throws Exception {
                                    // Runs on the main thread before the observer below, so the
                                    // lists and cursor are already updated when it refreshes the
                                    // row layout.
                                    if (profileListObject != null) {
                                        tabData[adapterTabIndex].loadingFlag = false;
                                        int fetchedCount = profileListObject.profiles.size();
                                        if (reload) {
                                            tabData[adapterTabIndex].items.clear();
                                            tabData[adapterTabIndex].itemMap.clear();
                                        }
                                        tabData[adapterTabIndex].nextStartId = profileListObject.nextStartId;
                                        // A null cursor marks the last page; the next refresh then
                                        // drops the footer row and stops prefetching.
                                        if (profileListObject.nextStartId == null) {
                                            tabData[adapterTabIndex].endReached = true;
                                        }
                                        {
                                            if (fetchedCount > 0) {
                                                for (MelvavioProfileObject mediaObj : profileListObject.profiles) {
                                                    tabData[adapterTabIndex].addProfile(mediaObj, false);
                                                }
                                            } else {
                                                if (profileListObject.nextStartId == null) {
                                                    tabData[adapterTabIndex].endReached = true;
                                                }
                                            }
                                        }
                                    }
                                }

                            })
                            .observeOn(MainScheduler.get())
                            .subscribeWith(new DisposableObserver<Melvavio.ProfileListObject>() {
                                @Override
                                public void onNext(Melvavio.ProfileListObject value) {
                                    // Disposing after the first value ends the subscription, so a
                                    // later loadProfiles call sees the request as finished.
                                    dispose();
                                    if (value != null) {
                                        // Refreshes only when a page currently shows this tab;
                                        // otherwise the rows are recomputed when updatePages next
                                        // attaches the tab. When both pages show it, as they do
                                        // right after createView, the refresh runs once for each.
                                        for (int a = 0; a < pages.length; a++) {
                                            if (pages[a].tabIndex == adapterTabIndex) {
                                                if (!tabData[adapterTabIndex].loadingFlag) {
                                                    if (pages[a].emptyContainer != null)
                                                        pages[a].emptyContainer.setVisibility(View.GONE);
                                                    if (pages[a].tabIndex == adapterTabIndex && pages[a].recyclerView != null && pages[a].recyclerView.getEmptyView() == null) {
                                                        pages[a].recyclerView.setEmptyView(pages[a].emptyView);
                                                    }
                                                }
                                                tabData[adapterTabIndex].refresh(adapterTabIndex, true);
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dispose();
                                    // The error row is shown only when the tab has nothing yet.
                                    // With items already loaded, the list and footer stay, so
                                    // binding the footer again retries.
                                    if (tabData[adapterTabIndex].items.size() == 0) {
                                        tabData[adapterTabIndex].hasError = true;
                                        tabData[adapterTabIndex].refresh(adapterTabIndex, true);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

            // Registers the request in the inherited compositeDisposable alongside the host's
            // other subscriptions.
            compositeDisposable.add(tabData[adapterTabIndex].request);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (int a = 0; a < pages.length; a++) {
            if (pages[a].recyclerView != null) {
                final int pageFrom = a;
                pages[a].recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        pages[pageFrom].getViewTreeObserver().removeOnPreDrawListener(this);
                        rotationChanged(pageFrom);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.profileUpdated);

        for (int i = 0; i < tabData.length; i++) {
            tabData[i] = new TabData();
            tabData[i].nextStartId = null;
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Undoes the registration made in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.profileUpdated);
    }

    @Override
    public void onPause() {
        // Notifies both adapters again, which also resets the empty view of any page showing their
        // tab.
        super.onPause();
        if (firstAdapter != null)
            firstAdapter.onDataSetChanged();
        if (secondAdapter != null)
            secondAdapter.onDataSetChanged();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBar.backButtonImageView.getLayoutParams();
        // Moves the back button to the top right corner.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        actionBar.setTitle(StringResources.getString(R.string.melvavioPollVoters));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.getTitleTextView().setTypeface(ThemeUtils.getTitleTypeface());

        actionBar.setExtraHeight(AndroidUtilities.dp(44));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBarMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        tabStrip = new ScrollSlidingTextTabStrip(context);
        tabStrip.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
        actionBar.addView(tabStrip, LayoutHelper.createFrame(-1, 44, Gravity.LEFT | Gravity.BOTTOM));
        // On a tap, onPageSelected prepares pages[1] for the chosen tab, then onPageScrolled
        // slides the two pages as the strip animates.
        tabStrip.setDelegate(new ScrollSlidingTextTabStrip.Delegate() {
            @Override
            public void onPageSelected(int id, boolean forward) {
                // Picking the tab already on screen does nothing.
                if (pages[0].tabIndex == id) {
                    return;
                }
                currentTab = id;
                isFirstTab = id == tabStrip.getFirstTabId();
                pages[1].tabIndex = id;
                pages[1].setVisibility(View.VISIBLE);

                updatePages(true);

                swipeForward = forward;
            }

            @Override
            public void onPageScrolled(float progress) {
                // Ignores a final callback that arrives after the swap, when pages[1] is already
                // hidden.
                if (progress == 1 && pages[1].getVisibility() != View.VISIBLE) {
                    return;
                }
                if (swipeForward) {
                    // Example, forward with width 1080 at progress 0.5: pages[0] sits at -540 and
                    // pages[1] at 540, both moving left.
                    pages[0].setTranslationX(-progress * pages[1].getMeasuredWidth());
                    pages[1].setTranslationX(pages[1].getMeasuredWidth() - progress * pages[1].getMeasuredWidth());
                } else {
                    pages[0].setTranslationX(progress * pages[1].getMeasuredWidth());
                    pages[1].setTranslationX(progress * pages[1].getMeasuredWidth() - pages[1].getMeasuredWidth());
                }
                // Swapping at the end keeps pages[0] as the visible page.
                if (progress == 1) {
                    TabPage tempPage = pages[0];
                    pages[0] = pages[1];
                    pages[1] = tempPage;
                    pages[1].setVisibility(View.INVISIBLE);
                    swipeState = 0;
                }
            }
        });

        for (int i = 1; i >= 0; i--) {
            profileCaches[i].clear();
        }
        swipeState = 0;

        firstAdapter = new ProfileAdapter(context, TAB_FIRST);
        secondAdapter = new ProfileAdapter(context, TAB_SECOND);


        swipeLayout = new SwipeLayout(context);
        fragmentView = swipeLayout;


        // When createView runs again with pages already built, this keeps the old first page's
        // scroll position; on the first run pages are null and firstPosition stays -1.
        int pressedOffsetTop = 0;
        int firstPosition = -1;
        for (int a = 0; a < pages.length; a++) {
            if (a == 0 && pages[a] != null && pages[a].layoutManager != null) {
                firstPosition = pages[a].layoutManager.findFirstVisibleItemPosition();
                // A position on the last row is not restored.
                if (firstPosition != pages[a].layoutManager.getItemCount() - 1) {
                    RecyclerView2.Holder holder = (RecyclerView2.Holder) pages[a].recyclerView.findViewHolderForAdapterPosition(firstPosition);
                    if (holder != null) {
                        pressedOffsetTop = holder.itemView.getTop();
                    } else {
                        firstPosition = -1;
                    }
                } else {
                    firstPosition = -1;
                }
            }

            // While the settle animation runs, each move of the visible page sets the strip's
            // indicator to abs(translation) / width; for example, -540 on a page 1080 wide gives
            // 0.5.
            final TabPage page = new TabPage(context) {
                @Override
                public void setTranslationX(float translationX) {
                    super.setTranslationX(translationX);
                    if (isSwiping && pages[0] == this) {
                        tabStrip.setScrollProgress(pages[1].tabIndex, Math.abs(pages[0].getTranslationX()) / pages[0].getMeasuredWidth());
                    }
                }
            };

            swipeLayout.addView(page, LayoutHelper.createFrame(-1, -1));
            pages[a] = page;

            final HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context, LinearLayout.VERTICAL, false);
            pages[a].layoutManager = layoutManager;
            pages[a].recyclerView = new RecyclerView2(context);
            pages[a].recyclerView.setClipToPadding(false);
            pages[a].recyclerView.setSectionsType(2);
            pages[a].recyclerView.setLayoutManager(layoutManager);
            pages[a].addView(pages[a].recyclerView, LayoutHelper.createFrame(-1, -1));
            pages[a].recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(BaseRecyclerView recyclerView, int newState) {
                    // States 1 and 2 reset the swipe layout, so a vertical list scroll drops a
                    // pending horizontal press or drag.
                    if (newState == 1 || newState == 2) {
                        resetSwipe();
                    }
                    isScrolling = newState != 0;
                }

                @Override
                public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Counts rows from the first visible to the last visible inclusive, or 0 when
                    // none is laid out.
                    int visibleItemCount = firstVisibleItem == -1 ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    if (visibleItemCount != 0 && (firstVisibleItem + visibleItemCount) > totalItemCount - 2) {
                        boolean loading = tabData[page.tabIndex].loadingFlag;
                    }

                }
            });
            // Only the first page restores a saved position.
            if (a == 0) {
                if (firstPosition != -1) {
                    pages[a].layoutManager.scrollToPositionWithOffset(firstPosition, pressedOffsetTop);
                }
            }

            // The empty view shows only an icon, since its title and subtitle are empty.
            IconTitleSubtitleView emptyView = new IconTitleSubtitleView(context, Gravity.CENTER);
            pages[a].emptyView = emptyView;
            String title = "";
            String subtitle = "";
            emptyView.setContent(R.drawable.melvavio_empty_state_follow, title, subtitle);

            // A full-size overlay holding a progress spinner; it starts hidden and is hidden again
            // whenever the tab's adapter is notified.
            pages[a].emptyContainer = new LinearLayout(context);
            pages[a].emptyContainer.setGravity(Gravity.CENTER);
            pages[a].emptyContainer.setOrientation(LinearLayout.VERTICAL);
            pages[a].emptyContainer.setVisibility(View.GONE);
            pages[a].emptyContainer.setBackgroundColor(context.getResources().getColor(R.color.grey_100));
            pages[a].addView(pages[a].emptyContainer, LayoutHelper.createFrame(-1, -1));

            pages[a].progressView = new RadialProgressView(context);
            pages[a].progressView.setProgressColor(0xff212121);
            pages[a].emptyContainer.addView(pages[a].progressView, LayoutHelper.createLinear(-2, -2));
            // The second page stays invisible until a swipe or tab tap brings it in.
            if (a != 0) {
                pages[a].setVisibility(View.INVISIBLE);
            }
        }


        for (int i = 0; i < 6; i++) {
            PlaceholderView placeholder = new PlaceholderView(context, false);
            placeholders.add(placeholder);
        }


        // Prepares the first tab for loading: with endReached false, refresh adds a footer row
        // whose binding calls loadProfiles.
        tabData[currentTab].endReached = false;
        if (pages[0].emptyContainer != null)
            pages[0].emptyContainer.setVisibility(View.INVISIBLE);
        tabData[currentTab].loadingFlag = false;

        // The tabs must exist before setScrollProgress and getFirstTabId use them; both pages are
        // then set to currentTab so updatePages(false) attaches the right adapter to pages[0].
        updateTabs();
        tabStrip.setScrollProgress(currentTab, 1.0f);
        isFirstTab = currentTab == tabStrip.getFirstTabId();
        pages[1].tabIndex = currentTab;
        pages[0].tabIndex = currentTab;
        updatePages(false);

        return fragmentView;
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.profileUpdated) {
            // update content
            int count = pages[0].recyclerView.getChildCount();
            String profileId = (String) args[0];
            for (int i = 0; i < count; i++) {
                View view = pages[0].recyclerView.getChildAt(i);
                if (view instanceof ProfileItemView) {
                    ProfileItemView profileItemView = (ProfileItemView) view;
                    if (profileItemView.profileObject != null && profileItemView.profileObject.id.equals(profileId)) {
                        profileItemView.refreshView();
                    }
                }
            }
        }
    }


    /**
     * Root view that turns horizontal drags into tab changes: a down event records the start, a
     * clearly horizontal move calls startSwipeTo, later moves slide both pages, and lifting the
     * finger animates either to the new tab or back.
     */
    public class SwipeLayout extends FrameLayout {
        private boolean pressed;
        private boolean dragging;
        private VelocityTracker velocityTracker;
        private int startX;
        private int pointerId;
        private int startY;

        public SwipeLayout(Context context) {
            super(context);
        }

        /**
         * Asks the strip for the next tab in the given direction and returns false when there is
         * none, so the gesture stays a plain press. Otherwise it loads that tab into pages[1] and
         * places it just off screen on the side it enters from.
         */
        private boolean startSwipeTo(MotionEvent event, boolean forward) {
            int id = tabStrip.findTabId(forward);
            if (id < 0) {
                return false;
            }
            if (swipeState != 0) {
                swipeState = 0;
            }
            // Once a swipe starts, the parent may not take over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            pressed = false;
            dragging = true;
            startX = (int) event.getX();
            // The action bar and strip stay disabled until reset or the end of the settle
            // animation enables them again.
            actionBar.setEnabled(false);
            tabStrip.setEnabled(false);
            currentTab = id;
            pages[1].tabIndex = id;
            pages[1].setVisibility(View.VISIBLE);
            swipeForward = forward;

            updatePages(true);


            if (forward) {
                pages[1].setTranslationX(pages[1].getMeasuredWidth());
            } else {
                pages[1].setTranslationX(-pages[1].getMeasuredWidth());
            }
            return true;
        }

        /**
         * Drops any press or drag and enables the action bar and strip again.
         */
        public void reset() {
            pressed = false;
            dragging = false;
            actionBar.setEnabled(true);
            tabStrip.setEnabled(true);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While a settle animation or strip animation runs, every touch is taken here so the
            // lists receive no taps halfway through a transition.
            if (isSwiping || tabStrip.isAnimating()) {
                return true;
            }
            return onTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are ignored while the host is doing its own swipe-back gesture.
            if (getParentLayout().isInSwipeBack() || isSwiping) {
                return false;
            }
            if (event != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !dragging && !pressed) {
                    pointerId = event.getPointerId(0);
                    pressed = true;
                    startX = (int) event.getX();
                    startY = (int) event.getY();

                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerId(0) == pointerId) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    int dx = (int) (event.getX() - startX);
                    int dy = Math.abs((int) event.getY() - startY);
                    velocityTracker.addMovement(event);
                    // If the finger crosses back past the start while dragging, the swipe restarts
                    // toward the opposite neighbour; when there is none, the gesture falls back to
                    // a press.
                    if (dragging && (swipeForward && dx > 0 || !swipeForward && dx < 0)) {
                        if (!startSwipeTo(event, dx < 0)) {
                            pressed = true;
                            dragging = false;
                        }
                    }
                    if (pressed && !dragging) {
                        // Starts only after at least 0.3 cm of horizontal travel that is more than
                        // three times the vertical travel. For example, dx 60 and dy 15 starts a
                        // swipe (20 > 15), but dy 25 does not.
                        if (Math.abs(dx) >= AndroidUtilities.getPixelsInCM(0.3f, true) && Math.abs(dx) / 3 > dy) {
                            startSwipeTo(event, dx < 0);
                        }
                    } else if (dragging) {
                        // The pages follow the finger. For example, going forward with dx -300 and
                        // width 1080 puts pages[0] at -300 and pages[1] at 780.
                        if (swipeForward) {
                            pages[0].setTranslationX(dx);
                            pages[1].setTranslationX(pages[1].getMeasuredWidth() + dx);
                        } else {
                            pages[0].setTranslationX(dx);
                            pages[1].setTranslationX(dx - pages[1].getMeasuredWidth());
                        }

                        float transitionProgress = (float) Math.abs(dx) / pages[0].getMeasuredWidth();
                        tabStrip.setScrollProgress(pages[1].tabIndex, transitionProgress);
                    }
                } else if (event.getPointerId(0) == pointerId && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    // Velocities are in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    if (!dragging) {
                        float velX = velocityTracker.getXVelocity();
                        float velY = velocityTracker.getYVelocity();
                        // A quick horizontal fling with no drag, at 3000 px/s or more and faster
                        // across than down, starts a swipe right away so the settle step below
                        // runs.
                        if (Math.abs(velX) >= 3000 && Math.abs(velX) > Math.abs(velY)) {
                            startSwipeTo(event, velX < 0);
                        }
                    }
                    if (dragging) {
                        float x = pages[0].getX();
                        AnimatorSet animatorSet = new AnimatorSet();
                        float velX = velocityTracker.getXVelocity();
                        float velY = velocityTracker.getYVelocity();
                        // Goes back when the page moved less than a third of its width and the
                        // release was not a fast horizontal fling. With width 1080, a 300 px move
                        // at 2000 px/s goes back, while a 400 px move always completes.
                        final boolean backAnimation = Math.abs(x) < pages[0].getMeasuredWidth() / 3.0f && (Math.abs(velX) < 3500 || Math.abs(velX) < Math.abs(velY));
                        if (backAnimation) {
                            if (swipeForward) {
                                animatorSet.playTogether(
                                        ObjectAnimator.ofFloat(pages[0], "translationX", 0),
                                        ObjectAnimator.ofFloat(pages[1], "translationX", pages[1].getMeasuredWidth())
                                );
                            } else {
                                animatorSet.playTogether(
                                        ObjectAnimator.ofFloat(pages[0], "translationX", 0),
                                        ObjectAnimator.ofFloat(pages[1], "translationX", -pages[1].getMeasuredWidth())
                                );
                            }
                        } else {
                            if (swipeForward) {
                                animatorSet.playTogether(
                                        ObjectAnimator.ofFloat(pages[0], "translationX", -pages[0].getMeasuredWidth()),
                                        ObjectAnimator.ofFloat(pages[1], "translationX", 0)
                                );
                            } else {
                                animatorSet.playTogether(
                                        ObjectAnimator.ofFloat(pages[0], "translationX", pages[0].getMeasuredWidth()),
                                        ObjectAnimator.ofFloat(pages[1], "translationX", 0)
                                );
                            }
                        }
                        animatorSet.setInterpolator(Interpolators.DECELERATE);
                        // Settles over 200 ms with deceleration.
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (backAnimation) {
                                    pages[1].setVisibility(View.INVISIBLE);
                                    swipeState = 0;
                                } else {
                                    // A completed swipe swaps the pages so pages[0] stays the
                                    // visible one, and it pins the strip indicator to the new tab.
                                    TabPage tempPage = pages[0];
                                    pages[0] = pages[1];
                                    pages[1] = tempPage;
                                    pages[1].setVisibility(View.INVISIBLE);
                                    swipeState = 0;
                                    isFirstTab = pages[0].tabIndex == tabStrip.getFirstTabId();
                                    tabStrip.setScrollProgress(pages[0].tabIndex, 1.0f);
                                }
                                isSwiping = false;


                                pressed = false;
                                dragging = false;
                                actionBar.setEnabled(true);
                                tabStrip.setEnabled(true);
                            }
                        });
                        animatorSet.start();
                        // Set after start; onInterceptTouchEvent blocks touches until the end
                        // listener clears it.
                        isSwiping = true;
                    } else {
                        pressed = false;
                        dragging = false;
                        actionBar.setEnabled(true);
                        tabStrip.setEnabled(true);
                    }
                    // The tracker is recycled after every gesture end and obtained again on the
                    // next move.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
            }
            // The event stream is claimed only while a swipe is underway, so taps and vertical
            // scrolls still reach the list.
            return dragging;
        }
    }

    /**
     * One reusable page holding a list, its empty view and a loading overlay; tabIndex says which
     * tab's data it shows and changes as pages are reused.
     */
    private class TabPage extends FrameLayout {
        private RecyclerView2 recyclerView;
        private HorizontalLayoutManager layoutManager;
        private IconTitleSubtitleView emptyView;
        private LinearLayout emptyContainer;
        private int tabIndex;
        private RadialProgressView progressView;


        public TabPage(Context context) {
            super(context);
        }
    }


    /**
     * Tied to one tab index and reads all row positions from that tab's TabData.
     */
    class ProfileAdapter extends RecyclerView2.Adapter2 {
        Context context;
        private int tabIndex;

        public ProfileAdapter(Context context, int adapterTabIndex) {
            this.context = context;
            this.tabIndex = adapterTabIndex;
        }


        @Override
        public int getItemCount() {
            return tabData[tabIndex].totalCount;
        }


        @Override
        public int getItemViewType(int i) {
            // Type 0 is a profile row, 1 the footer and 5 the error row; any other position falls
            // back to 0.
            if (i >= tabData[tabIndex].itemsStart && i < tabData[tabIndex].itemsEnd) {
                return 0;//item view
            }
            if (i == tabData[tabIndex].footerIndex) {
                return 1;
            }
            if (i == tabData[tabIndex].errorIndex) {
                return 5;
            }
            return 0;
        }




        @Override
        public void onDataSetChanged() {
            // After notifying, each page showing this tab replaces the loading overlay with its
            // empty view.
            super.onDataSetChanged();
            for (int a = 0; a < pages.length; a++) {
                if (pages[a].tabIndex == tabIndex) {
                    pages[a].recyclerView.setEmptyView(pages[a].emptyView);
                    pages[a].emptyContainer.setVisibility(View.GONE);
                }
            }
        }


        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            ErrorLogger.log("List Status", "onBind: " + holder.getAdapterPosition());
            switch (holder.getItemViewType()) {
                case 0: {
                    ProfileItemView itemView = (ProfileItemView) holder.itemView;
                    // The range check keeps a stale position from reading past the profile list.
                    if (position >= tabData[tabIndex].itemsStart && position < tabData[tabIndex].itemsEnd) {
                        MelvavioProfileObject obj = tabData[tabIndex].items.get(position - tabData[tabIndex].itemsStart);

                        // Uses the data manager's cached copy of the profile when there is one,
                        // since it can be newer than the copy in this page.
                        MelvavioProfileObject recentProfile = getMelvavioDataManager().profileCache.get(obj.id);
                        if (recentProfile != null) {
                            itemView.setProfile(recentProfile, currentAccount);
                        } else {
                            itemView.setProfile(obj, currentAccount);
                        }

                    }
                    break;
                }
                case 1:
                    break;
            }
            // Binding the prefetch or footer row asks for the next page until the end is reached.
            // Each new call cancels and reissues the tab's request, so repeated binds do not stack
            // requests.
            if (!tabData[tabIndex].endReached && (position == tabData[tabIndex].prefetchIndex || position == tabData[tabIndex].footerIndex)) {
                loadProfiles(tabIndex, false);
            }
        }

        @Override
        public boolean isFooterViewHolder(BaseRecyclerView.ViewHolder p0) {
            return p0.itemView instanceof LoadMoreView;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Type 1, the footer, has no case of its own and is built by the default branch as a
            // PlaceholderView.
            switch (viewType) {
                case 0:
                    view = new ProfileItemView(context,false,false);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
                    break;
                // Tapping the error row clears the error and recomputes the rows; the footer row
                // that comes back then calls loadProfiles when it is bound, which retries the
                // load.
                case 5:
                    LoadMoreView loadMoreView = new LoadMoreView(context);
                    view = loadMoreView;
                    loadMoreView.setData(R.drawable.melvavio_loadmore_icon_refresh);
                    loadMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tabData[tabIndex].hasError = false;
                            tabData[tabIndex].refresh(tabIndex,true);
                        }
                    });
                    view.setBackgroundColor(Color.WHITE);
                    view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, AndroidUtilities.dp(80)));
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadMoreView.iconView.getLayoutParams();
                    params.topMargin = AndroidUtilities.dp(4);
                    break;
                default:
                    view = new PlaceholderView(context, false);
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

    }
}
