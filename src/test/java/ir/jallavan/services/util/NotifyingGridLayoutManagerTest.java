/*
 * Checks that NotifyingGridLayoutManager's protected no-argument constructor can be called through
 * reflection and gives a grid of one span.
 */
package ir.jallavan.services.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notifying grid layout manager can be built (its constructor is protected). */
@RunWith(RobolectricTestRunner.class)
public class NotifyingGridLayoutManagerTest {

    // It is built with one span; with none, the grid would refuse to be built.
    @Test
    public void builtWithOneSpan() throws Exception {
        Constructor<NotifyingGridLayoutManager> constructor = NotifyingGridLayoutManager.class.getDeclaredConstructor();
        // setAccessible is needed because the constructor is protected.
        constructor.setAccessible(true);
        assertEquals(1, constructor.newInstance().getSpanCount());
    }
}
