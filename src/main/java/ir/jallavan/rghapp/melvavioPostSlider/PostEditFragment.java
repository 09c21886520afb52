/*
 * Holds one draft post, the given pictures and an optional caption, and builds its screen in
 * createView: a preview with the caption box, then a side-scrolling strip of square pictures,
 * under an action bar with a Share item. share() reads the caption back from the preview, builds a
 * sending entry with a fresh random id and one media item per picture, adds it to the account's
 * sending list, and then asks MessengerManager to send that id. createView must run before share
 * for the typed caption to be used; without a preview the constructor's caption is sent.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.ralbefen.messenger.manager.MessengerManager;
import ir.velsavan.iptv.fragment.melvavio.MelvavioPostPreviewView;
import ir.velsavan.iptv.insta.InstaDraftManager;
import ir.velsavan.iptv.insta.MelvavioDraftManager;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.SendingMediaInfo;
import localization.StringResources;
import org.jallavan.messenger.RGHMediaHelper;

/**
 * The last step of composing a post: the picked pictures, each as cropped in the composer, and
 * the caption. Share puts the post in the account's sending queue (InstaDraftManager) and sends it
 * through MessengerManager, as a retry of a queued post is sent; the screen then closes.
 * SinglePostEditFragment and MultiPostEditFragment give it one picture or an ordered selection.
 */
public abstract class PostEditFragment extends ActionBarHost {

    /**
     * Menu id of the Share item; onItemClick compares against it, so it must stay different from
     * -1, which closes the screen.
     */
    static final int SHARE_ID = 1;

    /** The post being written: its pictures and caption. */
    protected final MelvavioDraftManager.MelvavioSendingPost sendingPost = new MelvavioDraftManager.MelvavioSendingPost();
    protected MelvavioPostPreviewView previewView;
    private ActionBarMenuItem shareButton;

    /**
     * Entries are appended to the draft's own list in the order given; the caption may be null,
     * which leaves the caption box empty.
     */
    protected PostEditFragment(ArrayList<RGHMediaHelper.PhotoEntry> entries, String caption) {
        fragmentType = FragmentType.Melvavio;
        fragmentName = getClass().getSimpleName();
        sendingPost.photoEntries.addAll(entries);
        sendingPost.caption = caption;
    }

    /** The post as the screen holds it. */
    public MelvavioDraftManager.MelvavioSendingPost getSendingPost() {
        return sendingPost;
    }

    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar bar = super.createActionBar(context);
        bar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        bar.setTitle(StringResources.getString(R.string.melvavioAddPostNewPost));
        shareButton = bar.createMenu().addTextItem(SHARE_ID, StringResources.getString(R.string.melvavioAddPostShare));
        shareButton.textView.setTypeface(ThemeUtils.getBoldTypeface());
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == SHARE_ID) {
                    share();
                }
            }
        });
        return bar;
    }

    @Override
    public View createView(Context context) {
        viewCreated = true;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));

        // Thumbnails are made once per entry and stored on the entry, so a second createView
        // reuses them.
        for (RGHMediaHelper.PhotoEntry entry : sendingPost.photoEntries) {
            if (entry.thumbBitmap == null) {
                entry.thumbBitmap = thumbnailOf(entry);
            }
        }
        previewView = new MelvavioPostPreviewView(context);
        // An empty post gets a preview with no pictures set, but the caption can still be typed.
        if (!sendingPost.photoEntries.isEmpty()) {
            previewView.setPost(sendingPost);
        }
        if (sendingPost.caption != null) {
            previewView.captionEditText.setText(sendingPost.caption);
        }
        content.addView(previewView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The pictures in their order, each as large as the screen is wide.
        HorizontalScrollView strip = new HorizontalScrollView(context);
        LinearLayout pictures = new LinearLayout(context);
        // Each picture is a square as wide as the screen; for example, a 1080px-wide display gives
        // 1080x1080 tiles, so the strip scrolls sideways one picture per screen width.
        int side = AndroidUtilities.displayMetrics.widthPixels;
        for (RGHMediaHelper.PhotoEntry entry : sendingPost.photoEntries) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cropped bitmap is shown when present; otherwise the small thumbnail is scaled
            // up, and an entry with neither shows an empty square.
            image.setImageBitmap(entry.bitmap != null ? entry.bitmap : entry.thumbBitmap);
            pictures.addView(image, new LinearLayout.LayoutParams(side, side));
        }
        strip.addView(pictures);
        content.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        FrameLayout frame = new FrameLayout(context);
        // The scroll area starts 56dp down so its top is not hidden under the action bar, which is
        // added afterwards and so drawn above it.
        frame.addView(scroll, LayoutHelper.createFrame(-1, -1, Gravity.TOP, 0, 56, 0, 0));
        // The action bar is placed inside this screen's frame instead of in the host's container,
        // so it must be switched off there before it is added here.
        actionBar.setAddToContainer(false);
        frame.addView(actionBar, LayoutHelper.createFrame(-1, -2, Gravity.TOP));
        fragmentView = frame;
        return fragmentView;
    }

    /**
     * Queues the post with its caption and pictures, asks for it to be sent, and closes the
     * screen. Does nothing when the post has no picture.
     */
    void share() {
        if (sendingPost.photoEntries.isEmpty()) {
            return;
        }
        // The typed caption is trimmed, so a caption of only spaces is sent as an empty string.
        sendingPost.caption = previewView != null ? previewView.captionEditText.getText().toString().trim() : sendingPost.caption;
        InstaDraftManager.SendingPostInsta queued = new InstaDraftManager.SendingPostInsta();
        // A random UUID is the only link between the queued entry and the send request below.
        queued.sendId = UUID.randomUUID().toString();
        queued.caption = sendingPost.caption;
        for (RGHMediaHelper.PhotoEntry entry : sendingPost.photoEntries) {
            // The media path prefers imagePath over path; width and height are only filled in when
            // a bitmap is held, otherwise they stay at SendingMediaInfo's defaults.
            SendingMediaInfo media = new SendingMediaInfo(entry.imagePath != null ? entry.imagePath : entry.path, entry.isVideo);
            if (entry.bitmap != null) {
                media.width = entry.bitmap.getWidth();
                media.height = entry.bitmap.getHeight();
            }
            queued.mediaList.add(media);
        }
        // The entry is added to the sending list before the send is requested by its id, which
        // keeps the same order a retry of an already queued post follows.
        InstaDraftManager.getInstance(currentAccount).sendingPosts.add(queued);
        MessengerManager.getInstance(currentAccount).retrySendingPost(queued.sendId);
        // The toast needs an activity; when the screen is already detached it is skipped, but the
        // post is still queued and the screen still closes.
        if (getParentActivity() != null) {
            Toast.makeText(getParentActivity(), StringResources.getString(R.string.melvavioAddPostSent), Toast.LENGTH_SHORT).show();
        }
        finishFragment();
    }

    /** A small copy of the picture (videos: none). */
    private static Bitmap thumbnailOf(RGHMediaHelper.PhotoEntry entry) {
        if (entry.bitmap != null) {
            // The bitmap is forced to a 56dp square, so a non-square picture is stretched; for
            // example, at density 3 it becomes 168x168.
            return Bitmap.createScaledBitmap(entry.bitmap, AndroidUtilities.dp(56), AndroidUtilities.dp(56), true);
        }
        // Videos and entries without a path get no thumbnail and keep null.
        if (entry.isVideo || entry.path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 decodes every eighth pixel in each direction: a 4000x3000 file comes out
        // about 500x375, using one sixty-fourth of the memory.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(entry.path, options);
    }
}
