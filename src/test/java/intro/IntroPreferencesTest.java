/*
 * Robolectric test of IntroPreferences on the test application's context. Every check reads
 * through a new instance built on that same context. The test therefore passes only if the state
 * is kept through the context, not in the object that wrote it.
 */
package intro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which intros were shown is remembered across instances until cleared. */
@RunWith(RobolectricTestRunner.class)
public class IntroPreferencesTest {

    // An intro marked shown reads as shown from a new instance, others stay unshown;
    // clearing forgets them all.
    @Test
    public void shownIntrosAreRememberedUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // markShown is called on a throwaway instance that is never read again.
        new IntroPreferences(context).markShown("core-intro-a");
        IntroPreferences later = new IntroPreferences(context);
        assertTrue(later.isShown("core-intro-a"));
        assertFalse(later.isShown("core-intro-b"));
        later.clearAll();
        assertFalse(new IntroPreferences(context).isShown("core-intro-a"));
    }
}
