/*
 * Places the given view, centred and full width, in a black frame and makes that frame the
 * fragment's view. The view is taken out of any earlier parent first.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.jallavan.ui.ActionBar.ActionBarHost;

/**
 * Shows one picture full screen on black: the view given (an image cell already bound to its
 * picture), centred; the bar's back button closes it.
 */
public class ImageViewerFragment extends ActionBarHost {

    private final View imageView;

    public ImageViewerFragment(View imageView) {
        this.imageView = imageView;
        // fragmentName is set in the constructor, before any view exists.
        fragmentName = "ImageViewerFragment";
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        // A View can have only one parent, and addView would throw if it were still attached
        // elsewhere, so it is removed from its old parent first.
        if (imageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fragmentView = frame;
        return fragmentView;
    }
}
