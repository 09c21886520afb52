/*
 * Shows one photo-network page as a scroll view holding a header and rows of post cells.
 * createView builds the views, asks the data manager to fetch the page and starts the first post
 * load. Reaching the bottom of the scroll loads the next batch through the same loadPosts, guarded
 * by the loading and end flags. Notices registered in onFragmentCreate refresh the header from the
 * data manager's profileCache and drop removed posts from the grid.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioPostPosition;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import java.util.ArrayList;

/**
 * A photo-network page: its header (picture, counts, name, bio, follow and other buttons) and
 * under it the page's posts in rows of three, loaded page after page as the list is scrolled to
 * its end; a tap opens the post. The page is fetched when the screen opens and the header follows
 * every change of the page (loaded, or updated by a saved edit) or of the follow state.
 */
public class MelvavioProfileFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Replaced by the cached copy when a matching loaded or updated notice arrives; a null id
     * makes isMine treat the page as the user's own.
     */
    private MelvavioProfileObject profile;
    private ProfileHeaderView headerView;
    /** The page's posts loaded so far, newest first, and where the next page of them starts. */
    private final ArrayList<MelvavioPostObject> posts = new ArrayList<>();
    /**
     * Start id for the next getPostList call; null asks for the first batch.
     */
    private String nextStartId;
    /**
     * True while a request is out, so the scroll listener, which fires many times at the bottom,
     * starts only one request.
     */
    private boolean loadingPosts;
    /**
     * Set once a batch is empty or has no next start id; after that loadPosts always returns at
     * once.
     */
    private boolean postsEnd;
    private LinearLayout postRows;

    public MelvavioProfileFragment(MelvavioProfileObject profile) {
        this.profile = profile;
        fragmentName = "MelvavioProfileFragment";
    }

    /**
     * A page with no id counts as the user's own, as does one whose id equals getMyProfile's.
     */
    private boolean isMine() {
        String myId = AppMelvavioPreferences.getInstance(currentAccount).getMyProfile().id;
        return profile.id == null || profile.id.equals(myId);
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered before the view exists; didReceivedNotification ignores notices until
        // headerView is built.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioPostRemoved);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioPostRemoved);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(profile.getUsername());
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The 56dp top padding keeps the header clear of the action bar.
        content.setPadding(0, AndroidUtilities.dp(56), 0, 0);
        scrollView.addView(content);
        headerView = new ProfileHeaderView(context, profile);
        content.addView(headerView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        postRows = new LinearLayout(context);
        postRows.setOrientation(LinearLayout.VERTICAL);
        content.addView(postRows, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // canScrollVertically(1) is false at the bottom edge, so every scroll that ends there
        // calls loadPosts; its flags stop repeat requests.
        ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
            if (!scrollView.canScrollVertically(1)) {
                loadPosts();
            }
        };
        // The listener sits on the window's view tree observer, so it is added on attach and
        // removed on detach to keep it from outliving the scroll view.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        });
        fragmentView = scrollView;
        getMelvavioDataManager().fetchProfile(compositeDisposable, isMine(), profile.id, true);
        // First batch; later batches come only from the scroll listener.
        loadPosts();
        return fragmentView;
    }

    /** Loads the next page of the page's posts, unless one is loading or all are shown. */
    private void loadPosts() {
        if (loadingPosts || postsEnd) {
            return;
        }
        loadingPosts = true;
        // Asks for 21 posts, seven full rows of three, after nextStartId. On failure only the
        // loading flag is cleared, so the next scroll to the bottom retries the same start.
        compositeDisposable.add(getMelvavioDataManager().getPostList(isMine(), profile.id, null, nextStartId, 21, null)
                .subscribe(list -> {
                    loadingPosts = false;
                    // e.g. a batch with posts but a null next id is still shown and then ends
                    // paging; an empty batch ends it too.
                    postsEnd = list.posts.isEmpty() || list.nextStartId == null;
                    nextStartId = list.nextStartId;
                    posts.addAll(list.posts);
                    showPosts();
                }, error -> loadingPosts = false));
    }

    /** Lays the loaded posts out in rows of three, as the explore grid shows them. */
    private void showPosts() {
        // The whole grid is rebuilt from posts each time, so the rows match the list after both
        // appends and removals.
        postRows.removeAllViews();
        for (int i = 0; i < posts.size(); i += 3) {
            PostListCell row = new PostListCell(postRows.getContext());
            // A tap opens the post alone, with its row and column, not the rest of this page's
            // posts.
            row.setDelegate((cell, post, rowIndex, column) -> presentFragment(new PostOpenEvent(post, new MelvavioPostPosition(rowIndex, column))));
            // Row i/3 gets up to three posts; e.g. 7 posts give rows 0 and 1 full and row 2 with
            // one post and two empty cells.
            row.setPosts(posts.get(i), i + 1 < posts.size() ? posts.get(i + 1) : null, i + 2 < posts.size() ? posts.get(i + 2) : null, i / 3);
            postRows.addView(row, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Notices that arrive before createView has built the header are dropped.
        if (headerView == null) {
            return;
        }
        // The break ends the loop right after the removal, since a for-each loop cannot go on over
        // a list that was just changed.
        if (id == NotificationCenter.melvavioPostRemoved) {
            for (MelvavioPostObject post : posts) {
                if (post.post.id.equals(args[0])) {
                    posts.remove(post);
                    showPosts();
                    break;
                }
            }
        }
        // Takes the page from the cache when the notice names this page, or any page while this
        // one has no id.
        if ((id == NotificationCenter.melvavioProfileLoaded || id == NotificationCenter.melvavioProfileUpdated) && args.length > 0 && args[0] != null
                && (args[0].equals(profile.id) || profile.id == null)) {
            MelvavioProfileObject loaded = getMelvavioDataManager().profileCache.get((String) args[0]);
            if (loaded != null) {
                profile = loaded;
                actionBar.setTitle(profile.getUsername());
                headerView.setProfile(profile);
            }
        }
        // Runs for every observed notice, follow-state and post-removed ones included, so the
        // header always redraws from its current profile.
        headerView.updateViews();
    }
}
