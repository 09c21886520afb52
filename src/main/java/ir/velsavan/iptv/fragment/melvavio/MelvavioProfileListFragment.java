/*
 * Shows a paged, pull-to-refresh list of profiles of one kind: a page's followers or followings,
 * the likers of a post or comment, suggested profiles, or blocked profiles. loadProfiles fetches
 * pages of 50 from the account controller, using the last loaded profile's id as the cursor.
 * Results are handled on the main scheduler, where updatePositions rebuilds every row position or
 * updateAppendedItems extends them. The adapter maps each position to a row kind through those
 * position fields, and binding the loading or prefetch row requests the next page. A
 * profile-changed notification either removes a row from the blocked list or redraws matching
 * visible rows.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.melvavioPostSlider.PullRefreshLayout;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import localization.StringResources;
import logging.ErrorLogger;
import mainthread.MainScheduler;

public class MelvavioProfileListFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    //listTypes
    public static int TYPE_FOLLOWERS = 0;
    public static int TYPE_FOLLOWINGS = 1;
    public static int TYPE_POST_LIKES = 2;
    public static int TYPE_COMMENT_LIKES = 3;
    public static int TYPE_SUGGESTED = 4;
    public static int TYPE_BLOCKED = 5;

    /**
     * Loaded profiles in server order. A non-empty refresh page replaces them, and each load-more
     * page is appended.
     */
    private ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
    private RecyclerListView recyclerView;

    private String profileId;

    private boolean loadFailed;
    private PullRefreshLayout refreshLayout;
    /**
     * At most one load-more and one refresh request are tracked here; loadProfiles reads them to
     * skip, cancel or replace requests. refreshDelayDisposable is the short timer used when a pull
     * is answered without a request.
     */
    public DisposableObserver loadMoreDisposable;
    public DisposableObserver refreshDisposable;
    public DisposableObserver refreshDelayDisposable;
    /**
     * Time of the last user pull that got a response. Pulls within 10 seconds of it send no
     * request.
     */
    private long lastRefreshTime;

    private MelvavioPostObject postObject;

    /**
     * itemCount and the position fields below are adapter positions set by updatePositions or
     * updateAppendedItems, where -1 means the row is absent.
     */
    private int itemCount;
    private int prefetchPosition;
    /**
     * hasMore stays true until a page comes back empty. nextPageId is the id of the last loaded
     * profile, sent as the cursor for the next page.
     */
    private boolean hasMore;
    private String nextPageId;
    private int listType;
    private String postId;
    private MelvavioCommentObject commentObject;

    private int viewCountPosition;
    private int likeCountPosition;
    private int emptyItemPosition;
    private int loadingItemPosition;
    private int errorItemPosition;
    private int profilesStart;
    private int profilesEnd;
    private ProfileListAdapter adapter;

    /**
     * Separates lists of profiles from liker lists. The result is passed to each ProfileItemView
     * and decides whether profile-change notifications redraw visible rows.
     */
    private boolean isProfileListType() {
        return listType == TYPE_FOLLOWERS || listType == TYPE_FOLLOWINGS || listType == TYPE_SUGGESTED || listType == TYPE_BLOCKED;
    }

    public MelvavioProfileListFragment(int type) {
        super();
        listType = type;
        initFields();
        // Without a profile the follower and following lists are those of the page in use.
        profileId = getCurrentProfileId();
    }

    /** The followers (TYPE_FOLLOWERS) or followings (TYPE_FOLLOWINGS) of the given page. */
    public MelvavioProfileListFragment(ir.velsavan.iptv.model.MelvavioProfileObject profile, int type) {
        this(type);
        profileId = profile.id;
    }

    /**
     * These flags are read by the ActionBarHost base class. The name includes the list type, so
     * each kind of list gets its own name.
     */
    private void initFields() {
        fragmentType = FragmentType.Melvavio;
        fragmentName = "MelvavioProfileListActivity " + listType;
        isMelvavioFragment = true;
        hasBackButton = true;
        isCustomView = true;
    }

    /**
     * Post likers: the post is kept so the title and header rows can show its like and view
     * counts.
     */
    public MelvavioProfileListFragment(int type, MelvavioPostObject post) {
        super();
        listType = type;
        initFields();
        this.postObject = post;
        this.postId = post.post.id;
    }

    /**
     * Comment likers: the request needs the post id together with the comment id.
     */
    public MelvavioProfileListFragment(String postId, MelvavioCommentObject comment) {
        super();
        listType = TYPE_COMMENT_LIKES;
        initFields();
        this.postId = postId;
        this.commentObject = comment;
    }

    /**
     * Rebuilds every row position in order. After a failed load it produces just the error row.
     * Otherwise it produces an optional view-count row, then a like-count row only if that row
     * exists and profiles are loaded, then the profiles. Last comes a loading row while hasMore
     * holds, or an empty-state row when nothing is loaded. Example: a video post with views, 10
     * profiles and no more pages gives view count 0, like count 1, profiles 2 through 11 and
     * itemCount 12.
     */
    void updatePositions() {
        emptyItemPosition = -1;
        viewCountPosition = -1;
        likeCountPosition = -1;
        profilesStart = -1;
        profilesEnd = -1;
        loadingItemPosition = -1;
        errorItemPosition = -1;

        // The prefetch position is 15 before the end of the loaded profiles, e.g. 35 when 50 are
        // loaded. Binding that position starts the next page before the user reaches the loading
        // row.
        prefetchPosition = Math.max(0, profiles.size() - 15);
        itemCount = 0;

        if (loadFailed) {
            errorItemPosition = itemCount++;
            // -1 means binding the error row never starts a load. Loading resumes only after the
            // error row is tapped.
            prefetchPosition = -1;
        } else {
            if (listType == TYPE_POST_LIKES && postObject != null && postObject.post.file_type == Melvavio.FileTypeEnum.Video && postObject.post.video_view_count > 0) {
                viewCountPosition = itemCount++;
            }
            if (profiles.size() > 0) {
                if (viewCountPosition >= 0) {
                    likeCountPosition = itemCount++;
                }
                profilesStart = itemCount;
                itemCount += profiles.size();
                profilesEnd = itemCount;
            }

            if (hasMore) {
                loadingItemPosition = itemCount++;
            } else {
                if (profiles.size() == 0) {
                    emptyItemPosition = itemCount++;
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered for the fragment's lifetime and removed in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileChanged);
        super.onFragmentDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinding on resume makes each row read the profile and post caches again, which may
        // have changed while paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static void onItemClick(View view, int i, float x, float y) {
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        if (listType == TYPE_FOLLOWERS)
            actionBar.setTitle(StringResources.getString(R.string.melvavioFollowers));
        else if (listType == TYPE_FOLLOWINGS)
            actionBar.setTitle(StringResources.getString(R.string.melvavioFollowings));
        else if (listType == TYPE_POST_LIKES || listType == TYPE_COMMENT_LIKES) {
            // The likes-and-views title uses the same test that makes updatePositions add a
            // view-count row: a video post with at least one view.
            if (postObject != null && postObject.post.file_type == Melvavio.FileTypeEnum.Video && postObject.post.video_view_count > 0)
                actionBar.setTitle(StringResources.getString(R.string.melvavioLikesAndViews));
            else
                actionBar.setTitle(StringResources.getString(R.string.melvavioLikes));
        } else if (listType == TYPE_SUGGESTED)
            actionBar.setTitle(StringResources.getString(R.string.melvavioSuggestedProfiles));
        else if (listType == TYPE_BLOCKED)
            actionBar.setTitle(StringResources.getString(R.string.melvavioBlockedProfiles));

        actionBar.getTitleTextView().setTypeface(ThemeUtils.getTypeface());
        actionBar.setAllowOverlayTitle(true);
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBarMenu.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        adapter = new ProfileListAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));


        recyclerView = new RecyclerListView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setEmptyView(new IconTitleSubtitleView(context, Gravity.CENTER));
        // The refresh layout is added before the list and given the list, so it drives
        // pull-to-refresh for it.
        frameLayout.addView(refreshLayout = new PullRefreshLayout(context), LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP));

        refreshLayout.setRecyclerView(recyclerView);

        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        recyclerView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));

        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClickListener((view, i, x, y) -> onItemClick(view, i, x, y));

        recyclerView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int i) {
                return false;
            }
        });

        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshListener(refreshListener);
        }

        // With hasMore true and nothing loaded, updatePositions produces one loading row at
        // position 0. Binding that row calls loadProfiles, which is how the first page gets
        // loaded.
        hasMore = true;
        updatePositions();
        return fragmentView;
    }

    PullRefreshLayout.RefreshListener refreshListener = new PullRefreshLayout.RefreshListener() {
        @Override
        public void onRefresh() {
            // A pull counts as user-triggered, so the 10 second limit in loadProfiles applies to
            // it.
            loadProfiles(true, true);
        }

        @Override
        public void onScrollEnabledChanged(boolean enabled) {
            AndroidUtilities.setRecyclerViewScrollEnabled(recyclerView, enabled);
        }
    };

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.melvavioProfileChanged) {
            if (listType == TYPE_BLOCKED) {
                // args[0] is the id of the changed profile.
                String folowId = (String) args[0];
                int index = -1;
                for (MelvavioProfileObject pro : profiles) {
                    if (pro.id.equals(folowId)) {
                        index = profiles.indexOf(pro);
                        break;
                    }
                }
                // In the blocked list the changed profile is removed and positions are rebuilt. In
                // other profile lists only on-screen rows with that id redraw, without a rebind.
                // Liker lists ignore the notification.
                if (index >= 0) {
                    profiles.remove(index);
                    updatePositions();
                    adapter.notifyDataSetChanged();
                }
            } else if (isProfileListType()) {
                String profileId = (String) args[0];
                int N = recyclerView.getChildCount();
                for (int i = 0; i < N; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child instanceof ProfileItemView) {
                        ProfileItemView profileView = (ProfileItemView) child;
                        if (profileView.profileObject != null && profileView.profileObject.id.equals(profileId)) {
                            profileView.refreshView();
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts one page request. refresh true asks for the first page with no cursor and replaces
     * the list; false appends the page after nextPageId. observer marks a user pull, which is
     * limited to one request per 10 seconds. A refresh cancels any running load-more, and a
     * load-more cancels any running refresh and hides its spinner.
     */
    private void loadProfiles(final boolean refresh, boolean observer) {
        if (!refresh && !hasMore) {
            return;
        }
        if (refresh) {
            // A second pull while a refresh is in flight only hides the new spinner; the first
            // request keeps running.
            if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false, true);
                }
                return;
            }
            // Within 10 seconds of the last answered pull no request is sent, and the spinner is
            // hidden after 500 ms instead. A newer pull cancels an earlier pending timer before
            // starting its own.
            if (observer && System.currentTimeMillis() - lastRefreshTime < 10 * 1000) {
                if (refreshDelayDisposable != null && !refreshDelayDisposable.isDisposed())
                    refreshDelayDisposable.dispose();
                refreshDelayDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(MainScheduler.get())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                                if (refreshLayout != null)
                                    refreshLayout.setRefreshing(false, true);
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
                compositeDisposable.add(refreshDelayDisposable);
                return;
            }
            if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed())
                loadMoreDisposable.dispose();
        } else {
            // This returns while a load-more is running, so repeated bindings of the prefetch and
            // loading rows start only one request.
            if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed())
                return;
            if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
                refreshDisposable.dispose();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false, true);
                }
            }
        }
        // Any pending spinner-hiding timer is dropped once a real request goes out.
        if (refreshDelayDisposable != null && !refreshDelayDisposable.isDisposed())
            refreshDelayDisposable.dispose();


        io.reactivex.Observable<Melvavio.ProfileListObject> observable = null;
        if (listType == TYPE_FOLLOWERS) {
            // Every list kind asks for 50 profiles per page. A refresh sends a null cursor so the
            // first page is requested.
            observable = getAccountController().getFollowList(profileId, true, refresh ? null : nextPageId, 50);
        } else if (listType == TYPE_FOLLOWINGS) {
            observable = getAccountController().getFollowList(profileId, false, refresh ? null : nextPageId, 50);
        } else if (listType == TYPE_POST_LIKES) {
            observable = getAccountController().getPostLikers(postObject.post.id, postObject.post.profile_id, refresh ? null : nextPageId, 50);
        } else if (listType == TYPE_COMMENT_LIKES) {
            observable = getAccountController().getCommentLikers(postId, commentObject.comment.id, refresh ? null : nextPageId, 50);
        } else if (listType == TYPE_SUGGESTED) {
            observable = getAccountController().getProfileSuggestions(refresh ? null : nextPageId, 50);
        } else if (listType == TYPE_BLOCKED) {
            observable = getAccountController().getBlockedProfiles(refresh ? null : nextPageId, 50);
        }


        // Results are observed on the main scheduler because the handlers change the profile list,
        // the row positions and the views.
        DisposableObserver<Melvavio.ProfileListObject> Observer = observable.observeOn(MainScheduler.get())
                .subscribeWith(new DisposableObserver<Melvavio.ProfileListObject>() {
                    @Override
                    public void onNext(Melvavio.ProfileListObject profileListObject) {
                        refreshLayout.setRefreshing(false, true);
                        if (refresh && observer) {
                            lastRefreshTime = System.currentTimeMillis();
                        }
                        if (profileListObject != null && profileListObject.profiles != null && profileListObject.profiles.size() > 0) {
                            // The last profile's id becomes the cursor for the next page. A
                            // refresh clears the old list only when its page is not empty.
                            nextPageId = profileListObject.profiles.get(profileListObject.profiles.size() - 1).id;
                            if (refresh) {
                                profiles.clear();
                                hasMore = true;
                            }
                            profiles.addAll(profileListObject.profiles);
                        } else {
                            // An empty or missing page ends paging. The loading row goes away and
                            // binding no longer starts loads.
                            hasMore = false;
                        }
                        // A refresh may change every row, so positions are rebuilt. A load-more
                        // only grows the tail, which is handled incrementally.
                        if (refresh) {
                            loadFailed = false;
                            updatePositions();
                        } else {
                            updateAppendedItems();
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false, true);
                        dispose();
                        // A failure shows the error row only when nothing is loaded yet. With
                        // profiles present, hasMore keeps its value, so the loading row stays and
                        // binding it tries again.
                        if (profiles.size() == 0) {
                            loadFailed = true;
                            updatePositions();
                        }
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
        // Stored so later calls can tell whether a request of this kind is still running.
        if (refresh) {
            refreshDisposable = Observer;
        } else {
            loadMoreDisposable = Observer;
        }
        compositeDisposable.add(Observer);

    }

    /**
     * Extends row positions after a load-more without notifyDataSetChanged. Rows before
     * profilesStart are kept, the old loading row's slot is reported changed, and new rows are
     * reported inserted. Example: profilesStart 0, 50 profiles and loading at 50 (itemCount 51);
     * 50 more give itemCount 101, a change at 50 and 50 inserts from 51. An empty page sets
     * hasMore false, so itemCount goes from 51 to 50 and one row is removed at 50.
     */
    private void updateAppendedItems() {
        // Falls back to a full rebuild when no profile rows existed yet, as for the first page
        // loaded from the initial loading row.
        if (profilesStart < 0 || profiles.size() <= 0) {
            updatePositions();
            return;
        }

        prefetchPosition = Math.max(0, profiles.size() - 15);
        int oldCount = itemCount;
        int oldLoadingPos = loadingItemPosition;
        itemCount = profilesStart;
        itemCount += profiles.size();
        profilesEnd = itemCount;
        if (hasMore) {
            loadingItemPosition = itemCount++;
        } else {
            loadingItemPosition = -1;
        }

        if (adapter != null) {
            if (oldCount > itemCount) {
                adapter.notifyItemRangeRemoved(oldLoadingPos, oldCount - itemCount);
            } else {
                adapter.notifyItemRangeChanged(oldLoadingPos, 1);
                if (itemCount - oldLoadingPos - 1 > 0) {
                    adapter.notifyItemRangeInserted(oldLoadingPos + 1, itemCount - oldLoadingPos - 1);
                }
            }
        }
    }

    class ProfileListAdapter extends RecyclerListView.SelectionAdapter {
        Context context;

        public ProfileListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // itemCount is set only by updatePositions and updateAppendedItems.
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The profile range is checked first. The loading row's type 1 has no case in
            // onCreateViewHolder and gets the default placeholder view, and any unmatched position
            // is treated as a profile row.
            if (position >= profilesStart && position < profilesEnd) {
                return 0;
            } else if (position == loadingItemPosition) {
                return 1;
            } else if (position == emptyItemPosition) {
                return 4;
            } else if (position == errorItemPosition) {
                return 5;
            } else if (position == viewCountPosition) {
                return 3;
            } else if (position == likeCountPosition) {
                return 2;
            }
            return 0;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the error row, a LoadMoreView, is selectable.
            return holder.itemView instanceof LoadMoreView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ErrorLogger.log("List Status", "onBind: " + holder.getAdapterPosition());
            switch (holder.getItemViewType()) {
                case 0:
                    ProfileItemView profileItemView = (ProfileItemView) holder.itemView;
                    if (position >= profilesStart && position < profilesEnd) {
                        try {
                            MelvavioProfileObject profileObject = profiles.get(position - profilesStart);
                            // A profile in the controller's cache is shown in place of the loaded
                            // object when present. An exception while binding leaves the row
                            // unchanged.
                            MelvavioProfileObject cachedProfile = getAccountController().profileCache.get(profileObject.id);
                            if (cachedProfile != null) {
                                profileItemView.setProfile(cachedProfile, currentAccount);
                            } else {
                                profileItemView.setProfile(profileObject, currentAccount);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    LikeCountView likeCountView = (LikeCountView) holder.itemView;
                    SpannableString likeCountText = null;
                    // Counts come from the cached post when present, else from the post given to
                    // the constructor. With no post the like text is null.
                    if (postObject != null && postObject.post != null) {
                        MelvavioPostObject post = getAccountController().getCachedPost(postObject.post.id);
                        if (post != null) {
                            likeCountText = post.likeCountSpannableString;
                        } else {
                            likeCountText = postObject.likeCountSpannableString;
                        }
                    }
                    likeCountView.setData(StringResources.getString(R.string.melvavioLikeCountTitle), likeCountText);
                    break;
                case 3:
                    ViewCountView viewCountView = (ViewCountView) holder.itemView;
                    if (postObject != null && postObject.post != null) {
                        MelvavioPostObject post = getAccountController().getCachedPost(postObject.post.id);
                        if (post != null) {
                            viewCountView.setData(post.viewCountSpannableString);
                        } else {
                            viewCountView.setData(postObject.viewCountSpannableString);
                        }
                    }
                    break;
                case 4:
                    IconTitleSubtitleView iconTitleSubtitleView = (IconTitleSubtitleView) holder.itemView;
                    // The defaults are the follow image with empty texts. Suggested adds a title,
                    // and blocked passes only a subtitle with 0 as the image id.
                    int emptyImageId = R.drawable.melvavio_empty_state_follow;
                    String title = "";
                    String subtitle = "";
                    if (listType == TYPE_SUGGESTED) {
                        title = StringResources.getString(R.string.melvavioNoSuggestedProfile);
                    } else if (listType == TYPE_BLOCKED) {
                        subtitle = StringResources.getString(R.string.melvavioNoBlockedProfiles);
                        emptyImageId = 0;
                    }
                    iconTitleSubtitleView.setContent(emptyImageId, title, subtitle);
                    break;
            }

            // Binding the prefetch or loading row asks for the next page. loadProfiles returns at
            // once if a load-more is already running or paging has ended.
            if (hasMore) {
                if (position == prefetchPosition || position == loadingItemPosition) {
                    loadProfiles(false, true);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new ProfileItemView(context, isProfileListType(), false);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 2:
                    view = new LikeCountView(context, true);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 3:
                    view = new ViewCountView(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 4:
                    view = new IconTitleSubtitleView(context, Gravity.CENTER);
                    // The empty-state row matches the parent's height, so it fills the list.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 5:
                    // Error row: a tap clears loadFailed and rebuilds positions, which brings back
                    // the loading row while hasMore is true. Binding that row then retries the
                    // load.
                    view = new LoadMoreView(context);
                    ((LoadMoreView) view).setData(R.drawable.melvavio_loadmore_icon_refresh);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadFailed = false;
                            updatePositions();
                        }
                    });
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(80)));
                    ((LinearLayout.LayoutParams) ((LoadMoreView) view).iconView.getLayoutParams()).topMargin = AndroidUtilities.dp(4);

                    break;
                case 6:
                    view = new ExtraItemView(context);
                    break;
                default:
                    view = new PlaceholderView(context, false);
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ErrorLogger.log("List Status", "attached: " + holder.getAdapterPosition());
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            ErrorLogger.log("List Status", "detached: " + holder.getAdapterPosition());
        }

    }

}
