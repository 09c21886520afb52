/*
 * Covers the story editor's core editing. Text stickers are typed and confirmed, dragged onto the
 * trash or moved elsewhere. Strokes are drawn and undone. Clock, poll and quiz stickers are placed
 * from the picker, and back closes the picker before the editor. openEditor clears the static
 * fragment stack, signs in as a page of its own, writes a red PNG to the cache and hands it to
 * StoryEditorGalleryCallback, so the editor is the only screen. The canvas (StoryTextEditor) is
 * the hub the tests drive. Its editControls children 0, 1 and 2 open the text tool, drawing and
 * the sticker picker. Touches are dispatched straight to it and the main looper is idled after
 * each one.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.MelvavioGalleryObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The story editor, opened on a picture picked in the story gallery, as the main list's row opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddStoryFragmentTest {

    private MainActivity main;
    private String page;
    /**
     * Kept from sign-in, though these tests check the app's own views and never query the server.
     */
    private String auth;
    private AddStoryFragment editor;
    private AddStoryFragment.StoryTextEditor canvas;

    /**
     * Runs queued main-looper work so each UI step has settled before the next one.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 64x48 red picture in the app's cache, as the gallery would list it. */
    private static String picture() throws Exception {
        // A 64x48 red picture compressed losslessly to PNG; the file path is what the gallery
        // object carries.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("story", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Signs in acting as a page of its own and picks a picture the way the story gallery hands it on. */
    private void openEditor(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        auth = TestBackend.signIn(phone);
        page = "page-" + phone;
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = page;
        // The editor reads the own profile from preferences, so the page id is stored before the
        // activity is built.
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MelvavioGalleryObject picked = new MelvavioGalleryObject();
        picked.path = picture();
        picked.isVideo = false;
        // The gallery callback is the path the real gallery takes, so the editor opens as users
        // reach it.
        new StoryEditorGalleryCallback(main).onItemSelected(picked);
        idle();
        editor = (AddStoryFragment) main.getLastFragment();
        canvas = MelvViews.first(editor.getFragmentView(), AddStoryFragment.StoryTextEditor.class);
    }

    /**
     * Builds a single-pointer event with down and event time both "now" and sends it to the
     * canvas. The event is recycled after dispatch, and idling lets any posted reaction run.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Types a text in the text tool and confirms it; answers the text sticker made. */
    private StoryEntityView addText(String text) {
        // Child 0 of the edit controls opens the text tool, which places an EditText in
        // editorContainer.
        canvas.editControls.getChildAt(0).performClick();
        idle();
        EditText input = MelvViews.first(canvas.editorContainer, EditText.class);
        input.setText(text);
        idle();
        for (int i = 0; i < canvas.editorContainer.getChildCount(); i++) {
            View child = canvas.editorContainer.getChildAt(i);
            // The confirm button is the ImageView pinned to the top right of the editor container;
            // clicking every such view confirms the text.
            if (child instanceof ImageView && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.RIGHT | Gravity.TOP)) {
                child.performClick();
            }
        }
        idle();
        // Answers the last sticker added, or null when confirming added none.
        return canvas.entityViews.isEmpty() ? null : canvas.entityViews.get(canvas.entityViews.size() - 1);
    }

    // A picked picture opens the story editor.
    @Test
    public void picturePickedInTheGalleryOpensTheEditor() throws Exception {
        openEditor("989151700001");
        assertTrue(editor.getFragmentView().isShown());
        assertTrue(canvas.isShown());
        assertNotNull(editor.getFragmentView().findViewById(R.id.story_send_button));
    }

    // Typed text becomes a text sticker.
    @Test
    public void typedTextBecomesATextSticker() throws Exception {
        openEditor("989151700002");
        StoryEntityView sticker = addText("hello story");
        assertNotNull(sticker);
        assertEquals(StoryEntityView.TypeEnum.text, sticker.type);
        assertEquals("hello story", sticker.getText());
        // The sticker must sit in entityContainer, the layer that holds placed stickers.
        assertSame(canvas.entityContainer, sticker.getParent());
    }

    // Confirming the text tool brings back the edit toolbar and the send button.
    @Test
    public void confirmingTextShowsTheEditControlsAgain() throws Exception {
        openEditor("989920000002");
        addText("hello again");
        assertTrue(canvas.editControls.isShown());
        assertTrue(editor.getFragmentView().findViewById(R.id.story_send_button).isShown());
    }

    @Test
    public void confirmingEmptyTextAddsNoSticker() throws Exception {
        openEditor("989151700003");
        // Confirming an empty text closes the tool without making a sticker, so addText answers
        // null.
        assertEquals(null, addText(""));
        assertTrue(canvas.entityViews.isEmpty());
    }

    // A sticker dragged onto the trash is deleted.
    @Test
    public void stickerDraggedOntoTheTrashIsDeleted() throws Exception {
        openEditor("989151700004");
        StoryEntityView sticker = addText("drag me");
        // The drag starts at the sticker's centre.
        float x = sticker.getX() + sticker.getWidth() / 2f;
        float y = sticker.getY() + sticker.getHeight() / 2f;
        float trashX = canvas.getWidth() / 2f;
        // Aims at the bottom centre of the canvas, dp(42) above its bottom edge, where the drag is
        // expected to meet the trash.
        float trashY = canvas.getHeight() - AndroidUtilities.dp(16 + 26);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten moves along a straight line; at step 5, for example, the pointer is halfway between
        // the sticker centre and the trash point.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x + (trashX - x) * step / 10f, y + (trashY - y) * step / 10f);
        }
        touch(MotionEvent.ACTION_UP, trashX, trashY);
        assertFalse(canvas.entityViews.contains(sticker));
        // A deleted sticker is dropped from entityViews and also detached from its parent view.
        assertEquals(null, sticker.getParent());
    }

    @Test
    public void stickerDraggedElsewhereStays() throws Exception {
        openEditor("989151700005");
        StoryEntityView sticker = addText("move me");
        float x = sticker.getX() + sticker.getWidth() / 2f;
        float y = sticker.getY() + sticker.getHeight() / 2f;
        float startX = sticker.getX();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Two moves of 40 px each carry the sticker 80 px right, far from the trash.
        touch(MotionEvent.ACTION_MOVE, x + 40, y);
        touch(MotionEvent.ACTION_MOVE, x + 80, y);
        touch(MotionEvent.ACTION_UP, x + 80, y);
        assertTrue(canvas.entityViews.contains(sticker));
        // Passes when the sticker's x changed by more than 0.5 px.
        assertNotEquals(startX, sticker.getX(), 0.5f);
    }

    /** The strokes the paint layer holds (and draws, and sends with the story's drawing). */
    private int strokes() throws Exception {
        // Counts the paths held in the paint layer's paths list, read by reflection.
        java.lang.reflect.Field paths = AddStoryFragment.FrameLayoutPaint.class.getDeclaredField("paths");
        paths.setAccessible(true);
        return ((java.util.List<?>) paths.get(canvas.paintLayer)).size();
    }

    // A drawn stroke is undone.
    @Test
    public void drawingLeavesAStrokeThatUndoRemoves() throws Exception {
        openEditor("989151700006");
        // Child 1 of the edit controls switches to drawing, so the touches below paint a stroke
        // rather than move stickers.
        canvas.editControls.getChildAt(1).performClick();
        idle();
        float y = canvas.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 100, y);
        // A horizontal line across the middle from x=100 to x=300 in 10 px steps makes one stroke.
        for (int x = 110; x <= 300; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 300, y);
        assertEquals(1, strokes());
        // Child 6 of the paint controls is the undo that drops the last stroke.
        canvas.paintControls.getChildAt(6).performClick();
        idle();
        assertEquals(0, strokes());
    }

    // A sticker picked in the picker is placed.
    @Test
    public void clockPickedInTheStickerPickerIsPlaced() throws Exception {
        openEditor("989151700007");
        canvas.editControls.getChildAt(2).performClick();
        TestBackend.await(() -> canvas.stickerPicker != null && canvas.stickerPicker.isOpen());
        StoryEntityView clock = null;
        // Keeps the last clock preview found; the assert fails when the picker lists none.
        for (StoryEntityView view : java.util.Arrays.asList(findAll(canvas.stickerPicker))) {
            if (view.entityItem != null && view.entityItem.storyEntityType == StoryEntityItem.StoryEntityTypeEnum.clockPreview) {
                clock = view;
            }
        }
        assertNotNull(clock);
        clock.performClick();
        idle();
        // Picking a sticker closes the picker and places exactly one clock sticker on the canvas.
        assertFalse(canvas.stickerPicker.isOpen());
        assertEquals(1, canvas.entityViews.size());
        assertEquals(StoryEntityView.TypeEnum.clock, canvas.entityViews.get(0).type);
    }

    // The poll editor places a poll sticker.
    @Test
    public void pollPickedInTheStickerPickerIsEditedAndPlaced() throws Exception {
        openEditor("989151700010");
        canvas.editControls.getChildAt(2).performClick();
        TestBackend.await(() -> canvas.stickerPicker != null && canvas.stickerPicker.isOpen());
        for (StoryEntityView view : findAll(canvas.stickerPicker)) {
            if (view.entityItem != null && view.entityItem.storyEntityType == StoryEntityItem.StoryEntityTypeEnum.pollPreview) {
                view.performClick();
            }
        }
        idle();
        assertTrue(canvas.pollLayer.isShown());
        MelvViews.first(canvas.pollLayer, EditText.class).setText("Tea or coffee?");
        for (int i = 0; i < canvas.pollLayer.getChildCount(); i++) {
            View child = canvas.pollLayer.getChildAt(i);
            // The poll layer's confirm is its ImageView pinned to the top right, the same
            // placement the text tool's confirm uses.
            if (child instanceof ImageView && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == (Gravity.TOP | Gravity.RIGHT)) {
                child.performClick();
            }
        }
        idle();
        // Confirming hides the poll layer and turns the typed question into a poll sticker's poll
        // object.
        assertFalse(canvas.pollLayer.isShown());
        assertEquals(1, canvas.entityViews.size());
        StoryEntityView poll = canvas.entityViews.get(0);
        assertEquals(StoryEntityView.TypeEnum.poll, poll.type);
        assertEquals("Tea or coffee?", poll.pollSticker.getPollObject().question);
    }

    // The quiz sticker's theme tab switches the sticker to the next theme.
    @Test
    public void quizThemeTabSwitchesTheTheme() throws Exception {
        openEditor("989920000003");
        canvas.editControls.getChildAt(2).performClick();
        TestBackend.await(() -> canvas.stickerPicker != null && canvas.stickerPicker.isOpen());
        for (StoryEntityView view : findAll(canvas.stickerPicker)) {
            if (view.entityItem != null && view.entityItem.storyEntityType == StoryEntityItem.StoryEntityTypeEnum.quizPreview) {
                view.performClick();
            }
        }
        idle();
        ir.velsavan.iptv.story.quiz.QuizSticker quiz = MelvViews.first(canvas.quizLayer, ir.velsavan.iptv.story.quiz.QuizSticker.class);
        // The theme before the click is kept so the check shows only that the tab changed it, not
        // which theme came next.
        Object before = quiz.getTheme();
        MelvViews.first(canvas.quizLayer, app.melvavio.widgets.EmojiThemeTab.class).performClick();
        idle();
        assertNotEquals(before, quiz.getTheme());
    }

    /**
     * Flattens every StoryEntityView under root into an array, depth first, via collect.
     */
    private static StoryEntityView[] findAll(View root) {
        java.util.ArrayList<StoryEntityView> all = new java.util.ArrayList<>();
        collect(root, all);
        return all.toArray(new StoryEntityView[0]);
    }

    /**
     * Adds the view itself when it is a StoryEntityView, then recurses into each child of a
     * ViewGroup.
     */
    private static void collect(View view, java.util.List<StoryEntityView> into) {
        if (view instanceof StoryEntityView) {
            into.add((StoryEntityView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    // Back closes the sticker picker, then the editor.
    @Test
    public void backClosesTheStickerPickerFirstThenTheEditor() throws Exception {
        openEditor("989151700009");
        canvas.editControls.getChildAt(2).performClick();
        TestBackend.await(() -> canvas.stickerPicker != null && canvas.stickerPicker.isOpen());
        // The first back is taken by the open picker, so the editor stays on top.
        main.onBackPressed();
        assertFalse(canvas.stickerPicker.isOpen());
        assertSame(editor, main.getLastFragment());
        main.onBackPressed();
        // The second back closes the editor; since openEditor cleared the stack, nothing is left.
        assertTrue(MainActivity.fragmentStack.isEmpty());
    }
}
