package i6;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards the varargs array unchanged to kotlin.collections.SetsKt.setOf.
 */
public final class m0_2 {

    @NotNull
    public static <T> Set<T> d(@NotNull T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
