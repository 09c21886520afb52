/*
 * Shows a centred message and a bold button on the window's background colour, for a screen that
 * is not yet allowed to use the gallery or the camera. The caller passes the kinds of access asked
 * for and the action for the button; the view itself never asks the system for anything. Only the
 * first entry of the types array picks the message.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import localization.StringResources;

/**
 * The prompt shown in place of the gallery or the camera while the app may not use them: what is
 * needed, and a button that asks the system for it. The request codes route the answer back to
 * the composer (AddPostFragment.onRequestPermissionsResultFragment).
 */
class AddPostPermissionView extends LinearLayout {

    /** What a prompt asks for: the phone's pictures, the camera, or the microphone. */
    enum PermissionType {
        GALLERY,
        CAMERA,
        AUDIO
    }

    /**
     * Distinct request codes let the permission answer be told apart as gallery or camera; they
     * only need to differ from each other and from other codes the same screen uses.
     */
    static final int REQUEST_CODE_GALLERY = 3301;
    static final int REQUEST_CODE_CAMERA = 3302;

    final TextView messageView;
    final TextView allowButton;

    /** A prompt for types; a tap on its button runs onAllow. */
    AddPostPermissionView(Context context, PermissionType[] types, Runnable onAllow) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // The gallery message is shown only when the first type is GALLERY; an empty array, CAMERA
        // or AUDIO first all show the camera message.
        boolean gallery = types.length > 0 && types[0] == PermissionType.GALLERY;

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        messageView.setText(StringResources.getString(gallery ? R.string.melvavioAddPostPermissionGallery
                : R.string.melvavioAddPostPermissionCamera));
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        allowButton = new TextView(context);
        allowButton.setGravity(Gravity.CENTER);
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        allowButton.setTypeface(ThemeUtils.getBoldTypeface());
        allowButton.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        allowButton.setText(StringResources.getString(R.string.melvavioAddPostPermissionAllow));
        allowButton.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // The button only forwards the tap; onAllow runs on every tap, so repeated taps run it
        // again.
        allowButton.setOnClickListener(v -> onAllow.run());
        addView(allowButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 24dp on the left and right keeps long messages from touching the screen edges; there is
        // no vertical padding because the content is centred.
        setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
    }
}
