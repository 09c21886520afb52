/*
 * Shows posts for a topic, a hashtag or bookmarks in an outer RecyclerView whose main row is a
 * full-height header view with its own inner list. Loading the explore topics decides which rows
 * exist: recomputeItemPositions assigns the loading, retry, section-footer and header indexes, and
 * the adapter maps them to view types. A nested-scroll container passes vertical scroll from the
 * outer list on to the header's inner list, while ListContainer sizes and pads the outer list.
 * Lifecycle callbacks, the scroll listener and a delayed runnable play the first ready video in
 * the inner list, stop playback otherwise, and cancel queued slider downloads.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.melvavioPostSlider.PullRefreshLayout;
import ir.jallavan.rghapp.melvavioPostSlider.SectionFooterView;
import ir.jallavan.rghapp.melvavioPostSlider.SliderItem;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.BackDrawable;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.fragment.messanger.MelvavioSearchFragment;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;

import java.util.concurrent.TimeUnit;

/**
 * createView builds the views and starts the topic request. onResume and onFragmentShow reset
 * scrolling and reschedule playback, and onPause unregisters the notification observer and cancels
 * downloads.
 */
public class MelvavioPostGridFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Modes are plain ints compared by equality; the int constructor takes any of them, and the
     * topic constructor always sets MODE_TOPIC.
     */
    public static int MODE_TOPIC = 0;
    public static int MODE_HASHTAG = 1;
    public static int MODE_BOOKMARK = 2;

    /**
     * Container size for which totalHeight was last estimated. ListContainer re-estimates when
     * either value differs, and a zero width forces a re-estimate without treating it as a width
     * change.
     */
    int itemWidth;
    int itemHeight;


    GridAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerListView listView;
    PullRefreshLayout refreshLayout;
    /**
     * One shared instance, used as the view of every header holder.
     */
    private MelvavioPostListView headerView;
    /**
     * True while the header row is attached to the outer list. Nested scroll forwarding and header
     * height updates do nothing while it is false.
     */
    private boolean headerAttached;

    private int itemCount;
    /**
     * Estimated sum of all row heights. ListContainer fills it and uses it for the bottom padding,
     * and recomputeItemPositions checks it to decide on a re-estimate.
     */
    int totalHeight;
    /**
     * Set by updateOrientation from the display size; it picks dp(88) as the height in
     * ListContainer and triggers the scroll in onConfigurationChanged.
     */
    boolean isLandscape;

    /**
     * Row indexes set by recomputeItemPositions, -1 when the row is absent. errorPosition is not
     * reset to -1 there, so getItemViewType relies on its check order when it overlaps another
     * index.
     */
    private int postPosition;
    private int spacerPosition;
    private int headerPosition;
    private int loadMorePosition;
    private int errorPosition;

    /**
     * hasError leads to a single retry row, and until hasLoaded is set only the loading row is
     * shown.
     */
    private boolean hasError;
    private boolean hasLoaded;


    /**
     * False until the user touches the list. The layout manager refuses vertical scrolls while it
     * is false, and both resume and show reset it.
     */
    private boolean userScrolling = false;
    boolean embedded = true;

    Rect rect = new Rect();
    private Melvavio.ExploreTopicObject topicObject;
    private String hashtag;

    /**
     * Posted by scheduleRefresh to start a visible video 150 ms later.
     */
    Runnable refreshRunnable = () -> playVisibleVideo();

    /**
     * A pull reloads the header content, and pull-state changes turn scrolling of the header's
     * inner list on or off.
     */
    PullRefreshLayout.RefreshListener refreshListener = new PullRefreshLayout.RefreshListener() {
        @Override
        public void onRefresh() {
            if (headerView != null) {
                headerView.forceRefresh();
            }
        }

        @Override
        public void onPullStateChanged(boolean canPull) {
            AndroidUtilities.setRecyclerViewScrollEnabled(headerView.getCurrentListView(), canPull);
        }
    };
    private final int mode;

    /**
     * Only this constructor takes embedded from the caller; the other two always set it to false.
     */
    public MelvavioPostGridFragment(Melvavio.ExploreTopicObject o, boolean embedded) {
        this.mode = MODE_TOPIC;
        initFragment();
        this.topicObject = o;
        this.embedded = embedded;
    }

    public MelvavioPostGridFragment(String hashtag) {
        this.embedded = false;
        this.hashtag = hashtag;
        this.mode = MODE_HASHTAG;
        initFragment();
    }

    public MelvavioPostGridFragment(int mode) {
        this.embedded = false;
        this.mode = mode;
        initFragment();
    }

    public void initFragment() {
        fragmentType = FragmentType.Melvavio;
        // The name is made per mode, so MODE_HASHTAG gives MelvavioPostGridActivity1.
        fragmentName = "MelvavioPostGridActivity" + mode;
    }

    /**
     * Does nothing before the view exists. Otherwise it adds a one-shot listener that updates the
     * header height and list margin just before the next frame, then removes itself; returning
     * true lets that frame draw.
     */
    private void installPreDrawListener() {
        if (fragmentView == null) return;

        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    refreshHeader(MelvavioPostGridFragment.this);
                    updateTopMargin(MelvavioPostGridFragment.this);
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    private void subscribeTopics() {

        // onNext and onError both stop the pull indicator, set their flag and rebuild the rows.
        // The response is not stored here; updateTopics later reads the topics back from the data
        // manager.
        DisposableObserver<Melvavio.ExploreTopicsObject> disposableObserver = getMelvavioDataManager().loadExploreTopics().subscribeWith(new DisposableObserver<Melvavio.ExploreTopicsObject>() {
            @Override
            public void onNext(Melvavio.ExploreTopicsObject response) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false, true);
                }
                hasLoaded = true;
                recomputeItemPositions();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false, true);
                }
                hasError = true;
                recomputeItemPositions();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(disposableObserver);

    }

    /**
     * Frame that acts as nested-scroll parent for the outer list and hands vertical scroll on to
     * the header's inner list, so one gesture can move both. It only takes part while a header row
     * exists, and only for scrolls whose target is the outer list.
     */
    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {

        private final NestedScrollingParentHelper nestedScrollingHelper = new NestedScrollingParentHelper(this);

        public NestedScrollContainer(Context context) {
            super(context);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Runs before the outer list scrolls; the amount written into consumed[1] is taken
            // away from the outer list's own scroll.
            if (target == listView) {
                if (headerPosition == -1 || !headerAttached) {
                    return;
                }
                final boolean searchVisible = actionBar.isSearchFieldVisible();
                int changed = 0;
                int currentTop = headerView.getTop();

                if (dy < 0) {
                    // When scrolling up with the header at or above the top, the inner list is
                    // scrolled back toward its start first.
                    if (currentTop <= 0) {
                        final RecyclerListView currentListView = headerView.getCurrentListView();
                        final LinearLayoutManager layoutManager = (LinearLayoutManager) currentListView.getLayoutManager();
                        final int position = layoutManager.findFirstVisibleItemPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder vh = currentListView.findViewHolderForAdapterPosition(position);
                            int top = vh == null ? -1 : vh.itemView.getTop();
                            final int paddingTop = currentListView.getPaddingTop();
                            // The inner list has not reached its start while its first visible row
                            // is past position 0, or sits away from the padding top.
                            if (top != paddingTop || position != 0) {
                                // At position 0 only the remaining gap is reported: dy -30 with
                                // the first row 10px above the padding gives max(-30, -10) = -10,
                                // while the inner list is scrolled by the full dy.
                                consumed[1] = (position == 0 ? Math.max(dy, top - paddingTop) : dy);
                                currentListView.scrollBy(0, dy);
                                changed = 1;
                            }
                        }
                    }
                    if (searchVisible) {
                        // If the inner list did not move and the header is partly above the top,
                        // only the part beyond the header's offset is consumed. For example, dy
                        // -30 with header top -10 gives -30 - (-10) = -20, leaving -10 for the
                        // outer list to bring the header back.
                        if (changed == 0 && currentTop < 0) {
                            consumed[1] = dy - Math.max(currentTop, dy);
                        } else {
                            consumed[1] = dy;
                        }
                    }
                } else if (searchVisible) {
                    final RecyclerView currentListView = headerView.getCurrentListView();
                    consumed[1] = dy;
                    if (currentTop > 0) {
                        consumed[1] -= Math.min(consumed[1], dy);
                    }
                    if (consumed[1] > 0) {
                        currentListView.scrollBy(0, consumed[1]);
                    }
                }
            }
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            if (target == listView) {
                if (!headerAttached) {
                    return;
                }
                RecyclerListView currentListView = headerView.getCurrentListView();
                int currentTop = headerView.getTop();
                // Only when the header sits exactly at the top does the scroll that the outer list
                // could not use go to the inner list.
                if (currentTop == 0) {
                    consumed[1] = dyUnconsumed;
                    currentListView.scrollBy(0, dyUnconsumed);
                }
            }
        }


        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedScrollingHelper.onNestedScrollAccepted(child, target, axes);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // With no header row there is nothing to forward to, so the scroll is declined.
            // Otherwise only a purely vertical axis is accepted.
            if (headerPosition == -1) {
                return false;
            }
            if (axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
                return true;
            }
            return false;
        }

        @Override
        public void onStopNestedScroll(View child, int type) {
            nestedScrollingHelper.onStopNestedScroll(child);
        }

        @Override
        public void onStopNestedScroll(View target) {

        }
    }

    /**
     * Each static helper below calls straight into one private method of the given fragment;
     * listeners, the adapter and createView use them.
     */
    static void refreshHeader(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.updateHeaderHeight();
    }

    static void loadTopics(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.subscribeTopics();
    }

    static void updateTopMargin(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.updateListTopMargin();
    }

    static void playVideos(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.playVisibleVideo();
    }

    static void flushQueue(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.cancelPendingDownloads();
    }

    static void recomputePositions(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.recomputeItemPositions();
    }

    static void refreshTopicsFromHeader(MelvavioPostGridFragment melvavioPostGridFragment) {
        melvavioPostGridFragment.updateTopics();
    }

    private void onItemClick6(View v, int position, float x, float y) {
        if (getParentActivity() == null) {
            return;
        }

        if (handleItemTouch(position)) {
            return;
        }

    }

    private boolean onItemLongClick(View view, int position) {
        return handleItemTouch(position);
    }

    private boolean handleItemTouch(int position) {

        return false;
    }

    public void updateState() {
    }

    private void updateListTopMargin() {
        // Keep the list below the action bar and the status bar
        final int referenceToTopPadding = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight();
        // ListContainer.onMeasure writes its own top padding into this same margin whenever they
        // differ, so the value set here lasts until the next measure pass.
        final int topMargin = referenceToTopPadding;
        if (listView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            // setLayoutParams is only called on a real change, since it requests a new layout.
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin;
                listView.setLayoutParams(layoutParams);
            }
        }
        if (listView != null) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void playVisibleVideo() {
        // Nothing happens while paused or before both lists and the layout manager exist.
        if (isPaused) return;
        if (listView == null || listView.getLayoutManager() == null) return;
        if (headerView == null || headerView.getCurrentListView() == null) return;
        boolean videoPlayed = false;
        // At most one video plays: the first ready VideoPlayerView among the inner list's attached
        // children, in child order. If none is ready, a stopVideoPlayback notification tagged with
        // classGuid is posted instead.
        for (int i = 0; i < headerView.getCurrentListView().getChildCount(); i++) {
            View v = headerView.getCurrentListView().getChildAt(i);
            if (v instanceof VideoPlayerView) {
                VideoPlayerView videoPlayer = (VideoPlayerView) v;
                if (videoPlayer.isReadyToPlay()) {
                    videoPlayer.play();
                    videoPlayed = true;
                    break;
                }
            }
        }
        if (!videoPlayed) {
            getNotificationCenter().postNotificationName(NotificationCenter.stopVideoPlayback, classGuid);
        }
    }

    private void cancelPendingDownloads() {
        // Drains the shared pendingSliders queue until it is empty, cancelling each item and
        // skipping null results from poll.
        while (!MelvavioDataManager.pendingSliders.isEmpty()) {
            SliderItem item = MelvavioDataManager.pendingSliders.poll();
            if (item != null) {
                item.cancel();
            }
        }
    }

    private void recomputeItemPositions() {
        // The old count is kept so that a shrink in rows can be detected below.
        int lastItemCount = itemCount;
        postPosition = -1;
        spacerPosition = -1;
        headerPosition = -1;
        loadMorePosition = -1;
        itemCount = 0;
        boolean done = false;

        // Error gives one retry row, not loaded gives one loading row, and loaded gives a section
        // footer (embedded only) followed by the header. Embedded and loaded yields postPosition
        // 0, headerPosition 1 and itemCount 2; non-embedded yields headerPosition 0 and itemCount
        // 1.
        if (hasError) {
            loadMorePosition = itemCount++;
            done = true;
        } else {
            if (!hasLoaded) {
                errorPosition = itemCount++;
                done = true;
            }
        }


        if (!done) {

            if (embedded) {
                postPosition = itemCount++;
            }
            headerPosition = itemCount++;
        }

        int actionBarHeight = 0;
        if (actionBar != null) {
            actionBarHeight = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        }

        // Zeroing itemWidth makes ListContainer re-estimate totalHeight on its next measure. This
        // happens when there is no list yet, when rows were removed, or when the estimated content
        // plus action bar and dp(88) is shorter than the list.
        if (listView == null || lastItemCount > itemCount || (totalHeight != 0 && totalHeight + actionBarHeight + AndroidUtilities.dp(88) < listView.getMeasuredHeight())) {
            itemWidth = 0;
        }
    }

    private void updateTopics() {
        // Only the embedded screen pushes the data manager's topics into the header's topic
        // adapter.
        if (embedded) {
            headerView.topicAdapter.setTopics(getMelvavioDataManager().getExploreTopics().topics);
        }
    }

    private void updateOrientation() {
        Point size = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // A display wider than it is tall counts as landscape; a square display counts as
        // portrait.
        isLandscape = size.x > size.y;
    }

    public RecyclerListView getListView() {
        return listView;
    }


    class GridAdapter extends RecyclerListView.SelectionAdapter {


        private final Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // The count comes from itemCount, so recomputeItemPositions must run before
            // notifyDataSetChanged for the adapter to see the new rows.
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in this order, so an index matching several positions takes the first
            // type; an unmatched index gives type 0.
            if (position == postPosition) {
                return 1;
            } else if (position == spacerPosition) {
                return 12;
            } else if (position == headerPosition) {
                return 13;
            } else if (position == loadMorePosition) {
                return 5;
            } else if (position == errorPosition) {
                return 2;
            }
            return 0;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only section-footer and retry rows are clickable.
            return holder.itemView instanceof SectionFooterView || holder.itemView instanceof LoadMoreView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding the header row refreshes its topics; the other rows carry no per-position
            // data.
            if (holder.itemView == headerView) {
                refreshTopicsFromHeader(MelvavioPostGridFragment.this);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {

                case 12:
                    view = new View(context) {
                        private int lastParentHeight = 0;
                        private int lastHeight = 0;

                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            if (lastParentHeight != listView.getMeasuredHeight()) {
                                lastHeight = 0;
                            }
                            lastParentHeight = listView.getMeasuredHeight();
                            int childCount = listView.getChildCount();
                            if (childCount == adapter.getItemCount()) {
                                int maxBottom = 0;
                                for (int i = 0; i < childCount; ++i) {
                                    View prevView = listView.getChildAt(i);
                                    if (listView.getChildAdapterPosition(prevView) != spacerPosition) {
                                        maxBottom += listView.getChildAt(i).getMeasuredHeight();
                                    }
                                }
                                int availableSpace = fragmentView.getMeasuredHeight() - ActionBar.getCurrentActionBarHeight() - AndroidUtilities.statusBarHeight - maxBottom;
                                if (availableSpace > AndroidUtilities.dp(88)) {
                                    availableSpace = 0;
                                }
                                lastHeight = 0;
                                if (availableSpace > 0) {
                                    lastHeight = availableSpace;
                                }
                                setMeasuredDimension(listView.getMeasuredWidth(), lastHeight);
                            } else {
                                setMeasuredDimension(listView.getMeasuredWidth(), lastHeight);
                            }
                        }
                    };
                    break;

                case 1:
                    view = new SectionFooterView(context);
                    // Tapping the section footer opens the search screen.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MelvavioSearchFragment fragment = new MelvavioSearchFragment();
                            presentFragment(fragment);
                        }
                    });
                    break;

                case 13:
                    // A view can only have one parent, so the shared header is removed from its
                    // current parent before being returned again.
                    if (headerView.getParent() != null) {
                        ViewGroup parent1 = (ViewGroup) headerView.getParent();
                        parent1.removeView(headerView);
                    }
                    view = headerView;
                    break;

                case 2:
                    view = new LoadingView(context, true);
                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                    break;

                case 5:
                    view = new LoadMoreView(context);
                    view.setBackgroundColor(Color.WHITE);
                    ((LoadMoreView) view).setData(R.drawable.melvavio_loadmore_icon_refresh);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hasError = false;
                            recomputePositions(MelvavioPostGridFragment.this);
                            adapter.notifyDataSetChanged();
                            loadTopics(MelvavioPostGridFragment.this);
                        }
                    });
                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                    break;
            }
            // Header, loading and retry rows keep their match-parent height; every other created
            // row gets full width and wraps its height.
            if (viewType != 13 && viewType != 2 && viewType != 5 && view != null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Attach and detach keep headerAttached in step with the header row being on screen.
            if (holder.itemView == headerView) {
                headerAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == headerView) {
                headerAttached = false;
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (headerView != null)
            headerView.onConfigurationChanged(newConfig);
        // isLandscape here still holds the value from the last updateOrientation call, which runs
        // in onFragmentShow and not in this method.
        if (isLandscape) {
            View v = layoutManager.findViewByPosition(0);
            if (v != null) {
                // Scrolls so the first row's top lands at dp(88): a top of 300px with dp(88) =
                // 264px scrolls by 36px. The layout manager ignores this while userScrolling is
                // false.
                listView.scrollBy(0, v.getTop() - AndroidUtilities.dp(88));
            }
        }
        // Header height and list margin are refreshed just before the next frame under the new
        // configuration.
        installPreDrawListener();
    }

    @Override
    protected void onDialogDismissed(Dialog dialog) {
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // The topics-updated observer is registered here and removed again in onPause.
        getNotificationCenter().addObserver(this, NotificationCenter.exploreTopicsUpdated);
        return true;
    }

    @Override
    public void onPause() {
        getNotificationCenter().removeObserver(this, NotificationCenter.exploreTopicsUpdated);
        cancelPendingDownloads();
        super.onPause();
        if (headerView != null) {
            headerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        userScrolling = false;
        // Any pending video start is cancelled and playback stopped before onFragmentShow
        // schedules a new start.
        cancelScheduledRefresh();
        getNotificationCenter().postNotificationName(NotificationCenter.stopVideoPlayback, classGuid);
        cancelPendingDownloads();
        // The host has no separate show step: the screen is shown as it resumes.
        onFragmentShow();
    }

    public void onFragmentShow() {
        userScrolling = false;
        if (headerView != null) {
            headerView.onResume();
        }
        updateOrientation();
        // Rebinding all rows also rebinds the header, which reloads its topics.
        if (adapter != null) adapter.notifyDataSetChanged();
        installPreDrawListener();
        scheduleRefresh();
    }

    void scheduleRefresh() {
        // Cancelling first leaves at most one pending run, so repeated calls only push the start
        // back by 150 ms.
        AndroidUtilities.cancelRunOnUIThread(refreshRunnable);
        AndroidUtilities.runOnUIThread(refreshRunnable, 150);
    }

    void cancelScheduledRefresh() {
        AndroidUtilities.cancelRunOnUIThread(refreshRunnable);
    }

    void updateHeaderHeight() {
        if (headerAttached) {
            // The visible height is the part of the list below the header's top: a 1800px list
            // with the header at 400px gives 1400px.
            headerView.setVisibleHeight(listView.getMeasuredHeight() - headerView.getTop());
        }
        listView.getChildCount();
    }

    @Override
    protected ActionBar createActionBar(Context context) {
        // The embedded screen uses the host's default bar; the others build their own below.
        if (embedded) {
            return super.createActionBar(context);
        }
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);

        // The host does not add this bar; createView adds it to the frame for non-embedded
        // screens.
        actionBar.setAddToContainer(false);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
        actionBar.setItemsColor(ThemeUtils.getColor("actionBarDefaultIcon"), false);
        actionBar.setItemsColor(ThemeUtils.getColor("actionBarActionModeDefaultIcon"), true);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is treated as the back button and closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The title is the topic title, "#" plus the hashtag, or the bookmark string; it stays
        // empty when the topic or hashtag is missing.
        String title = "";
        if (mode == MODE_TOPIC) {
            if (topicObject != null && topicObject.title != null)
                title = topicObject.title;
            actionBar.setTitle(title);
        } else if (mode == MODE_HASHTAG) {
            if (hashtag != null) {
                title = "#" + hashtag;
            }
            actionBar.setTitle(title);
        } else if (mode == MODE_BOOKMARK) {
            title = localization.StringResources.getString(R.string.melvavioBookmark);
            actionBar.setTitle(title);
        }
        actionBar.getTitleTextView().setTypeface(ThemeUtils.getTitleTypeface());

        // With the status bar not occupied, ListContainer's top padding for this screen is just
        // dp(48).
        actionBar.setOccupyStatusBar(false);
        return actionBar;
    }

    @Override
    public View createView(Context context) {
        ThemeUtils.init(context);

        // The header view is built for the current mode and becomes the single header row of the
        // outer list.
        if (mode == MODE_TOPIC) {
            headerView = new MelvavioPostListView(context, this, topicObject, embedded, classGuid);
        } else if (mode == MODE_HASHTAG) {
            headerView = new MelvavioPostListView(context, this, hashtag, classGuid);
        } else if (mode == MODE_BOOKMARK) {
            headerView = new MelvavioPostListView(context, this, MelvavioPostListView.MODE_BOOKMARK, classGuid);
        }
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new GridAdapter(context);

        // ListContainer is the root view, so its onMeasure controls the list's margin, padding and
        // scroll position.
        FrameLayout frameLayout = new ListContainer(this, context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));

        listView = new RecyclerListView(context) {
            private final Paint paint = new Paint();

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            public void onDraw(Canvas canvas) {
                int top = 0;
                int bottom = getMeasuredHeight();

                paint.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
                canvas.drawRect(0, top, getMeasuredWidth(), bottom, paint);
            }

            private VelocityTracker velocityTracker;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getAction();

                // Any touch, even a plain tap, marks the list as user-scrolled and so unlocks
                // scrolling in the layout manager.
                userScrolling = true;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if(velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }

                return super.onTouchEvent(event);
            }

            @Override
            protected boolean allowSelectChildAtPosition(float x, float y) {
                return false;
            }
        };
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Returning 0 tells RecyclerView that no distance was used, so the outer list does
                // not move until userScrolling is set.
                if (!userScrolling)
                    return 0;
                return super.scrollVerticallyBy(dy, recycler, state);
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The refresh layout is added before the list, so the list draws above it. Non-embedded
        // screens give the refresh layout both the outer list and the header's inner list as
        // targets.
        frameLayout.addView(refreshLayout = new PullRefreshLayout(context), LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
        if (!embedded) {
            refreshLayout.setTargetViews(listView, headerView.getCurrentListView());
        } else {
            refreshLayout.setTargetView(listView);
        }
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));

        listView.setOnItemClickListener((view, position, x, y) -> onItemClick6(view, position, x, y));

        listView.setOnItemLongClickListener((view, position) -> onItemLongClick(view, position));


        if (!embedded) {
            frameLayout.addView(actionBar);
        }
        if (adapter != null) {
            try {
                // Any exception from the first data-set notification is swallowed.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                //ignore
            }
        }
        updateListTopMargin();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshHeader(MelvavioPostGridFragment.this);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging hides the keyboard. When scrolling stops (state 0, idle), a ready video
                // is played and queued slider downloads are cancelled.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                if (newState == 0) {
                    playVideos(MelvavioPostGridFragment.this);
                    flushQueue(MelvavioPostGridFragment.this);
                }
            }
        });

        listView.setBackgroundColor(context.getResources().getColor(R.color.grey_50));

        // Emits once, 200 ms after the view is built, to refresh the header height on the main
        // thread.
        Observable<Integer> updateViewObservable = Observable.just(1).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        Disposable disposable = updateViewObservable.subscribeWith(new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                refreshHeader(MelvavioPostGridFragment.this);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        compositeDisposable.add(disposable);

        // Starts in the loading state: the request is made and the rows are rebuilt to a single
        // loading row until a result or error arrives.
        hasLoaded = false;
        subscribeTopics();
        recomputePositions(this);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshListener(refreshListener);

            // Whether the header refresh succeeds or fails, the pull indicator is stopped.
            headerView.setOnRefreshListener(new MelvavioPostListView.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    refreshLayout.setRefreshing(false, true);
                }

                @Override
                public void onRefreshError() {
                    refreshLayout.setRefreshing(false, true);
                }
            });
        }
        return fragmentView;
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // A topics update only reaches the header on the embedded screen, through updateTopics.
        if (id == NotificationCenter.exploreTopicsUpdated) {
            refreshTopicsFromHeader(this);
        }
    }
}
