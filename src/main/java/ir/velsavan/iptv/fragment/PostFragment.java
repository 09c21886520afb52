/*
 * Builds a read-only screen for the one post held in postObject. createView lays out a themed
 * action bar titled by getTitle and, below it, a scroll view whose vertical content fillContent
 * fills: a square picture loaded through Glide, a line of like and comment counts, then the
 * caption when there is one. Subclasses can override getTitle and fillContent and keep this frame.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioPostObject;

/**
 * One melvavio post on its own screen: the author in the bar, the picture full width, then the
 * caption and the like and comment counts.
 */
public class PostFragment extends ActionBarHost {

    protected MelvavioPostObject postObject;

    public PostFragment(MelvavioPostObject postObject) {
        this.postObject = postObject;
    }

    public MelvavioPostObject getPost() {
        return postObject;
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        actionBar = createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setItemsColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"), false);
        actionBar.setTitleColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        actionBar.setTitle(getTitle(context));
        // The host does not add the bar, so it is added to the frame by hand and the scroll view
        // below has to be pushed down past it.
        actionBar.setAddToContainer(false);
        frame.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        fillContent(context, content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is the bar height plus the status bar height, so the content starts just
        // below the bar and not underneath it.
        params.topMargin = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        frame.addView(scrollView, params);
        fragmentView = frame;
        return fragmentView;
    }

    /** The bar title: the author's username, or the screen name when it is unknown. */
    protected String getTitle(Context context) {
        // The username stored on the post wins over the one on the attached profile; both checks
        // handle nulls, so even a null postObject gets the string resource as its title.
        if (postObject != null && postObject.post != null && postObject.post.post_profile_username != null) {
            return postObject.post.post_profile_username;
        }
        if (postObject != null && postObject.profile != null && postObject.profile.username != null) {
            return postObject.profile.username;
        }
        return context.getString(R.string.melvavioPost);
    }

    /** Adds the post's picture, caption and counts; a missing post shows a notice instead. */
    protected void fillContent(Context context, LinearLayout content) {
        // A null postObject, or one without post data, shows only a centred grey notice and adds
        // nothing else.
        if (postObject == null || postObject.post == null) {
            TextView empty = new TextView(context);
            empty.setText(R.string.melvavioPostUnavailable);
            empty.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
            empty.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(48), AndroidUtilities.dp(16), 0);
            empty.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            content.addView(empty);
            return;
        }
        ImageView imageView = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, width);
            }
        };
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without a thumbnail address the square stays empty and shows only its grey background.
        if (postObject.post.full_thumbnail_url != null) {
            GlideImageHelper.loadImage(context, imageView, postObject.post.full_thumbnail_url);
        }

        TextView counts = new TextView(context);
        // Likes are the first format argument and comments the second.
        counts.setText(context.getString(R.string.melvavioPostCounts, postObject.post.likes_count, postObject.post.comment_count));
        counts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        counts.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        int padding = AndroidUtilities.dp(16);
        counts.setPadding(padding, AndroidUtilities.dp(12), padding, 0);
        // The counts line sits directly under the picture and above the caption.
        content.addView(counts);

        // A null or empty caption adds no view, so the screen ends at the counts line.
        if (postObject.post.caption != null && !postObject.post.caption.isEmpty()) {
            TextView caption = new TextView(context);
            caption.setText(postObject.post.caption);
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            caption.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
            caption.setPadding(padding, AndroidUtilities.dp(8), padding, padding);
            content.addView(caption);
        }
    }
}
