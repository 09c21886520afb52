/*
 * Provides static factories for dialogs used by several messenger screens. They return a builder,
 * not a shown dialog, so the caller can still adjust it and decides when to show it.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.app.Activity;

import app.melvavio.main.R;

import ir.jallavan.ui.ActionBar.AlertDialog;
import localization.StringResources;

/**
 * Builds the messenger's shared dialogs, so every screen that needs one asks the same way.
 */
public final class DialogsHelper {

    /**
     * Only static methods; no instance is ever made.
     */
    private DialogsHelper() {
    }

    /**
     * The rationale shown before the contacts permission is asked for. The callback gets 1 when
     * the user chooses to continue (the caller then asks the system) and 0 when the user declines
     * further prompts.
     */
    public static AlertDialog.Builder createPermissionDialog(Activity activity, final IntCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
        builder.setMessage(StringResources.getString(R.string.ContactsPermissionAlert));
        // The callback is reached only from these two button listeners; the builder sets no cancel
        // or dismiss listener.
        builder.setPositiveButton(StringResources.getString(R.string.ContactsPermissionAlertContinue), (dialog, which) -> callback.run(1));
        builder.setNegativeButton(StringResources.getString(R.string.ContactsPermissionAlertNotNow), (dialog, which) -> callback.run(0));
        return builder;
    }
}
