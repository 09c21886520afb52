/*
 * Shows a paged feed of posts, three per row, in a RecyclerView for one of three modes: a topic
 * feed, a hashtag search or the bookmarked posts. loadPosts requests pages of 51 posts from
 * MelvavioDataManager through RxJava, handles each result on MainScheduler, stores it in PostData
 * and notifies PostAdapter. PostAdapter binds the rows and asks for the next page while rows near
 * the end are bound. In explore mode an optional 39dp horizontal topic strip sits above the list,
 * and contentLayout is pushed down by the same amount. PostData's three observer slots keep at
 * most one refresh, one page load and one throttle timer pending, and each is also added to the
 * parent fragment's compositeDisposable.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.melvavio.main.R;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.LayoutSize;
import ir.jallavan.rghapp.components.PinnedSectionRecyclerView;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioPostPosition;
import localization.StringResources;
import mainthread.MainScheduler;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jallavan.messenger.voip.ui.UserConfig;

public class MelvavioPostListView extends FrameLayout {
    /**
     * The mode is set by the constructor. It decides which data source loadPosts calls, what a
     * post click opens and which empty-state text and icon init uses.
     */
    public static int MODE_EXPLORE = 0;
    public static int MODE_HASHTAG = 1;
    public static int MODE_BOOKMARK = 2;
    /**
     * Every row cell built in onCreateViewHolder gets this delegate. A click opens a PostOpenEvent
     * only while mainActivity is set. Explore passes just the row and column, and sets skipRefresh
     * so the following onResume does not reload the feed. Hashtag and bookmark pass the loaded
     * list, the id map, the paging cursor, whether more pages remain and the index of the tapped
     * post.
     */
    PostCell.Delegate postDelegate = new PostCell.Delegate() {
        @Override
        public void onPostClick(PostCell cell, MelvavioPostObject post, int row, int column) {


            if (ApplicationLoader.mainActivity != null){

                if (mode == MODE_EXPLORE) {
                    skipRefresh = true;
                    ApplicationLoader.mainActivity.presentFragment(new PostOpenEvent(post, new MelvavioPostPosition(row, column)));
                } else if (mode == MODE_HASHTAG) {
                    // The hashtag is passed with every '#' removed. Nothing opens when this view
                    // was built with a null hashtag.
                    if (hashtag != null)
                        ApplicationLoader.mainActivity.presentFragment(new PostOpenEvent(hashtag.replace("#", ""), data.posts, data.postsById, data.lastPostId, !data.endReached, data.posts.indexOf(post)));
                } else if (mode == MODE_BOOKMARK) {
                    ApplicationLoader.mainActivity.presentFragment(new PostOpenEvent(PostOpenEvent.BOOKMARK_SOURCE, data.posts, data.postsById, data.lastPostId, !data.endReached, data.posts.indexOf(post)));
                }
            }


        }
    };
    public TopicAdapter topicAdapter;
    Paint paint = new Paint();
    private ActionBar actionBar;
    private Drawable shadowDrawable;
    private MelvavioPostGridFragment parentFragment;
    private PostGridLayoutManager gridLayoutManager;
    private PostAdapter postAdapter;
    private PinnedSectionRecyclerView listView;
    private View divider;
    private View loadingView;
    private IconTitleSubtitleView emptyView;
    private LinearLayout progressLayout;
    /**
     * Set only by an explore-mode post click and cleared by the next onResume, so exactly one
     * resume after opening a post skips the timed refresh.
     */
    private boolean skipRefresh;
    /**
     * True whenever the post list is not idle, as reported by the scroll listener added in init.
     */
    private boolean scrolling;
    /**
     * tracking marks a gesture that began with ACTION_DOWN below the topic strip. dragging keeps
     * onTouchEvent returning true so the touch is intercepted.
     */
    private boolean tracking;

    PinnedSectionRecyclerView topicsListView;
    RecyclerView.LayoutManager topicsLayoutManager;

    private boolean dragging;
    private FrameLayout contentLayout;
    private int maxFlingVelocity;

    private boolean swipeOpen;

    private int activePointerId;
    /**
     * Slot 0 holds the adapter item count taken just before a new page is added. updateAdapter
     * uses it as the old count.
     */
    private final int[] counts = new int[]{0, 0, 0};
    /**
     * Time of the last successful reset, or of a load with no start id. onResume compares it to a
     * five-minute window. It starts at 0, so the first resume always loads.
     */
    private long lastRefreshTime;
    /**
     * Set only when a throttled reset succeeds. A second throttled refresh within 10 seconds of it
     * sends no request.
     */
    private long lastLoadTime;
    private Context context;
    private Melvavio.ExploreTopicObject topic;
    /**
     * Read once when the view is constructed. It picks the MelvavioDataManager instance used for
     * every request.
     */
    int accountId = UserConfig.selectedAccount;

    private OnRefreshListener refreshListener;
    private boolean showTopics = true;
    private String hashtag;
    /**
     * Created fresh by each constructor, so a new view always starts with an empty list, firstPage
     * true and no cursors.
     */
    private final PostData data;
    private final int mode;
    private final int viewType;


    private VelocityTracker velocityTracker;

    /**
     * Explore mode for one topic. The topic may be null, in which case getTopicPosts receives a
     * null id. showTopics decides whether the 39dp strip and divider are built.
     */
    public MelvavioPostListView(Context context, MelvavioPostGridFragment parentFragment,Melvavio.ExploreTopicObject topic, boolean showTopics, int viewType) {
        super(context);
        this.topic = topic;
        mode = MODE_EXPLORE;
        data = new PostData();
        this.showTopics = showTopics;
        this.viewType = viewType;
        init(context, parentFragment);

    }

    /**
     * Hashtag mode. The topic strip is never shown here.
     */
    public MelvavioPostListView(Context context, MelvavioPostGridFragment parentFragment,String hashtag, int viewType) {
        super(context);
        this.hashtag = hashtag;
        mode = MODE_HASHTAG;
        data = new PostData();
        showTopics = false;
        this.viewType = viewType;
        init(context, parentFragment);

    }

    /**
     * Any mode given by value, typically MODE_BOOKMARK. hashtag and topic stay null. A value
     * matching no mode constant makes loadPosts send no request.
     */
    public MelvavioPostListView(Context context, MelvavioPostGridFragment parentFragment,int mode, int viewType) {
        super(context);
        this.mode = mode;
        data = new PostData();
        showTopics = false;
        this.viewType = viewType;
        init(context, parentFragment);

    }

    /**
     * Rebinds every row so cells pick up changes made while the view was away. It then reloads
     * from the first page if more than 1000*60*5 = 300000 ms have passed since lastRefreshTime.
     * For example, a resume 4 minutes after a refresh keeps the list, and one 6 minutes after it
     * reloads.
     */
    public void onResume() {

        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        notifyAdapterChanged();

        if (!skipRefresh &&  System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 5) {
            loadPosts(true, false);
        }

        // Cleared after the check, so only the resume that follows opening an explore post is
        // skipped.
        skipRefresh = false;

    }

    public void onPause() {
    }

    /**
     * A reset load with throttling. Within 10 seconds of the previous throttled refresh, it only
     * schedules a delayed onRefresh callback.
     */
    public void forceRefresh() {
        loadPosts(true, true);
    }

    @Override
    public void forceHasOverlappingRendering(boolean hasOverlappingRendering) {
        super.forceHasOverlappingRendering(hasOverlappingRendering);
    }

    public PinnedSectionRecyclerView getCurrentListView() {
        return listView;
    }

    /**
     * Defers a full rebind until the next pre-draw after the configuration change, so rows are
     * rebound once the new sizes apply. The listener removes itself and returns true, so that
     * frame still draws.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listView != null) {
            listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    notifyAdapterChanged();
                    return true;
                }
            });
        }
    }


    public boolean isTouchBlocked() {
        return false;
    }

    /**
     * Every event passes through onTouchEvent. Children stop getting the gesture once it returns
     * true, which happens only while dragging is set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isTouchBlocked() || onTouchEvent(event);
    }

    /**
     * The height comes from the parent fragment's list view, not from the spec. It falls back to
     * the spec size while that list still measures 0, for example before its first layout.
     * contentLayout is forced to exactly that height, and other children get the incoming height
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = parentFragment.getListView().getHeight();
        if (height == 0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            if (child == contentLayout) {
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    /**
     * Touches are ignored while the parent layout is missing, is running a transition or
     * isTouchBlocked holds. Every event is fed to a lazily obtained VelocityTracker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parentFragment.getParentLayout() == null || parentFragment.getParentLayout().isTransitionAnimationInProgress() || isTouchBlocked()) {
            return false;
        }

        if (event != null) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }
        // A gesture is tracked only when it starts below the topic strip, at 39dp when the strip
        // is shown and 0 otherwise.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && !dragging && !tracking && event.getY() >= AndroidUtilities.dp(showTopics ? 39 : 0)) {
            activePointerId = event.getPointerId(0);
            tracking = true;
            float x = event.getX();
            float y = event.getY();
            velocityTracker.clear();
        } else if (event == null || (event.getPointerId(0) == activePointerId && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP))) {

            float velX = 0;
            float velY = 0;

            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            // A cancel leaves both velocities at 0, so the snap below is timed from distance
            // alone.
            if (event != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                velX = velocityTracker.getXVelocity();
                velY = velocityTracker.getYVelocity();
                if (!dragging && Math.abs(velX) >= 3000) {
                    Math.abs(velX);
                    Math.abs(velY);
                }
            }
            if (dragging) {
                float currentTranslation = contentLayout.getX();
                // Stays open when the content has moved less than a third of its width, and the
                // horizontal fling is either under 3500 px/s or slower than the vertical one. For
                // example, with width 900 the limit is 300, so a translation of 200 at velX 1000
                // gives true.
                swipeOpen = Math.abs(currentTranslation) < contentLayout.getMeasuredWidth() / 3f && (Math.abs(velX) < 3500 || Math.abs(velX) < Math.abs(velY));
                float distance;
                if (swipeOpen) {
                    distance = Math.abs(currentTranslation);
                } else {
                    distance = contentLayout.getMeasuredWidth() - Math.abs(currentTranslation);
                }
                int duration = 0;
                int width = getMeasuredWidth();
                float dk = width / 2;
                // The travel distance as a fraction of the width, capped at 1, is eased by
                // distanceInfluence. interpolatedDistance then falls between half the width and
                // the full width.
                float dt = (float) Math.min(1.0f, distance * 1.0f / (float) width);
                float distanceInfluenceForSnapDuration = AndroidUtilities.distanceInfluence(dt);
                float interpolatedDistance = dk + dk * distanceInfluenceForSnapDuration;

                velX = Math.abs(velX);
                if (velX > 0) {
                    // With a fling, the duration is four times the time to cover
                    // interpolatedDistance at velX. For example, 750 px at 2000 px/s gives 4*375 =
                    // 1500 ms, which the clamp below cuts to 600.
                    duration = 4 * Math.round(1000 * Math.abs(interpolatedDistance / velX));
                } else {
                    float pageDelta = distance / getMeasuredWidth();
                    // Without velocity, the duration is 100 ms plus 100 for each full width of
                    // distance. For example, 300 of 1000 px gives 130, which is raised to the 150
                    // ms floor.
                    duration = (int) ((pageDelta + 1) * 100);
                }
                duration = Math.max(150, Math.min(duration, 600));
                dragging = false;
            } else {
                // A gesture that never dragged just ends tracking and re-enables the action bar.
                tracking = false;
                actionBar.setEnabled(true);
            }
            // The tracker is released at the end of every gesture, and the next event obtains a
            // new one.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

        }
        return dragging;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Rebinds every post row. It is also run on the next pre-draw after a configuration change.
     */
    private void notifyAdapterChanged() {
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the view tree once, from each constructor after mode, showTopics and viewType are
     * set, because all three are read here. contentLayout holds the post list, the empty view and
     * the progress overlay. The topic strip and its divider are added directly to this view, above
     * contentLayout.
     */
    private void init(Context context, MelvavioPostGridFragment parentFragment) {

        this.parentFragment = parentFragment;
        this.context = context;
        actionBar = parentFragment.getActionBar();

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        shadowDrawable = context.getResources().getDrawable(R.drawable.photos_header_shadow);
        // The header shadow is tinted with the theme shadow colour through MULTIPLY, then set as
        // the pinned header shadow at the end of init.
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("windowBackgroundGrayShadow"), PorterDuff.Mode.MULTIPLY));

        postAdapter = new PostAdapter(context, 0);
        setWillNotDraw(false);
        int firstVisItem = -1;
        int firstTop = 0;
        LinearLayoutManager layoutManager = gridLayoutManager;
        // When a grid layout manager already exists, this records the first visible row and its
        // top offset so they can be reapplied after the list is rebuilt. The record is dropped
        // when that row is the last item or its holder is not bound.
        if (layoutManager != null) {
            firstVisItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisItem == gridLayoutManager.getItemCount() - 1) {
                firstVisItem = -1;
            } else {
                RecyclerListView.Holder holder = (RecyclerListView.Holder) listView.findViewHolderForAdapterPosition(firstVisItem);
                if (holder != null) {
                    firstTop = holder.itemView.getTop();
                } else {
                    firstVisItem = -1;
                }
            }
        }

        contentLayout = new FrameLayout(context);
        // The top margin equals the 39dp topic strip when shown, so the list starts just below the
        // strip and its divider.
        addView(contentLayout, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 0, showTopics ? 39 : 0, 0, 0));



        gridLayoutManager = new PostGridLayoutManager(context, 100) {

            LayoutSize extraLayoutSpaceUpdate = new LayoutSize();


            // Only the end-side slot is raised, and a larger value from super is kept.
            @Override
            protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);

                // Lays out at least twice MelvavioLayoutUtils.getItemSize(3) beyond the end edge, so
                // rows are ready before they scroll into view.
                int extraSpace = MelvavioLayoutUtils.getItemSize(3) * 2;
                extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], extraSpace);
            }

            // Disabled, in line with the null item animator set on the list below.
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };


        // Each adapter item, whether a row of three posts or the loading footer, spans the full
        // width of the grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gridLayoutManager.getSpanCount();
            }
        });

        // Recomputes the visible range after every layout pass as well as on every scroll.
        listView = new PinnedSectionRecyclerView(context) {

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                updateVisibleRange(MelvavioPostListView.this.listView, gridLayoutManager);
            }
        };

        listView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        listView.setPinnedSectionOffsetY(-AndroidUtilities.dp(2));
        // With no animator, the range notifications in updateAdapter apply without animation.
        listView.setItemAnimator(null);
        listView.setClipToPadding(false);
        listView.setSectionsType(2);
        listView.setLayoutManager(gridLayoutManager);
        contentLayout.addView(listView, LayoutHelper.createFrame(-1, -1));

        emptyView = new IconTitleSubtitleView(context, 1);
        int icon = R.drawable.melvavio_empty_post_camera;
        String title = "";
        String subtitle = "";
        // Explore and hashtag share the same empty title. Bookmark mode adds a subtitle and its
        // own icon.
        if (this.mode == MODE_EXPLORE){
            title = StringResources.getString(R.string.melvavioNoPosts);
        }
        else if (this.mode == MODE_HASHTAG){
            title = StringResources.getString(R.string.melvavioNoPosts);
        }
        else if (this.mode == MODE_BOOKMARK){
            title = StringResources.getString(R.string.melvavioNoBookmark);
            subtitle = StringResources.getString(R.string.melvavioNoBookmarkInfo);
            icon = R.drawable.melvavio_empty_state_save;
        }

        emptyView.setContent(icon , title,subtitle);
        // Centred in contentLayout. It starts invisible and is shown by loadPosts only when a
        // response leaves the list empty.
        contentLayout.addView(emptyView, LayoutHelper.createFrame(-1, -2, Gravity.CENTER));


        // All offsets are zero, so rows sit flush against each other with no spacing.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.right = 0;
            }
        });


        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateVisibleRange(recyclerView, gridLayoutManager);
            }
        });


        // Long clicks are never consumed.
        listView.setOnItemLongClickListener((view, position) -> onItemLongClick(view, position));

        // Reapplies the row and offset recorded earlier, if any were recorded.
        if (firstVisItem != -1) {
            gridLayoutManager.scrollToPositionWithOffset(firstVisItem, firstTop);
        }

        progressLayout = new LinearLayout(context);
        progressLayout.setWillNotDraw(false);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden at creation. The check at the end of init decides whether the spinner shows
        // before the first page arrives.
        progressLayout.setVisibility(View.GONE);
        contentLayout.addView(progressLayout, LayoutHelper.createFrame(-1, -1));
        loadingView = new LoadingView(context, false);
        progressLayout.addView(loadingView, LayoutHelper.createLinear(-2, -2));

        if (showTopics) {
            topicsListView = new PinnedSectionRecyclerView(context);
            // The third argument turns on reverse layout, so topics are laid out from the far end
            // of the strip.
            topicsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
            topicAdapter = new TopicAdapter(context);
            topicsListView.setLayoutManager(topicsLayoutManager);
            topicsListView.setAdapter(topicAdapter);
            topicsListView.setClipToPadding(false);
            topicsListView.setClipChildren(false);
            topicsListView.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
            int padding = AndroidUtilities.dp(4);
            topicsListView.setPadding(padding, padding, padding, AndroidUtilities.dp(2));
            // The strip height matches the 39dp offset of contentLayout and the touch cutoff in
            // onTouchEvent.
            addView(topicsListView, LayoutHelper.createFrame(-1, 39, Gravity.TOP | Gravity.LEFT));
            divider = new View(context);
            divider.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
            divider.setAlpha(0.5f);
            LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // The 1px divider sits on the last pixel row of the 39dp strip.
            layoutParams.topMargin = AndroidUtilities.dp(39) - 1;
            addView(divider, layoutParams);
        }

        listView.stopScroll();
        listView.setAdapter(postAdapter);
        listView.setPinnedHeaderShadowDrawable(shadowDrawable);

        // A list that has no posts, is not ending and is not marked as on its first page is
        // treated as on its first page again, so the spinner shows instead of an empty list.
        if (!data.firstPage && !data.endReached && data.posts.isEmpty()) {
            data.firstPage = true;
        }
        if (data.firstPage && data.posts.isEmpty()) {
            progressLayout.setVisibility(VISIBLE);
        } else {
            progressLayout.setVisibility(GONE);
        }
        emptyView.setVisibility(INVISIBLE);
        listView.setVisibility(VISIBLE);

    }

    /**
     * Centres the spinner within the visible part of this view, treating anything under 120dp as
     * 120dp. For example, with a measured height of 1000 and h of 600, the shift is -200. That
     * moves the spinner's centre from 500 to 300, the middle of the visible 600 px.
     */
    public void setVisibleHeight(int h) {
        if (h < AndroidUtilities.dp(120)) {
            h = AndroidUtilities.dp(120);
        }
        float topMargin = (getMeasuredHeight() - h) / 2f;
        progressLayout.setTranslationY(-topMargin);
    }

    private void updateVisibleRange(RecyclerView listView, LinearLayoutManager layoutManager) {
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION) {
            Math.abs(layoutManager.findLastVisibleItemPosition() - first);
        }
        listView.getAdapter().getItemCount();
    }

    private static boolean onItemLongClick(View view, int position) {
        return false;
    }

    /**
     * With reset true, the list is replaced from the first page. With reset false, the next page
     * is appended. The throttle flag applies only to resets. Results arrive on MainScheduler after
     * a short delay and are written into data.
     */
    public void loadPosts(final boolean reset, boolean throttle) {
        // Next pages stop once the end is reached. A reset is still allowed.
        if (!reset && data.endReached) {
            return;
        }
        if (reset) {
            // Only one refresh runs at a time. A duplicate call only calls onRefresh, so the
            // listener can end its indicator.
            if (data.refreshDisposable != null && !data.refreshDisposable.isDisposed()) {
                if (refreshListener != null)
                    refreshListener.onRefresh();
                return;
            }
            if (throttle) {
                // A throttled refresh within 10 s of the last one sends no request. It replaces
                // any pending timer with a 500 ms timer that only calls onRefresh. For example, a
                // call 4 s after the last load notifies the listener at 4.5 s.
                if (System.currentTimeMillis() - lastLoadTime < 10000) {

                    if (data.timerDisposable != null && !data.timerDisposable.isDisposed()) {
                        data.timerDisposable.dispose();
                    }
                    data.timerDisposable = (DisposableObserver) Observable.timer(500, TimeUnit.MILLISECONDS).
                            observeOn(MainScheduler.get())
                            .subscribeWith(new DisposableObserver<Long>() {
                                @Override
                                public void onNext(Long value) {
                                    if (refreshListener != null) {
                                        refreshListener.onRefresh();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dispose();
                                }

                                @Override
                                public void onComplete() {
                                    dispose();
                                }
                            });
                    // Registered with the fragment so the timer is disposed together with it.
                    parentFragment.compositeDisposable.add(data.timerDisposable);
                    return;
                }
            }
            if (data.loadDisposable != null && !data.loadDisposable.isDisposed()) {
                // A reset cancels a pending page load, because that page would be appended to the
                // list about to be replaced.
                data.loadDisposable.dispose();
            }
        } else {
            // Only one page load at a time. Repeated calls from rows being bound are ignored while
            // one is pending.
            if (data.loadDisposable != null && !data.loadDisposable.isDisposed()) {
                return;
            }
            if (data.refreshDisposable != null && !data.refreshDisposable.isDisposed()) {
                // A page load cancels a pending refresh and reports it to the listener as
                // finished.
                data.refreshDisposable.dispose();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }

        // A pending throttle timer is cancelled once a real request is about to be made.
        if (data.timerDisposable != null && !data.timerDisposable.isDisposed()) {
            data.timerDisposable.dispose();
        }
        final String startId;
        Observable<Melvavio.PostObjectList> disposable = null;

        // Each mode pages with its own cursor. Explore uses the server's nextStartId, hashtag the
        // id of the last post received and bookmark lastPostId directly. A reset always sends a
        // null cursor. Pages are 51 posts, which is 17 rows of three.
        if (this.mode == MODE_EXPLORE) {
            startId = data.nextStartId;
            disposable = MelvavioDataManager.getInstance(this.accountId).getTopicPosts(
                    this.topic !=null?topic.id:null,
                    reset ? null : startId,
                    51);
        }
        else if (this.mode == MODE_HASHTAG) {
            // The tag is normalised by removing every '#' and adding a single one in front, so
            // "##news" and "news" both become "#news".
            startId = data.lastPostId;
            // Hashtag posts are the posts whose content holds the tag.
            disposable = MelvavioDataManager.getInstance(this.accountId).searchPosts(
                    this.hashtag !=null?"#" + this.hashtag.replace("#",""):null,
                    reset ? null : startId,
                    51);
        }
        else if (this.mode == MODE_BOOKMARK) {

            disposable = MelvavioDataManager.getInstance(this.accountId).getBookmarkedPosts(
                    reset ? null : data.lastPostId, 51);
            // startId stays null in bookmark mode, so every successful bookmark load also updates
            // lastRefreshTime.
            startId = null;

        }
        else {
            startId = null;
        }


        if (disposable != null) {
            // Resets wait 400 ms and page loads 10 ms before results are handled on the main
            // thread.
            DisposableObserver postsObserver = (DisposableObserver)
                    disposable.delay(reset ? 400 : 10, TimeUnit.MILLISECONDS)
                            .observeOn(MainScheduler.get())
                            .subscribeWith(new DisposableObserver<Melvavio.PostObjectList>() {
                                @Override
                                public void onNext(Melvavio.PostObjectList postsList) {
                                    // A successful reset calls onRefresh before the list is
                                    // updated.
                                    if (reset && refreshListener != null) {
                                        refreshListener.onRefresh();
                                    }
                                    if (reset || startId == null) {
                                        lastRefreshTime = System.currentTimeMillis();
                                    }
                                    if (reset && throttle) {
                                        lastLoadTime = System.currentTimeMillis();
                                    }

                                    data.firstPage = false;
                                    if (progressLayout != null) {
                                        progressLayout.setVisibility(View.GONE);
                                    }

                                    // The old row count is captured before addPosts changes the
                                    // list, so updateAdapter can notify from it.
                                    if (listView.getAdapter() != null) {
                                        counts[0] = listView.getAdapter().getItemCount();
                                    }

                                    if (postsList != null) {
                                        // The cursor is overwritten on every response, even with
                                        // null.
                                        data.nextStartId = postsList.nextStartId;

                                        if (postsList.posts != null && postsList.posts.size() > 0) {
                                            // The last post's id becomes the next cursor. An empty
                                            // page leaves the old cursor in place.
                                            data.lastPostId = postsList.posts.get(postsList.posts.size() - 1).post.id;
                                        }

                                        if (postsList.posts != null) {
                                            data.addPosts(postsList.posts, reset);
                                            // The end is reached only when a page comes back
                                            // empty. A short but non-empty page still leaves
                                            // endReached false, so one more request is made.
                                            data.endReached = postsList.posts.size() > 0 ? false : true;

                                            if (data.posts.size() == 0) {
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyView.setVisibility(View.GONE);
                                            }

                                            // A reset rebinds everything. An appended page
                                            // notifies only the changed, inserted or removed
                                            // range.
                                            if (reset) {
                                                listView.getAdapter().notifyDataSetChanged();
                                            } else {
                                                updateAdapter((PostAdapter) listView.getAdapter(), counts[0], 0);
                                            }
                                        }
                                    } else {
                                        // A null response also ends paging, and the footer row
                                        // then disappears from the count.
                                        data.endReached = true;
                                        if (reset) {
                                            if (listView.getAdapter() != null) {
                                                listView.getAdapter().notifyDataSetChanged();
                                            }
                                        } else {
                                            updateAdapter((PostAdapter) listView.getAdapter(), counts[0], 0);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only failed refreshes are reported. Disposing here makes
                                    // isDisposed true, so the slot checks in loadPosts let the
                                    // same kind of request be tried again.
                                    if (reset && refreshListener != null) {
                                        refreshListener.onRefreshError();
                                    }
                                    this.dispose();
                                }

                                @Override
                                public void onComplete() {
                                    this.dispose();
                                }
                            });
            // The observer goes into the slot that the in-flight checks at the top of loadPosts
            // inspect.
            if (reset) {
                data.refreshDisposable = postsObserver;
            } else {
                data.loadDisposable = postsObserver;
            }
            parentFragment.compositeDisposable.add(postsObserver);
        }

    }

    /**
     * Rebinds the last two rows of the old count, which are the possibly partial post row and the
     * old footer, then inserts or removes the difference. For example, 10 posts with more to come
     * gives 4+1 = 5 items. After 51 more arrive, 61 posts give 21+1 = 22, so rows 3 and 4 change
     * and 17 rows are inserted at 5.
     */
    private void updateAdapter(PostAdapter adapter, int oldCount, int globalOldCount) {
        if (listView.getAdapter() == adapter) {
            // Scrolling is stopped before the range notifications, but only when this adapter is
            // the one attached.
            listView.stopScroll();
        }
        int newCount = adapter.getItemCount();

        if (oldCount > 1) {
            adapter.notifyItemRangeChanged(oldCount - 2, 2);
        }

        if (newCount > oldCount) {
            adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else if (newCount < oldCount) {
            adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
        }

        if (!data.firstPage && progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        // The parent fragment is asked to refresh after each appended page.
        parentFragment.scheduleRefresh();
    }

    /**
     * onRefresh is called when a refresh finishes, when a refresh is skipped as in flight or
     * throttled, and when a page load cancels a refresh. onRefreshError is called only when a
     * refresh fails.
     */
    public interface OnRefreshListener {
        void onRefresh();
        void onRefreshError();
    }

    /**
     * Adapter for the horizontal topic strip. Tapping a cell opens a new MelvavioPostGridFragment
     * for that cell's topic, and only while mainActivity is set.
     */
    public static class TopicAdapter extends PinnedSectionRecyclerView.SectionAdapter {
        ArrayList<Melvavio.ExploreTopicObject> topics = new ArrayList<>();
        Context context;

        View.OnClickListener topicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ApplicationLoader.mainActivity != null) {


                    MelvavioPostGridFragment fragment = new MelvavioPostGridFragment(((TopicCell) v).topic, false);

                    ApplicationLoader.mainActivity.presentFragment(fragment);
                }
            }
        };

        TopicAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given topics into its own list, replacing the old ones, and rebinds the
         * strip.
         */
        public void setTopics(ArrayList<Melvavio.ExploreTopicObject> topics) {
            this.topics.clear();
            this.topics.addAll(topics);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.itemView instanceof TopicCell && position < topics.size()) {
                ((TopicCell) holder.itemView).setTopicObject(topics.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            TopicCell view = new TopicCell(context);
            // Cells wrap their width and are 27dp high with 2dp vertical margins. With the strip's
            // 4dp top and 2dp bottom padding that uses 37 of its 39dp.
            view.setLayoutParams(LayoutHelper.createFrame(-2, 27, Gravity.CENTER, 4, 2, 4, 2));
            view.setOnClickListener(topicClickListener);
            return new RecyclerListView.Holder(view);
        }
    }

    /**
     * One item per three posts, plus a loading footer while more pages remain. Cells report clicks
     * through postDelegate.
     */
    private class PostAdapter extends PinnedSectionRecyclerView.SectionAdapter {
        private final Context context;

        public PostAdapter(Context context, int columnCount) {
            this.context = context;


        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;//disable item selection for recyclerview
        }

        @Override
        public int getItemCount() {
            // For example, 10 posts with more to come give ceil(10/3) = 4 rows plus the footer, so
            // 5 items. With 9 posts and the end reached the count is 3. An empty list has no
            // footer, since the progress overlay covers the first load.
            int count = (int) Math.ceil(data.posts.size() / 3f);

            if (count != 0 && !data.endReached) {
                count++;
            }
            return count;
        }

        // 0: row holding a post of size 2, 1: other rows, 2: loading footer
        @Override
        public int getItemViewType(int i) {

            // A post row uses type 0 when any of its up to three posts has size 2, so sizes 1, 2,
            // 1 give type 0. Positions past the last post row are the footer.
            int c = (int) Math.ceil(data.posts.size() / 3f);
            if (i < c) {
                int bestLayout = 1;
                int index = i * 3;
                if (index < data.posts.size()) {
                    if (data.posts.get(index).post.size == 2) {
                        bestLayout = 0;
                    } else if (index + 1 < data.posts.size() && data.posts.get(index + 1).post.size == 2) {
                        bestLayout = 0;
                    } else if (index + 2 < data.posts.size() && data.posts.get(index + 2).post.size == 2) {
                        bestLayout = 0;
                    } else {
                        bestLayout = 1;
                    }
                }

                return bestLayout;
            }
            return 2;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int postCount = data.posts.size();

            MelvavioPostObject post;
            MelvavioPostObject post2;
            MelvavioPostObject post3;
            // Row i shows the posts at i*3, i*3+1 and i*3+2, with null for the slots past the end
            // of the list. The footer row binds nothing.
            final int realPosition = position * 3;
            if (realPosition < postCount) {
                if (holder.getItemViewType() == 0) {
                    PostGridCell rowCell = (PostGridCell) holder.itemView;

                    post = data.posts.get(realPosition);
                    post2 = ((realPosition + 1) < postCount) ? data.posts.get(realPosition + 1) : null;
                    post3 = ((realPosition + 2) < postCount) ? data.posts.get(realPosition + 2) : null;

                    rowCell.setPosts(post, post2, post3, position);
                } else if (holder.getItemViewType() == 1) {
                    PostListCell listCell = (PostListCell) holder.itemView;

                    post = data.posts.get(realPosition);
                    post2 = ((realPosition + 1) < postCount) ? data.posts.get(realPosition + 1) : null;
                    post3 = ((realPosition + 2) < postCount) ? data.posts.get(realPosition + 2) : null;

                    listCell.setPosts(post, post2, post3, position);
                }
            }

            // Loads the next page when a bound row starts within the last 24 posts, that is 8
            // rows. For example, with 51 posts the threshold is 27, so binding row 10, which
            // starts at index 30, triggers the load. No load runs before the first page has
            // arrived.
            if (!data.endReached && !data.firstPage && realPosition > data.posts.size() - 8 * 3) {
                loadPosts(false, false);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    // The grid cell gets the list view's viewType field, not the adapter view type
                    // passed to this method.
                    PostGridCell gridCell = new PostGridCell(context, MelvavioPostListView.this.viewType);
                    gridCell.setDelegate(postDelegate);
                    view = gridCell;
                    break;
                case 1:
                    PostListCell listCell = new PostListCell(context);
                    listCell.setDelegate(postDelegate);
                    view = listCell;
                    break;
                default:
                    view = new LoadingView(context, false);
                    break;
            }

            // Rows are full width and wrap their height.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }
    }


    /**
     * Paging state shared by the adapter, loadPosts and the post click delegate. posts keeps
     * server order for binding. postsById maps the same objects by id and is passed along with the
     * list when a post is opened.
     */
    public class PostData {

        public ArrayList<MelvavioPostObject> posts = new ArrayList<>();
        public Map<String, MelvavioPostObject> postsById = new HashMap<>();
        public boolean firstPage = true;
        public boolean endReached = false;
        public String nextStartId = null;
        public String lastPostId = null;
        public DisposableObserver loadDisposable;
        public DisposableObserver timerDisposable;
        public DisposableObserver refreshDisposable;

        /**
         * A reset clears both collections before adding. A post id that appears twice stays twice
         * in the list, while the map keeps the later object.
         */
        public void addPosts(ArrayList<MelvavioPostObject> posts, boolean reset) {
            if (reset) {
                this.posts.clear();
                this.postsById.clear();
            }

            this.posts.addAll(posts);
            for (MelvavioPostObject post :
                    posts) {
                postsById.put(post.post.id, post);
            }

        }
    }


}
