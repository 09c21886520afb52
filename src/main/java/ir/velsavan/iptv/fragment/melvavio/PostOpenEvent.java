/*
 * Builds a scrolling column of post blocks once, in createView, from the posts a constructor
 * handed in. Each block carries its post id as tag and gets a bind runnable, kept in binders, that
 * redraws its like icon, bookmark weight and count line. The actions go to the data manager. Every
 * observed notice removes a tagged block when it names a removed post, updates the comment count
 * of a named post, and then reruns all binders.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioPostPosition;
import localization.StringResources;

/**
 * The screen a tap on a grid post opens: the tapped post, and for a hashtag or bookmark grid the
 * posts of that grid from the tapped one on, one under another (page, picture, like and comment
 * counts, the actions like, comment, bookmark, share and a menu, caption). The actions call the
 * data manager, whose notices redraw the counts, marks and removed posts.
 */
public class PostOpenEvent extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    /** The source of a post list opened from the bookmarks grid. */
    public static final int BOOKMARK_SOURCE = 2;

    /**
     * Only the posts from the tapped one on; the grid's earlier posts never enter.
     */
    final ArrayList<MelvavioPostObject> posts = new ArrayList<>();
    /**
     * Empty for an explore-grid post, # and the tag for a hashtag grid, the bookmark word for the
     * bookmark source.
     */
    final String title;
    /** Where the tapped post sat in the explore grid (null for the other grids). */
    final MelvavioPostPosition position;
    /** Paging state handed on by the grid: where its next page starts and whether there is one. */
    final String nextStartId;
    final boolean hasMore;
    /** Each shown post's block (tagged with the post id) and the redraw of its counts and marks. */
    private LinearLayout list;
    /**
     * One per block, in the order of posts; all run on every notice, since a notice may concern
     * any shown post.
     */
    private final ArrayList<Runnable> binders = new ArrayList<>();

    /** A post tapped in the explore grid, at its row and column. */
    public PostOpenEvent(MelvavioPostObject post, MelvavioPostPosition position) {
        posts.add(post);
        this.position = position;
        // An explore tap shows one post with no paging, hence the empty title, null start id and
        // false hasMore.
        this.title = "";
        this.nextStartId = null;
        this.hasMore = false;
    }

    /** The posts of a hashtag grid from the tapped one (index) on. */
    public PostOpenEvent(String hashtag, ArrayList<MelvavioPostObject> posts, Map<String, MelvavioPostObject> postsById, String nextStartId, boolean hasMore, int index) {
        // The title becomes the tag with a leading #; e.g. tag cats gives #cats.
        this("#" + hashtag, posts, nextStartId, hasMore, index);
    }

    /** The posts of a grid of the given source (BOOKMARK_SOURCE) from the tapped one on. */
    public PostOpenEvent(int source, ArrayList<MelvavioPostObject> posts, Map<String, MelvavioPostObject> postsById, String lastPostId, boolean hasMore, int index) {
        // Any source other than BOOKMARK_SOURCE gives an empty title; the last post id is kept as
        // nextStartId.
        this(source == BOOKMARK_SOURCE ? StringResources.getString(R.string.melvavioBookmark) : "", posts, lastPostId, hasMore, index);
    }

    private PostOpenEvent(String title, ArrayList<MelvavioPostObject> posts, String nextStartId, boolean hasMore, int index) {
        this.title = title;
        this.position = null;
        this.nextStartId = nextStartId;
        this.hasMore = hasMore;
        // Copies from index on, a negative index starting at 0; e.g. five posts and index 3 keep
        // the fourth and fifth, and an index past the end leaves the list empty.
        for (int i = Math.max(0, index); i < posts.size(); i++) {
            this.posts.add(posts.get(i));
        }
        fragmentName = "PostOpenEvent";
    }

    @Override
    public boolean onFragmentCreate() {
        // Observers live from onFragmentCreate to onFragmentDestroy, so notices can come before
        // createView; list is checked for that and binders is still empty then.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioPostLikeChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioBookmarkChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioCommentCountChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioPostRemoved);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioPostLikeChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioBookmarkChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioCommentCountChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioPostRemoved);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(title);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The 56dp top padding keeps the first block clear of the action bar.
        list.setPadding(0, AndroidUtilities.dp(56), 0, 0);
        scrollView.addView(list);
        for (MelvavioPostObject post : posts) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            // The tag lets a post-removed notice find this block by post id through
            // findViewWithTag.
            item.setTag(post.post.id);
            list.addView(item);
            TextView page = new TextView(context);
            page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            page.setTypeface(ThemeUtils.getBoldTypeface());
            page.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            // Shows the username stored on the post, else the attached profile's, else nothing.
            page.setText(post.post.post_profile_username != null ? post.post.post_profile_username
                    : post.profile != null ? post.profile.username : "");
            item.addView(page);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture's height is getItemSize(1), the full screen width, so it is square when
            // the list spans the screen.
            item.addView(image, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MelvavioLayoutUtils.getItemSize(1)));
            if (post.post.full_file_url != null || post.post.full_thumbnail_url != null) {
                // The full file wins over the thumbnail; with neither, the image stays empty.
                GlideImageHelper.loadImage(context, image, post.post.full_file_url != null ? post.post.full_file_url : post.post.full_thumbnail_url);
            }
            addActions(context, item, post);
            TextView caption = new TextView(context);
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            caption.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(16));
            caption.setText(post.post.caption != null ? post.post.caption : "");
            item.addView(caption);
        }
        fragmentView = scrollView;
        return fragmentView;
    }

    /**
     * The row of actions under a post's picture and its like and comment counts. Icons the program
     * lacks (comment, bookmark, share) are shown as their word.
     */
    private void addActions(Context context, LinearLayout item, MelvavioPostObject post) {
        LinearLayout actions = new LinearLayout(context);
        actions.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), 0);
        ImageView like = new ImageView(context);
        // The listener reads isLiked at tap time, so it sends Unlike for a liked post and Like
        // otherwise; the icon changes only when a notice reruns the binders.
        like.setOnClickListener(v -> getMelvavioDataManager().setPostLike(post,
                post.isLiked ? Melvavio.LikeActionTypeEnum.Unlike : Melvavio.LikeActionTypeEnum.Like));
        actions.addView(like, new LinearLayout.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40)));
        actions.addView(actionText(context, StringResources.getString(R.string.melvavioComments), v -> presentFragment(
                new MelvavioCommentFragment(MelvavioCommentFragment.postSourceType, post, false))));
        // Like the like button, the action is chosen from isBookmarked at tap time; a bookmarked
        // post shows this word in bold.
        TextView bookmark = actionText(context, StringResources.getString(R.string.melvavioBookmark), v -> getMelvavioDataManager().setBookmark(post,
                post.isBookmarked ? Melvavio.BookMarkActionEnum.Unbookmark : Melvavio.BookMarkActionEnum.Bookmark));
        actions.addView(bookmark);
        actions.addView(actionText(context, StringResources.getString(R.string.Share),
                v -> getMelvavioDataManager().sharePost(false, true, compositeDisposable, post)));
        ImageView menu = new ImageView(context);
        menu.setImageResource(R.drawable.ic_ab_other);
        menu.setOnClickListener(v -> showMenu(post));
        actions.addView(menu, new LinearLayout.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40)));
        item.addView(actions);
        TextView counts = new TextView(context);
        counts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        counts.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), 0);
        item.addView(counts);
        // Captures this block's views and post, so running it later redraws just this block from
        // the post's current fields.
        Runnable bind = () -> {
            like.setImageResource(post.isLiked ? R.drawable.melvavio_comment_liked : R.drawable.melvavio_comment_like);
            bookmark.setTypeface(post.isBookmarked ? ThemeUtils.getBoldTypeface() : ThemeUtils.getRegularTypeface());
            counts.setText(android.text.TextUtils.concat(StringResources.getString(R.string.melvavioLikeCountTitle), " ", post.likeCountSpannableString,
                    "   ", StringResources.getString(R.string.melvavioComments), " ", post.commentCountSpannableString));
        };
        // Run once now to draw the first state, then kept so notices can redraw it.
        bind.run();
        binders.add(bind);
    }

    private static TextView actionText(Context context, String word, View.OnClickListener onClick) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(10), AndroidUtilities.dp(8), AndroidUtilities.dp(10));
        text.setText(word);
        text.setOnClickListener(onClick);
        return text;
    }

    /** The post's menu: delete for the user's own post, report (as spam) for another page's. */
    private void showMenu(MelvavioPostObject post) {
        ArrayList<Melvavio.AlertItem> items = new ArrayList<>();
        // Exactly one item is offered, chosen by isMyPost.
        if (post.isMyPost) {
            items.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioDeletePost), 0, v -> getMelvavioDataManager().confirmDeletePost(post)));
        } else {
            items.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioReport), 0, v -> getMelvavioDataManager().reportPost(post, 1)));
        }
        MelvavioDataManager.showAlertItems(null, items);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.melvavioPostRemoved && list != null) {
            // Only the view is removed; posts and binders keep the entry.
            View item = list.findViewWithTag(args[0]);
            if (item != null) {
                list.removeView(item);
            }
        }
        for (MelvavioPostObject post : posts) {
            // args[0] is the post id and args[1] the new count as an Integer; the span is rebuilt
            // so the binders show the new count.
            if (id == NotificationCenter.melvavioCommentCountChanged && post.post.id.equals(args[0])) {
                post.post.comment_count = (Integer) args[1];
                post.createCommentCountSpan();
            }
        }
        // Like and bookmark notices need nothing else here, because the binders read isLiked,
        // isBookmarked and the count spans straight from the post objects.
        for (Runnable bind : binders) {
            bind.run();
        }
    }
}
