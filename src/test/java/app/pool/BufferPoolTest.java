/*
 * Tests BufferPool reuse and its size rule for requests larger than the pooled buffers, and
 * ThroughputMeter's speed report through a SpeedListener. The pool tests are plain JVM code. The
 * meter test sleeps for real time, so its bounds allow for the sleep running over.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

/** The byte-buffer pool hands out and takes back buffers; the meter reports speed. */
public class BufferPoolTest {

    // Two buffers taken from the pool are different pooled ones; one given back is
    // handed out again, emptied.
    @Test
    public void releasedBufferIsHandedOutAgainEmpty() {
        // 16 is the pooled buffer size, as the 64-byte case below shows, and 8-byte requests fit
        // inside it.
        BufferPool pool = new BufferPool(16);
        BufferPool.Buffer first = pool.acquire(8);
        BufferPool.Buffer second = pool.acquire(8);
        assertNotSame(first, second);
        first.put((byte) 7);
        // The buffer is released after a put, so it must come back with position 0; release or
        // acquire resets it.
        pool.release(first);
        BufferPool.Buffer again = pool.acquire(8);
        assertSame(first, again);
        assertEquals(0, again.getPosition());
    }

    // A request larger than the pooled buffers gets a new buffer of exactly that size.
    @Test
    public void largerRequestGetsABufferOfItsOwnSize() {
        BufferPool pool = new BufferPool(16);
        // 64 exceeds 16, so a new 64-byte array is made rather than a pooled one handed out.
        assertEquals(64, pool.acquire(64).getData().length);
    }

    // The meter reports bytes per second over the whole period, part seconds included.
    @Test
    public void meterReportsBytesPerSecond() throws Exception {
        AtomicLong speed = new AtomicLong(-1);
        ThroughputMeter meter = new ThroughputMeter(new SpeedListener() {
            public void onConnect() {
            }

            public void onSpeed(long bytesPerSecond) {
                speed.set(bytesPerSecond);
            }

            public void onMessage(String msg) {
            }

            public void onReset() {
            }

            public void onPause() {
            }

            public void onResume() {
            }
        });
        Thread.sleep(1500);
        // Elapsed time counts from the meter's creation, so 3000 bytes give 2000/s at exactly 1.5
        // s. The lower bound of 1000 allows up to 3 s in all.
        meter.addBytes(3000);
        // 3000 bytes over 1.5 s or a little more: at most 2000 per second.
        assertTrue("speed " + speed.get(), speed.get() > 1000 && speed.get() <= 2000);
    }
}
