/*
 * Shows one text, with its links made tappable if asked, and an optional icon at the start side.
 * setTextAndIcon turns each match of LINKS into a ClickableSpan that passes the matched text to
 * whatever delegate is set at tap time. It then moves the text's start margin to make room for the
 * icon; left and right swap in right-to-left layouts. The guid is only stored and returned.
 */
package cells;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * A profile's bio or description: wrapped text in which @usernames, #hashtags, /commands and web
 * addresses are links; a tap on one hands its text to the delegate.
 */
public class AboutLinkCell extends FrameLayout {

    /** Receives the text of a tapped link ("@name", "#tag", "/cmd" or an address). */
    public interface AboutLinkCellDelegate {
        void didPressUrl(String url);
    }

    private static final Pattern LINKS = Pattern.compile("(@[A-Za-z0-9_]{3,})|(#[^\\s#]+)|(/[A-Za-z0-9_]+)|(https?://\\S+)");

    private final TextView textView;
    private final ImageView iconView;
    private AboutLinkCellDelegate delegate;
    private String guid;

    public AboutLinkCell(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        // Text and icon sit at the top and on the start side: the right in right-to-left layouts,
        // otherwise the left.
        int gravity = (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        textView.setLinkTextColor(ThemeUtils.getColor("windowBackgroundWhiteLinkText"));
        textView.setGravity(gravity);
        // Without a link movement method, taps on the ClickableSpans would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(textView, LayoutHelper.createFrame(-1, -2, gravity, 21, 10, 21, 10));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setVisibility(GONE);
        addView(iconView, LayoutHelper.createFrame(24, 24, gravity, 21, 12, 21, 0));
    }

    /** A list row: as wide as the list, whatever the width of its text. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setDelegate(AboutLinkCellDelegate value) {
        delegate = value;
    }

    /** The guid of the chat whose text this is (kept for the caller). */
    public String getGuid() {
        return guid;
    }

    /**
     * Shows the text with its links, and the icon at the start (0 for none). parseLinks false
     * shows the text plain.
     */
    public void setTextAndIcon(String guid, String text, int iconRes, boolean parseLinks) {
        this.guid = guid;
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else if (parseLinks) {
            SpannableString spannable = new SpannableString(text);
            Matcher matcher = LINKS.matcher(text);
            while (matcher.find()) {
                final String link = matcher.group();
                // The delegate is read at tap time, so a delegate set after the text still
                // receives taps.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (delegate != null) {
                            delegate.didPressUrl(link);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links keep the link colour but lose the underline.
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannable);
        } else {
            textView.setText(text);
        }
        boolean rtl = StringResources.isRTL;
        // 66 dp leaves room for the 21 dp margin, the 24 dp icon and a 21 dp gap.
        int start = iconRes != 0 ? 66 : 21;
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        // In right-to-left the margins swap: with an icon, the text gets 21 dp on the left and 66
        // dp on the right.
        params.leftMargin = AndroidUtilities.dp(rtl ? 21 : start);
        params.rightMargin = AndroidUtilities.dp(rtl ? start : 21);
        textView.setLayoutParams(params);
    }
}
