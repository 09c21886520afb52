/*
 * Builds each picked-media cell in code as a frame that stacks the picture, an optional video and
 * a remove button, and on bind decodes photos at about the cell's width. Playback goes through
 * MediaViewerLauncher, which keeps one video per activity. The static currentHolder records which
 * cell owns that video, so removing that cell also stops it. itemWidth and itemHeight are read
 * when a cell is made and applied again on each bind.
 */
package app.melvavio.cells;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.SendingMediaInfo;
import presenter.MediaRemoveListener;
import presenter.PresenterItem;

/**
 * Draws one picked photo or video of a media picker row at itemWidth x itemHeight, with a remove
 * button that hands the row to removeListener. A video can be played in place (whole, or only its
 * kept span); one video plays at a time, held in currentHolder.
 */
public class SendingMediaPresenter extends PresenterItem<SendingMediaInfo, SendingMediaPresenter.MediaHolder> {

    /** The row whose video plays now, or null. */
    public static MediaHolder currentHolder;

    /**
     * Gets the cell's holder on a remove tap; with no listener set, the tap only stops that cell's
     * video if it is playing.
     */
    public MediaRemoveListener removeListener;
    public int itemWidth;
    public int itemHeight;
    private final Activity activity;

    public SendingMediaPresenter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        ImageView mediaView = new ImageView(context);
        mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView removeView = new ImageView(context);
        removeView.setImageResource(R.drawable.ic_close_grey);
        int size = AndroidUtilities.dp(32);
        frame.addView(removeView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        final MediaHolder holder = new MediaHolder(frame, mediaView, removeView);
        // The tag lets code that holds only the cell view get its holder back.
        frame.setTag(holder);
        removeView.setOnClickListener(v -> {
            // Stops playback before handing the row on, so a removed cell's video does not keep
            // running.
            if (holder == currentHolder) {
                currentHolder = null;
                MediaViewerLauncher.stopPlayback(activity);
            }
            if (removeListener != null) {
                removeListener.onRemove(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, SendingMediaInfo item) {
        super.onBindViewHolder(holder, item);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && (lp.width != itemWidth || lp.height != itemHeight)) {
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.itemView.setLayoutParams(lp);
        }
        // Videos get no picture here, and photos are decoded on the calling thread at every bind.
        holder.mediaView.setImageBitmap(item.isVideo ? null : decode(item.path));
    }

    /** The picture at path, scaled down to about the row's size; null when it cannot be read. */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The floor of 1 keeps the loop below finite when itemWidth is still 0.
        int target = Math.max(1, itemWidth);
        // The sample size doubles while half the width still reaches the target: a 4000px photo in
        // a 500px cell goes to 2, 4, then 8, and decodes at 500px.
        while (bounds.outWidth / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Plays the row's video from its start, muted and looping, over its picture. */
    public void playVideo(MediaHolder holder) {
        playVideoSegment(holder, null, null);
    }

    /** Plays the row's video from start to end (ms; null for its own start or end), looping that span. */
    public void playVideoSegment(MediaHolder holder, Long start, Long end) {
        // Returns without playing when there is no path to play.
        if (holder == null || holder.item == null || holder.item.path == null) {
            return;
        }
        final VideoView videoView = new VideoView(context);
        // Registering the new view first stops and detaches any video playing in the activity,
        // even one in another cell.
        MediaViewerLauncher.setPlaying(activity, videoView);
        // Adding the video at index 1 below puts it over the picture but under the remove button,
        // so the button stays tappable during playback.
        currentHolder = holder;
        ((FrameLayout) holder.itemView).addView(videoView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        final int from = start != null ? start.intValue() : 0;
        videoView.setOnPreparedListener(player -> {
            player.setVolume(0f, 0f);
            videoView.seekTo(from);
            videoView.start();
        });
        if (end != null) {
            final int to = end.intValue();
            Runnable loop = new Runnable() {
                @Override
                public void run() {
                    // Polls every 100ms until the view is detached, which release does when
                    // another video starts or playback stops.
                    if (videoView.getParent() == null) {
                        return;
                    }
                    // With start 2000 and end 5000, the span from 2000 to 5000ms repeats, running
                    // up to one poll past the end before the jump back.
                    if (videoView.getCurrentPosition() >= to) {
                        videoView.seekTo(from);
                    }
                    AndroidUtilities.runOnUIThread(this, 100);
                }
            };
            AndroidUtilities.runOnUIThread(loop, 100);
        } else {
            // Without an end the whole video loops, because completion starts it again.
            videoView.setOnCompletionListener(player -> videoView.start());
        }
        // The path is set last, so the listeners above are in place before preparing begins.
        videoView.setVideoPath(holder.item.path);
    }

    /** A row of the media list: the picture view and its remove button. */
    public static class MediaHolder extends PresenterItem.BaseViewHolder<SendingMediaInfo> {
        public final ImageView mediaView;
        public final View removeView;

        public MediaHolder(View itemView, ImageView mediaView, View removeView) {
            super(itemView);
            this.mediaView = mediaView;
            this.removeView = removeView;
        }
    }
}
