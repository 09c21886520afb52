/*
 * Shows a post's comment thread with an optional caption row, paged loading, expandable replies,
 * and two input bars for commenting or replying. Server pages flow into the comments list.
 * recalculateRows then gives each top-level item a section index, and CommentsAdapter maps
 * sections and their inner rows to views, so every change to comments or the load flags is
 * followed by refreshComments. Sending inserts a local placeholder first, then swaps it for the
 * server copy on success or removes it on failure. Keyboard height and touches decide which input
 * bar is active. createView must run before any send, reply or load callback touches the views.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PullRefreshLayout;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.IdHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;

import localization.StringResources;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MelvavioCommentFragment extends ir.jallavan.ui.ActionBar.ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Tracks the running first-page request. loadComments checks whether it is still undisposed,
     * so it can refuse a second refresh and cancel the refresh when a next-page load starts.
     */
    public DisposableObserver refreshDisposable;
    /**
     * Tracks the running next-page request. While it is undisposed, further next-page calls return
     * at once, so repeated binds of the prefetch or load-more row do not stack requests.
     */
    public DisposableObserver loadDisposable;
    /**
     * Compared with sourceType in loadComments, createView and recalculateRows. Only when they
     * match are comments fetched, the title set and the caption row counted.
     */
    public static int postSourceType;
    /**
     * Top-level comments in display order. Each one's index plus firstCommentRow is its adapter
     * section; replies live inside each object, not in this list.
     */
    ArrayList<MelvavioCommentObject> comments = new ArrayList<>();
    /**
     * A timer whose only job is to hide the refresh spinner after a throttled pull-to-refresh. Any
     * real load disposes it first.
     */
    public DisposableObserver delayedLoadDisposable;
    /**
     * Time in milliseconds of the last successful first page fetched by a pull. A pull within 10
     * seconds of it sends no request.
     */
    private long lastLoadTime;

    private android.content.Context context;

    /**
     * A pull always asks for the first page. The scroll callback passes the layout's
     * scroll-enabled flag on to the list's touchability.
     */
    PullRefreshLayout.RefreshListener refreshListener = new PullRefreshLayout.RefreshListener() {
        @Override
        public void onRefresh() {
            loadComments(true, true);
        }

        @Override
        public void onScrollEnabledChanged(boolean enable) {
            AndroidUtilities.setRecyclerViewTouchable(recyclerView, enable);
        }
    };

    private int sourceType;

    private SizeNotifierFrameLayout rootLayout;
    private PullRefreshLayout refreshLayout;
    private RecyclerListView recyclerView;
    /**
     * bottomReplyBar is docked at the bottom and used while the keyboard is closed. inlineReplyBar
     * is top-anchored and moved by its top margin so it sits on the keyboard.
     */
    private ReplyBar bottomReplyBar;
    private ReplyBar inlineReplyBar;

    private MelvavioPostObject post;
    /**
     * Read once, on the first successful load, to choose whether to start with the inline bar and
     * the keyboard open.
     */
    private boolean openKeyboardOnStart;

    /**
     * Set only when a load fails while the list is empty. recalculateRows then shows the single
     * error row instead of comments.
     */
    private boolean loadFailed;
    /**
     * Stays true until a page comes back empty. It adds the load-more row, makes new local
     * comments go to the top, and gates prefetching.
     */
    private boolean hasMoreComments;
    /**
     * Id of the last comment of the latest non-empty page, sent as the cursor for the next page. A
     * first page ignores it.
     */
    private String nextCursor;

    private CommentsAdapter adapter;
    /**
     * Section indices rebuilt by recalculateRows, where -1 means the section is absent.
     * endCommentRow is exclusive, so comment sections run from firstCommentRow to endCommentRow
     * minus one.
     */
    private int rowCount;
    private int captionRow;
    /**
     * Package-visible so DeleteCommentObserver can turn a section index back into a list index.
     */
    int firstCommentRow;
    private int endCommentRow;
    private int errorRow;
    private int emptyRow;
    private int loadMoreRow;

    /**
     * Starts at -1 so the first size report, even a keyboard height of 0, is not skipped as
     * unchanged.
     */
    private int lastKeyboardHeight = -1;

    /**
     * The current fade-in of the inline bar. Its listener acts only while the animation it
     * receives is still this field's value.
     */
    private AnimatorSet replyAnimator;
    /**
     * Set on the first successful response when comments are allowed. Until then keyboard size
     * reports are ignored and both bars stay hidden.
     */
    private boolean commentsShown;

    /**
     * Stores only the arguments and screen flags. Views are built later in createView, so no view
     * field is usable before it runs.
     */
    public MelvavioCommentFragment(int sourceType, MelvavioPostObject post, boolean openKeyboardOnStart) {
        fragmentType = FragmentType.Melvavio;
        screenName = "MelvavioCommentListActivity";
        swipeBackEnabled = true;
        fullScreen = true;
        lightStatusBar = true;
        this.post = post;
        this.openKeyboardOnStart = openKeyboardOnStart;
        this.sourceType = sourceType;
    }

    @Override
    public boolean onFragmentCreate() {
        // Like changes arrive on this account's notification center and theme changes on the
        // global one. onFragmentDestroy removes both registrations the same way.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioCommentLikeChanged);

        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.themeChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioCommentLikeChanged);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.themeChanged);
        super.onFragmentDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until createView has run. Rebinding on resume refreshes every visible
        // row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the comment locally at once, then sends it. Nothing happens unless updatedPost is this
     * screen's post. On success the placeholder is swapped for the server comment at the same
     * index, or at 0 if it is already gone, and its row flashes. On failure the placeholder is
     * removed.
     */
    public void sendComment(MelvavioPostObject updatedPost, String text) {
        if (updatedPost != null && updatedPost.post.id.equals(post.post.id)) {
            MelvavioCommentObject localComment = new MelvavioCommentObject();
            // rnd links the placeholder to the server response. It hashes the post id, text and
            // post owner id, so two pending sends of the same text on the same post share it, and
            // each response replaces the first placeholder that matches.
            int rnd = IdHelper.hash(post.post.id + text + post.post.profile_id);
            localComment.setLocalComment(getCurrentProfileId(), text, rnd);
            MelvavioPostObject cachedPost = getMelvavioDataManager().getCachedPost(post.post.id);
            if (cachedPost != null) {
                cachedPost.myComments.add(localComment);
            }

            boolean addedAtTop;
            // While more pages remain the list tail is not loaded yet, so appending would leave
            // the new comment before comments still to come. It goes to the top instead, and goes
            // last only when the thread is complete.
            if (hasMoreComments) {
                comments.add(0, localComment);
                addedAtTop = true;
            } else {
                comments.add(localComment);
                addedAtTop = false;
            }
            refreshComments();

            int scrollPosition;
            if (addedAtTop) {
                // Read after refreshComments, so firstCommentRow already counts the new comment.
                // It works as an adapter position because only the caption section, which has one
                // item, can come before it.
                scrollPosition = firstCommentRow;
            } else {
                // With hasMoreComments false there is no load-more row, so the last adapter item
                // belongs to the last comment section.
                scrollPosition = adapter.getItemCount() - 1;
            }

            // Exceptions from hiding the keyboard or scrolling are swallowed, so the request below
            // still goes out. The 50 dp offset leaves a gap above the row.
            try {
                hideKeyboard(inlineReplyBar.inputField);
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(scrollPosition, AndroidUtilities.dp(50));
            } catch (Exception e) {
            }

            int holderPosition = scrollPosition;

            getMelvavioDataManager().addComment(post.post.profile_id, post.post.id, text, rnd)
                    .subscribeWith(new DisposableObserver<Melvavio.CommentOutput>() {
                        @Override
                        public void onNext(Melvavio.CommentOutput o) {
                            // The observer disposes itself on its first result or error. This
                            // subscription is not added to compositeDisposable.
                            dispose();
                            if (o.comment != null) {
                                // The loop breaks right after remove, which keeps the for-each
                                // from throwing ConcurrentModificationException. i stays -1 when
                                // no placeholder is left, and the server comment then goes to
                                // index 0.
                                int i = -1;
                                for (MelvavioCommentObject o1 : comments) {
                                    if (o1.isLocal && o1.rnd == rnd) {
                                        i = comments.indexOf(o1);
                                        comments.remove(o1);
                                        break;
                                    }
                                }
                                comments.add(i < 0 ? 0 : i, o.comment);

                                refreshComments();
                                try {
                                    // The row at the position computed before the request is
                                    // flashed after a 150 ms delay on the main thread. Lookup
                                    // failures are swallowed.
                                    final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(holderPosition);
                                    if (holder != null) {
                                        compositeDisposable.add(Observable.timer(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long aLong) {
                                                highlightView(holder.itemView);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        }));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the first placeholder with this rnd is dropped and the
                            // rows are rebuilt. The typed text is not restored here.
                            dispose();
                            for (MelvavioCommentObject o1 : comments) {
                                if (o1.isLocal && o1.rnd == rnd) {
                                    comments.remove(o1);
                                    break;
                                }
                            }
                            refreshComments();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The reply counterpart of sendComment. A placeholder reply is added to replyTo before the
     * request, and its adapter position comes from replyTo's section and the reply's index. On
     * success replaceLocalReply swaps in the server reply and the row flashes; on failure the
     * placeholder is deleted. Unlike sendComment, it does not scroll or touch the cached post.
     */
    public void sendReply(MelvavioPostObject updatedPost, String text, MelvavioCommentObject replyTo) {
        if (updatedPost != null && updatedPost.post.id.equals(post.post.id)) {
            MelvavioCommentObject localReply = new MelvavioCommentObject();
            // Here the hash covers the parent comment id, post id and text.
            int rnd = IdHelper.hash(replyTo.comment.id + post.post.id + text);
            localReply.setLocalComment(getCurrentProfileId(), text, rnd);
            replyTo.addTopReplyArray(localReply);

            // replyTo's section is its list index plus firstCommentRow, taken before
            // refreshComments. For example, index 2 with a caption row gives section 3.
            int firstPosition = comments.indexOf(replyTo) + firstCommentRow;
            int secondPosition = replyTo.getReplyIndex(localReply);
            int scrollPosition = adapter.toAdapterPosition(firstPosition, secondPosition);

            refreshComments();

            try {
                hideKeyboard(inlineReplyBar.inputField);
            } catch (Exception e) {
            }

            getMelvavioDataManager().addReply(post.post.profile_id, post.post.id, text, rnd, replyTo.comment.id)
                    .subscribeWith(new DisposableObserver<Melvavio.CommentOutput>() {
                        @Override
                        public void onNext(Melvavio.CommentOutput o) {
                            dispose();
                            if (o.comment != null) {
                                replyTo.replaceLocalReply(localReply, o.comment);
                                refreshComments();
                                try {
                                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(scrollPosition);
                                    if (holder != null) {
                                        compositeDisposable.add(Observable.timer(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long aLong) {
                                                highlightView(holder.itemView);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        }));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dispose();
                            replyTo.deleteReply(localReply);
                            refreshComments();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Collapses a comment's replies. updateRows recomputes that comment's inner rows, and
     * refreshComments rebuilds the sections so the section's item count shrinks.
     */
    private View.OnClickListener hideRepliesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CommentRepliesView) {
                CommentRepliesView replyView = (CommentRepliesView) v;
                MelvavioCommentObject comment = replyView.comment;
                comment.isRepliesHidden = true;
                comment.updateRows();
                refreshComments();
            }
        }
    };

    /**
     * Starts a reply, either to a reply under parent or to a top-level comment when parent is
     * null; nothing happens when the post disallows comments. The row is scrolled so its point at
     * offset lines up with the visible bar's top: with the bar top at 1200 px and offset 80, the
     * row's top lands at 1120. Both bars get the target, so switching bars keeps it.
     */
    private CommentView.OnReplyClickListener replyClickListener = new CommentView.OnReplyClickListener() {
        @Override
        public void onReplyClick(MelvavioCommentObject parent, MelvavioCommentObject reply, int offset) {
            if (post.post.allow_show_comment) {
                try {
                    int scrollPosition;
                    if (parent != null) {
                        int firstPosition = comments.indexOf(parent) + firstCommentRow;
                        int secondPosition = parent.getReplyIndex(reply);
                        scrollPosition = adapter.toAdapterPosition(firstPosition, secondPosition);
                    } else {
                        int firstPosition = comments.indexOf(reply) + firstCommentRow;
                        // A top-level comment is row 0 of its own section.
                        scrollPosition = adapter.toAdapterPosition(firstPosition, 0);
                    }

                    int top = inlineReplyBar.getVisibility() == View.VISIBLE ? inlineReplyBar.getTop() : bottomReplyBar.getTop();
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, top - offset);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }

                if (bottomReplyBar != null) {
                    bottomReplyBar.setReplyTo(parent, reply);
                }

                if (inlineReplyBar != null && inlineReplyBar.getVisibility() == View.VISIBLE) {
                    inlineReplyBar.inputField.setEnabled(false);
                    inlineReplyBar.setReplyTo(parent, reply);
                    inlineReplyBar.inputField.setEnabled(true);
                    AndroidUtilities.showKeyboard(inlineReplyBar.inputField);
                }

                // Runs after the target is set, so the list's bottom padding follows the visible
                // bar's current measured height.
                updateListPadding();
            }
        }
    };

    /**
     * True while the inline bar is the active input. setReplyMode reads the old value to decide
     * whether to copy the bottom bar's text into the inline bar.
     */
    private boolean replyMode;

    /**
     * The listened view's tag must be a CommentView, and that CommentView's tag holds the section
     * index set while binding. Returning true consumes the long press.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() instanceof CommentView) {
                CommentView commentView = (CommentView) v.getTag();
                MelvavioCommentObject comment = commentView.comment;
                int position = (int) commentView.getTag();
                showCommentMenu(comment, position);
            }
            return true;
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof CommentView) {
                CommentView commentView = (CommentView) v.getTag();
                MelvavioCommentObject comment = commentView.comment;
                // Like the long-press path, the tag (the section index) is passed unchanged.
                int position = (int) commentView.getTag();
                showCommentMenu(comment, position);
            }
        }
    };

    /**
     * Either pages in more replies or shows hidden ones. A fetch starts only when none is running
     * for that comment, and it asks for 3 replies after maxIdReply. The result is merged, or, on
     * an empty page, hasContinueReply is cleared so the row stops offering more.
     */
    private View.OnClickListener showRepliesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CommentRepliesView) {
                CommentRepliesView repliesView = (CommentRepliesView) v;
                MelvavioCommentObject comment = repliesView.comment;
                if (comment.hasContinueReply) {
                    if (comment.getReplyDisposable == null || comment.getReplyDisposable.isDisposed()) {
                        repliesView.setLoading(true);
                        Disposable disposable = getMelvavioDataManager().getCommentReplies(
                                post.post.id,
                                comment.comment.id,
                                comment.maxIdReply,
                                3
                        ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Melvavio.CommentListObject>() {
                            @Override
                            public void onNext(Melvavio.CommentListObject commentListObject) {
                                repliesView.setLoading(false);
                                if (commentListObject != null
                                        && commentListObject.commentObjects != null
                                        && commentListObject.commentObjects.size() > 0) {
                                    comment.onReplyLoaded(commentListObject.commentObjects);
                                } else {
                                    comment.hasContinueReply = false;
                                    comment.updateRows();
                                }
                                refreshComments();
                            }

                            @Override
                            public void onError(Throwable e) {
                                repliesView.setLoading(false);
                                // Disposing the stored handle on error or completion marks the
                                // fetch finished, so the next tap passes the isDisposed check and
                                // can start another.
                                if (comment.getReplyDisposable != null) {
                                    comment.getReplyDisposable.dispose();
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (comment.getReplyDisposable != null) {
                                    comment.getReplyDisposable.dispose();
                                }
                            }
                        });
                        comment.getReplyDisposable = disposable;
                        compositeDisposable.add(disposable);
                    }
                } else if (comment.isRepliesHidden) {
                    comment.isRepliesHidden = false;
                    comment.updateRows();
                    refreshComments();
                }
            }
        }
    };

    /**
     * Fetches a page of 50 comments. A first page is refused while another first page runs, and a
     * pull within 10 s of the last pull-loaded first page only hides the spinner after 500 ms;
     * otherwise a first page cancels any next-page load. A next page needs hasMoreComments, is
     * refused while one runs, and cancels a running refresh. For example, successful pulls at 0 s
     * and 4 s fetch once, and a pull at 12 s fetches again.
     */
    private void loadComments(final boolean firstPage, final boolean usingPullRefresh) {
        if (post == null) return;
        if (firstPage || hasMoreComments) {
            if (!firstPage) {
                if (loadDisposable != null && !loadDisposable.isDisposed()) {
                    return;
                }
                if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
                    refreshDisposable.dispose();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false, true);
                    }
                }
            } else {
                if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false, true);
                    }
                    return;
                }
                if (usingPullRefresh && System.currentTimeMillis() - lastLoadTime < 10000) {
                    if (delayedLoadDisposable != null && !delayedLoadDisposable.isDisposed()) {
                        delayedLoadDisposable.dispose();
                    }
                    delayedLoadDisposable = Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false, true);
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
                    compositeDisposable.add(delayedLoadDisposable);
                    return;
                }
                if (loadDisposable != null && !loadDisposable.isDisposed()) {
                    loadDisposable.dispose();
                }
            }
            // A pending spinner-hide timer is dropped because a real request now controls the
            // spinner.
            if (delayedLoadDisposable != null && !delayedLoadDisposable.isDisposed()) {
                delayedLoadDisposable.dispose();
            }

            Observable<Melvavio.CommentListObject> observable = null;
            if (sourceType == postSourceType) {
                // A first page sends a null cursor; later pages send the id of the last loaded
                // comment.
                observable = getMelvavioDataManager().getPostComments(post.post.id, post.post.profile_id, firstPage ? null : nextCursor, 50);
            }

            DisposableObserver<Melvavio.CommentListObject> disposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Melvavio.CommentListObject>() {
                @Override
                public void onNext(Melvavio.CommentListObject commentListObject) {
                    refreshLayout.setRefreshing(false, true);
                    loadFailed = false;
                    if (firstPage && usingPullRefresh) {
                        lastLoadTime = System.currentTimeMillis();
                    }

                    // A non-empty first page replaces the list and re-arms paging, and a non-empty
                    // next page is appended. Any empty page ends paging; on a first page the old
                    // comments then remain.
                    if (commentListObject != null && commentListObject.commentObjects != null && commentListObject.commentObjects.size() > 0) {
                        if (firstPage) {
                            comments.clear();
                            hasMoreComments = true;
                        }
                        comments.addAll(commentListObject.commentObjects);
                        nextCursor = commentListObject.commentObjects.get(commentListObject.commentObjects.size() - 1).comment.id;
                    } else {
                        hasMoreComments = false;
                    }

                    // Runs once: the first successful response picks the starting bar, and from
                    // then on keyboard reports are honoured.
                    if (post.post.allow_show_comment && !commentsShown) {
                        commentsShown = true;
                        if (openKeyboardOnStart) {
                            setReplyMode(true);
                            AndroidUtilities.showKeyboard(inlineReplyBar.inputField);
                        } else {
                            setReplyMode(false);
                        }
                    }
                    refreshComments();
                }

                @Override
                public void onError(Throwable e) {
                    // An error keeps the comments already shown. Only an empty list switches to
                    // the error row.
                    refreshLayout.setRefreshing(false, true);
                    dispose();
                    if (comments.size() == 0) {
                        loadFailed = true;
                    }
                    refreshComments();
                }

                @Override
                public void onComplete() {
                    dispose();
                }
            });

            // The handle is stored by kind so the guards above can tell which kind of request is
            // running.
            if (firstPage) {
                refreshDisposable = disposable;
            } else {
                loadDisposable = disposable;
            }
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Offers delete to the comment's author or the post's owner, and report to everyone else.
     * Because && binds tighter than ||, the test reads as (own comment) or (post present and own
     * post), and a null profile id fails both. position is passed on unchanged to the chosen
     * listener.
     */
    private void showCommentMenu(MelvavioCommentObject comment, int position) {
        String myProfileId = AppMelvavioPreferences.getInstance(currentAccount).getProfile().id;
        Melvavio.AlertItem alertItem;
        if (myProfileId != null && myProfileId.equals(comment.comment.profile_id) || post != null && myProfileId != null && myProfileId.equals(post.post.profile_id)) {
            alertItem = new Melvavio.AlertItem(StringResources.getString(R.string.melvavioDeleteComment), 0, new DeleteCommentClickListener(this, comment, position));
        } else {
            alertItem = new Melvavio.AlertItem(StringResources.getString(R.string.melvavioReport), 0, new ReportCommentClickListener(this, comment, position));
        }
        ArrayList<Melvavio.AlertItem> items = new ArrayList<>();
        items.add(alertItem);
        MelvavioDataManager.showAlertItems(null, items);
    }

    /**
     * action is 1 for spam and 2 for inappropriate, as the report listeners set it. The request's
     * result is not observed here.
     */
    private void onCommentAction(MelvavioCommentObject comment, int action, int position) {
        getMelvavioDataManager().reportComment(comment, post.post.id, action);
    }

    // Lets the report option listeners run a comment action.
    static void doCommentAction(MelvavioCommentFragment fragment, MelvavioCommentObject comment, int action, int position) {
        fragment.onCommentAction(comment, action, position);
    }

    /**
     * Switches the active input between the inline bar (enabled) and the bottom bar, carrying over
     * the reply target and the typed text. Enabling copies the bottom bar's target, or, when there
     * is none and the inline bar is not already active, resets the inline bar and copies the text.
     * Disabling copies the inline target or resets the bottom bar, always copies the text, and
     * cancels any fade-in before hiding the inline bar.
     */
    private void setReplyMode(boolean enabled) {
        if (enabled) {
            showReplyBar();
            if (bottomReplyBar.isReplyMode) {
                inlineReplyBar.setReplyTo(bottomReplyBar.replyingTo, bottomReplyBar.replyingTo);
            } else if (!replyMode) {
                inlineReplyBar.reset();
                inlineReplyBar.inputField.setText(bottomReplyBar.inputField.getText());
            }
            bottomReplyBar.setVisibility(View.GONE);
            inlineReplyBar.inputField.requestFocus();
        } else {
            if (inlineReplyBar.isReplyMode) {
                bottomReplyBar.setReplyTo(inlineReplyBar.replyingTo, inlineReplyBar.replyingTo);
            } else {
                bottomReplyBar.reset();
            }
            bottomReplyBar.inputField.setText(inlineReplyBar.inputField.getText());
            if (replyAnimator != null) {
                replyAnimator.cancel();
            }
            inlineReplyBar.setVisibility(View.GONE);
            bottomReplyBar.setVisibility(View.VISIBLE);
        }
        this.replyMode = enabled;
    }

    /**
     * Sets the inline bar's top margin to the height getUsableHeight reports for the current
     * keyboard height, minus the action bar and the bar itself. For example, 1600 px usable, a 150
     * px action bar and a 120 px bar give a margin of 1330 px. Only the margin of a plain comment
     * bar is saved, so createView can start the bar at that margin.
     */
    private void updateReplyBarMargin() {
        int y = AndroidUtilities.getUsableHeight((Activity) context, lastKeyboardHeight, false)
                - actionBar.getHeight()
                - inlineReplyBar.getHeight();
        if (!inlineReplyBar.isReplyMode) {
            // Stored with putInt and read in createView with getInt.
            MelvavioCommentFragment.this.getAppPreferences().putInt(AppPreferences.Key.MelvavioAddCommentMargin, y);
        }
        ((FrameLayout.LayoutParams) inlineReplyBar.getLayoutParams()).topMargin = y;
        inlineReplyBar.requestLayout();
    }

    /**
     * Bottom padding equals the visible bar's measured height, so the last rows can scroll clear
     * of it; with clipToPadding off, rows still draw behind the bar. If both bars report visible,
     * the bottom bar's height is used.
     */
    private void updateListPadding() {
        int padding = 0;
        if (bottomReplyBar != null && bottomReplyBar.getVisibility() == View.VISIBLE) {
            padding = bottomReplyBar.getMeasuredHeight();
        } else if (inlineReplyBar != null && inlineReplyBar.getVisibility() == View.VISIBLE) {
            padding = inlineReplyBar.getMeasuredHeight();
        }
        recyclerView.setPadding(0, 0, 0, padding);
    }

    /**
     * Builds the views in drawing order: pull layout, list, bottom bar, then inline bar, so the
     * bars overlay the list. Both bars start GONE.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public android.view.View createView(android.content.Context context) {
        this.context = context;
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        if (sourceType == postSourceType) {
            actionBar.setTitle(StringResources.getString(R.string.melvavioComments));
        }
        actionBar.getTitleTextView().setTypeface(ThemeUtils.getTypeface());
        actionBar.setAllowOverlayTitle(true);
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        adapter = new CommentsAdapter(context);

        // Each measure of the root also re-derives the list's bottom padding, so a bar's new
        // height takes effect on the next measure pass.
        fragmentView = rootLayout = new SizeNotifierFrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                updateListPadding();
            }
        };
        rootLayout.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {
            @Override
            public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                if (!commentsShown) {
                    return;
                }
                if (!post.post.allow_show_comment) {
                    return;
                }
                // Repeated reports of the same height are skipped, so the bar mode and margin are
                // not reset again.
                if (keyboardHeight == lastKeyboardHeight) {
                    return;
                }

                lastKeyboardHeight = keyboardHeight;
                // The inline bar is used while the keyboard is open.
                if (keyboardHeight > 0) {
                    setReplyMode(true);
                    updateReplyBarMargin();
                } else {
                    setReplyMode(false);
                }
            }
        });

        rootLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        recyclerView = new RecyclerListView(context);
        // Predictive animations and the item animator are both off, and every change reaches the
        // list as a full notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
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

        rootLayout.addView(refreshLayout = new PullRefreshLayout(context), LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
        refreshLayout.setRecyclerView(recyclerView);

        rootLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        recyclerView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        recyclerView.setAdapter(adapter);

        rootLayout.addView(bottomReplyBar = new ReplyBar(context, true), LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        bottomReplyBar.setVisibility(View.GONE);
        // A touch on the bottom field switches to the inline bar and opens the keyboard there.
        // Returning true for ACTION_DOWN keeps that event from the field's own touch handling.
        bottomReplyBar.inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setReplyMode(true);
                    AndroidUtilities.showKeyboard(inlineReplyBar.inputField);
                    return true;
                }
                return false;
            }
        });
        bottomReplyBar.setPost(post);
        bottomReplyBar.setOnSendClickListener(new ReplyBar.OnSendClickListener() {
            @Override
            public void onSendClick(MelvavioPostObject post, String text) {
                sendComment(post, text);
            }

            @Override
            public void onSendReplyClick(MelvavioPostObject post, String text, MelvavioCommentObject replyTo) {
                sendReply(post, text, replyTo);
            }
        });
        bottomReplyBar.setVisibility(View.GONE);

        rootLayout.addView(inlineReplyBar = new ReplyBar(context, true), LayoutHelper.createFrame(-1, -2, Gravity.TOP));
        // Starts from the margin saved by updateReplyBarMargin, or 0 if none has been saved.
        int replyBarMargin = getAppPreferences().getInt(AppPreferences.Key.MelvavioAddCommentMargin, 0);
        ((FrameLayout.LayoutParams) inlineReplyBar.getLayoutParams()).topMargin = replyBarMargin;

        inlineReplyBar.setPost(post);
        inlineReplyBar.setOnSendClickListener(new ReplyBar.OnSendClickListener() {
            @Override
            public void onSendClick(MelvavioPostObject post, String text) {
                sendComment(post, text);
            }

            @Override
            public void onSendReplyClick(MelvavioPostObject post, String text, MelvavioCommentObject replyTo) {
                sendReply(post, text, replyTo);
            }
        });
        inlineReplyBar.setOnReplyModeChangeListener(new ReplyBar.OnReplyModeChangeListener() {
            @Override
            public void onReplyModeChanged(boolean replyMode) {
            }
        });
        inlineReplyBar.setVisibility(View.GONE);
        inlineReplyBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pendingPaddingUpdate) {
                    pendingPaddingUpdate = false;
                    updateReplyBarMargin();
                }
            }
        });

        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshListener(refreshListener);
        }

        // Nothing in createView requests comments directly. Arming hasMoreComments adds the
        // load-more row, and binding that row issues the first request.
        hasMoreComments = true;
        refreshComments();

        return fragmentView;
    }

    private boolean pendingPaddingUpdate;

    /**
     * Flashes a row by holding its ripple in the pressed state for 1.5 s. A view with no
     * background first gets the theme's selectableItemBackground. Below API 21, or with a
     * non-ripple background, nothing is shown.
     */
    protected void highlightView(View view) {
        Drawable drawable = view.getBackground();
        if (view.getBackground() == null) {
            TypedValue typedValue = new TypedValue();
            getParentActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
            drawable = view.getBackground();
        }
        if (Build.VERSION.SDK_INT >= 21 && drawable instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) drawable;
            rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
            // The reset timer is added to compositeDisposable with the screen's other
            // subscriptions.
            compositeDisposable.add(Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    rippleDrawable.setState(new int[]{});
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    public void hideKeyboard(View view) {
        AndroidUtilities.hideKeyboard(view);
    }

    /**
     * Fades the inline bar in over 180 ms, unless it is already visible or the post disallows
     * comments. The listener acts only while the animation is still replyAnimator. A cancel leaves
     * the bar INVISIBLE, and setReplyMode(false) then sets it GONE. Exceptions are swallowed.
     */
    public void showReplyBar() {
        if (inlineReplyBar.getVisibility() == View.VISIBLE || !post.post.allow_show_comment) return;
        try {
            if (replyAnimator != null) {
                replyAnimator.cancel();
            }
            replyAnimator = new AnimatorSet();
            replyAnimator.playTogether(
                    ObjectAnimator.ofFloat(inlineReplyBar, "alpha", 0, 1)
            );
            replyAnimator.setInterpolator(new DecelerateInterpolator());
            replyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (replyAnimator != null && replyAnimator.equals(animation)) {
                        inlineReplyBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (replyAnimator != null && replyAnimator.equals(animation)) {
                        inlineReplyBar.setAlpha(1);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (replyAnimator != null && replyAnimator.equals(animation)) {
                        inlineReplyBar.setVisibility(View.VISIBLE);
                        inlineReplyBar.setAlpha(0);
                    }
                }
            });
            replyAnimator.setDuration(180);
            replyAnimator.start();
        } catch (Exception e) {
        }
    }

    /**
     * Every list mutation ends here: sections are rebuilt and the whole adapter rebinds.
     */
    void refreshComments() {
        recalculateRows(true);
    }

    /**
     * Assigns section indices in order: the caption, then either the error row alone, or the
     * comment sections followed by the load-more or empty row. For example, a caption, 3 comments
     * and more pages give caption 0, comments 1 to 3, endCommentRow 4, loadMoreRow 4 and rowCount
     * 5. The empty row appears only with no comments, no caption and no more pages.
     */
    void recalculateRows(boolean notify) {
        int n = 0;
        captionRow = -1;
        firstCommentRow = -1;
        endCommentRow = -1;
        loadMoreRow = -1;
        emptyRow = -1;
        errorRow = -1;

        // Compared against section indices while binding. With 50 comments it is 35, so binding
        // section 35 starts the next page before the load-more row is reached; with 15 or fewer
        // comments it is 0.
        prefetchThreshold = Math.max(0, comments.size() - 15);

        if (sourceType == postSourceType) {
            if (post != null && post.post.caption != null && !post.post.caption.isEmpty()) {
                captionRow = n++;
            }
        }

        if (loadFailed) {
            errorRow = n++;
        } else {
            if (comments.size() > 0) {
                firstCommentRow = n;
                n += comments.size();
                endCommentRow = n;
            }

            if (hasMoreComments) {
                loadMoreRow = n++;
            } else if (comments.size() == 0 && captionRow < 0) {
                emptyRow = n++;
            }
        }

        rowCount = n;

        if (notify && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.themeChanged) {
            bottomReplyBar.updateTheme();
            inlineReplyBar.updateTheme();
        } else if (id == NotificationCenter.melvavioCommentLikeChanged) {
            String commentId = (String) args[0];
            boolean isLiked = (boolean) args[1];
            int likesCount = (int) args[2];
            CommentView commentView = findCommentView(commentId);
            if (commentView != null) {
                commentView.comment.isLiked = isLiked;
                commentView.comment.comment.likes_count = likesCount;
                commentView.comment.createLikeCountString();
                commentView.refreshLikeCount();
                commentView.setLikeIcon(!isNightMode);
            }
        }
    }

    /**
     * Scans only the list's attached children and returns the first CommentView bound to
     * commentId, or null if none matches.
     */
    private CommentView findCommentView(String commentId) {
        View view;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            view = recyclerView.getChildAt(i);
            if (view instanceof CommentView) {
                CommentView commentView = (CommentView) view;
                if (commentView.comment != null
                        && commentView.comment.comment != null
                        && commentView.comment.comment.id != null
                        && commentView.comment.comment.id.equals(commentId)) {
                    return commentView;
                }
            }
        }
        return null;
    }

    /**
     * A two-level adapter in which each section is one entry from recalculateRows. A comment
     * section holds comment.itemCount rows: row 0 is the comment, followed by the reply, loading
     * and hide rows whose indices the comment object holds. Every other section has one row. View
     * types are 0 comment or reply, 1 load-more placeholder, 2 replies control, 4 empty, 5 error
     * and 6 caption.
     */
    class CommentsAdapter extends RecyclerListView.SectionsAdapter {
        Context context;

        public CommentsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isRowEnabled(int section, int row) {
            // Only rows inside comment sections are enabled; the caption, load-more, empty and
            // error rows are not.
            if (section < firstCommentRow || section >= endCommentRow) return false;
            MelvavioCommentObject comment = comments.get(section - firstCommentRow);
            if (row == 0) return true;
            else if (row == comment.replyLoadingRow) return true;
            else if (row == comment.replyHideRow) return true;
            else if (row >= comment.replyArrayStartRow && row < comment.replyArrayEndRow) return true;
            return false;
        }

        @Override
        public int getRowType(int section, int row) {
            if (section >= firstCommentRow && section < endCommentRow) {
                MelvavioCommentObject comment = comments.get(section - firstCommentRow);
                if (row == comment.replyLoadingRow || row == comment.replyHideRow)
                    return 2;
                else
                    return 0;
            } else if (section == loadMoreRow) {
                return 1;
            } else if (section == emptyRow) {
                return 4;
            } else if (section == errorRow) {
                return 5;
            } else if (section == captionRow) {
                return 6;
            } else {
                return 1;
            }
        }

        @Override
        public int getSectionItemCount(int section) {
            // Non-comment sections have exactly one row.
            if (section < firstCommentRow || section >= endCommentRow) return 1;
            MelvavioCommentObject comment = comments.get(section - firstCommentRow);
            return 0 + comment.itemCount;
        }

        @Override
        public int getRowCount() {
            return rowCount;
        }

        @Override
        public void onBindRowViewHolder(int section, int row, RecyclerView.ViewHolder holder) {
            switch (holder.getItemViewType()) {
                case 0:
                    CommentView commentView = (CommentView) holder.itemView;
                    // The section index stored here is what the click and long-press listeners
                    // pass on as position.
                    commentView.setTag(section);

                    if (section >= firstCommentRow && section < endCommentRow) {
                        MelvavioCommentObject comment = comments.get(section - firstCommentRow);
                        if (row == 0) {
                            commentView.bind(post.post.id, null, comment, false);
                        } else if (row >= comment.replyArrayStartRow && row < comment.replyArrayEndRow) {
                            MelvavioCommentObject reply = comment.getReply(row - comment.replyArrayStartRow);
                            commentView.bind(post.post.id, comment, reply, false);
                        }
                    }
                    break;
                case 4:
                    IconTitleSubtitleView subtitleView = (IconTitleSubtitleView) holder.itemView;
                    // The empty state is bound with icon 0 and empty texts.
                    subtitleView.setContent(0, "", "");
                    break;
                case 2:
                    CommentRepliesView repliesView = (CommentRepliesView) holder.itemView;
                    if (section >= firstCommentRow && section < endCommentRow) {
                        MelvavioCommentObject comment = comments.get(section - firstCommentRow);
                        if (row == comment.replyLoadingRow) {
                            repliesView.setOnClickListener(showRepliesClickListener);
                            repliesView.setLoadingCommentReplies(comment);
                        } else if (row == comment.replyHideRow) {
                            repliesView.setHideCommentReplies(comment);
                            repliesView.setOnClickListener(hideRepliesClickListener);
                        }
                    }
                    break;
                case 6:
                    CommentView commentView1 = (CommentView) holder.itemView;
                    if (section == captionRow) {
                        commentView1.bindCaption(post, true);
                    }
                    break;
            }
            // Prefetch runs after every bind. Reaching the threshold section or the load-more row
            // asks for the next page, and loadComments ignores the call while a page is already
            // loading.
            if (hasMoreComments && (section == prefetchThreshold || section == loadMoreRow)) {
                loadComments(false, false);
            }
        }

        @Override
        public View getSectionHeader(int section, View view) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    // Listeners are attached once, when the view is created; binding only changes
                    // the tag and the bound comment.
                    CommentView commentView = new CommentView(context);
                    commentView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    commentView.setOnReplyClick(replyClickListener);
                    commentView.bodyView.setOnLongClickListener(longClickListener);
                    commentView.bodyView.setOnClickListener(commentClickListener);
                    commentView.setonLongClick(longClickListener);
                    view = commentView;
                    break;
                case 4:
                    IconTitleSubtitleView iconTitleSubtitleView = new IconTitleSubtitleView(context, Gravity.CENTER);
                    iconTitleSubtitleView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                    view = iconTitleSubtitleView;
                    break;
                case 2:
                    CommentRepliesView repliesView = new CommentRepliesView(context);
                    repliesView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view = repliesView;
                    break;
                case 5:
                    // The error row reuses LoadMoreView. A tap clears loadFailed, so the rebuild
                    // shows the load-more row, and binding that row retries while hasMoreComments
                    // is still true.
                    LoadMoreView loadMoreView = new LoadMoreView(context);
                    loadMoreView.setData(R.drawable.melvavio_loadmore_icon_refresh);
                    loadMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFailed = false;
                            refreshComments();
                        }
                    });
                    loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(80)));
                    ((LinearLayout.LayoutParams) loadMoreView.contentView.getLayoutParams()).topMargin = AndroidUtilities.dp(4);
                    view = loadMoreView;
                    break;
                case 6:
                    CommentView commentView1 = new CommentView(context);
                    commentView1.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                    view = commentView1;
                    break;
                case 1:
                default:
                    // Type 1 and any unknown type get a placeholder view.
                    view = new PlaceholderView(context, false);
                    break;
            }
            return new RecyclerListView.RowHolder(view);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Only logs the adapter position of attached and detached holders.
            ErrorLogger.log("List Status", "attached: " + holder.getAdapterPosition());
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            ErrorLogger.log("List Status", "detached: " + holder.getAdapterPosition());
        }
    }

    /**
     * The section index whose binding triggers the next page; recalculateRows recomputes it.
     */
    private int prefetchThreshold;
}
