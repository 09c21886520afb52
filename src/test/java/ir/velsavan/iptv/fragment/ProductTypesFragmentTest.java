/*
 * Tests the editor for a post's product-type list, created directly with a new post as its caller
 * would hand it over. One test types types into rows and saves them. The other leaves an empty row
 * between filled ones and checks that saving is refused. Rows live in a RecyclerView that gets no
 * size under Robolectric, so row forces a layout before looking up a row's input. Results are read
 * from the same post object passed to the editor.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import testsupport.TestBackend;

/** Editing a post's product-type list, handed a new post as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypesFragmentTest {

    private ProductTypesFragment screen;
    private MelvavioPostObject post;

    @Before
    public void open() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        post = newPost();
        screen = new ProductTypesFragment(post);
        // The screen is pushed straight onto the activity, skipping the composer that would
        // normally open it.
        main.presentFragment(screen);
    }

    /** A post being composed, as the composer hands it to the editor and reads it back. */
    public static MelvavioPostObject newPost() {
        MelvavioPostObject post = new MelvavioPostObject();
        // The inner post is filled in, because saving writes product_types into post.post.
        post.post = new Melvavio.PostObjectFromServer();
        return post;
    }

    /** The input of the list's row at this position, once the list has laid it out. */
    private EditText row(int position) throws Exception {
        RecyclerView list = screen.getFragmentView().findViewById(R.id.recyclerView);
        // The list has no size of its own here, so each try measures and lays it out at 1080 by
        // 1920 until a holder exists for the position.
        TestBackend.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.editText);
    }

    // Typed product types are saved into the post.
    @Test
    public void typedTypesAreSavedIntoThePost() throws Exception {
        row(0).setText("رنگ");
        // Idling lets the text change take effect in the list before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Typing into the only row adds a fresh empty row after it, which gives a count of 2.
        assertEquals(2, ((RecyclerView) screen.getFragmentView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        row(1).setText("اندازه");
        shadowOf(Looper.getMainLooper()).idle();
        screen.saveButton.view.performClick();
        assertArrayEquals(new String[]{"رنگ", "اندازه"}, post.post.product_types);
        // isProductTypesChange tells the caller that the list was edited and needs to be sent.
        assertTrue(post.isProductTypesChange);
    }

    @Test
    public void anEmptyRowInTheMiddleIsNotSaved() throws Exception {
        row(0).setText("رنگ");
        shadowOf(Looper.getMainLooper()).idle();
        row(1).setText("اندازه");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the first row leaves an empty row before a filled one, which is the case saving
        // must refuse.
        row(0).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        screen.saveButton.view.performClick();
        assertEquals("لطفا ردیف های خالی را پر کنید", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the post unmarked as changed.
        assertFalse(post.isProductTypesChange);
    }
}
