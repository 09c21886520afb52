/*
 * Tests the reference counting of SharedObservable through Published, a small subclass over a
 * publish()ed source. Every subscriber attaches to one ConnectableObservable, and the connection
 * to the source is what refCount opens and closes. The test counts the source's own subscriptions
 * with doOnSubscribe, and reads hasObservers to see when the shared subscription ends.
 */
package rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

/** A shared source is subscribed once for all its subscribers, and let go after the last. */
public class SharedObservableTest {

    /** A SharedObservable over a published source. */
    private static final class Published<T> extends SharedObservable<T> {
        /**
         * Made once by publish(): subscribers attach to it without reaching the source, and
         * connecting it subscribes the source once for all of them.
         */
        private final ConnectableObservable<T> inner;

        Published(Observable<T> source) {
            inner = source.publish();
        }

        /**
         * Both connect overloads connect the same inner observable, handing the connection's
         * Disposable to the given consumer.
         */
        @Override
        public void connect(Consumer<? super Disposable> connection) {
            inner.connect(connection);
        }

        @Override
        public void subscribeActual(Consumer<? super Disposable> onConnect) {
            inner.connect(onConnect);
        }

        /**
         * Only attaches the observer to inner; it never connects, so no item flows until refCount
         * connects.
         */
        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            inner.subscribe(observer);
        }
    }

    // Two subscribers of the shared source both get each item from one subscription to
    // the source; once both have left, the source is no longer subscribed.
    @Test
    public void refCountSharesOneSubscriptionUntilTheLastLeaves() {
        PublishSubject<Integer> source = PublishSubject.create();
        AtomicInteger subscriptions = new AtomicInteger();
        // doOnSubscribe sits between the source and publish(), so the counter rises once per real
        // subscription to the source, not once per subscriber.
        Observable<Integer> shared = new Published<>(source.doOnSubscribe(d -> subscriptions.incrementAndGet())).refCount();
        TestObserver<Integer> first = shared.test();
        TestObserver<Integer> second = shared.test();
        source.onNext(1);
        first.assertValue(1);
        second.assertValue(1);
        // Two subscribers but one subscription to the source: both got item 1 from the same
        // connection.
        assertEquals(1, subscriptions.get());
        first.dispose();
        // The second subscriber is still there, so the source keeps its observer after the first
        // leaves.
        assertTrue(source.hasObservers());
        second.dispose();
        assertFalse(source.hasObservers());
    }
}
