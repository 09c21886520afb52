/*
 * Checks one constructor rule: a capacity of zero must throw, and the expected attribute turns
 * that throw into a pass.
 */
package app.cache;

import org.junit.Test;

/** The cache (a stub that keeps nothing) only checks the size it is given. */
public class LruCacheTest {

    // A cache without room for one entry is refused; its only observable rule.
    @Test(expected = IllegalArgumentException.class)
    public void aCacheWithoutRoomIsRefused() {
        new LruCache<String>(0);
    }
}
