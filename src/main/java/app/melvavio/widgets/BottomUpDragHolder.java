/*
 * Inflates the bottom-up drag layout and places a caller's content view inside its container
 * frame. The layout and the frame are kept in public fields for later use.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.BottomUpDragLayout;

public class BottomUpDragHolder  {
    public View rootView;
    public BottomUpDragLayout dragLayout;
    public FrameLayout containerFrame;
    public View inflateWithContent(Activity activity, View content) {
        // The layout is inflated with a null parent, so the caller must attach the returned root
        // itself.
        dragLayout = (BottomUpDragLayout) activity.getLayoutInflater().inflate(R.layout.bottom_up_drag_layout, null);
        rootView = dragLayout;
        containerFrame = rootView.findViewById(R.id.containerFrameLayout);
        containerFrame.addView(content);
        return rootView;
    }
}
