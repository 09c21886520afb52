/*
 * Builds a fixed-height attribution bar that shows "Powered by", a tinted logo and "Foursquare"
 * side by side, all in the same theme gray. The constructor puts the three views into one
 * LinearLayout, which lays them out horizontally by default, and onMeasure then fixes the frame's
 * height whatever the parent asks.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

public class FoursquareAttributionView extends FrameLayout {
    private ImageView logoView;
    private TextView poweredByText;
    private TextView nameText;

    public FoursquareAttributionView(Context context) {
        super(context);

        LinearLayout linearLayout = new LinearLayout(context);
        // -2 is the Android wrap-content size, so the inner row is only as wide as its three
        // children, and Gravity.CENTER places it in the middle of the frame.
        addView(linearLayout, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

        poweredByText = new TextView(context);
        poweredByText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        poweredByText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText3"));
        poweredByText.setText("Powered by");
        linearLayout.addView(poweredByText, LayoutHelper.createLinear(-2, -2));

        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.foursquare);
        // MULTIPLY tints the logo with the same theme gray as the two labels, so all three parts
        // change color together when the theme does.
        logoView.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("windowBackgroundWhiteGrayText3"), PorterDuff.Mode.MULTIPLY));
        logoView.setPadding(0, AndroidUtilities.dp(2), 0,0);
        linearLayout.addView(logoView, LayoutHelper.createLinear(35, -2));

        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText3"));
        nameText.setText("Foursquare");
        linearLayout.addView(nameText, LayoutHelper.createLinear(-2, -2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size from the parent's width spec as an exact width whatever its mode, and
        // fixes the height at exactly 56dp regardless of the children's size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }
}
