/*
 * Checks that ThreadLocalRandomSource.getRandom returns the same Random every time on one thread
 * and a different Random on another thread.
 */
package random;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The default random source gives each thread a Random of its own. */
public class ThreadLocalRandomSourceTest {

    // One thread keeps getting the same Random, another thread gets a different one.
    @Test
    public void eachThreadHasItsOwnRandom() throws Exception {
        ThreadLocalRandomSource source = new ThreadLocalRandomSource();
        Random mine = source.getRandom();
        // The same object, not merely an equal one: the second call reuses the thread's Random.
        assertSame(mine, source.getRandom());
        AtomicReference<Random> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(source.getRandom()));
        thread.start();
        // join waits for the other thread to finish, so its Random is set before it is compared.
        thread.join();
        assertNotSame(mine, other.get());
    }
}
