package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.MelvavioProfileObject;

/**
 * STAND-IN for the screen that plays a page's live broadcast (a live video player the tree does
 * not have): it opens where the code opens a live page, names the page and says that live video is
 * not available here; the back button closes it.
 */
public class LiveBroadCastActivity extends ActionBarHost {

    public final MelvavioProfileObject profile;
    /** Where the open animation starts (the tapped avatar's centre). */
    public float openFromX;
    public float openFromY;
    private boolean openAnimated;

    public LiveBroadCastActivity(MelvavioProfileObject profile) {
        this.profile = profile;
    }

    public void setOpenAnimated(boolean animated) {
        openAnimated = animated;
    }

    public boolean isOpenAnimated() {
        return openAnimated;
    }

    /** The point the open animation runs from; the opener may move it to a cell. */
    public TagPoint getAnimationStartPoint() {
        return new TagPoint(openFromX, openFromY);
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        frame.setBackgroundColor(Color.BLACK);
        if (profile != null && actionBar != null) {
            actionBar.setTitle(profile.getUsername());
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.highlight_live_unavailable);
        frame.addView(text, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}
