/*
 * Robolectric tests of NotificationCenter's per-account instances. A lambda delegate records the
 * first argument of each notification it receives, and the tests post didSetNewWallpaper across
 * accounts, threads and observer registrations. Delivery from a background thread is checked
 * against the main looper, which runs only when the test idles it.
 */
package ir.jallavan.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final List<Object> heard = new ArrayList<>();
    private final NotificationCenter.NotificationCenterDelegate listener = (id, account, args) -> heard.add(args[0]);

    @Test
    public void deliversToTheAccountsObserversUntilRemoved() {
        NotificationCenter center = NotificationCenter.getInstance(1);
        center.addObserver(listener, NotificationCenter.didSetNewWallpaper);
        center.postNotificationName(NotificationCenter.didSetNewWallpaper, "a");
        // Account 0 has its own instance, so this post does not reach the observer registered with
        // account 1, and only "a" is recorded.
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.didSetNewWallpaper, "other account");
        center.removeObserver(listener, NotificationCenter.didSetNewWallpaper);
        center.postNotificationName(NotificationCenter.didSetNewWallpaper, "b");
        assertEquals(List.of("a"), heard);
    }

    @Test
    public void postFromAnotherThreadArrivesOnTheMainThread() throws Exception {
        NotificationCenter center = NotificationCenter.getInstance(0);
        List<Boolean> onMain = new ArrayList<>();
        center.addObserver((id, account, args) -> onMain.add(Looper.myLooper() == Looper.getMainLooper()), NotificationCenter.didSetNewWallpaper);
        Thread thread = new Thread(() -> center.postNotificationName(NotificationCenter.didSetNewWallpaper, "x"));
        thread.start();
        thread.join();
        // After join() the post call has returned, yet nothing has been heard. Delivery was queued
        // for the main looper, and idling it runs the observer on the main thread.
        assertEquals(0, onMain.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), onMain);
    }
}
