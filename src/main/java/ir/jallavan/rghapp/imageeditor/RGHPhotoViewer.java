/*
 * Shows photos in one full-screen Dialog on top of the activity set with setParentActivity,
 * through one shared instance. openAvatars pages sideways through avatar images with a position
 * counter and tells its provider when the dialog is dismissed. openPhotoForSelect shows a single
 * device photo with a button that closes the viewer and then passes the index to the callback.
 * Each open first closes any dialog still showing, and each returns without showing anything when
 * there is no activity or no photos.
 */
package ir.jallavan.rghapp.imageeditor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.model.AvatarObject;

/**
 * The full-screen photo viewer. Here it shows a chat's avatars, one page each, swiped sideways,
 * with "n / total" on top; closing it tells the provider so the opener can show its own copy
 * of the picture again.
 */
public class RGHPhotoViewer {

    /** Where the opened photo sits on the opener's screen, for the open and close animation. */
    public static class PlaceProviderObject {
        public int viewX;
        public int viewY;
        public int size;
    }

    /** What the viewer asks the screen that opened it. */
    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(MessageItem photoItem, int index);

        /** The viewer is closing: the opener shows its own copy again. */
        void willHidePhoto();
    }

    /** A provider with no place (no animation) that does nothing on close. */
    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageItem photoItem, int index) {
            return null;
        }

        @Override
        public void willHidePhoto() {
        }
    }

    /** What the viewer asks when it shows photos to choose from (a taken picture to use or not). */
    public interface PhotoViewerCallback {
        /** The shown photo at index was chosen; messageObject is null for a photo on the device. */
        void sendButtonPressed(int index, media.MessageObject messageObject);

        /**
         * Not read by the viewer's own methods.
         */
        boolean allowCaption();

        /**
         * True shows the photo with CENTER_CROP, filling the screen; false, or no callback at all,
         * uses FIT_CENTER, showing the whole photo.
         */
        boolean scaleToFill();
    }

    /**
     * Created lazily with double-checked locking; volatile makes the finished instance visible to
     * other threads.
     */
    private static volatile RGHPhotoViewer instance;

    public static RGHPhotoViewer getInstance() {
        if (instance == null) {
            synchronized (RGHPhotoViewer.class) {
                if (instance == null) {
                    instance = new RGHPhotoViewer();
                }
            }
        }
        return instance;
    }

    /**
     * Must be set before any open call, which otherwise does nothing.
     */
    private Activity parentActivity;
    /**
     * The dialog now showing, or null; its dismiss listener and closePhoto clear it.
     */
    private Dialog dialog;

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public boolean isVisible() {
        // False both when no dialog exists and when one exists but is not showing.
        return dialog != null && dialog.isShowing();
    }

    /** Shows the avatars (newest first, as the server lists them) of the chat. */
    public void openAvatars(final ArrayList<AvatarObject> avatars, final PhotoViewerProvider provider, MessengerManager2.ChatInfo chatInfo) {
        // A missing activity or an empty or null list returns without closing any viewer already
        // open.
        if (parentActivity == null || avatars == null || avatars.isEmpty()) {
            return;
        }
        // Any open viewer is dismissed before the new one is built.
        closePhoto();
        FrameLayout root = new FrameLayout(parentActivity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(parentActivity);
        final TextView counter = new TextView(parentActivity);
        counter.setTextColor(Color.WHITE);
        // These paddings are raw pixels, not dp.
        counter.setPadding(32, 32, 32, 32);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read through the list reference on every call, so the page count is whatever
                // size the list has at that moment.
                return avatars.size();
            }

            @Override
            public boolean isViewFromObject(android.view.View view, Object object) {
                // Each page's key object is its view itself, as instantiateItem returns the view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new image view is made for each page the pager asks for, and destroyItem
                // removes pages it lets go.
                AvatarImageView image = new AvatarImageView(container.getContext());
                image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                AvatarObject avatar = avatars.get(position);
                // When an avatar has no main image, its thumbnail is shown instead.
                image.setImage(avatar.main != null ? avatar.main : avatar.thumbnail, null, null);
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((android.view.View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0: the third of five avatars shows "3 / 5".
                counter.setText((position + 1) + " / " + avatars.size());
            }
        });
        // Set here because page 0 is shown first without onPageSelected being called for it.
        counter.setText("1 / " + avatars.size());
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the pager fills the screen and the counter
        // sits top centre at its own size.
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Runs however the dialog goes away (back key, closePhoto, or a new open), clearing the
        // reference and telling the provider.
        dialog.setOnDismissListener(d -> {
            dialog = null;
            if (provider != null) {
                provider.willHidePhoto();
            }
        });
        dialog.show();
    }

    /**
     * Shows the photos on the device (paths of the entries) starting at index, with a choose button
     * that hands the shown one to the callback and closes the viewer. type and chatActivity are
     * not used by this viewer.
     */
    public void openPhotoForSelect(final ArrayList<org.jallavan.messenger.RGHMediaHelper.PhotoEntry> photos, int index, int type, final PhotoViewerCallback callback, Object chatActivity) {
        if (parentActivity == null || photos == null || photos.isEmpty()) {
            return;
        }
        closePhoto();
        // The index is clamped into the list: 7 with 3 photos gives 2, and -1 gives 0. A
        // one-element array lets the click lambda read it, and nothing here changes it afterwards.
        final int[] shown = {Math.max(0, Math.min(index, photos.size() - 1))};
        FrameLayout root = new FrameLayout(parentActivity);
        root.setBackgroundColor(Color.BLACK);
        final android.widget.ImageView image = new android.widget.ImageView(parentActivity);
        // The scale type is chosen by the callback's scaleToFill answer.
        image.setScaleType(callback != null && callback.scaleToFill() ? android.widget.ImageView.ScaleType.CENTER_CROP : android.widget.ImageView.ScaleType.FIT_CENTER);
        org.jallavan.messenger.RGHMediaHelper.PhotoEntry entry = photos.get(shown[0]);
        // imagePath, when set, is shown instead of path; the bitmap is decoded on the calling
        // thread before the dialog appears.
        image.setImageBitmap(ir.velsavan.iptv.helper.BitmapUtils.decodeScaledBitmap(entry.imagePath != null ? entry.imagePath : entry.path, 1280.0f, 1280.0f, false));
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView choose = new TextView(parentActivity);
        choose.setText(app.melvavio.main.R.string.profile_use_photo);
        choose.setTextColor(Color.WHITE);
        // Raw pixel paddings, as for the counter in openAvatars.
        choose.setPadding(48, 32, 48, 32);
        choose.setOnClickListener(v -> {
            // The viewer is closed first, so the callback runs with it gone; the message is always
            // null, since this photo comes from the device.
            closePhoto();
            if (callback != null) {
                callback.sendButtonPressed(shown[0], null);
            }
        });
        root.addView(choose, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));

        dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // There is no provider here, so dismissing only clears the reference.
        dialog.setOnDismissListener(d -> dialog = null);
        dialog.show();
    }

    public void closePhoto() {
        if (dialog != null) {
            // Clearing the field right after dismiss makes isVisible false at once.
            dialog.dismiss();
            dialog = null;
        }
    }
}
