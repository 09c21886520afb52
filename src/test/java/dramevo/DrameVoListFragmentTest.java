/*
 * Robolectric tests of the cast sheet, a fragment given a title and a list of header and member
 * rows. openSheet signs a user in, builds MainActivity on a cleared static fragment stack,
 * presents the sheet and waits for the first member row. The tests then tap a member or the close
 * button and check the stack. Header rows carry no id, while member rows carry the id the test
 * backend holds them under.
 */
package dramevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.KtHome.find;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import castevent.CastSelectionEvent;
import ir.jallavan.vod.domain.model.DrameVoListViewEntity;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DrameVoListFragmentTest {


    /**
     * Signs in, starts the main screen and presents the cast sheet with a media's cast as its
     * caller hands it in: a header and the members (by their ids at the server) under it.
     */
    private static MainActivity openSheet(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rows alternate header and member, so each heading stands above its one member.
        main.presentFragment(new DrameVoListFragment(Arrays.asList(
                new DrameVoListViewEntity(DrameVoListViewEntity.Type.HEADER, "Directors", null, null),
                new DrameVoListViewEntity(DrameVoListViewEntity.Type.TEXT, "Sara Ahmadi", "cast1", "Sara Ahmadi"),
                new DrameVoListViewEntity(DrameVoListViewEntity.Type.HEADER, "Actors", null, null),
                new DrameVoListViewEntity(DrameVoListViewEntity.Type.TEXT, "Reza Karimi", "cast2", "Reza Karimi")), "Cast"));
        View sheet = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> find(sheet, "Sara Ahmadi") != null);
        return main;
    }

    /** The sheet shows its title and the cast; a tap presents the member with their works. */
    @Test
    public void tapPresentsTheSelectedMember() throws Exception {
        openSheet("989157702901");
        View sheet = MainActivity.fragmentStack.get(0).getFragmentView();
        assertNotNull(find(sheet, "Cast"));
        assertNotNull(find(sheet, "Directors"));
        find(sheet, "Sara Ahmadi").performClick();
        // The tap pushes a second screen above the sheet rather than replacing it, so the stack
        // grows from one to two.
        assertEquals(2, MainActivity.fragmentStack.size());
        assertTrue(MainActivity.fragmentStack.get(1) instanceof CastSelectionEvent);
        View member = MainActivity.fragmentStack.get(1).getFragmentView();
        // The member's works come from the backend after the screen opens, so the test waits for
        // one title before checking that a work outside this member's list is absent.
        TestBackend.await(() -> find(member, "Winter Garden") != null);
        assertNotNull(find(member, "The Long Road"));
        assertNull(find(member, "Harbour Lights"));
    }

    /** The close button closes the sheet. */
    @Test
    public void closeButtonClosesTheSheet() throws Exception {
        MainActivity main = openSheet("989157702902");
        MainActivity.fragmentStack.get(0).getFragmentView().findViewById(R.id.close_cast_view).performClick();
        assertEquals(0, MainActivity.fragmentStack.size());
        // With the sheet gone, the main screen's detail entry is found in the window again.
        assertNotNull(find(main.getWindow().getDecorView(), main.getString(R.string.screen_vod_detail)));
    }
}
