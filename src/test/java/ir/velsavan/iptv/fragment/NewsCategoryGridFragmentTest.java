/*
 * Opens the news category grid from its main-list row against the test backend and checks the
 * content server's categories. They must show as tiles, be ordered and packed three per row, and a
 * tapped tile must open the category's news, or nothing for list type zero. Categories arrive
 * asynchronously, so each test first waits until visibleCategories is set. find is a recursive
 * search of a view tree by exact text, and other test classes in this package reuse it. tile
 * climbs from a title to the view that carries the category.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

/** The news category grid (opened from its main-list row) shows the content server's categories. */
@RunWith(RobolectricTestRunner.class)
public class NewsCategoryGridFragmentTest {

    private MainActivity main;

    @Before
    public void open() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989510000901");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_content_news_categories)).performClick();
        // Opening the screen is asynchronous, so setup waits until a fragment has been pushed.
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
    }

    /**
     * A depth-first, pre-order search that returns the first TextView whose whole text equals
     * text. Partial matches never count, and it returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tile (the view that takes the taps) showing this category title. */
    private View tile(String title) {
        View view = find(grid().getFragmentView(), title);
        // Climbs from the title text to the nearest ancestor tagged with a NewsCategoryObject,
        // which is the view with the tap handler. A missing title or an untagged tree ends in an
        // exception rather than null.
        while (!(view.getTag() instanceof ir.velsavan.iptv.model.NewsCategoryObject)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private NewsCategoryGridFragment grid() {
        // The stack was cleared in setup, so the grid is the only fragment and sits at index 0.
        return (NewsCategoryGridFragment) MainActivity.fragmentStack.get(0);
    }

    // The server's categories are shown as tiles.
    @Test
    public void showsTheServersCategoriesAsTiles() throws Exception {
        TestBackend.await(() -> grid().visibleCategories != null);
        View page = grid().getFragmentView();
        assertNotNull(find(page, "اخبار ورزشی"));
        assertNotNull(find(page, "فناوری"));
        // A three-wide category cannot be placed beside others; first-fit still finds it a row.
        assertNotNull(find(page, "سیاسی"));
    }

    @Test
    public void aTileOpensTheCategorysNews() throws Exception {
        TestBackend.await(() -> grid().visibleCategories != null);
        tile("اخبار ورزشی").performClick();
        // Both conditions are needed: a second fragment pushed, and that fragment showing a
        // headline from the chosen category.
        TestBackend.await(() -> MainActivity.fragmentStack.size() == 2
                && find(MainActivity.fragmentStack.get(1).getFragmentView(), "پیروزی تیم ملی در بازی دوستانه") != null);
    }

    @Test
    public void aTileOfListTypeZeroOpensNothing() throws Exception {
        TestBackend.await(() -> grid().visibleCategories != null);
        tile("فرهنگی").performClick();
        // A list-type-zero tile pushes nothing, so the grid stays the only fragment.
        assertEquals(1, MainActivity.fragmentStack.size());
    }

    @Test
    public void tilesAreSortedAndPackedThreeWide() throws Exception {
        TestBackend.await(() -> grid().visibleCategories != null);
        // Order 1 (2x1) takes the first two thirds of row 0, order 2 (1x1) the last third.
        assertEquals("اخبار ورزشی", grid().visibleCategories.get(0).title);
        // X1 is a percentage of the grid width: the 2x1 tile starts at 0, and the 1x1 tile beside
        // it starts at two thirds, 66.67, on the same row with Y1 of 0.
        assertEquals(0f, grid().visibleCategories.get(0).X1, 0.01f);
        assertEquals(66.67f, grid().visibleCategories.get(1).X1, 0.01f);
        assertEquals(0f, grid().visibleCategories.get(1).Y1, 0.01f);
        // Checks that find gives null, not a false match, for text that appears nowhere.
        assertNull(find(grid().getFragmentView(), "no such category"));
    }
}
