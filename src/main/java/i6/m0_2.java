package i6;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards the varargs array unchanged to o0_2.d.
 */
public final class m0_2 extends p0_2 {

    @NotNull
    public static <T> Set<T> d(@NotNull T... elements) {
        return o0_2.d(elements);
    }
}
