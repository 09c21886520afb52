package rx;

import io.reactivex.l_2;

public abstract class KeyedObservable<K, T> extends l_2<T> {
    final K key;

    /**
     * The key is set once at construction and is final after that.
     */
    protected KeyedObservable(K key) {
        this.key = key;
    }
}
