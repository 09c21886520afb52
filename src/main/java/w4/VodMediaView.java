/*
 * Builds a vertical layout in the constructor: title, description, and a horizontal bar with play,
 * like and dislike buttons. The like state lives in one field; setMedia loads it from the media,
 * choose toggles it, and showLikeStatus repaints both buttons after every change. Clicks reach the
 * screen only through the callback, which may be null.
 */
package w4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import app.vod.detail.VodDetailFragment;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.vod.domain.model.output.VodMediaEntity;

/**
 * The info row of the media detail screen: the media's title and description, a play button, and
 * like / dislike buttons. A like or dislike pressed again goes back to neither; each change is
 * shown at once and handed to the screen, which sends it to the server.
 */
public class VodMediaView extends LinearLayout {

    /** What the row asks of the screen. */
    public interface MediaActionCallback {
        void onPlayClick();

        void onLikeStatusChanged(VodMediaEntity.LikeStatus action);
    }

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView likeButton;
    private final TextView dislikeButton;
    /**
     * Every click checks it, so the row works but reports nothing until setActionOnMediaListener
     * is called.
     */
    private MediaActionCallback callback;
    /**
     * Never null: it starts as NONE, setMedia maps a null status to NONE, and choose assigns only
     * a pressed constant or NONE.
     */
    private VodMediaEntity.LikeStatus likeStatus = VodMediaEntity.LikeStatus.NONE;

    public VodMediaView(VodDetailFragment fragment, Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = AndroidUtilities.dp(16);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(0xffaaaaaa);
        descriptionView.setTextSize(14);
        addView(descriptionView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        TextView playButton = button(context, R.string.kt_vod_play);
        playButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onPlayClick();
            }
        });
        buttons.addView(playButton);
        likeButton = button(context, R.string.kt_vod_like);
        likeButton.setOnClickListener(v -> choose(VodMediaEntity.LikeStatus.LIKED));
        buttons.addView(likeButton);
        dislikeButton = button(context, R.string.kt_vod_dislike);
        dislikeButton.setOnClickListener(v -> choose(VodMediaEntity.LikeStatus.DISLIKED));
        buttons.addView(dislikeButton);
        addView(buttons);
        // Paints the initial NONE state, so both buttons have their colours before the first
        // setMedia.
        showLikeStatus();
    }

    /**
     * Shared factory for the three bar buttons: a text label with 12 dp padding on every side;
     * each caller attaches its own click handling.
     */
    private static TextView button(Context context, int text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        int pad = AndroidUtilities.dp(12);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setActionOnMediaListener(MediaActionCallback listener) {
        callback = listener;
    }

    /** Shows a media; null (not loaded) shows nothing. */
    public void setMedia(VodMediaEntity media) {
        titleView.setText(media != null ? media.getTitle() : null);
        descriptionView.setText(media != null ? media.getShortDescription() : null);
        // Loading a media sets the like state without calling the callback, so showing the stored
        // state is not reported back as a change.
        likeStatus = media != null && media.getLikeStatus() != null ? media.getLikeStatus() : VodMediaEntity.LikeStatus.NONE;
        showLikeStatus();
    }

    private void choose(VodMediaEntity.LikeStatus pressed) {
        // Pressing the same button again clears to NONE, and pressing the other one replaces the
        // choice: from LIKED, dislike gives DISLIKED and like gives NONE.
        likeStatus = likeStatus == pressed ? VodMediaEntity.LikeStatus.NONE : pressed;
        showLikeStatus();
        // The callback runs after the repaint, so the screen gets the state the user already sees,
        // including NONE when a choice is cleared.
        if (callback != null) {
            callback.onLikeStatusChanged(likeStatus);
        }
    }

    private void showLikeStatus() {
        // Selection and colour are set together for each button; at most one button is
        // highlighted, and NONE highlights neither.
        likeButton.setSelected(likeStatus == VodMediaEntity.LikeStatus.LIKED);
        likeButton.setTextColor(likeStatus == VodMediaEntity.LikeStatus.LIKED ? 0xff4caf50 : Color.WHITE);
        dislikeButton.setSelected(likeStatus == VodMediaEntity.LikeStatus.DISLIKED);
        dislikeButton.setTextColor(likeStatus == VodMediaEntity.LikeStatus.DISLIKED ? 0xffe53935 : Color.WHITE);
    }
}
