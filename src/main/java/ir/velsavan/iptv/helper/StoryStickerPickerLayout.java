/*
 * A full-screen sheet for the story editor's sticker picker that starts hidden and is opened with
 * show() and closed with hide() or a tap on the sheet itself. Each change sets the open flag and
 * the view's visibility together. It then tells the optional scroll listener whether the editor's
 * controls should come back (true on hide, false on show).
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.melvavio.main.R;

/**
 * The story editor's sticker picker sheet (inflated from story_sticker_picker_layout): a panel
 * holding the picker's pages, shown over the story and hidden again. The scroll listener hears
 * when the sheet opens (controls hidden) or closes (controls shown).
 */
public class StoryStickerPickerLayout extends FrameLayout {

    /** Hears whether the editor's controls should show (the sheet is closed) or hide. */
    public interface ScrollListener {
        void onScrollStateChanged(boolean showControls);
    }

    /**
     * Looked up once in onFinishInflate, so it stays null until the layout has been inflated.
     */
    public View panel;
    private ScrollListener scrollListener;
    /**
     * Mirrors the visibility set by show() and hide(), so isOpen() and isHidden() are always
     * opposites.
     */
    private boolean open;

    public StoryStickerPickerLayout(Context context) {
        super(context);
    }

    public StoryStickerPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panel = findViewById(R.id.panel);
        // The sheet starts hidden, and no listener call is made for this first state.
        setVisibility(GONE);
        // A click that reaches the sheet itself, not one consumed by a child, closes it through
        // hide(), so the listener is told as well.
        setOnClickListener(v -> hide());
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void show() {
        // Neither method checks the current state, so a repeated show() or hide() calls the
        // listener again.
        open = true;
        setVisibility(VISIBLE);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(false);
        }
    }

    public void hide() {
        open = false;
        setVisibility(GONE);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(true);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isHidden() {
        return !open;
    }
}
