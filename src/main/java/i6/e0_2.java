package i6;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Every method here forwards its arguments unchanged to another class in this package and returns
 * that class's result.
 */
public final class e0_2 extends i0_2 {
    public static int c(int radix) {
        return g0_2.c(radix);
    }

    @NotNull
    public static <K, V> Map<K, V> b(@NotNull Map<K, V> map, @NotNull s6.l_2<? super K, ? extends V> defaultValue) {
        return f0_2.b(map, defaultValue);
    }

    public static <K, V> V g(@NotNull Map<K, ? extends V> map, K key) {
        return h0_2.g(map, key);
    }

    @NotNull
    public static <K, V> Map<K, V> j(@NotNull Iterable<? extends h6.m_2<? extends K, ? extends V>> pairs) {
        return h0_2.j(pairs);
    }
}
