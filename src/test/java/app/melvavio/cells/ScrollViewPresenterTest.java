/*
 * Checks that binding a paged carousel row starts an asynchronous load of its list's first page.
 * The test then waits until that page has filled the row's own list. It checks the page's items,
 * the index window stored on the row's list input and the loading flag that the short page leaves
 * set.
 */
package app.melvavio.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.BannerObjectAbs;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.ScrollViewListObject;
import testsupport.TestBackend;

/** The paged carousel row loads its list's first page from the content server when bound. */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewPresenterTest {

    @Test
    public void bindingLoadsTheFirstPageIntoTheCarousel() throws Exception {
        // Sign in before the activity is built, so the activity and the page request start with a
        // signed-in user.
        TestBackend.signInApp("989150300051");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScrollViewPresenter presenter = new ScrollViewPresenter(main);
        ScrollViewPresenter.ScrollViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(main));
        ScrollViewListObject row = new ScrollViewListObject(new ListInput("home_banners", null, false));
        presenter.onBindViewHolder(holder, row);
        // The page arrives asynchronously, so poll until the row's list holds the three expected
        // items.
        TestBackend.await(() -> row.list.size() == 3);
        assertTrue(row.list.get(0) instanceof BannerObjectAbs);
        assertEquals("b1", ((BannerObjectAbs) row.list.get(0)).id);
        // The stored window runs from 1 to 100, which is wider than the three items that came
        // back.
        assertEquals(1, row.listInput.first_index);
        assertEquals(100, row.listInput.last_index);
        // A page shorter than the page size ends the list: loading stays locked.
        assertTrue(row.isLoading);
        // The locked flag must not be caused by an empty list: the row still holds the page it
        // loaded.
        assertFalse(row.list.isEmpty());
    }
}
