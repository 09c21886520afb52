package rx;

import io.reactivex.l_2;

import hooks.RxHooks;

import n1.b_2;

import p1.f_2;

import operators.SourceWrapper;

public abstract class SharedObservable<T> extends l_2<T> {
    public abstract void subscribeActual(f_2<? super b_2> onConnect);

    /**
     * Wraps this source in a SourceWrapper and sends it through RxHooks.onAssembly before
     * returning it.
     */
    public l_2<T> share() {
        return RxHooks.onAssembly(new SourceWrapper<>(this));
    }
}
