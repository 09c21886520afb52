/*
 * Sends a follow from one signed-in user to another through the test backend, then posts the event
 * as a system notification. It checks that opening the events screen cancels that notification.
 * notifications() returns the Robolectric shadow of the app's NotificationManager, and the
 * notification is looked up under the hash code of the event id. Setup needs both users' pages
 * first and the follow sent by the second user. Only then is the app signed in as the first user
 * and MainActivity built.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragmentTest;
import ir.velsavan.iptv.model.MelvavioNewEventObject;
import testsupport.TestBackend;

/** An event is shown as a system notification, and seeing the event clears it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    /**
     * This is read afresh on each call, so the await loop sees notifications as they are posted
     * and cancelled.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A follow event is posted with its text, then cancelled when its row shows in the event list. */
    @Test
    public void eventNotificationShownThenCancelledBySeeingIt() throws Exception {
        String me = TestBackend.signIn("989157760001");
        String myPage = MelvavioProfileFragmentTest.pageOf(me);
        TestBackend.call("getMelvavioProfileListAlt6", new JsonObject(), me);
        String other = TestBackend.signIn("989157760002");
        String otherPage = MelvavioProfileFragmentTest.pageOf(other);
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", myPage);
        follow.addProperty("f_type", "Follow");
        TestBackend.call("requestFollow", follow, other);
        // The stack is static and keeps fragments from earlier tests, so it is cleared before the
        // activity is built.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157760001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MelvavioNewEventObject event = new MelvavioNewEventObject();
        // The id has the form follow-<follower page>-<followee page>. Its hashCode is the
        // notification id checked below, so posting and lookup must use the same string.
        event.id = "follow-" + otherPage + "-" + myPage;
        event.profile_id = myPage;
        event.model = MelvavioNewEventObject.NotifEnum.FollowingYou;
        event.text = "user989157760002 started following you";
        PushNotifier.getInstance(0).showEventNotification(event);

        Notification shown = notifications().getNotification(event.id.hashCode());
        assertNotNull(shown);
        assertEquals(event.text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Finds the view showing the events screen's label under the content root and clicks it,
        // which opens the event list where this event's row is seen.
        MelvavioProfileFragmentTest.text(main.findViewById(android.R.id.content), main.getString(R.string.screen_melvavio_events)).performClick();
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // Cancelling happens once the list shows the row, not during the click, so the test polls
        // until the notification is gone.
        TestBackend.await(() -> notifications().getNotification(event.id.hashCode()) == null);
        assertNull(notifications().getNotification(event.id.hashCode()));
    }
}
