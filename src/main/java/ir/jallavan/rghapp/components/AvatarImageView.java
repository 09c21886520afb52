/*
 * Shows an avatar picture clipped to a rounded rectangle, with a placeholder while the file
 * downloads. setImage decodes the local copy if it exists; otherwise it registers for fileDidLoad
 * and asks FileLoader for the file. didReceivedNotification then re-runs setImage for the matching
 * file id. The observer is removed on detach and restored on attach from the kept loading field.
 * ImageReceiver gives other screens the shown state and visibility.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.messanger.FileLoader;
import ir.velsavan.iptv.model.FileInlineObject;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * A round (or round-cornered) avatar: the picture from the file's local copy when it has been
 * downloaded, else the placeholder drawable (coloured circle with initials) while FileLoader
 * fetches the file.
 */
public class AvatarImageView extends ImageView implements NotificationCenter.NotificationCenterDelegate {

    /**
     * 0 draws unclipped; any positive value clips in onDraw.
     */
    private int roundRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    /**
     * Shared with ImageReceiver, which returns it as its answer to both of its has-image
     * questions.
     */
    private boolean hasImage;
    /** The file being fetched, shown when fileDidLoad reports it. */
    private FileInlineObject loading;

    /** Whether a picture (not the placeholder) was set by the last setImage. */
    public boolean hasImage() {
        return hasImage;
    }

    public AvatarImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Corner radius in pixels; half the size gives a circle. */
    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    /**
     * Shows the avatar file if its local copy exists, else the placeholder and fetches the file.
     * The filter ("50_50") names the size the server variant is cut to; the local copy is scaled
     * by the view anyway.
     */
    public void setImage(FileInlineObject file, String filter, Drawable placeholder) {
        Bitmap bitmap = null;
        // A null file, or a file with no local path, leaves loading null, so nothing is fetched
        // and only the placeholder shows.
        File local = file != null ? file.getDownloadedFile() : null;
        if (local != null && local.exists()) {
            bitmap = BitmapFactory.decodeFile(local.getAbsolutePath());
        }
        // A file that exists but fails to decode also leaves hasImage false and shows the
        // placeholder, and it is not fetched again.
        hasImage = bitmap != null;
        NotificationCenter center = NotificationCenter.getInstance(UserConfig.selectedAccount);
        // Fetch only when a local path is known but the file is not there yet. Otherwise any
        // earlier observer registration is dropped, so an older download cannot replace this
        // picture.
        loading = local != null && !local.exists() ? file : null;
        if (loading != null) {
            center.addObserver(this, NotificationCenter.fileDidLoad);
            FileLoader.getInstance(UserConfig.selectedAccount).loadFile(file);
        } else {
            center.removeObserver(this, NotificationCenter.fileDidLoad);
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(placeholder);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (loading != null && ((FileInlineObject) args[0]).file_id == loading.file_id) {
            // The current drawable is passed as the placeholder, so if the file is still absent
            // the view keeps what it already shows.
            setImage(loading, null, getDrawable());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops notifications while off screen; loading is kept so onAttachedToWindow can pick the
        // download up again.
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.fileDidLoad);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading != null) {
            // Registers the observer again and shows the file if it arrived while the view was
            // detached.
            setImage(loading, null, getDrawable());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundRadius > 0) {
            clipPath.reset();
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            // save and restore stop the clip from affecting later drawing on the same canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * One receiver is created with each view, and getImageReceiver always returns that same
     * object, which reads and changes its own view.
     */
    private final ImageReceiver imageReceiver = new ImageReceiver();

    /** The state of the shown picture, as the photo viewer and overlays ask for it. */
    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    /** What is known about the picture this view shows. */
    public class ImageReceiver {
        /** Shows or hides the picture (the photo viewer hides it while it shows it enlarged). */
        public void setVisible(boolean visible, boolean invalidate) {
            // INVISIBLE rather than GONE keeps the view's space in the layout while it is hidden.
            setVisibility(visible ? VISIBLE : INVISIBLE);
            if (invalidate) {
                invalidate();
            }
        }

        /** Whether a real picture (not the placeholder) is shown. */
        public boolean hasBitmapImage() {
            return hasImage;
        }

        /** The same as hasBitmapImage. */
        public boolean hasImage() {
            return hasImage;
        }

        /** The picture's alpha, 0..1. */
        public float getCurrentAlpha() {
            return getAlpha();
        }
    }
}
