package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The "largest file to download automatically" row of the auto-download settings: a title with
 * the chosen size, and a slider from 500 KB up to the screen's maximum. When the user lets go of
 * the slider the row reports the new size in bytes through onMaxSizeChanged.
 */
public class MaxSizeCell extends FrameLayout {

    private static final long MIN_SIZE = 500 * 1024;
    private static final int STEPS = 100;

    private final TextView titleView;
    private final TextView sizeView;
    private final SeekBar seekBar;
    private long maxSize = 50 * 1024 * 1024;
    private long currentSize;

    public MaxSizeCell(Context context) {
        super(context);
        boolean rtl = StringResources.isRTL;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        titleView.setText("حداکثر حجم فایل");
        titleView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(-1, -2, (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 21, 13, 21, 0));

        sizeView = new TextView(context);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sizeView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        addView(sizeView, LayoutHelper.createFrame(-2, -2, (rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 21, 13, 21, 0));

        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentSize = sizeForProgress(progress);
                    updateSizeText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                onMaxSizeChanged((int) Math.min(Integer.MAX_VALUE, currentSize));
            }
        });
        addView(seekBar, LayoutHelper.createFrame(-1, 38, Gravity.LEFT | Gravity.TOP, 6, 40, 6, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(86), MeasureSpec.EXACTLY));
    }

    /**
     * Shows a stored limit (bytes) against the largest allowed one; a limit of 0 or less means
     * none was stored and the largest is shown.
     */
    public void setSizeValues(long size, long maxValue) {
        maxSize = Math.max(MIN_SIZE, maxValue);
        currentSize = size > 0 ? Math.max(MIN_SIZE, Math.min(size, maxSize)) : maxSize;
        seekBar.setProgress(progressForSize(currentSize));
        updateSizeText();
    }

    /** Called with the new limit in bytes after the user moved the slider. */
    protected void onMaxSizeChanged(int maxSize) {
    }

    private long sizeForProgress(int progress) {
        return MIN_SIZE + (maxSize - MIN_SIZE) * progress / STEPS;
    }

    private int progressForSize(long size) {
        if (maxSize <= MIN_SIZE) {
            return STEPS;
        }
        return (int) ((size - MIN_SIZE) * STEPS / (maxSize - MIN_SIZE));
    }

    private void updateSizeText() {
        double mb = currentSize / (1024.0 * 1024.0);
        if (mb >= 1) {
            sizeView.setText(String.format(Locale.US, "%.1f MB", mb));
        } else {
            sizeView.setText(String.format(Locale.US, "%d KB", currentSize / 1024));
        }
    }
}
