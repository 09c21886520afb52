/*
 * Wraps a CompositeDisposable behind the RxJava container interface, so callers add, remove and
 * end subscriptions through one object. Every call goes straight to the wrapped composite.
 */
package disposable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Collects a screen's running Rx subscriptions so that all of them end together when the screen
 * goes away. It hands the work to RxJava's CompositeDisposable (which cannot be subclassed): once
 * disposed, anything added later is disposed at once.
 */
public class DisposableContainer implements Disposable, io.reactivex.internal.disposables.DisposableContainer {

    /**
     * The only state; this class's disposed flag is the composite's.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Keeps d until it is removed or the container is disposed; false if already disposed. */
    @Override
    public boolean add(Disposable d) {
        return disposables.add(d);
    }

    /** Removes d and disposes it. */
    @Override
    public boolean remove(Disposable d) {
        return disposables.remove(d);
    }

    /** Removes d without disposing it. */
    @Override
    public boolean delete(Disposable d) {
        return disposables.delete(d);
    }

    /** Disposes everything held, but keeps the container usable. */
    public void clear() {
        disposables.clear();
    }

    @Override
    public void dispose() {
        // Unlike clear, this is final: isDisposed turns true and the container holds nothing from
        // then on.
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
