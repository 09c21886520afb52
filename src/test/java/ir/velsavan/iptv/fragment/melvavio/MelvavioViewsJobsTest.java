/*
 * Robolectric tests for photo-network views shown inside other screens: SendingPostRowView,
 * MelvavioPostPreviewView in SinglePostEditFragment, PostTagLayout, the IconTitleSubtitleView
 * empty states of MelvavioProfileListFragment, ShareToStoryView and CenterSmoothScroller. Most
 * tests build MainActivity signed in as a page and place a view either in a presented fragment or
 * in a FrameLayout set as the activity's content. They then drive it with clicks, touch events or
 * looper idling and check visibility, text, and queue or server state. queued adds a post to
 * InstaDraftManager's shared sendingPosts list, which the row and retry paths read.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import ir.jallavan.rghapp.melvavioPostSlider.RGHPostTagView;
import ir.jallavan.rghapp.melvavioPostSlider.SinglePostEditFragment;
import ir.jallavan.rghapp.melvavioPostSlider.TagTarget;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.insta.InstaDraftManager;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.SendingMediaInfo;
import ir.jallavan.rghapp.components.TagPoint;
import org.jallavan.messenger.RGHMediaHelper;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** Views of the photo network that other screens show: sending rows, post preview, tags, empty states, share row, centring scroller. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioViewsJobsTest {

    /**
     * Clears the static fragment stack, signs in as the phone acting for the page, and builds the
     * activity.
     */
    private MainActivity open(String phone, String page) throws Exception {
        MainActivity.fragmentStack.clear();
        MelvViews.signInAsPage(phone, page);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static InstaDraftManager.SendingPostInsta queued(String sendId, String caption, boolean failed) {
        InstaDraftManager.SendingPostInsta post = new InstaDraftManager.SendingPostInsta();
        post.sendId = sendId;
        post.caption = caption;
        post.hasError = failed;
        // 40 is the value the sending-row test expects back from the progress bar.
        post.progress = 40;
        SendingMediaInfo media = new SendingMediaInfo();
        // The path points to no file; the retry test replaces it with a real picture.
        media.path = "/nowhere/" + sendId + ".jpg";
        post.mediaList.add(media);
        InstaDraftManager.getInstance(0).sendingPosts.add(post);
        return post;
    }

    // A failed post's row says so; its options sheet retries the post, which the server then publishes and the queue drops.
    @Test
    public void failedPostRowRetriesFromSheet() throws Exception {
        MainActivity main = testsupport.MsgViews.openWithOwnPage("989340000011");
        InstaDraftManager.SendingPostInsta post = queued("m2-send-1", "retried m2send", true);
        // The post's picture, which the retry uploads.
        java.io.File picture = java.io.File.createTempFile("m2send", ".jpg", main.getCacheDir());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 40 by 40 JPEG at quality 90 is written so the retry has real image bytes to
            // upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        post.mediaList.get(0).path = picture.getAbsolutePath();
        SendingPostRowView row = new SendingPostRowView(main);
        row.setObject(post);

        // A failed post shows this fixed status text and its option button, and hides the progress
        // bar as INVISIBLE, not GONE.
        assertEquals("خطا در ارسال", row.statusText.getText().toString());
        assertEquals(View.VISIBLE, row.optionButton.getVisibility());
        assertEquals(View.INVISIBLE, row.progressBar.getVisibility());
        row.optionButton.performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioRetrySendPost));

        // The queue drops the post once sending ends, so this waits for the retried upload to
        // finish.
        TestBackend.await(() -> InstaDraftManager.getInstance(0).getSendingPost("m2-send-1") == null);
        JsonObject search = new JsonObject();
        search.addProperty("content", "m2send");
        JsonArray posts = TestBackend.call("getMelvavioPostsAlt4", search, TestBackend.signIn("989340000011")).getAsJsonArray("posts");
        // Exactly one server post carries the word, so the retry published the post once.
        assertEquals(1, posts.size());
    }

    // A row still sending shows its progress and its cancel button takes the post out of the queue.
    @Test
    public void sendingPostRowCancels() throws Exception {
        MainActivity main = open("989340000012", "page-m2-cancel");
        InstaDraftManager.SendingPostInsta post = queued("m2-send-2", "cancelled", false);
        SendingPostRowView row = new SendingPostRowView(main);
        row.setObject(post);

        // The row shows the 40 set by queued and hides the status line completely while the post
        // is sending.
        assertEquals(40, row.progressBar.getProgress());
        assertEquals(View.GONE, row.statusText.getVisibility());
        // Nothing is awaited, so cancelling takes the post out of the queue at once.
        row.cancelButton.performClick();
        assertNull(InstaDraftManager.getInstance(0).getSendingPost("m2-send-2"));
    }

    // The editor's preview marks a video and refuses a 16th '#' in the caption.
    @Test
    public void postPreviewMarksVideoAndLimitsHashtags() throws Exception {
        MainActivity main = open("989340000013", "page-m2-preview");
        // The path ends in .mp4 and the last argument is true; the preview must treat this entry
        // as a video.
        RGHMediaHelper.PhotoEntry entry = new RGHMediaHelper.PhotoEntry(0, 0, 0, "/nowhere/clip.mp4", 0, true);
        entry.thumbBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The entry gets an 8 by 8 thumbnail before the editor opens.
        main.presentFragment(new SinglePostEditFragment(0, entry, null));
        shadowOf(Looper.getMainLooper()).idle();
        MelvavioPostPreviewView preview = MelvViews.first(main.getLastFragment().getFragmentView(), MelvavioPostPreviewView.class);

        assertEquals(View.VISIBLE, preview.videoIconView.getVisibility());
        assertEquals(View.INVISIBLE, preview.albumIconView.getVisibility());
        // Builds "#t0 #t1 ... #t14 ": fifteen hashtags, each followed by a space.
        StringBuilder fifteen = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            fifteen.append("#t").append(i).append(' ');
        }
        preview.captionEditText.setText(fifteen);
        // A sixteenth '#' is refused, so the text stays exactly the fifteen tags.
        preview.captionEditText.append("#more");
        assertEquals(fifteen.toString(), preview.captionEditText.getText().toString());
        // Text without a '#' can still be added after the limit is reached.
        preview.captionEditText.append("plain");
        assertTrue(preview.captionEditText.getText().toString().endsWith("plain"));
    }

    /**
     * A tap: down, then up 40 ms later at the same point. Both events go straight to the view, not
     * through the window.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
    }

    // A photo's tags are laid on it; while a tag waits for its page the others are locked, a tap cancels it, and a tap on the photo asks for a new tag there.
    @Test
    public void tagLayoutPlacesCancelsAndAsksForTags() throws Exception {
        MainActivity main = open("989340000014", "page-m2-tags");
        RGHMediaHelper.PhotoEntry entry = new RGHMediaHelper.PhotoEntry(0, 1, 0, "/nowhere/p.jpg", 0, false);
        TagTarget friend = new TagTarget();
        friend.profile = new MelvavioProfileObject();
        friend.profile.id = "page-m2-friend";
        friend.profile.username = "friend_m2";
        // A complete tag for the friend's page at 100,100.
        entry.tempTaggedProfiles.put(friend, new TagPoint(100, 100));
        // The null key is a tag still waiting for its page; while it waits, the other tags are
        // locked.
        entry.tempTaggedProfiles.put(null, new TagPoint(200, 200));
        List<String> heard = new ArrayList<>();
        PostTagLayout layout = new PostTagLayout(main);
        layout.setActionListener(new PostTagLayout.TagActionListener() {
            @Override
            public void onTagTapped(TagPoint point, int photoIndex) {
                heard.add("tap " + (int) point.x + "," + (int) point.y + " on " + photoIndex);
            }

            @Override
            public void onTagRemoved(int photoIndex) {
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        FrameLayout host = new FrameLayout(main);
        // A 600 by 600 size keeps the taps at 500,40 inside the layout and away from both tags.
        host.addView(layout, new FrameLayout.LayoutParams(600, 600));
        main.setContentView(host);
        // 3 is the photo index that onTagTapped reports back.
        layout.setEntry(entry, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, layout.getChildCount());
        List<TagTarget> shown = new ArrayList<>();
        // Child 0 is not a tag view; the two tags are children 1 and 2, in no fixed order, so they
        // are collected and looked up by object.
        for (int i = 1; i < layout.getChildCount(); i++) {
            shown.add(((RGHPostTagView) layout.getChildAt(i)).getPostTagObject());
        }
        assertTrue(shown.contains(friend) && shown.contains(null));
        RGHPostTagView friendTag = (RGHPostTagView) layout.getChildAt(1 + shown.indexOf(friend));
        // The friend's tag is locked while the null tag waits.
        assertFalse(friendTag.isTouchable());
        // A tap away from the tags while one waits cancels it. The listener hears cancel, the null
        // key leaves the entry, its view is removed (3 children drop to 2), and the friend's tag
        // unlocks.
        touch(layout, 500, 40);
        assertEquals("cancel", heard.get(0));
        assertFalse(entry.tempTaggedProfiles.containsKey(null));
        assertEquals(2, layout.getChildCount());
        assertTrue(friendTag.isTouchable());

        // With no tag waiting, the same tap now asks for a new tag at 500,40 on photo 3.
        touch(layout, 500, 40);
        assertEquals("tap 500,40 on 3", heard.get(1));
    }

    private static IconTitleSubtitleView emptyState(View view) {
        return MelvViews.first(view, IconTitleSubtitleView.class);
    }

    // An empty blocked list says no page is blocked, with no icon; an empty followers list shows the icon only.
    @Test
    public void emptyListsShowTheirEmptyState() throws Exception {
        MainActivity main = open("989340000015", "page-m2-empty");
        main.presentFragment(new MelvavioProfileListFragment(MelvavioProfileListFragment.TYPE_BLOCKED));
        View blocked = main.getLastFragment().getFragmentView();
        // Waits for the list to load and its empty state to be shown.
        TestBackend.await(() -> emptyState(blocked) != null && emptyState(blocked).isShown());
        IconTitleSubtitleView state = emptyState(blocked);
        assertEquals(main.getString(R.string.melvavioNoBlockedProfiles), state.subtitleView.getText().toString());
        // The blocked list shows its subtitle text, and its icon is GONE.
        assertEquals(View.GONE, state.iconView.getVisibility());

        main.onBackPressed();
        // After going back, the followers screen is opened by tapping its label.
        MelvViews.tap(MelvViews.containing(main.getWindow().getDecorView(), main.getString(R.string.screen_followers)));
        View followers = main.getLastFragment().getFragmentView();
        TestBackend.await(() -> emptyState(followers) != null && emptyState(followers).isShown());
        assertEquals(View.VISIBLE, emptyState(followers).iconView.getVisibility());
        // The followers list shows its icon and an empty subtitle.
        assertEquals("", emptyState(followers).subtitleView.getText().toString());
    }

    // The share-to-story row names the action for the signed-in user.
    @Test
    public void shareToStoryRowShowsItsTitle() throws Exception {
        MainActivity main = open("989340000016", "page-m2-share");
        ShareToStoryView row = new ShareToStoryView(main);
        // wrap makes the row the activity's content, and the title is searched from that host.
        assertNotNull(MelvViews.containing(wrap(main, row), main.getString(R.string.melvavioSharePostToStory)));
        assertNotNull(row.avatarView);
    }

    /**
     * Replaces the activity's content with a FrameLayout holding view and returns that host.
     */
    private static View wrap(MainActivity main, View view) {
        FrameLayout host = new FrameLayout(main);
        host.addView(view);
        main.setContentView(host);
        return host;
    }

    // The centring scroller brings a far row to the middle of the list.
    @Test
    public void centerScrollerCentresTheRow() throws Exception {
        MainActivity main = open("989340000017", "page-m2-scroll");
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Every row is full width and 100 px tall.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                // 60 rows of 100 px come to 6000 px, far more than the 500 px list shows, so row
                // 30 starts off screen.
                return 60;
            }
        });
        FrameLayout host = new FrameLayout(main);
        // The list is 500 px tall, so its vertical middle is at 250.
        host.addView(list, new FrameLayout.LayoutParams(400, 500));
        main.setContentView(host);
        shadowOf(Looper.getMainLooper()).idle();

        CenterSmoothScroller scroller = new CenterSmoothScroller(main);
        scroller.setTargetPosition(30);
        list.getLayoutManager().startSmoothScroll(scroller);
        // Moves the clock on in 16 ms steps, at most 100 steps (1.6 s), until the scroller stops.
        for (int i = 0; i < 100 && scroller.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View row = list.getLayoutManager().findViewByPosition(30);
        assertNotNull(row);
        // Row 30's centre is (top + bottom) / 2; centred in 500 px, a 100 px row runs from 200 to
        // 300, giving 250 within 2 px.
        assertEquals(250, (row.getTop() + row.getBottom()) / 2, 2);
    }
}
