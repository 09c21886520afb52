/*
 * Exercises the story editor beyond basic editing: sending, the story strip shown afterwards, the
 * page's story ring, colour filters, hashtag and mention suggestions, and a poll shared in as a
 * widget. Every path goes through openEditor or pick. These write a blue PNG to the cache, hand it
 * to the editor the way the gallery or a shared widget does, and wait until the preview surface
 * exists. A live TestBackend server answers the sign-ins and story calls. Uploads run in the
 * background, so tests poll with TestBackend.await until the StoryUploader queue is empty before
 * ending. After each test, close() shuts every open screen.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.melvavio.main.R;
import ir.velsavan.iptv.UIView.InsStoryAvatarView;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.StoryUploader;
import ir.velsavan.iptv.model.MelvavioGalleryObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** More jobs of the story editor, opened on a picture picked in the story gallery. */
@RunWith(RobolectricTestRunner.class)
public class AddStoryFragmentJobsTest {

    /**
     * The page id is "page-" plus the phone number and is set as the user's own profile, so sent
     * stories land on it.
     */
    private MainActivity main;
    private String page;
    /**
     * Server token for the same phone, used to query the page's stories directly.
     */
    private String auth;
    private AddStoryFragment editor;
    /**
     * The editor's drawing surface; sticker lists, controls and the preview all hang off it.
     */
    private AddStoryFragment.StoryTextEditor canvas;

    @After
    public void close() {
        MsgViews.closeScreens();
    }

    /**
     * Runs whatever is queued on the main looper so posted UI work finishes before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in acting as a page of its own and picks a 64x48 picture as the story gallery hands it on. */
    private void openEditor(String phone) throws Exception {
        openEditor(phone, null);
    }

    /** As above; with a widget the editor is opened as a shared widget opens it (no screen does yet). */
    private void openEditor(String phone, ir.velsavan.iptv.model.WidgetStoryObject widget) throws Exception {
        // Clears the static stack so getLastFragment after the pick can only be the new editor.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        // signInApp signs the app in, while signIn returns a separate token the test uses for its
        // own server calls.
        auth = TestBackend.signIn(phone);
        page = "page-" + phone;
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = page;
        // The editor reads the own profile from preferences; without this id the story would have
        // no page to go to.
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(widget);
    }

    /** Picks a 64x48 picture as the story gallery hands it on (or as a widget opens it) and waits for the editor. */
    private void pick(ir.velsavan.iptv.model.WidgetStoryObject widget) throws Exception {
        // A 64x48 blue PNG is written to the cache directory so the editor loads it from a real
        // file path.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("story", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MelvavioGalleryObject picked = new MelvavioGalleryObject();
        picked.path = file.getAbsolutePath();
        // With no widget the gallery callback opens the editor; otherwise the editor is presented
        // directly with the widget, false and 1f as a shared widget passes them.
        if (widget == null) {
            new StoryEditorGalleryCallback(main).onItemSelected(picked);
        } else {
            main.presentFragment(new AddStoryFragment(picked.path, false, widget, 1f));
        }
        idle();
        editor = (AddStoryFragment) main.getLastFragment();
        // Picks the first StoryTextEditor in the editor's view tree; every sticker and control
        // query below goes through it.
        canvas = MelvViews.first(editor.getFragmentView(), AddStoryFragment.StoryTextEditor.class);
        // The editor builds its preview (and the filter a story is made from) 200 ms after it has
        // measured the picture; a tap on send before that is lost.
        TestBackend.await(() -> MelvViews.first(canvas, GLSurfaceView.class) != null || MelvViews.first(canvas, TextureView.class) != null);
    }

    /** The page's stories as the server lists them. */
    private JsonArray serverStories() throws Exception {
        // Queries getProfilesStoryList for the page with the test's own token, so the check reads
        // the server's state rather than the app's.
        JsonObject input = new JsonObject();
        input.addProperty("target_profile_id", page);
        return TestBackend.call("getProfilesStoryList", input, auth).getAsJsonArray("stories");
    }

