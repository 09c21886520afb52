/*
 * Exercises the tag-people screen directly on a draft post holding one media entry.
 * searchFromPhoto builds the draft, presents the screen and waits until the photo's PostTagLayout
 * is laid out. It then taps the layout and requires the action bar's SearchFieldView to be
 * visible, and the tests build on that state. Tags are read back from the entry's
 * tempTaggedProfiles map of TagTarget to TagPoint, so the tests check the screen's effect on the
 * shared draft object rather than on its views.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.melvavio.PostTagLayout;
import ir.velsavan.iptv.fragment.melvavio.SearchFieldView;
import ir.velsavan.iptv.insta.MelvavioDraftManager;
import org.jallavan.messenger.RGHMediaHelper;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The tag-people screen, opened on a draft as the post composer would (none opens it yet). */
@RunWith(RobolectricTestRunner.class)
public class MelvavioTagPeopleFragmentJobsTest {

    /**
     * Sends a down and then an up at the same point and timestamp through dispatchTouchEvent,
     * which together read as a tap. x and y are in the view's own coordinates. Each event is
     * recycled after dispatch, because obtain takes it from a pool.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Opens the tag screen on the photo and taps it, which shows the page search. */
    private static MelvavioTagPeopleFragment searchFromPhoto(MainActivity main, RGHMediaHelper.PhotoEntry photo) throws Exception {
        // The draft holds the caller's entry object itself, so tags the screen adds are read back
        // through photo by the caller.
        MelvavioDraftManager.MelvavioSendingPost post = new MelvavioDraftManager.MelvavioSendingPost();
        post.photoEntries.add(photo);
        MelvavioTagPeopleFragment screen = new MelvavioTagPeopleFragment(post);
        main.presentFragment(screen);

        TestBackend.await(() -> {
            MsgViews.layout(screen.getFragmentView(), 2400);
            return MelvViews.first(screen.getFragmentView(), PostTagLayout.class) != null;
        });
        // The tap lands at 60,80 inside the tag layout; a page picked later is tagged at this
        // point.
        tap(MelvViews.first(screen.getFragmentView(), PostTagLayout.class), 60, 80);
        // The test fails here if the tap did not open search, rather than timing out later while
        // waiting for rows.
        assertEquals(View.VISIBLE, MelvViews.first(screen.getActionBar(), SearchFieldView.class).getVisibility());
        return screen;
    }

    // A tap on the photo opens the search; the page picked from the results is tagged at the tapped point and kept on done.
    @Test
    public void pickedPageIsTaggedOnPhoto() throws Exception {
        // Signing in the second account and fetching its page list gives the search a page named
        // user followed by that account's number.
        TestBackend.call("getMelvavioProfileListAlt6", new JsonObject(), TestBackend.signIn("989310001062"));
        MainActivity main = MsgViews.open("989310001061", null);
        // This entry differs from the video entry below only in the second argument and the last,
        // which is false here and true there.
        RGHMediaHelper.PhotoEntry photo = new RGHMediaHelper.PhotoEntry(0, 1, 0, null, 0, false);
        MelvavioTagPeopleFragment screen = searchFromPhoto(main, photo);
        SearchFieldView search = MelvViews.first(screen.getActionBar(), SearchFieldView.class);
        search.editText.setText("user989310001062");
        // Waits until the row with that username is a ProfileItemView, so the tap below hits a
        // result row rather than some other kind of row.
        TestBackend.await(() -> MsgViews.row(screen, "user989310001062") instanceof ir.velsavan.iptv.fragment.melvavio.ProfileItemView);
        MsgViews.tapRow("user989310001062");

        // Picking the row added exactly one TagTarget, whose profile is the searched page, with a
        // non-null point.
        assertEquals(1, photo.tempTaggedProfiles.size());
        Map.Entry<ir.jallavan.rghapp.melvavioPostSlider.TagTarget, ir.jallavan.rghapp.components.TagPoint> tag = photo.tempTaggedProfiles.entrySet().iterator().next();
        assertEquals("user989310001062", tag.getKey().profile.username);
        assertNotNull(tag.getValue());
        // Menu item 1 is the done action. Afterwards the screen is off the static stack and the
        // tag is still on the entry, so done keeps the tags rather than clearing them.
        screen.getActionBar().createMenu().getItem(1).performClick();
        assertFalse(MainActivity.fragmentStack.contains(screen));
        assertEquals(1, photo.tempTaggedProfiles.size());
    }

    // Back while the search opened by a tap on the photo is still empty closes the search only: the screen stays open.
    @Test
    public void backClosesEmptySearchOnly() throws Exception {
        MainActivity main = MsgViews.open("989940001011", null);
        RGHMediaHelper.PhotoEntry photo = new RGHMediaHelper.PhotoEntry(0, 1, 0, null, 0, false);
        MelvavioTagPeopleFragment screen = searchFromPhoto(main, photo);
        SearchFieldView search = MelvViews.first(screen.getActionBar(), SearchFieldView.class);
        // Back is pressed while the search field is still empty.
        main.onBackPressed();

        // The search view is GONE but the screen is still on the fragment stack, so the search
        // consumed the back press.
        assertEquals(View.GONE, search.getVisibility());
        assertTrue(MainActivity.fragmentStack.contains(screen));
    }

    // A video's tags are listed by username; the remove button takes the tag off the video.
    @Test
    public void videoTagIsListedAndRemoved() throws Exception {
        MainActivity main = MsgViews.open("989310001071", null);
        // The last argument true makes this entry a video. Its tags are expected as TagProfileView
        // rows rather than points on the image.
        RGHMediaHelper.PhotoEntry video = new RGHMediaHelper.PhotoEntry(0, 2, 0, null, 0, true);
        ir.jallavan.rghapp.melvavioPostSlider.TagTarget friend = new ir.jallavan.rghapp.melvavioPostSlider.TagTarget();
        friend.profile = new ir.velsavan.iptv.model.MelvavioProfileObject();
        friend.profile.id = "page-friend1071";
        friend.profile.username = "friend1071";
        // The tag has no point, so the map value is null. The screen must list the tag from the
        // key's profile alone.
        video.tempTaggedProfiles.put(friend, null);
        MelvavioDraftManager.MelvavioSendingPost post = new MelvavioDraftManager.MelvavioSendingPost();
        post.photoEntries.add(video);
        MelvavioTagPeopleFragment screen = new MelvavioTagPeopleFragment(post);
        main.presentFragment(screen);

        TestBackend.await(() -> {
            MsgViews.layout(screen.getFragmentView(), 2400);
            return MelvViews.first(screen.getFragmentView(), ir.velsavan.iptv.fragment.melvavio.TagProfileView.class) != null;
        });
        ir.velsavan.iptv.fragment.melvavio.TagProfileView row = MelvViews.first(screen.getFragmentView(), ir.velsavan.iptv.fragment.melvavio.TagProfileView.class);
        assertNotNull(MsgViews.text(row, "friend1071"));
        // Removal changes the draft's map at once, so the assertion right after the click does not
        // wait. The row's disappearance from the view is awaited afterwards.
        row.removeButton.performClick();

        assertTrue(video.tempTaggedProfiles.isEmpty());
        TestBackend.await(() -> {
            MsgViews.layout(screen.getFragmentView(), 2400);
            return MelvViews.first(screen.getFragmentView(), ir.velsavan.iptv.fragment.melvavio.TagProfileView.class) == null;
        });
    }
}
