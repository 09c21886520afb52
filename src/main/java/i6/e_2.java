package i6;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static forwarding methods; each one calls the same-named method on h_2 or i_2 with its arguments
 * unchanged.
 */
public final class e_2 extends i_2 {
    @NotNull
    public static <T> List<T> a(@NotNull T[] array) {
        return h_2.a(array);
    }

    /**
     * The argument order, including mask and handler, must match h_2.c exactly, because they are
     * passed on by position.
     */
    public static Object[] c(Object[] destination, Object[] source, int destinationOffset, int startIndex, int endIndex, int mask, Object handler) {
        return h_2.c(destination, source, destinationOffset, startIndex, endIndex, mask, handler);
    }

    public static <T> void d(@NotNull T[] array, T element, int fromIndex, int toIndex) {
        h_2.d(array, element, fromIndex, toIndex);
    }

    /**
     * The arguments are passed to h_2.e in the same order, so callers must follow that method's
     * parameter order.
     */
    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object handler) {
        h_2.e(array, element, fromIndex, toIndex, mask, handler);
    }

    public static <T> boolean g(@NotNull T[] array, T element) {
        return i_2.g(array, element);
    }

    public static char i(@NotNull char[] chars) {
        return i_2.i(chars);
    }

    @Nullable
    public static <T> T j(@NotNull T[] array) {
        return i_2.j(array);
    }

    @NotNull
    public static <T> List<T> l(@NotNull T[] array, @NotNull Comparator<? super T> comparator) {
        return i_2.l(array, comparator);
    }
}
