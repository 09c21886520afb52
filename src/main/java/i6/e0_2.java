/*
 * Static helpers that pass their arguments straight to kotlin.collections map functions.
 */
package i6;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Every method here forwards its arguments unchanged to kotlin.collections.MapsKt and returns its
 * result.
 */
public final class e0_2 {
    public static int c(int radix) {
        return kotlin.collections.MapsKt.mapCapacity(radix);
    }

    /**
     * The default is consulted by getValue only; a plain Map.get on the result still returns null
     * for missing keys.
     */
    @NotNull
    public static <K, V> Map<K, V> b(@NotNull Map<K, V> map, @NotNull kotlin.jvm.functions.Function1<? super K, ? extends V> defaultValue) {
        return kotlin.collections.MapsKt.withDefault(map, defaultValue);
    }

    /**
     * Throws NoSuchElementException for an absent key unless the map was built with withDefault.
     */
    public static <K, V> V g(@NotNull Map<K, ? extends V> map, K key) {
        return kotlin.collections.MapsKt.getValue(map, key);
    }

    @NotNull
    public static <K, V> Map<K, V> j(@NotNull Iterable<? extends kotlin.Pair<? extends K, ? extends V>> pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }
}
