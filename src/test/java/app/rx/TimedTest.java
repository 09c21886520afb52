/*
 * Checks that Timed's equals and hashCode compare value, time and unit, null values included, and
 * that its constructor rejects a null unit.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A timed value equals another only when value, time and unit all match. */
public class TimedTest {

    // The same value at the same time is equal (and hashes alike), whatever the instance;
    // another time or another unit makes it a different timed value; a null value is allowed.
    @Test
    public void valueTimeAndUnitAllTakePartInEquality() {
        Timed<String> a = new Timed<>("x", 5, TimeUnit.SECONDS);
        Timed<String> b = new Timed<>("x", 5, TimeUnit.SECONDS);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new Timed<>("x", 6, TimeUnit.SECONDS));
        assertNotEquals(a, new Timed<>("x", 5, TimeUnit.MILLISECONDS));
        assertNotEquals(a, new Timed<>("y", 5, TimeUnit.SECONDS));
        // Two null values compare equal, so equality handles a null value without throwing.
        assertEquals(new Timed<String>(null, 1, TimeUnit.DAYS), new Timed<String>(null, 1, TimeUnit.DAYS));
    }

    // A timed value needs a unit.
    @Test(expected = NullPointerException.class)
    public void aMissingUnitIsRefused() {
        // Nothing but the constructor runs here, so the exception must come from it.
        new Timed<>("x", 5, null);
    }
}
