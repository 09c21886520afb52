/*
 * Lays out a horizontal body of an avatar, a weighted text column and a heart; the column holds
 * the bold-name text and an info row of time, like count and reply link. bind fills the row from a
 * comment and stores the post id and parent that the reply and like actions use later. bindCaption
 * refills the same views from a post and hides the interactive parts. Liking goes through the data
 * manager of the account captured at construction, then redraws the count and heart from the
 * comment's own fields.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.TimeFormatter;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * One comment (or reply, indented) of the comments screen: avatar, the author's name before the
 * text, the time, the like count and a reply action, with a heart that likes the comment. The
 * same view shows the post's caption as the first row.
 */
public class CommentView extends FrameLayout {

    /** Asks the screen to reply: parent is null for a top-level comment. */
    public interface OnReplyClickListener {
        /**
         * reply is the tapped comment, and offset receives the whole row's current height in
         * pixels, taken from getHeight at tap time.
         */
        void onReplyClick(MelvavioCommentObject parent, MelvavioCommentObject reply, int offset);
    }

    /**
     * Null after bindCaption; that turns off the reply and like actions and makes refreshLikeCount
     * hide the count.
     */
    public MelvavioCommentObject comment;
    /** The part that takes taps and long presses; its tag is this view. */
    public final LinearLayout bodyView;
    private final ImageView avatarView;
    private final TextView textView;
    private final TextView timeView;
    private final TextView likeCountView;
    private final TextView replyView;
    private final ImageView likeView;
    /**
     * The comment this row sits under, passed back unchanged to the reply listener; it is null for
     * top-level rows and for the caption.
     */
    private MelvavioCommentObject parent;
    /**
     * The like request needs this id; while it is null, toggleLike does nothing.
     */
    private String postId;
    private OnReplyClickListener onReplyClickListener;
    private OnLongClickListener onLongClickListener;
    /**
     * Captured when the view is built, so like requests keep using that account even if the
     * selected account changes later.
     */
    private final int account = UserConfig.selectedAccount;

