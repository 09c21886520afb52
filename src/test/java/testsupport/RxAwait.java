/*
 * Turns an Observable call into a blocking result for tests: value and error are written into one
 * AtomicReference, and TestBackend.await idles the main looper until it is set. A Throwable in the
 * reference marks failure, so first and error tell the outcomes apart by type.
 */
package testsupport;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** Waits on the main looper for the first answer of a client call, or its error. */
public final class RxAwait {

    private RxAwait() {
    }

    /** The first value; fails the test when the call ends in an error or never answers. */
    public static <T> T first(Observable<T> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, result::set);
        // A call that completes with no value leaves the reference null, so the wait fails after
        // its time.
        TestBackend.await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    /** The error the call ends in; fails the test when it answers instead. */
    public static Throwable error(Observable<?> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, result::set);
        TestBackend.await(() -> result.get() != null);
        if (!(result.get() instanceof Throwable)) {
            throw new AssertionError("expected an error, got " + result.get());
        }
        return (Throwable) result.get();
    }
}
