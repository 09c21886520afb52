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
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioPostPosition;
import localization.StringResources;

/**
 * The screen a tap on a grid post opens: the tapped post, and for a hashtag or bookmark grid the
 * posts of that grid from the tapped one on, one under another (page, picture, caption).
 */
public class PostOpenEvent extends ActionBarHost {

    /** The source of a post list opened from the bookmarks grid. */
    public static final int BOOKMARK_SOURCE = 2;

    final ArrayList<MelvavioPostObject> posts = new ArrayList<>();
    final String title;
    /** Where the tapped post sat in the explore grid (null for the other grids). */
    final MelvavioPostPosition position;
    /** Paging state handed on by the grid: where its next page starts and whether there is one. */
    final String nextStartId;
    final boolean hasMore;

    /** A post tapped in the explore grid, at its row and column. */
    public PostOpenEvent(MelvavioPostObject post, MelvavioPostPosition position) {
        posts.add(post);
        this.position = position;
        this.title = "";
        this.nextStartId = null;
        this.hasMore = false;
    }

    /** The posts of a hashtag grid from the tapped one (index) on. */
    public PostOpenEvent(String hashtag, ArrayList<MelvavioPostObject> posts, Map<String, MelvavioPostObject> postsById, String nextStartId, boolean hasMore, int index) {
        this("#" + hashtag, posts, nextStartId, hasMore, index);
    }

    /** The posts of a grid of the given source (BOOKMARK_SOURCE) from the tapped one on. */
    public PostOpenEvent(int source, ArrayList<MelvavioPostObject> posts, Map<String, MelvavioPostObject> postsById, String lastPostId, boolean hasMore, int index) {
        this(source == BOOKMARK_SOURCE ? StringResources.getString(R.string.melvavioBookmark) : "", posts, lastPostId, hasMore, index);
    }

    private PostOpenEvent(String title, ArrayList<MelvavioPostObject> posts, String nextStartId, boolean hasMore, int index) {
        this.title = title;
        this.position = null;
        this.nextStartId = nextStartId;
        this.hasMore = hasMore;
        for (int i = Math.max(0, index); i < posts.size(); i++) {
            this.posts.add(posts.get(i));
        }
        fragmentName = "PostOpenEvent";
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(title);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, AndroidUtilities.dp(56), 0, 0);
        scrollView.addView(list);
        for (MelvavioPostObject post : posts) {
            TextView page = new TextView(context);
            page.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            page.setTypeface(ThemeUtils.getBoldTypeface());
            page.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            page.setText(post.post.post_profile_username != null ? post.post.post_profile_username
                    : post.profile != null ? post.profile.username : "");
            list.addView(page);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            list.addView(image, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MelvavioLayoutUtils.getItemSize(1)));
            if (post.post.full_file_url != null || post.post.full_thumbnail_url != null) {
                GlideImageHelper.loadImage(context, image, post.post.full_file_url != null ? post.post.full_file_url : post.post.full_thumbnail_url);
            }
            TextView caption = new TextView(context);
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            caption.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(16));
            caption.setText(post.post.caption != null ? post.post.caption : "");
            list.addView(caption);
        }
        fragmentView = scrollView;
        return fragmentView;
    }
}
