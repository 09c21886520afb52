/*
 * Builds, when its view is created, a plain vertical list under an action bar: an optional row
 * that asks for the system gallery, then one row per device picture, labelled with its file name.
 * The paths are read from the media store on the calling thread, newest first, and capped. Each
 * row's tap closes the screen first and only then calls the listener held at that moment. The
 * result is always a list holding exactly one picture, and with no listener set a tap just closes
 * the screen.
 */
package ir.jallavan.rghapp.imageeditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.SendingMediaInfo;
import localization.StringResources;
import logging.ErrorLogger;

/**
 * The in-app photo picker: lists the device's newest pictures (MediaStore, newest first) and,
 * when allowed, a row that hands over to the system gallery. A tap on a picture gives it to the
 * PhotoSelectionListener and closes the screen.
 */
public class PhotoPickerFragment extends ActionBarHost {

    /** Hears the chosen pictures, or that the user asked for the system gallery instead. */
    public interface PhotoSelectionListener {
        void onPhotosSelected(ArrayList<SendingMediaInfo> photos);

        void onGalleryRequested();
    }

    /** How many of the newest pictures are listed. */
    private static final int MAX_PHOTOS = 100;

    /** Whether the row that opens the system gallery is shown. */
    private final boolean allowGallery;
    /**
     * May stay null; each tap checks it before calling.
     */
    private PhotoSelectionListener selectionListener;

    /**
     * Only allowGallery is kept; the other arguments change nothing in this picker.
     */
    public PhotoPickerFragment(boolean singlePhoto, boolean allowVideos, boolean allowGallery, boolean allowCaption, int maxSelection, Object chatActivity) {
        // One picture, no videos and no caption are what this plain picker offers anyway.
        this.allowGallery = allowGallery;
        fragmentName = "PhotoPickerFragment";
    }

    public void setSelectionListener(PhotoSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public View createView(Context context) {
        // The action bar goes in first, so it stays at the top above the scrolling list.
        actionBar = createActionBar(context);
        actionBar.setBackButtonImage(app.melvavio.main.R.drawable.ic_close_grey);
        actionBar.setTitle(StringResources.getString(app.melvavio.main.R.string.profile_pick_photo));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // A height of 0 with weight 1 gives the scroll view all the height left under the action
        // bar.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        if (allowGallery) {
            list.addView(row(context, StringResources.getString(app.melvavio.main.R.string.profile_open_gallery), v -> {
                // The listener is read into a local, and the screen is asked to finish before the
                // listener is called.
                PhotoSelectionListener target = selectionListener;
                finishFragment();
                if (target != null) {
                    target.onGalleryRequested();
                }
            }));
        }
        // One row per path from loadPhotoPaths, so there are at most MAX_PHOTOS picture rows; the
        // list is empty when nothing could be read, leaving only the gallery row if allowed.
        for (final String path : loadPhotoPaths(context)) {
            list.addView(row(context, new File(path).getName(), v -> {
                ArrayList<SendingMediaInfo> photos = new ArrayList<>();
                // Each tap builds a new list with this single path.
                photos.add(new SendingMediaInfo(path, false));
                PhotoSelectionListener target = selectionListener;
                finishFragment();
                if (target != null) {
                    target.onPhotosSelected(photos);
                }
            }));
        }
        fragmentView = root;
        return fragmentView;
    }

    private static View row(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(Color.BLACK);
        // Text sits on the right in right-to-left languages and on the left otherwise, always
        // centred vertically.
        row.setGravity(Gravity.CENTER_VERTICAL | (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The paddings are given in dp and converted to pixels for the screen's density.
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
        row.setOnClickListener(listener);
        return row;
    }

    /** The paths of the newest pictures on the device, newest first; empty when none can be read. */
    private ArrayList<String> loadPhotoPaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is asked for, ordered by DATE_TAKEN descending; the
        // try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            // A null cursor ends the loop at once, and reading stops once MAX_PHOTOS paths are
            // kept.
            while (cursor != null && cursor.moveToNext() && paths.size() < MAX_PHOTOS) {
                String path = cursor.getString(0);
                // Rows without a path are skipped and don't count towards the cap.
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return paths;
    }
}