    public CommentView(Context context) {
        super(context);
        bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.HORIZONTAL);
        // The tag lets code that holds only bodyView, such as a long-press listener, get back to
        // this CommentView.
        bodyView.setTag(this);
        addView(bodyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bodyView.addView(avatarView, LayoutHelper.createLinear(36, 36, Gravity.TOP, 12, 10, 12, 0));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the column all the space left between the 36dp avatar and
        // the 40dp heart.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f);
        columnParams.topMargin = columnParams.bottomMargin = ir.jallavan.messenger.AndroidUtilities.dp(8);
        bodyView.addView(column, columnParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        textView.setTypeface(ThemeUtils.getTypeface());
        column.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(infoRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 4, 0, 0));
        timeView = createInfoText(context);
        infoRow.addView(timeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        likeCountView = createInfoText(context);
        infoRow.addView(likeCountView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        replyView = createInfoText(context);
        replyView.setText(StringResources.getString(R.string.melvavioReply));
        replyView.setOnClickListener(v -> {
            // Comments that are still sending cannot be replied to. Nothing happens before a
            // comment is bound or while no listener is set.
            if (onReplyClickListener != null && comment != null && !comment.isLocal) {
                onReplyClickListener.onReplyClick(parent, comment, getHeight());
            }
        });
        infoRow.addView(replyView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        likeView = new ImageView(context);
        likeView.setScaleType(ImageView.ScaleType.CENTER);
        likeView.setOnClickListener(v -> toggleLike());
        bodyView.addView(likeView, LayoutHelper.createLinear(40, 40, Gravity.TOP, 0, 6, 4, 0));
    }

    /**
     * Shared style of the three small grey info labels.
     */
    private static TextView createInfoText(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        view.setTypeface(ThemeUtils.getTypeface());
        return view;
    }

    public void setOnReplyClick(OnReplyClickListener listener) {
        onReplyClickListener = listener;
    }

    /** A long press anywhere on the row (the body's own listener is set by the screen). */
    public void setonLongClick(OnLongClickListener listener) {
        onLongClickListener = listener;
        // The listener is also kept in a field so that performLongClick can call it with the body
        // instead of this view.
        setOnLongClickListener(listener);
    }

    /**
     * Shows a comment, or a reply of parent (indented). showFull is kept for the caption form.
     */
    public void bind(String postId, MelvavioCommentObject parent, MelvavioCommentObject comment, boolean showFull) {
        this.postId = postId;
        this.parent = parent;
        this.comment = comment;
        // Replies are indented 48dp at the start edge. Top-level rows reset the padding to zero
        // because views are reused.
        bodyView.setPaddingRelative(parent != null ? ir.jallavan.messenger.AndroidUtilities.dp(48) : 0, 0, 0, 0);
        MelvavioProfileObject profile = comment.profile;
        // A missing profile or username gives an empty name, so the text begins with an empty bold
        // span and a space.
        String username = profile != null && profile.username != null ? profile.username : "";
        textView.setText(nameAndText(username, comment.comment != null ? comment.comment.content : ""));
        loadAvatar(profile != null ? profile.full_thumbnail_url : null);
        long time = comment.comment != null ? comment.comment.create_time : 0;
        // A comment that is still sending shows the sending label in place of a time; a
        // create_time that is not positive shows nothing.
        timeView.setText(comment.isLocal ? StringResources.getString(R.string.melvavioSending)
                : time > 0 ? TimeFormatter.formatChatTime(time) : "");
        // Both visibilities are set on every bind because bindCaption may have hidden them on this
        // reused view. The heart uses INVISIBLE rather than GONE, so a sending comment keeps the
        // same text width.
        replyView.setVisibility(comment.isLocal ? GONE : VISIBLE);
        likeView.setVisibility(comment.isLocal ? INVISIBLE : VISIBLE);
        // This also restores the count label after a caption bind, because it sets that label's
        // visibility either way.
        refreshLikeCount();
        // The outline colour here always uses the day theme.
        setLikeIcon(true);
    }

    /** Shows the post's caption as the first row: the author, the caption and the post's time. */
    public void bindCaption(MelvavioPostObject post, boolean showFull) {
        this.comment = null;
        this.parent = null;
        this.postId = post.post.id;
        bodyView.setPaddingRelative(0, 0, 0, 0);
        MelvavioProfileObject profile = post.getProfileTryFromMap();
        // The username from the post's profile map comes first, then the username stored on the
        // post itself, then an empty name.
        String username = profile != null && profile.username != null ? profile.username : post.post.post_profile_username;
        textView.setText(nameAndText(username != null ? username : "", post.post.caption));
        // The avatar follows the same order: the profile's thumbnail, else the post's own profile
        // thumbnail URL.
        loadAvatar(profile != null ? profile.full_thumbnail_url : post.post.full_post_profile_thumbnail_url);
        timeView.setText(post.post.create_time > 0 ? TimeFormatter.formatChatTime(post.post.create_time) : "");
        // The caption row has no counter, reply link or heart; bind turns these back on when the
        // view is reused for a comment.
        likeCountView.setVisibility(GONE);
        replyView.setVisibility(GONE);
        likeView.setVisibility(GONE);
    }

    /**
     * Builds "username text" with only the name in bold. For example, "ali" and "hi" give "ali hi"
     * with bold over characters 0 to 3. A null text leaves just the name and a space.
     */
    private static CharSequence nameAndText(String username, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(username);
        // EXCLUSIVE_EXCLUSIVE stops the bold from spreading onto the space and the text appended
        // after it.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(' ');
        if (text != null) {
            builder.append(text);
        }
        return builder;
    }

    private void loadAvatar(String url) {
        // The grey placeholder drawable is passed along with the url, which may be null when
        // neither profile nor post has a thumbnail.
        GlideImageHelper.loadCircleImageWithPlaceholder(getContext(), avatarView, url, R.drawable.melvavio_grey_avatar_placeholder);
    }

    /** Shows the comment's like count text, or nothing when nobody liked it. */
    public void refreshLikeCount() {
        // A null comment, or a count string that is null or empty, hides the label.
        if (comment == null || comment.likeCountString == null || comment.likeCountString.isEmpty()) {
            likeCountView.setVisibility(GONE);
        } else {
            likeCountView.setVisibility(VISIBLE);
            // The label is the localized title, a space and the count string exactly as the
            // comment already formatted it.
            likeCountView.setText(StringResources.getString(R.string.melvavioLikeCountTitle) + " " + comment.likeCountString);
        }
    }

    /** Red filled heart when liked; otherwise an outline in the day or night text colour. */
    public void setLikeIcon(boolean dayTheme) {
        boolean liked = comment != null && comment.isLiked;
        likeView.setImageResource(liked ? R.drawable.melvavio_comment_liked : R.drawable.melvavio_comment_like);
        if (liked) {
            likeView.clearColorFilter();
        } else {
            // An unliked outline is tinted theme grey by day and plain opaque white otherwise. A
            // liked heart has its filter cleared and keeps its drawable's own colours.
            likeView.setColorFilter(dayTheme ? ThemeUtils.getColor("melvavioGrayColor") : 0xffffffff);
        }
    }

    /** Likes or unlikes the comment; the data manager updates it and tells the screen. */
    private void toggleLike() {
        // Does nothing for the caption row, for a comment that is still sending, or before a post
        // id is known.
        if (comment == null || comment.isLocal || postId == null) {
            return;
        }
        // The action follows the current state: a liked comment sends Unlike, anything else sends
        // Like.
        MelvavioDataManager.getInstance(account).setCommentLike(comment, postId,
                comment.isLiked ? Melvavio.LikeActionTypeEnum.Unlike : Melvavio.LikeActionTypeEnum.Like);
        // The row is redrawn at once from the comment's fields. What it shows depends on what
        // setCommentLike changed on the comment before returning.
        refreshLikeCount();
        setLikeIcon(true);
    }

    @Override
    public boolean performLongClick() {
        // With a listener set, a long press reports bodyView as the pressed view, so handlers get
        // the same view as the body's own listener. Without one, the default handling runs.
        return onLongClickListener != null ? onLongClickListener.onLongClick(bodyView) : super.performLongClick();
    }
}
