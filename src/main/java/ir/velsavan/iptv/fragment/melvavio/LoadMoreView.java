/*
 * Stacks a 48dp box centred horizontally, with an image centred inside it and tinted theme grey.
 * Neither the box nor the icon has a click action here; both are public so the screen can attach
 * one and reposition the box.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * The retry row of the photo-network lists: a round refresh icon that the screen makes
 * clickable to load a page again after a failure.
 */
public class LoadMoreView extends LinearLayout {

    /** The box around the icon; screens move it with its LinearLayout params. */
    public final LinearLayout contentView;
    public final ImageView iconView;

    public LoadMoreView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        contentView = new LinearLayout(context);
        contentView.setGravity(Gravity.CENTER);
        // The fixed 48dp box keeps the tap area the same size whatever icon is shown.
        addView(contentView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_HORIZONTAL));
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // The tint applies to any drawable later given to setData, so every icon is drawn grey
        // regardless of its own colours.
        iconView.setColorFilter(ThemeUtils.getColor("melvavioGrayColor"));
        contentView.addView(iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the given drawable as the retry icon. */
    public void setData(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }
}
