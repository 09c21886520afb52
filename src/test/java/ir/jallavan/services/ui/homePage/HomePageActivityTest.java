/*
 * Renders the services home page inside MainActivity under Robolectric for a signed-in number and
 * checks that content sent by the server appears.
 */
package ir.jallavan.services.ui.homePage;

import static org.junit.Assert.assertNotNull;
import static testsupport.KtHome.find;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {


    /** The services home page shows the user's services and the match predictions from the server. */
    @Test
    public void showsTheUsersServices() throws Exception {
        // The fragment stack is static, so it is cleared first; that way get(0) below is the page
        // presented here.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157700041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new HomePageActivity());
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // The content arrives asynchronously, so the test waits for the predictions text before
        // checking that Weather is there too.
        TestBackend.await(() -> find(screen, "Iran - Japan") != null);
        assertNotNull(find(screen, "Weather"));
    }
}
