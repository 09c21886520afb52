package cells;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Gives a custom-drawn control (a slider drawn on a canvas) what screen readers need: a node
 * description and the actions a reader may perform on it. Views call it from
 * onInitializeAccessibilityNodeInfo and performAccessibilityAction.
 */
public abstract class AccessibilityHelper {

    /** Fills in the node the reader sees for this view. */
    public abstract void initializeNodeInfo(View view, AccessibilityNodeInfo info);

    /** Performs a reader's action on the view; true when it was handled. */
    public abstract boolean performAction(View view, int action, Bundle arguments);
}
