package i6;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static forwarding methods into kotlin.collections.ArraysKt (whose obfuscated parts these names
 * stood for), with the arguments unchanged.
 */
public final class e_2 {
    @NotNull
    public static <T> List<T> a(@NotNull T[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }

    /**
     * The library's copyInto$default: the first array is the receiver copied from, the second the
     * target; mask bit 1 = destinationOffset (0), bit 2 = startIndex (0), bit 3 = endIndex (size).
     */
    public static Object[] c(Object[] destination, Object[] source, int destinationOffset, int startIndex, int endIndex, int mask, Object handler) {
        return kotlin.collections.ArraysKt.copyInto(destination, source, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? destination.length : endIndex);
    }

    public static <T> void d(@NotNull T[] array, T element, int fromIndex, int toIndex) {
        kotlin.collections.ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    /**
     * The library's fill$default: mask bit 1 = fromIndex (0), bit 2 = toIndex (size).
     */
    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object handler) {
        kotlin.collections.ArraysKt.fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static <T> boolean g(@NotNull T[] array, T element) {
        return kotlin.collections.ArraysKt.contains(array, element);
    }

    public static char i(@NotNull char[] chars) {
        return kotlin.collections.ArraysKt.single(chars);
    }

    @Nullable
    public static <T> T j(@NotNull T[] array) {
        return kotlin.collections.ArraysKt.singleOrNull(array);
    }

    @NotNull
    public static <T> List<T> l(@NotNull T[] array, @NotNull Comparator<? super T> comparator) {
        return kotlin.collections.ArraysKt.sortedWith(array, comparator);
    }
}
