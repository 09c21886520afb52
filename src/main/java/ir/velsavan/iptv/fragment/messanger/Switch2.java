/*
 * A switch for settings rows: the row handles the tap and sets the switch, which can be set with
 * or without its slide animation.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.widget.Switch;

/**
 * The on/off switch drawn inside settings rows. The row takes the tap and sets the switch, so the
 * switch itself does not take touches; it can be set with or without its sliding animation.
 */
public class Switch2 extends Switch {

    public Switch2(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }

    /** Sets the state; without animation the thumb jumps straight to its place. */
    public void setChecked(boolean checked, boolean animated) {
        setChecked(checked);
        if (!animated) {
            // Ends the thumb's animation at once, so the thumb is shown at its final place without
            // sliding there.
            jumpDrawablesToCurrentState();
        }
    }
}
