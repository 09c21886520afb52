/*
 * Shows one post that is still being uploaded as a list row. The row holds a thumbnail of its
 * first media item, a video marker and a progress bar. Depending on whether the upload failed, it
 * also shows either a cancel button or an options button with a status text. setObject binds a
 * SendingPostInsta and must come before any separate updateProgress call, which reads the post's
 * progress and error flag. Cancelling and retrying go to MessengerManager by the post's send id,
 * for the account captured when the row was built.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.ralbefen.messenger.manager.MessengerManager;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.insta.InstaDraftManager;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.SendingMediaInfo;

import java.util.ArrayList;

import localization.StringResources;

import org.jallavan.messenger.voip.ui.UserConfig;

public class SendingPostRowView extends FrameLayout {

    /**
     * Read once when the view is created. Later account switches do not change the account used by
     * the listeners.
     */
    private int accountId = UserConfig.selectedAccount;
    public ImageView image;
    public ImageView cancelButton;
    public ImageView optionButton;
    public ProgressBar progressBar;
    public TextView statusText;
    public ImageView videoIcon;
    public Context context;
    public InstaDraftManager.SendingPostInsta post;

    public SendingPostRowView(final Context context) {
        super(context);
        // Without this the FrameLayout would skip onDraw, and the bottom divider would not be
        // painted.
        setWillNotDraw(false);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.melvavio_sending_post_row, null, false);
        addView(view, LayoutHelper.createFrame(-1, -2));
        image = view.findViewById(R.id.imageView);
        videoIcon = view.findViewById(R.id.imageViewVideoIcon);
        cancelButton = view.findViewById(R.id.imageViewCancel);
        optionButton = view.findViewById(R.id.imageViewOption);
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.textView);
        // Both listeners are field initializers, which run before this constructor body, so they
        // are already set here.
        optionButton.setOnClickListener(optionsListener);
        cancelButton.setOnClickListener(cancelListener);

        cancelButton.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("melvavioBlackColor"), PorterDuff.Mode.SRC_ATOP));
        statusText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        statusText.setTypeface(ThemeUtils.getTypeface());
    }

    public void updateProgress() {
        // post must be set first. A failed upload hides the bar but keeps its space, because
        // INVISIBLE is used rather than GONE.
        if (!post.hasError) {
            progressBar.setProgress(post.getProgress());
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The divider sits on the last pixel row, y = height - 1. For a row 120 px tall it is
        // drawn at y = 119 across the full width.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, ThemeUtils.getDividerPaint());
    }

    public void setObject(InstaDraftManager.SendingPostInsta post) {
        this.post = post;
        updateProgress();
        // Only the first media item supplies the thumbnail and the video marker, so mediaList must
        // not be empty.
        SendingMediaInfo sendingMediaInfo = post.mediaList.get(0);

        boolean isVideo = sendingMediaInfo.isVideo;
        String path = sendingMediaInfo.path;
        if (isVideo) {
            videoIcon.setVisibility(VISIBLE);
        } else {
            videoIcon.setVisibility(INVISIBLE);
        }
        GlideImageHelper.loadFileWithPlaceholder(context, image, path, R.drawable.shape_grey_background);

        // While sending, only cancel is offered. After an error the status text appears and the
        // options menu replaces cancel.
        if (!post.hasError) {
            optionButton.setVisibility(INVISIBLE);
            cancelButton.setVisibility(VISIBLE);
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText("خطا در ارسال");
            cancelButton.setVisibility(INVISIBLE);
            optionButton.setVisibility(VISIBLE);
        }
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessengerManager.getInstance(accountId).cancelSendingPost(post.sendId);
        }
    };

    View.OnClickListener optionsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            ArrayList<Melvavio.AlertItem> list = new ArrayList<>();

            // Retry resends by the same send id. The second item reuses cancelListener, so both
            // cancel paths behave the same.
            list.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioRetrySendPost), 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessengerManager.getInstance(accountId).retrySendingPost(post.sendId);
                }
            }));

            list.add(new Melvavio.AlertItem(StringResources.getString(R.string.melvavioCancelSendPost), 0, cancelListener));
            MelvavioDataManager.showAlertItems(null, list);
        }
    };
}
