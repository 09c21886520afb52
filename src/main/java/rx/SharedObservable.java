package rx;

import io.reactivex.Observable;
import io.reactivex.observables.ConnectableObservable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.operators.observable.ObservableRefCount;

public abstract class SharedObservable<T> extends ConnectableObservable<T> {
    public abstract void subscribeActual(Consumer<? super Disposable> onConnect);

    /**
     * Wraps this source in a ref-counting ObservableRefCount and sends it through
     * RxJavaPlugins.onAssembly before returning it (Observable.share() is final, hence the name).
     */
    public Observable<T> refCount() {
        return RxJavaPlugins.onAssembly(new ObservableRefCount<>(this));
    }
}
