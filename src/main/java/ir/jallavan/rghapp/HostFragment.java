/*
 * A base screen built on ActionBarHost that adds the chat being shown. It also adds a showDialog
 * overload that chains a caller's dismiss callback after the host's own bookkeeping.
 */
package ir.jallavan.rghapp;

import android.app.Dialog;
import android.content.DialogInterface;

import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.ralbefen.messenger.manager.MessengerManager2;

/**
 * A screen that shows one chat and hosts the helpers of its message box (mention and inline-bot
 * suggestions): they read the chat from chatInfo and show their dialogs through the screen.
 */
public abstract class HostFragment extends ActionBarHost {

    /** The chat this screen shows. */
    public MessengerManager2.ChatInfo chatInfo;

    /** Shows a dialog of this screen and runs onDismiss when it goes away. */
    public Dialog showDialog(Dialog dialog, final DialogInterface.OnDismissListener onDismiss) {
        Dialog shown = showDialog(dialog);
        // When showDialog returns null the dialog was not shown, and onDismiss is never attached
        // or run.
        if (shown != null && onDismiss != null) {
            // Replaces any dismiss listener already on the dialog. It clears visibleDialog only
            // when that is the dismissed dialog, then calls onDialogDismissed before the caller's
            // callback.
            final DialogInterface.OnDismissListener hostListener = d -> {
                if (visibleDialog == d) {
                    visibleDialog = null;
                }
                onDialogDismissed((Dialog) d);
                onDismiss.onDismiss(d);
            };
            shown.setOnDismissListener(hostListener);
        }
        return shown;
    }
}
