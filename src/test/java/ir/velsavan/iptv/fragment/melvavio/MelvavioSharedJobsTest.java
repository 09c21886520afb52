/*
 * Robolectric tests for MelvavioDataManager: editing a post, opening sale and plain post screens,
 * the confirm dialog, and the static pendingTasks and pendingSliders queues. openAsPage signs in
 * as a phone acting for a named page, builds MainActivity and registers NotificationCenter
 * observers that log edit outcomes into heard, which the edit tests poll. Posts are created and
 * read back through MelvViews.callAs as a given page, so server state is checked separately from
 * the UI.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.SliderItem;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.InstaSaleFragment;
import ir.velsavan.iptv.fragment.PostFragment;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MessangerOutput;
import testsupport.MelvViews;
import testsupport.RxAwait;
import testsupport.TestBackend;

/** Post edits, opening posts, the shared confirm sheet and the pending queues of the photo network's data manager. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioSharedJobsTest {

    /**
     * Log of edit notifications, each "edited <id>" or "failed <id>". JUnit makes a new instance
     * for each test method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private MainActivity openAsPage(String phone, String page) throws Exception {
        MainActivity.fragmentStack.clear();
        MelvViews.signInAsPage(phone, page);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationCenter center = NotificationCenter.getInstance(0);
        // args[0] is logged as the post id; these are the strings the edit tests wait for.
        center.addObserver((id, account, args) -> heard.add("edited " + args[0]), NotificationCenter.melvavioPostEdited);
        center.addObserver((id, account, args) -> heard.add("failed " + args[0]), NotificationCenter.melvavioPostEditFailed);
        return main;
    }

    private static String addPost(String phone, String page, String caption) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("caption", caption);
        // Creates a post as that page and returns the id taken from the response's post object.
        return MelvViews.callAs("addPost", input, page, TestBackend.signIn(phone)).getAsJsonObject("post").get("id").getAsString();
    }

    private static JsonObject serverPost(String phone, String page, String word) throws Exception {
        JsonObject search = new JsonObject();
        search.addProperty("content", word);
        // Returns the first post that matches a content search for word; each test uses its own
        // word, so this is the post that test created.
        return MelvViews.callAs("getMelvavioPostsAlt4", search, page, TestBackend.signIn(phone))
                .getAsJsonArray("posts").get(0).getAsJsonObject();
    }

    // An edit makes the own post for sale at the server; the sale screen then shows its price, the post opens on its own screen, and the page's link items come back.
    @Test
    public void editedPostIsForSaleAndOpens() throws Exception {
        MainActivity main = openAsPage("989340000001", "page-m2-edit");
        String postId = addPost("989340000001", "page-m2-edit", "old words m2edit");
        MelvavioDataManager manager = MelvavioDataManager.getInstance(0);

        // As the asserts below read the arguments: new caption, false for showing comments, true
        // for sale, price "250000", then two strings.
        manager.editPost(new CompositeDisposable(), postId, "new words m2edit", false, true, "250000", new String[]{"red", "blue"});
        // The edit is asynchronous; the edited notification for this id marks its end.
        TestBackend.await(() -> heard.contains("edited " + postId));

        JsonObject post = serverPost("989340000001", "page-m2-edit", "m2edit");
        assertEquals("new words m2edit", post.get("caption").getAsString());
        assertTrue(post.get("is_for_sale").getAsBoolean());
        assertEquals("250000", post.get("sale_price").getAsString());
        assertFalse(post.get("allow_show_comment").getAsBoolean());

        manager.openSalePost(postId);
        // Runs queued main-thread work so the opened screen is in place before getLastFragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        InstaSaleFragment sale = (InstaSaleFragment) main.getLastFragment();
        // The sale screen must show the price through R.string.melvavioSalePrice formatted with
        // "250000".
        assertNotNull(MelvViews.containing(sale.getFragmentView(), main.getString(R.string.melvavioSalePrice, "250000")));

        // Opens the post from the sale screen, using the manager's cached copy as it stands after
        // the edit.
        manager.openPost(sale, manager.getCachedPost(postId));
        shadowOf(Looper.getMainLooper()).idle();
        // The second condition makes sure the sale screen is no longer the one on top.
        assertTrue(main.getLastFragment() instanceof PostFragment && !(main.getLastFragment() instanceof InstaSaleFragment));
        assertNotNull(MelvViews.containing(main.getLastFragment().getFragmentView(), "new words m2edit"));

        MessangerOutput<Melvavio.GetProfileLinkItemsOutput> links = RxAwait.first(manager.getProfileLinkItems("page-m2-edit"));
        // The page added no link items, so the list comes back empty.
        assertTrue(links.data.link_items.isEmpty());
    }

    // Another page's post is refused; listeners hear the failure and the post keeps its caption.
    @Test
    public void editOfOtherPagesPostFails() throws Exception {
        // The post is created before the app signs in as a different page, so page-m2-other owns
        // it.
        String postId = addPost("989340000003", "page-m2-other", "theirs m2refuse");
        openAsPage("989340000002", "page-m2-me");

        // Only a caption is given; the other four arguments are null.
        MelvavioDataManager.getInstance(0).editPost(new CompositeDisposable(), postId, "mine now", null, null, null, null);
        TestBackend.await(() -> heard.contains("failed " + postId));

        // Read back as the owning page: the refused edit left the caption as it was.
        assertEquals("theirs m2refuse", serverPost("989340000003", "page-m2-other", "m2refuse").get("caption").getAsString());
    }

    // The confirm sheet runs OK's action only on OK; cancel just closes it.
    @Test
    public void confirmSheetRunsOkOnlyOnOk() throws Exception {
        openAsPage("989340000004", "page-m2-confirm");
        List<String> done = new ArrayList<>();

        // The fourth argument is the OK action. The cancel button's label comes from
        // R.string.cancel2.
        MelvavioDataManager.showConfirmDialog(true, new android.text.SpannableString("Sure?"), "Yes", v -> done.add("ok"));
        MelvViews.tapInLatestDialog(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.cancel2));
        // Cancel must close the dialog without running the action.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(done.isEmpty());

        MelvavioDataManager.showConfirmDialog(true, new android.text.SpannableString("Sure?"), "Yes", v -> done.add("ok"));
        MelvViews.tapInLatestDialog("Yes");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one entry, so OK ran its action once and the earlier cancel added nothing.
        assertEquals(1, done.size());
    }

    // Queued tasks run once each, a task queued while running runs in the same call; the post grid cancels queued slider loads when it is left.
    @Test
    public void pendingQueuesAreDrained() throws Exception {
        MainActivity main = openAsPage("989340000005", "page-m2-queue");
        List<String> ran = new ArrayList<>();
        // The first task adds a second task to the same static queue while the queue is being
        // drained.
        MelvavioDataManager.pendingTasks.add(new PendingTask(() -> {
            ran.add("first");
            MelvavioDataManager.pendingTasks.add(new PendingTask(() -> ran.add("second")));
        }));
        MelvavioDataManager.getInstance(0).runPendingTasks();
        // Two runs and an empty queue show that one call keeps draining until the queue is empty,
        // tasks added along the way included, and runs each task once.
        assertEquals(2, ran.size());
        assertTrue(MelvavioDataManager.pendingTasks.isEmpty());

        // Opens the explore grid so that leaving it below starts its cleanup.
        MelvViews.tap(MelvViews.containing(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_explore)));
        shadowOf(Looper.getMainLooper()).idle();
        // A slider built on an empty disposable is enough to see whether it gets cancelled.
        SliderItem slider = new SliderItem(Disposables.empty());
        MelvavioDataManager.pendingSliders.add(slider);
        // Leaving the grid must cancel every queued slider and take it out of the queue.
        main.onBackPressed();
        assertTrue(slider.isCancelled());
        assertNull(MelvavioDataManager.pendingSliders.peek());
    }
}
