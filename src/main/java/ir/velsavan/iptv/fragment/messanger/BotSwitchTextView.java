/*
 * Shows one line of text in a bar whose size is fixed no matter what the parent offers: onMeasure
 * always measures it at the full screen width and 36dp tall. The inner TextView is single-line and
 * ends with an ellipsis when cut. Its gravity and its placement in the frame flip between left and
 * right from StringResources.isRTL, read once in the constructor.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

import localization.StringResources;

public class BotSwitchTextView extends FrameLayout {

    private TextView textView;

    public BotSwitchTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(1, 15);
        textView.setTextColor(ThemeUtils.getColor("chat_botSwitchToInlineText"));
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(-2, -2, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Incoming specs are dropped and both sizes are EXACTLY, so the text gets the screen width
        // minus its 14dp side margins.
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.getScreenWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
