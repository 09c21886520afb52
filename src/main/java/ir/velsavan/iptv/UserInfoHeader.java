/*
 * Builds the avatar block and exposes its parts as public fields for the screen that owns it to
 * drive. The picture and a dimmed progress frame are stacked in one FrameLayout at the same size,
 * so the frame covers the picture exactly when shown. The retry symbol and its message start GONE
 * and take no space; the caller switches visibility among these views to show uploading, failed or
 * normal states.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * The avatar block at the top of the edit-profile form: the picture (tap to change it), a progress
 * frame over it while a new one uploads, and a retry button with a short text for a failed upload.
 */
public class UserInfoHeader {

    public View root;
    public ImageView imageView;
    /** Shown over the picture while an upload runs. */
    public View progressFrame;
    public View retryButton;
    public TextView retryDescription;

    public View createView(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16));

        FrameLayout avatar = new FrameLayout(activity);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image and the progress frame below use the same size and centre gravity, so the
        // overlay lines up with the picture.
        avatar.addView(imageView, LayoutHelper.createFrame(96, 96, Gravity.CENTER));

        FrameLayout progress = new FrameLayout(activity);
        // The frame has a translucent dark background, so the picture stays faintly visible under
        // the spinner.
        progress.setBackgroundColor(0x55000000);
        progress.addView(new ProgressBar(activity), LayoutHelper.createFrame(36, 36, Gravity.CENTER));
        // INVISIBLE rather than GONE is enough here, because the frame sits over the picture and
        // takes no extra space in the column either way.
        progress.setVisibility(View.INVISIBLE);
        avatar.addView(progress, LayoutHelper.createFrame(96, 96, Gravity.CENTER));
        progressFrame = progress;
        layout.addView(avatar, LayoutHelper.createLinear(96, 96, Gravity.CENTER_HORIZONTAL));

        TextView retry = new TextView(activity);
        retry.setText("↻");
        retry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        retry.setTextColor(0xff1e88e5);
        // GONE, so the block keeps its short height until a failed upload shows the retry views.
        retry.setVisibility(View.GONE);
        retryButton = retry;
        layout.addView(retry, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        retryDescription = new TextView(activity);
        // The message is a fixed string resource; callers only change its visibility.
        retryDescription.setText(app.melvavio.main.R.string.profile_upload_failed);
        retryDescription.setTextColor(Color.GRAY);
        retryDescription.setVisibility(View.GONE);
        layout.addView(retryDescription, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        root = layout;
        return root;
    }
}
