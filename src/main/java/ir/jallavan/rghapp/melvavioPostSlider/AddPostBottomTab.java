/*
 * Extends the app's sliding text tab strip for the post composer. It keeps the theme keys for
 * selected and unselected tab text and recolours every tab from them, falling back to the strip's
 * own colouring until keys are set. An initial tab id is held until finishAddingTabs selects it
 * silently. Programmatic changes go through a click on the tab view, so they are reported like
 * taps. Tabs are the TextView children of the strip's first child, each tagged with its Integer
 * id.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.fragment.messanger.ScrollSlidingTextTabStrip;

/**
 * The tab row at the bottom of the post composer (gallery, photo, video): the app's sliding text
 * tab strip with the composer's colours, an initial tab, and tab changes that the composer can
 * start itself (scrollToTab) or take back when a swipe falls short (cancelTabScroll).
 */
class AddPostBottomTab extends ScrollSlidingTextTabStrip {

    /** The strip's callbacks, plus a tap on the tab already shown (not reported by this strip). */
    interface Delegate extends ScrollSlidingTextTabStrip.Delegate {
        void onSamePageSelected();
    }

    /**
     * -1 means no initial tab is waiting to be selected.
     */
    private int initialTabId = -1;
    /**
     * While this is null, updateColors leaves colouring to the strip.
     */
    private String activeTextColorKey;
    private String inactiveTextColorKey;

    AddPostBottomTab(Context context) {
        super(context);
    }

    /**
     * Taking the narrower type means any delegate set here must also implement onSamePageSelected.
     */
    void setDelegate(Delegate value) {
        super.setDelegate(value);
    }

    /** The theme keys of the underline and of the selected and other tab texts (the press colour is the strip's). */
    void setColors(String lineKey, String activeTextKey, String inactiveTextKey, String selectorKey) {
        activeTextColorKey = activeTextKey;
        inactiveTextColorKey = inactiveTextKey;
        // The underline colour is read from the theme once, when this is called.
        indicatorPaint.setColor(ThemeUtils.getColor(lineKey));
        // Tab texts are recoloured at once, and invalidate redraws the underline in its new
        // colour.
        updateColors();
        invalidate();
    }

    /** The tab to select once finishAddingTabs is called (kept over a rebuild of the view). */
    void setInitialTabId(int id) {
        initialTabId = id;
    }

    void addTextTab(int id, String text) {
        // Every composer tab uses size 14 and the app's bold typeface.
        addTextTab(id, text, 14, ThemeUtils.getBoldTypeface());
    }

    /** Selects the initial tab, if one was set, without telling the delegate. */
    void finishAddingTabs() {
        // hasTab guards against an id that was never added; a progress of 1.0 places the underline
        // fully under that tab.
        if (initialTabId != -1 && hasTab(initialTabId)) {
            selectTabWithId(initialTabId, 1.0f);
        }
        // Cleared either way, so a later call does not select the tab again.
        initialTabId = -1;
        // Recolouring follows the selection, so the initial tab gets the active colour.
        updateColors();
    }

    /** Moves to the tab as a tap on it would: the delegate hears onPageSelected, then the slide. */
    void scrollToTab(int id) {
        TextView tab = findTab(id);
        // A missing tab or the one already selected does nothing, so the delegate hears nothing
        // either.
        if (tab != null && id != getCurrentTabId()) {
            tab.performClick();
        }
    }

    /** A swipe towards tab id fell short: the underline goes back to the selected tab. */
    void cancelTabScroll(int id, float progress) {
        // id and progress are not needed: the underline is always put back fully under the
        // selected tab.
        selectTabWithId(getCurrentTabId(), 1.0f);
    }

    @Override
    protected void updateColors() {
        // Before setColors has given keys, the strip's own colouring is used.
        if (activeTextColorKey == null) {
            super.updateColors();
            return;
        }
        int current = getCurrentTabId();
        ViewGroup container = (ViewGroup) getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tab = (TextView) container.getChildAt(i);
            // A tab counts as selected only when its Integer tag equals the current id: with
            // current id 2 and tags 1, 2, 3, only the second tab gets the active colour, and
            // untagged tabs get the inactive one.
            boolean selected = tab.getTag() != null && (Integer) tab.getTag() == current;
            tab.setTextColor(ThemeUtils.getColor(selected ? activeTextColorKey : inactiveTextColorKey));
        }
    }

    private TextView findTab(int id) {
        ViewGroup container = (ViewGroup) getChildAt(0);
        // Null before the strip has a tab container, which makes scrollToTab do nothing.
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only Integer tags are compared; a child with any other tag never matches.
            if (child.getTag() instanceof Integer && (Integer) child.getTag() == id) {
                return (TextView) child;
            }
        }
        return null;
    }
}
