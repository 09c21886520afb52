/*
 * Loads the picture once in onFragmentCreate, scaled so that its longer side is at most MAX_SIDE
 * or thereabouts, and refuses to open when that fails. createView shows the picture fitted on
 * black, with a fixed square frame and an action bar laid over it. DONE crops the largest centred
 * square from the loaded bitmap and hands it to the callback after the screen is finished. The
 * callback is read when DONE is pressed, so it must be set before then.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.BitmapUtils;
import logging.ErrorLogger;

/**
 * The crop step of choosing a profile photo: shows the picked picture (a file path under
 * "photoPath" or a content or file Uri under "photoUri") with the square that will be kept, and
 * the done button hands the centred square to the CropCallback and closes the screen.
 */
public class ImageCropFragment extends ActionBarHost {

    /** Hears the cropped square picture. */
    public interface CropCallback {
        void onImageCropped(Bitmap bitmap);
    }

    private static final int DONE = 1;
    /** The longest side the picture is read at; the avatar is made at most 800 px. */
    private static final float MAX_SIDE = 1280.0f;

    /**
     * Never null, so the getString and getParcelable calls need no guard.
     */
    private final Bundle arguments;
    private CropCallback callback;
    /**
     * Set in onFragmentCreate; null when nothing readable was found.
     */
    private Bitmap bitmap;

    public ImageCropFragment(Bundle args) {
        this.arguments = args != null ? args : new Bundle();
        fragmentName = "ImageCropFragment";
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onFragmentCreate() {
        // Decoded before any view exists; when it is null, the && stops super.onFragmentCreate
        // from being called.
        bitmap = loadBitmap();
        // Without a readable picture there is nothing to crop, so the screen does not open.
        return bitmap != null && super.onFragmentCreate();
    }

    private Bitmap loadBitmap() {
        String path = arguments.getString("photoPath");
        // photoPath wins over photoUri when both are given.
        if (path != null) {
            // The file is decoded through BitmapUtils, bounded by MAX_SIDE on both sides.
            return BitmapUtils.decodeScaledBitmap(path, MAX_SIDE, MAX_SIDE, false);
        }
        Uri uri = arguments.getParcelable("photoUri");
        // A content Uri needs the activity's ContentResolver; without an activity there is no
        // picture.
        if (uri == null || getParentActivity() == null) {
            return null;
        }
        // A file Uri is read like a plain path, without the content resolver.
        if ("file".equals(uri.getScheme())) {
            return BitmapUtils.decodeScaledBitmap(uri.getPath(), MAX_SIDE, MAX_SIDE, false);
        }
        // try-with-resources closes the stream; any I/O, permission or decode exception is logged
        // and gives null.
        try (InputStream in = getParentActivity().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // The stream is read once, as a provider need not hand it out again.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the whole stream into memory, 8 KB at a time, so that both decode passes can
            // read the same bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds pass only fills outWidth and outHeight; no pixels are allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = 1;
            // inSampleSize doubles until the longer side divided by it fits: for 4000x3000, 4000
            // and then 2000 are too large, 1000 fits, so the sample is 4 and the result 1000x750.
            // Undecodable data leaves the sizes at -1 and the loop stops at 1.
            while (Math.max(opts.outWidth, opts.outHeight) / (float) opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            // Returns null when the bytes are not a decodable image, which then blocks the screen
            // from opening.
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    @Override
    public View createView(Context context) {
        // The bar is created here and overlaid on the picture instead of being stacked above it.
        actionBar = createActionBar(context);
        actionBar.setBackgroundColor(Color.BLACK);
        actionBar.setItemsColor(Color.WHITE, false);
        actionBar.setBackButtonImage(R.drawable.ic_close_grey);
        actionBar.createMenu().addItem(DONE, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    cropAndFinish();
                }
            }
        });

        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        frame.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The kept square: a light frame over the middle of the picture.
        View square = new View(context);
        square.setBackgroundResource(R.drawable.crop_square_frame);
        frame.addView(square, LayoutHelper.createFrame(280, 280, Gravity.CENTER));
        // The host must not add the bar itself, because it goes into this frame on top of the
        // picture.
        actionBar.setAddToContainer(false);
        frame.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        fragmentView = frame;
        return fragmentView;
    }

    /** Keeps the largest centred square of the picture. */
    private void cropAndFinish() {
        if (bitmap == null) {
            return;
        }
        // Example: a 1000x750 picture gives side 750, x (1000 - 750) / 2 = 125 and y 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // The callback is read into a local before finishFragment and called afterwards, so the
        // listener gets the picture once this screen is closed.
        CropCallback target = callback;
        finishFragment();
        if (target != null) {
            target.onImageCropped(cropped);
        }
    }
}
