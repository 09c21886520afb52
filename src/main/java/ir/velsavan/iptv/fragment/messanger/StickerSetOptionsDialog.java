/*
 * Builds its content in onCreate from the set passed to the constructor: a title line, a sticker
 * count line, and two full-width 48dp action rows. Tapping a row asks the StickerManager of the
 * host's current account to perform that row's action, passing the host's compositeDisposable and
 * the listener, and then dismisses the dialog. dismiss notifies the optional DismissListener once.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.ralbefen.messenger.manager.StickerManager;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import localization.StringResources;

/**
 * The sheet a tap on a sticker set opens: the set's title and size, and the actions on it
 * (activate it, or remove it). The action goes through the account's StickerManager, whose
 * listener tells the opening list what changed.
 */
public class StickerSetOptionsDialog extends Dialog {

    /** Hears that the sheet went away, however it was closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private final ActionBarHost host;
    private final StickerSetObject stickerSet;
    /**
     * Passed unchanged to performStickerSetAction; the dialog never calls it itself.
     */
    private final StickerManager.StickerSetListener listener;
    /**
     * Cleared when it is called, so it fires at most once for each time it is set.
     */
    private DismissListener dismissListener;

    /**
     * @param host      the screen that opened the sheet; its subscriptions carry the request
     * @param extra     unused (kept for callers that pass a source object)
     */
    public StickerSetOptionsDialog(Activity activity, ActionBarHost host, StickerSetObject stickerSet, StickerManager.StickerSetListener listener, Object extra) {
        super(activity);
        this.host = host;
        this.stickerSet = stickerSet;
        this.listener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // Text aligns to the right for RTL locales and to the left otherwise.
        int gravity = StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT;

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        title.setGravity(gravity);
        // A null set or title shows an empty title; below, a null set or sticker list counts as 0.
        title.setText(stickerSet != null && stickerSet.title != null ? stickerSet.title : "");
        layout.addView(title, LayoutHelper.createLinear(-1, -2, 24, 20, 24, 4));

        TextView count = new TextView(getContext());
        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        count.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        count.setGravity(gravity);
        count.setText((stickerSet != null && stickerSet.stickers != null ? stickerSet.stickers.size() : 0) + " استیکر");
        layout.addView(count, LayoutHelper.createLinear(-1, -2, 24, 0, 24, 12));

        // The activate row sends the Add action in blue text; the remove row below it sends Remove
        // in red.
        layout.addView(actionButton(StringResources.getString(R.string.StickersActive), ActionOnStickersInput.ActionOnStickersEnum.Add, "windowBackgroundWhiteBlueText4"),
                LayoutHelper.createLinear(-1, 48));
        layout.addView(actionButton(StringResources.getString(R.string.StickersRemove), ActionOnStickersInput.ActionOnStickersEnum.Remove, "windowBackgroundWhiteRedText5"),
                LayoutHelper.createLinear(-1, 48));
        setContentView(layout);
    }

    private TextView actionButton(String text, final ActionOnStickersInput.ActionOnStickersEnum action, String colorKey) {
        TextView button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(ThemeUtils.getColor(colorKey));
        button.setGravity(Gravity.CENTER_VERTICAL | (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        button.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
        // The theme's selector drawable gives the row its pressed feedback.
        button.setBackgroundDrawable(ThemeUtils.getSelectorDrawable(false));
        button.setText(text);
        button.setOnClickListener(v -> {
            // The request goes out with the host's compositeDisposable, and the dialog closes at
            // once without waiting for a result.
            StickerManager.getInstance(host.getCurrentAccount()).performStickerSetAction(host.compositeDisposable, stickerSet, action, listener);
            dismiss();
        });
        return button;
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first and the listener notified after, so the listener sees it
        // already gone.
        super.dismiss();
        if (dismissListener != null) {
            // The field is cleared before the call, so a second dismiss, or one made from inside
            // onDismiss, does not notify again.
            DismissListener l = dismissListener;
            dismissListener = null;
            l.onDismiss();
        }
    }
}
