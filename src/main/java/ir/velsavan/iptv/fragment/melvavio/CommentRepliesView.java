/*
 * Draws a horizontal row of a short rule, a bold grey label and a small spinner, padded 60dp at
 * the start so it lines up under a comment's text. The screen calls setLoadingCommentReplies or
 * setHideCommentReplies to switch the text. Both store the comment in the public field, so a click
 * handler can tell which comment the row belongs to. The spinner mirrors whether the comment's
 * reply request is still running.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import localization.StringResources;

/**
 * The control row under a comment's replies: "view replies" (with a spinner while a page of
 * replies loads) or "hide replies". The screen sets the click action for each form.
 */
public class CommentRepliesView extends LinearLayout {

    /**
     * The comment of the last set call; click handlers read it to decide which replies to load or
     * hide.
     */
    public MelvavioCommentObject comment;
    private final View lineView;
    private final TextView textView;
    private final ProgressBar progressBar;

    public CommentRepliesView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPaddingRelative(AndroidUtilities.dp(60), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        lineView = new View(context);
        lineView.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
        addView(lineView, LayoutHelper.createLinear(24, 1, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        textView.setTypeface(ThemeUtils.getBoldTypeface());
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createLinear(16, 16, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
    }

    /** Shows or hides the spinner of a reply page being loaded. */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    /** The "view replies" form, counting the replies not shown yet when the count is known. */
    public void setLoadingCommentReplies(MelvavioCommentObject comment) {
        this.comment = comment;
        // A page counts as loading while the comment holds a reply subscription that is not yet
        // disposed; a null or finished subscription hides the spinner.
        boolean loading = comment.getReplyDisposable != null && !comment.getReplyDisposable.isDisposed();
        setLoading(loading);
        int total = comment.comment != null ? comment.comment.reply_count : 0;
        // Replies count as shown only while not hidden, and the remainder is clamped at zero. For
        // example, reply_count 7 with 2 top replies and 3 loaded replies leaves 5, while 4 shown
        // against a count of 3 gives 0.
        int shown = comment.isRepliesHidden ? 0 : comment.topReplies.size() + comment.replies.size();
        int left = Math.max(0, total - shown);
        // A positive remainder puts that number in the text. With none, including the case where
        // comment.comment is null and the count is taken as 0, the generic more-replies text is
        // used.
        textView.setText((CharSequence) (left > 0
                ? StringResources.getStringWithArgs(R.string.melvavioViewReplies, left)
                : StringResources.getString(R.string.melvavioViewMoreReplies)));
    }

    /** The "hide replies" form. */
    public void setHideCommentReplies(MelvavioCommentObject comment) {
        this.comment = comment;
        setLoading(false);
        textView.setText(StringResources.getString(R.string.melvavioHideReplies));
    }
}