    // The send button builds the story from the edited picture, uploads it and adds it to the page.
    @Test
    public void sendUploadsTheStoryToThePageAndOpensTheStoryStrip() throws Exception {
        openEditor("989350000001");
        editor.getFragmentView().findViewById(R.id.story_send_button).performClick();
        // The editor closes first, then the server list is polled; the lambda returns false on
        // errors so a failed call just retries until await gives up.
        TestBackend.await(() -> !(main.getLastFragment() instanceof AddStoryFragment));
        TestBackend.await(() -> {
            try {
                return serverStories().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // After sending, the app shows LiveStreamFragment, which is the story strip.
        assertTrue(main.getLastFragment() instanceof LiveStreamFragment);
        assertEquals(page, serverStories().get(0).getAsJsonObject().get("profile_id").getAsString());
        // Waits for the uploader to finish so no background upload runs into the next test.
        TestBackend.await(() -> StoryUploader.getInstance(0).getPending().isEmpty());
    }

    // The screen after sending shows the story just sent, as the story viewer does.
    @Test
    public void sendingShowsTheNewStoryInTheViewer() throws Exception {
        openEditor("989640000041");
        editor.getFragmentView().findViewById(R.id.story_send_button).performClick();
        TestBackend.await(() -> main.getLastFragment() instanceof LiveStreamFragment);
        // "1/1" is the strip's position label: the first of one story.
        assertNotNull(MelvViews.exact(main.getLastFragment().getFragmentView(), "1/1"));
        TestBackend.await(() -> StoryUploader.getInstance(0).getPending().isEmpty());
    }

    /** Sends a story of a picked picture from the editor and waits until it is up. */
    private void sendStory() throws Exception {
        // Picks a new picture into the already running activity instead of rebuilding it, so the
        // page keeps what it had loaded.
        pick(null);
        editor.getFragmentView().findViewById(R.id.story_send_button).performClick();
        TestBackend.await(() -> main.getLastFragment() instanceof LiveStreamFragment);
        TestBackend.await(() -> StoryUploader.getInstance(0).getPending().isEmpty());
    }

    /** Goes back to the main list, opens the own page and taps its ring once it shows a story; answers the stories screen. */
    private View openRing() throws Exception {
        // Closes all screens back to the main list before opening the own page by its row label.
        MsgViews.closeScreens();
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_my_page)).performClick();
        InsStoryAvatarView avatar = MsgViews.top().getFragmentView().findViewById(R.id.imageView);
        // The ring becomes UNCLICKED or CLICKED only once the page knows it has stories; clicking
        // before that would not open the stories screen.
        TestBackend.await(() -> avatar.getStatus() == InsStoryAvatarView.Status.UNCLICKED || avatar.getStatus() == InsStoryAvatarView.Status.CLICKED);
        avatar.performClick();
        TestBackend.await(() -> MsgViews.top() instanceof LiveStreamFragment);
        return MsgViews.top().getFragmentView();
    }

    // A second story sent shows after the first on the screen after sending and at the page's ring, which had loaded the first.
    @Test
    public void aSecondStoryShowsWithTheFirstAtTheRing() throws Exception {
        // openWithOwnPage signs in and opens the activity on a page of its own, so the ring has a
        // page to load.
        main = MsgViews.openWithOwnPage("989740000011");
        sendStory();
        assertNotNull(MelvViews.exact(openRing(), "1/1"));
        sendStory();
        // Straight after the second send, the strip shows both stories and sits on the second:
        // "2/2".
        assertNotNull(MelvViews.exact(MsgViews.top().getFragmentView(), "2/2"));
        View stories = openRing();
        // Reopening the ring starts from the first of two, "1/2", so the ring must have refreshed
        // past the single story it had loaded.
        TestBackend.await(() -> MelvViews.exact(stories, "1/2") != null);
    }

    // The ring draws the sent story's picture, which the server serves from the uploaded bytes.
    @Test
    public void theRingDrawsTheSentStorysPicture() throws Exception {
        main = MsgViews.openWithOwnPage("989740000021");
        sendStory();
        android.widget.ImageView picture = MelvViews.first(openRing(), android.widget.ImageView.class);
        // The image is filled asynchronously; a BitmapDrawable appears only once the picture is
        // downloaded and decoded.
        TestBackend.await(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** The renderer the preview is drawn with (the GLSurfaceView one under this host). */
    private ir.jallavan.rghapp.GLMediaRenderer preview() throws Exception {
        // Reads the editor's glRenderer2 field, which holds the renderer whose filter type the
        // test checks.
        java.lang.reflect.Field field = AddStoryFragment.class.getDeclaredField("glRenderer2");
        field.setAccessible(true);
        return (ir.jallavan.rghapp.GLMediaRenderer) field.get(editor);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A swipe moves the preview to the next colour filter and shows its name for a second.
    @Test
    public void swipingPicksTheNextFilterAndShowsItsNameForASecond() throws Exception {
        openEditor("989350000002");
        ViewPager pager = MelvViews.first(editor.getFragmentView(), ViewPager.class);
        // Moves one page without animation, so the filter changes on the next idle and not over
        // several frames.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        idle();
        assertEquals(ir.jallavan.rghapp.RGHFilter.FilterType.BlackAndWhite, preview().getFilterType());
        // The filter's name is shown on the canvas as a TextView whose text is the enum constant's
        // name.
        TextView name = findText(canvas, "BlackAndWhite");
        assertTrue(name.isShown());
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        idle();
        assertEquals(ir.jallavan.rghapp.RGHFilter.FilterType.Greish, preview().getFilterType());
        // The label counts as gone once it is hidden or faded to alpha 0; the same view is then
        // reused, and its text changes to the new filter's name.
        TestBackend.await(() -> !name.isShown() || name.getAlpha() == 0f);
        assertEquals("Greish", name.getText().toString());
    }

    /**
     * Reads a field of the canvas by name through reflection, for parts the test cannot reach
     * directly.
     */
    private Object editorField(String name) throws Exception {
        java.lang.reflect.Field field = AddStoryFragment.StoryTextEditor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    // The hashtag sticker editor suggests the hashtags earlier stories used; a tap takes one.
    @Test
    public void theHashtagEditorSuggestsTagsUsedBeforeAndATapTakesOne() throws Exception {
        // Posts a story from another page with a hashtag widget, so "fragspringtime" is a tag used
        // earlier that the suggestions can return.
        JsonObject hashtag = new JsonObject();
        hashtag.addProperty("hashtag", "fragspringtime");
        JsonObject widget = new JsonObject();
        widget.add("hashtag", hashtag);
        JsonArray widgets = new JsonArray();
        widgets.add(widget);
        JsonObject story = new JsonObject();
        story.addProperty("profile_id", "page-989350000004");
        story.addProperty("file_id", "file-spring");
        story.add("widget_story_list", widgets);
        TestBackend.call("addStory", story, TestBackend.signIn("989350000004"));
        openEditor("989350000003");
        EditText field = openTagEditor(StoryEntityItem.StoryEntityTypeEnum.hashtagPreview);
        UI_melvavioSuggestionRow row = (UI_melvavioSuggestionRow) editorField("hashtagRowPrimary");
        assertTrue(row.rootView.isShown());
        // The typed prefix "#fragspr" narrows the suggestions to the one earlier tag;
        // takeFirstSuggestion waits until exactly one is listed.
        field.setText("#fragspr");
        takeFirstSuggestion(row);
        assertTrue(field.getText().toString().contains("fragspringtime"));
    }

    /** Opens the sticker picker, picks the hashtag or mention sticker and answers its text field. */
    private EditText openTagEditor(StoryEntityItem.StoryEntityTypeEnum preview) throws Exception {
        // Child 2 of the edit controls opens the sticker picker; the picker is built lazily, hence
        // the null check in the wait.
        canvas.editControls.getChildAt(2).performClick();
        TestBackend.await(() -> canvas.stickerPicker != null && canvas.stickerPicker.isOpen());
        // Clicks every sticker preview of the given type; the hashtag and mention stickers both
        // open the same hashtagEditText field.
        for (StoryEntityView view : all(canvas.stickerPicker)) {
            if (view.entityItem != null && view.entityItem.storyEntityType == preview) {
                view.performClick();
            }
        }
        idle();
        EditText field = (EditText) editorField("hashtagEditText");
        assertTrue(field.isShown());
        return field;
    }

    /** Waits for one suggestion in the row and taps it. */
    private static void takeFirstSuggestion(UI_melvavioSuggestionRow row) throws Exception {
        // The row is measured and laid out by hand at 1080x400 so the RecyclerView binds a view
        // holder for position 0; without a layout it returns none and the click would throw.
        TestBackend.await(() -> row.recyclerView.getAdapter().getItemCount() == 1);
        row.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        row.recyclerView.layout(0, 0, 1080, 400);
        row.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    // The mention sticker editor suggests pages by username; a tap takes one.
    @Test
    public void theMentionEditorSuggestsPagesByUsername() throws Exception {
        // Posts a story from page-989350000007 so that page exists on the server and can be found
        // by its username.
        JsonObject story = new JsonObject();
        story.addProperty("profile_id", "page-989350000007");
        story.addProperty("file_id", "file-mention");
        TestBackend.call("addStory", story, TestBackend.signIn("989350000007"));
        openEditor("989350000006");
        EditText field = openTagEditor(StoryEntityItem.StoryEntityTypeEnum.mentionPreview);
        UI_melvavioSuggestionRow row = (UI_melvavioSuggestionRow) editorField("suggestionRow");
        assertTrue(row.rootView.isShown());
        field.setText("@USER989350000007");
        takeFirstSuggestion(row);
        // The suggestion replaces the upper-case text typed with the lower-case username it found.
        assertEquals("@user989350000007", field.getText().toString());
    }

    /**
     * Collects every StoryEntityView under a view, depth first, including the view itself.
     */
    private static java.util.List<StoryEntityView> all(View view) {
        java.util.List<StoryEntityView> found = new java.util.ArrayList<>();
        if (view instanceof StoryEntityView) {
            found.add((StoryEntityView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    // A poll shared into a new story is placed as a fixed poll sticker carrying its question.
    @Test
    public void aSharedPollIsPlacedAsAFixedSticker() throws Exception {
        ir.velsavan.iptv.model.StoryPollObject poll = new ir.velsavan.iptv.model.StoryPollObject();
        poll.question = "Tea or coffee?";
        poll.choices_list.add("Tea");
        poll.choices_list.add("Coffee");
        ir.velsavan.iptv.model.StoryPositionObject position = new ir.velsavan.iptv.model.StoryPositionObject();
        // Position values are fractions of the canvas: centred at 0.5, 0.5 and taking 0.6 of the
        // width and 0.3 of the height.
        position.x = 0.5;
        position.y = 0.5;
        position.width = 0.6;
        position.height = 0.3;
        openEditor("989350000005", new ir.velsavan.iptv.model.WidgetStoryObject(poll, position));
        assertEquals(1, canvas.entityViews.size());
        StoryEntityView sticker = canvas.entityViews.get(0);
        assertEquals(StoryEntityItem.StoryEntityTypeEnum.pollShare, sticker.entityItem.storyEntityType);
        assertEquals("Tea or coffee?", sticker.entityItem.pollObject.question);
        // A widget shared in is pinned: the sticker carries the shared question and is marked as
        // having a fixed position.
        assertTrue(sticker.hasFixedPosition);
    }
}
