/*
 * Turns a subclass's value, maximum and setter into accessibility behaviour. initializeNodeInfo
 * offers only the scroll actions that can succeed from the current value, and performAction checks
 * the bounds again before calling setCurrentValue and sending an event. Subclasses hold the
 * number; this class never stores it.
 */
package cells;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

/**
 * Accessibility of a stepped slider: it is announced as a seek bar with its value text, and the
 * reader's scroll-forward/backward actions move it one step, within 0..getMaxValue().
 */
public abstract class SliderAccessHelper extends AccessibilityHelper {

    /** What the reader says for the current value. */
    protected abstract CharSequence getValueText(View view);

    public abstract int getMaxValue();

    public abstract int getCurrentValue();

    public abstract void setCurrentValue(int value);

    @Override
    public void initializeNodeInfo(View view, AccessibilityNodeInfo info) {
        info.setClassName(SeekBar.class.getName());
        CharSequence text = getValueText(view);
        if (text != null) {
            info.setText(text);
        }
        int value = getCurrentValue();
        // At 0 there is no backward action and at the maximum no forward one, so the reader does
        // not offer a move that performAction would refuse.
        if (value > 0) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        }
        if (value < getMaxValue()) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        }
    }

    @Override
    public boolean performAction(View view, int action, Bundle arguments) {
        int value = getCurrentValue();
        int next;
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            next = value + 1;
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            next = value - 1;
        } else {
            return false;
        }
        // Example: value 5 with maximum 5 and scroll forward gives next 6, which fails here and
        // returns false without touching the slider.
        if (next < 0 || next > getMaxValue()) {
            return false;
        }
        setCurrentValue(next);
        // The selection event lets the reader pick up the new value.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        return true;
    }
}
