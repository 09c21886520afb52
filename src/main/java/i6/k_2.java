/*
 * Static helpers that pass their arguments straight to kotlin.collections list, set and iterable
 * functions and return the results, so Java code can call them directly.
 */
package i6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static forwarding methods into kotlin.collections.CollectionsKt (whose obfuscated parts these
 * names stood for); each returns the library's result untouched.
 */
public final class k_2 {

    @NotNull
    public static <T> List<T> g(@NotNull List<? extends T> list) {
        return kotlin.collections.CollectionsKt.optimizeReadOnlyList(list);
    }

    /**
     * Has no arguments and no result; its whole effect comes from the library's throwIndexOverflow.
     */
    public static void h() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    public static <T> int e(@NotNull List<? extends T> list) {
        // Returns size minus one, so an empty list gives -1.
        return kotlin.collections.CollectionsKt.getLastIndex(list);
    }

    @NotNull
    public static <T> List<T> f(@NotNull T... array) {
        return kotlin.collections.CollectionsKt.listOf(array);
    }

    @NotNull
    public static <T> ArrayList<T> c(@NotNull T... elements) {
        return kotlin.collections.CollectionsKt.arrayListOf(elements);
    }

    @NotNull
    public static <T> List<T> d() {
        return kotlin.collections.CollectionsKt.emptyList();
    }

    @NotNull
    public static <T> List<T> b(T element) {
        // Returns an immutable list holding exactly this element.
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    @NotNull
    public static <T> Iterable<kotlin.collections.IndexedValue<T>> A(@NotNull Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.withIndex(iterable);
    }

    public static <T> boolean j(@NotNull Collection<? super T> collection, @NotNull Iterable<? extends T> elements) {
        return kotlin.collections.CollectionsKt.addAll(collection, elements);
    }

    @Nullable
    public static <T> T l(@NotNull List<? extends T> list, int index) {
        // Returns null instead of throwing for any index outside 0 until size, including
        // negatives.
        return kotlin.collections.CollectionsKt.getOrNull(list, index);
    }

    public static <T> int i(@NotNull Iterable<? extends T> iterable, int element) {
        // Returns the collection's size when the iterable is a Collection, otherwise the given
        // fallback.
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, element);
    }

    @NotNull
    public static <T> List<T> r(@NotNull Collection<? extends T> collection, T element) {
        // Builds a new list with the element appended; the input collection is left unchanged.
        return kotlin.collections.CollectionsKt.plus(collection, element);
    }

    @NotNull
    public static <T> List<T> x(@NotNull Collection<? extends T> collection) {
        return kotlin.collections.CollectionsKt.toMutableList(collection);
    }

    @NotNull
    public static <T> List<T> v(@NotNull Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.toList(iterable);
    }

    @NotNull
    public static <T> Set<T> y(@NotNull Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }


    @NotNull
    public static <T> List<List<T>> k(@NotNull Iterable<? extends T> iterable, int size) {
        // The last chunk may be shorter: five elements with size 2 give chunks of 2, 2 and 1; size
        // must be positive or it throws IllegalArgumentException.
        return kotlin.collections.CollectionsKt.chunked(iterable, size);
    }

    /**
     * The library's joinTo$default: each set bit of mask (bit 0 = buffer ... bit 6 = transform)
     * puts the parameter's default in place of the argument; handler is unused.
     */
    public static Appendable n(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object handler) {
        // Bit values 2 through 64 of mask swap in ", ", "", "", -1, "..." and null for separator
        // through transform; mask 6 thus gives separator ", " and prefix "" while every other
        // argument passes through.
        return kotlin.collections.CollectionsKt.joinTo(iterable, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix, (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated, (mask & 64) != 0 ? null : transform);
    }

    /**
     * The library's joinToString$default: mask bit 0 = separator ... bit 5 = transform.
     */
    public static String p(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object handler) {
        // Here the defaults start at bit value 1: mask 9 (1 + 8) gives separator ", " and limit
        // -1, meaning no limit, while prefix, postfix, truncated and transform pass through.
        return kotlin.collections.CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    @Nullable
    public static <T extends Comparable<? super T>> T q(@NotNull Iterable<? extends T> iterable) {
        // Returns null for an empty iterable.
        return kotlin.collections.CollectionsKt.maxOrNull(iterable);
    }

    public static <T> T s(@NotNull Iterable<? extends T> iterable) {
        // Throws when the iterable is empty or has more than one element.
        return kotlin.collections.CollectionsKt.single(iterable);
    }
}
