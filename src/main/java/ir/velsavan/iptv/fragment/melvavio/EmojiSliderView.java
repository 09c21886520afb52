/*
 * Wraps one SeekBar, scaled 0 to 100, in a frame at a fixed width given in dp. The bar is public
 * so callers can attach a change listener.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The slider of a story's emoji-slider sticker: a 0..100 bar widthDp wide. A read-only slider
 * (result cells) only shows a value; it does not take touches.
 */
public class EmojiSliderView extends FrameLayout {

    public final SeekBar seekBar;

    public EmojiSliderView(Context context, int widthDp, boolean readOnly) {
        super(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // Disabling the bar is what stops read-only sliders from taking touches.
        seekBar.setEnabled(!readOnly);
        addView(seekBar, new LayoutParams(AndroidUtilities.dp(widthDp), LayoutParams.MATCH_PARENT));
    }

    /** Shows a value of 0..100 (values outside are clamped). */
    public void setProgress(int progress) {
        // For example, 130 shows as 100 and -5 as 0.
        seekBar.setProgress(Math.max(0, Math.min(100, progress)));
    }
}
