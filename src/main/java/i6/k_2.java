package i6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static forwarding methods; each one calls the same-named method on m_2, l_2, u_2, r_2 or n_2 and
 * returns its result untouched.
 */
public final class k_2 extends u_2 {

    @NotNull
    public static <T> List<T> g(@NotNull List<? extends T> list) {
        return m_2.g(list);
    }

    /**
     * Has no arguments and no result; its whole effect comes from m_2.h.
     */
    public static void h() {
        m_2.h();
    }

    public static <T> int e(@NotNull List<? extends T> list) {
        return m_2.e(list);
    }

    @NotNull
    public static <T> List<T> f(@NotNull T... array) {
        return m_2.f(array);
    }

    @NotNull
    public static <T> ArrayList<T> c(@NotNull T... elements) {
        return m_2.c(elements);
    }

    @NotNull
    public static <T> List<T> d() {
        return m_2.d();
    }

    @NotNull
    public static <T> List<T> b(T element) {
        return l_2.b(element);
    }

    @NotNull
    public static <T> Iterable<z_2<T>> A(@NotNull Iterable<? extends T> iterable) {
        return u_2.A(iterable);
    }

    public static <T> boolean j(@NotNull Collection<? super T> collection, @NotNull Iterable<? extends T> elements) {
        return r_2.j(collection, elements);
    }

    @Nullable
    public static <T> T l(@NotNull List<? extends T> list, int index) {
        return u_2.l(list, index);
    }

    public static <T> int i(@NotNull Iterable<? extends T> iterable, int element) {
        return n_2.i(iterable, element);
    }

    @NotNull
    public static <T> List<T> r(@NotNull Collection<? extends T> collection, T element) {
        return u_2.r(collection, element);
    }

    @NotNull
    public static <T> List<T> x(@NotNull Collection<? extends T> collection) {
        return u_2.x(collection);
    }

    @NotNull
    public static <T> List<T> v(@NotNull Iterable<? extends T> iterable) {
        return u_2.v(iterable);
    }

    @NotNull
    public static <T> Set<T> y(@NotNull Iterable<? extends T> iterable) {
        return u_2.y(iterable);
    }


    @NotNull
    public static <T> List<List<T>> k(@NotNull Iterable<? extends T> iterable, int size) {
        return u_2.k(iterable, size);
    }

    /**
     * The ten arguments, including mask and handler, go to u_2.n by position, so their order must
     * match that method exactly.
     */
    public static Appendable n(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, s6.l_2 transform, int mask, Object handler) {
        return u_2.n(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    /**
     * Same as n but without a buffer argument; the arguments are passed to u_2.p by position.
     */
    public static String p(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, s6.l_2 transform, int mask, Object handler) {
        return u_2.p(iterable, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    @Nullable
    public static <T extends Comparable<? super T>> T q(@NotNull Iterable<? extends T> iterable) {
        return u_2.q(iterable);
    }

    public static <T> T s(@NotNull Iterable<? extends T> iterable) {
        return u_2.s(iterable);
    }
}
