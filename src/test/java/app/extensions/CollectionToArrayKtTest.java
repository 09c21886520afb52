/*
 * Exercises copyToArrayImpl through its Java-visible file class with four cases: an array big
 * enough, an array too small, no array at all, and an empty list.
 */
package app.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

/** A collection copied to an array keeps its order and uses the caller's array if it fits. */
public class CollectionToArrayKtTest {

    // A roomy array is filled in order and marked with a null after the last element; a
    // small one is replaced by a new array of the same type and exact size.
    @Test
    public void copyUsesTheGivenArrayWhenItFits() {
        String[] roomy = {"x", "x", "x", "x"};
        // With four slots and two elements, the same array comes back with "a" and "b" in slots 0
        // and 1, null in slot 2, and the old "x" still in slot 3.
        Object[] filled = CollectionToArrayKtKt.copyToArrayImpl(List.of("a", "b"), roomy);
        assertSame(roomy, filled);
        assertArrayEquals(new Object[]{"a", "b", null, "x"}, filled);
        Object[] grown = CollectionToArrayKtKt.copyToArrayImpl(List.of("a", "b", "c"), new String[1]);
        // The replacement must be a String[], not an Object[], so its runtime type follows the
        // array that was passed in.
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c"}, grown);
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKtKt.copyToArrayImpl(List.of("a")));
        // Even an empty list writes the null marker, into slot 0 of a roomy array.
        assertNull(CollectionToArrayKtKt.copyToArrayImpl(List.of(), new String[]{"x"})[0]);
    }
}
