/*
 * One test of LocationFragment's live-location list. It writes two shares into the account's
 * MessengerPreferences: one still running and one already past its period. It then opens the
 * screen and checks that only the running share is listed, and that the expired one is removed
 * from storage. Pressing stop must then empty both storage and list and show the empty label.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

/** The live-location list, kept in the account's messenger preferences. */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentJobsTest {

    /**
     * Unlike GroupAdminTest.findText, this search needs the whole text to be equal, so a row label
     * cannot match a longer string.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LocationFragment.SharingLocationInfo share(String guid, long startedAgo, long period) {
        LocationFragment.SharingLocationInfo info = new LocationFragment.SharingLocationInfo();
        info.object_guid = guid;
        info.message_id = 1;
        // start_time is in seconds since the epoch, set startedAgo seconds back; period is the
        // share's length in seconds.
        info.start_time = System.currentTimeMillis() / 1000 - startedAgo;
        info.period = period;
        return info;
    }

    // Running shares are listed from the stored list, finished ones are dropped from it,
    // and stopping one takes it out of storage.
    @Test
    public void storedSharesAreListedAndStopped() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989300000501");
        MessengerPreferences preferences = MessengerPreferences.getInstance(0);
        ArrayList<LocationFragment.SharingLocationInfo> shares = new ArrayList<>();
        // Started 60 seconds ago with a 900 second period: 840 seconds, or 14 minutes, remain.
        // This matches the 14 in the expected row text.
        shares.add(share("g989300000501", 60, 900));
        // Started 2000 seconds ago, beyond its 900 second period, so this share has finished and
        // must be dropped.
        shares.add(share("g989300000502", 2000, 900));
        preferences.setLiveLocationArrayObjects(shares);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationFragment screen = new LocationFragment();
        main.presentFragment(screen);
        View page = screen.getFragmentView();
        assertNotNull(find(page, main.getString(R.string.liveLocationRow, "g989300000501", 14L)));
        // Opening the screen prunes the finished share from storage, leaving one.
        assertEquals(1, preferences.getLiveLocationArrayObjects().size());

        find(page, main.getString(R.string.stopLiveLocation)).performClick();
        // Stopping writes the list back without the share, so storage becomes empty.
        assertEquals(0, preferences.getLiveLocationArrayObjects().size());
        assertNotNull(find(page, main.getString(R.string.noLiveLocations)));
        assertNull(find(page, main.getString(R.string.liveLocationRow, "g989300000501", 14L)));
    }
}
