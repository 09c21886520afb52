/*
 * One test of the live-broadcast settings screen. It opens the screen from the main screen and
 * checks that internal broadcast starts checked. It then picks external and checks both the radio
 * rows and the stored preference. Finally it closes the screen and presents a new instance, to
 * show the choice is read back from MessengerPreferences.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveSettingFragmentJobsTest {

    private static RadioCell radio(LiveSettingFragment screen, int title) {
        // The row is found by its label and cast to RadioCell. A row of another type throws
        // ClassCastException.
        return (RadioCell) MsgViews.row(screen, screen.getParentActivity().getString(title));
    }

    // Choosing external broadcast on the live settings screen checks it, unchecks internal and is kept for the next visit.
    @Test
    public void externalModeIsChosenAndKept() throws Exception {
        MainActivity main = MsgViews.open("989310001031", null);
        MsgViews.text(main.getWindow().getDecorView(), main.getString(R.string.screen_live)).performClick();
        LiveSettingFragment screen = (LiveSettingFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.row(screen, main.getString(R.string.liveSettingExternalBroadCast)) != null);
        // Before any choice is made, internal broadcast is the checked default.
        assertTrue(radio(screen, R.string.liveSettingInternalBroadCast).isChecked());

        radio(screen, R.string.liveSettingExternalBroadCast).performClick();
        TestBackend.await(() -> radio(screen, R.string.liveSettingExternalBroadCast).isChecked());
        assertFalse(radio(screen, R.string.liveSettingInternalBroadCast).isChecked());
        // The choice must be stored right away under LiveBroadCastExternalMode, without waiting
        // for the screen to close.
        assertTrue(MessengerPreferences.getInstance(0).getBooleanPref(MessengerPreferences.Key.LiveBroadCastExternalMode, false));

        screen.finishFragment();
        // A fresh instance keeps no state from the old one, so its checked external row can only
        // come from preferences.
        LiveSettingFragment again = new LiveSettingFragment();
        main.presentFragment(again);
        TestBackend.await(() -> MsgViews.row(again, main.getString(R.string.liveSettingExternalBroadCast)) != null);
        assertTrue(radio(again, R.string.liveSettingExternalBroadCast).isChecked());
        assertFalse(radio(again, R.string.liveSettingInternalBroadCast).isChecked());
    }
}
