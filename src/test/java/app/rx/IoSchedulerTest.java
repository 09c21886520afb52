/*
 * Checks where IoScheduler's three Rx schedulers run work. Each observable reports the thread it
 * runs on, and blockingFirst waits for it on the test thread.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import io.reactivex.Observable;

/** The shared Rx schedulers run work where their callers expect it. */
public class IoSchedulerTest {

    // I/O work runs off the calling thread; the single scheduler runs tasks one after the
    // other on one thread, in the order given; the trampoline runs on the calling thread.
    @Test
    public void schedulersRunWorkWhereExpected() {
        Thread caller = Thread.currentThread();
        // A different Thread object proves the callable ran off the test thread.
        assertNotSame(caller, Observable.fromCallable(Thread::currentThread).subscribeOn(IoScheduler.ioScheduler()).blockingFirst());

        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 5; i++) {
            final int task = i;
            IoScheduler.singleScheduler().scheduleDirect(() -> {
                order.add(task);
                threads.add(Thread.currentThread());
            });
        }
        // This runs after the five direct tasks on the same single thread, so when it completes
        // all five have run. It is the barrier before the checks.
        Observable.just(0).subscribeOn(IoScheduler.singleScheduler()).blockingFirst();
        assertEquals(List.of(0, 1, 2, 3, 4), order);
        // All five tasks recorded the same thread, so distinct() leaves one.
        assertEquals(1, threads.stream().distinct().count());

        // The trampoline runs work on the subscribing thread, so the test thread comes back.
        assertSame(caller, Observable.fromCallable(Thread::currentThread).subscribeOn(IoScheduler.trampolineScheduler()).blockingFirst());
    }
}
