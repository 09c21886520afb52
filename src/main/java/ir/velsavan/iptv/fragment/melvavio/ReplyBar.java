/*
 * The send button is enabled only while the trimmed text is not empty, and updateTheme makes its
 * colour follow that state. setReplyTo sets replyingTo, shows the reply row and may fill in a
 * mention, while reset clears all of this. Both go through setReplyMode, which calls the mode
 * listener only on a real change. send picks the plain or the reply callback from isReplyMode and
 * replyingTo, passes on the post stored by setPost, then resets the bar.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.MelvavioCommentObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;

/**
 * The comment input of the comments screen: a text field and a send button, with a "replying to"
 * line while the text will be sent as a reply to a comment.
 */
public class ReplyBar extends LinearLayout {

    /** Told to send the text as a comment on the post, or as a reply to a top-level comment. */
    public interface OnSendClickListener {
        void onSendClick(MelvavioPostObject post, String text);

        void onSendReplyClick(MelvavioPostObject post, String text, MelvavioCommentObject replyTo);
    }

    /** Told when the bar enters or leaves reply mode. */
    public interface OnReplyModeChangeListener {
        void onReplyModeChanged(boolean replyMode);
    }

    public final EditText inputField;
    public boolean isReplyMode;
    /** The top-level comment a reply goes under, while in reply mode. */
    public MelvavioCommentObject replyingTo;
    private final LinearLayout replyRow;
    private final TextView replyTextView;
    private final TextView sendButton;
    /**
     * Affects only the top padding, which is 1dp when set.
     */
    private final boolean showDivider;
    private MelvavioPostObject post;
    private OnSendClickListener onSendClickListener;
    private OnReplyModeChangeListener onReplyModeChangeListener;

    public ReplyBar(Context context, boolean showDivider) {
        super(context);
        this.showDivider = showDivider;
        setOrientation(VERTICAL);

        replyRow = new LinearLayout(context);
        replyRow.setOrientation(HORIZONTAL);
        replyRow.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until setReplyTo shows it.
        replyRow.setVisibility(GONE);
        addView(replyRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36));
        replyTextView = new TextView(context);
        replyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        replyTextView.setSingleLine(true);
        replyRow.addView(replyTextView, new LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f));
        ImageView closeView = new ImageView(context);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setImageResource(R.drawable.ic_close_white);
        closeView.setColorFilter(ThemeUtils.getColor("melvavioGrayColor"));
        // The close button leaves reply mode and also empties the field.
        closeView.setOnClickListener(v -> reset());
        replyRow.addView(closeView, LayoutHelper.createLinear(36, 36));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(inputRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        inputField = new EditText(context);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        inputField.setHint(StringResources.getString(R.string.melvavioAddComment));
        inputField.setMaxLines(4);
        inputField.setBackground(null);
        inputRow.addView(inputField, new LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f));
        sendButton = new TextView(context);
        sendButton.setText(StringResources.getString(R.string.melvavioSendComment));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendButton.setTypeface(ThemeUtils.getBoldTypeface());
        sendButton.setGravity(Gravity.CENTER);
        // Starts disabled because the field is empty; the text watcher enables it.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> send());
        inputRow.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48));
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces keeps the button disabled, since "  " trims to an empty
                // string.
                sendButton.setEnabled(s.toString().trim().length() > 0);
                // Recolours the button, because its enabled state may have just changed.
                updateTheme();
            }
        });
        int pad = AndroidUtilities.dp(12);
        setPadding(pad, showDivider ? AndroidUtilities.dp(1) : 0, pad, 0);
        updateTheme();
    }

    public void setPost(MelvavioPostObject post) {
        this.post = post;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        onSendClickListener = listener;
    }

    public void setOnReplyModeChangeListener(OnReplyModeChangeListener listener) {
        onReplyModeChangeListener = listener;
    }

    /**
     * Puts the bar in reply mode. parent is the top-level comment when reply is itself a reply;
     * the reply then goes under parent, and the field starts with the mention of reply's author.
     */
    public void setReplyTo(MelvavioCommentObject parent, MelvavioCommentObject reply) {
        // A reply to a reply goes under the parent: for reply R under top-level comment C,
        // replyingTo becomes C, while the author shown is R's.
        MelvavioCommentObject target = parent != null ? parent : reply;
        if (target == null) {
            reset();
            return;
        }
        replyingTo = target;
        MelvavioProfileObject author = reply != null ? reply.profile : target.profile;
        String username = author != null && author.username != null ? author.username : "";
        replyTextView.setText(StringResources.getStringWithArgs(R.string.melvavioReplyingTo, username));
        replyRow.setVisibility(VISIBLE);
        // A mention is added when reply is set and is not the same object as parent.
        // setReplyTo(null, C) fills in "@name ", but setReplyTo(C, C) does not.
        if (!username.isEmpty() && reply != null && reply != parent) {
            String mention = "@" + username + " ";
            // When the field already starts with the mention, the text typed after it is kept;
            // otherwise the whole field is replaced.
            if (!inputField.getText().toString().startsWith(mention)) {
                inputField.setText(mention);
                inputField.setSelection(mention.length());
            }
        }
        // Called last, so the listener already sees replyingTo set.
        setReplyMode(true);
    }

    /** Leaves reply mode and empties the field. */
    public void reset() {
        replyingTo = null;
        replyRow.setVisibility(GONE);
        // Setting empty text runs the text watcher, which disables the send button.
        inputField.setText("");
        setReplyMode(false);
    }

    private void setReplyMode(boolean replyMode) {
        // A call with the mode already in place tells no one.
        if (isReplyMode != replyMode) {
            isReplyMode = replyMode;
            if (onReplyModeChangeListener != null) {
                onReplyModeChangeListener.onReplyModeChanged(replyMode);
            }
        }
    }

    private void send() {
        String text = inputField.getText().toString().trim();
        // With no listener nothing is sent and the text stays in the field.
        if (text.isEmpty() || onSendClickListener == null) {
            return;
        }
        if (isReplyMode && replyingTo != null) {
            // post is whatever setPost last stored, and it is passed on as it is.
            onSendClickListener.onSendReplyClick(post, text, replyingTo);
        } else {
            onSendClickListener.onSendClick(post, text);
        }
        // After either callback the field is emptied and reply mode is left.
        reset();
    }

    /** Applies the theme's colours, after the theme changes. */
    public void updateTheme() {
        setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        inputField.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        inputField.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        replyTextView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        // A disabled send button takes the hint colour, so it looks inactive.
        sendButton.setTextColor(sendButton.isEnabled() ? ThemeUtils.getColor("melvavioBlueColor") : ThemeUtils.getColor("windowBackgroundWhiteHintText"));
        replyRow.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
    }
}
