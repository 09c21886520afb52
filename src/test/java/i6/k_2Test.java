/*
 * Plain JUnit checks of k_2.p and e_2.c, each given a bit mask before its last argument.
 */
package i6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** The forwarding methods that stand for the library's default-argument calls. */
public class k_2Test {

    // Each bit of the mask puts that argument's default in place: all bits give the
    // library's plain joinToString; an unset bit keeps the given separator, prefix and postfix. The
    // array copy's end defaults to the size of the array copied from.
    @Test
    public void maskBitsChooseTheDefaults() {
        List<String> list = List.of("a", "b");
        // 63 sets all six low bits, and the result ignores "-", "[" and "]". 8|16|32 is 56, which
        // leaves bits 1, 2 and 4 clear, and the result keeps exactly those three strings.
        assertEquals("a, b", k_2.p(list, "-", "[", "]", 1, "~", null, 63, null));
        assertEquals("[a-b]", k_2.p(list, "-", "[", "]", 0, "~", null, 8 | 16 | 32, null));
        Object[] target = new Object[4];
        // The expected array has all three source elements from index 1 onward, even though 0 is
        // passed just before mask 8.
        e_2.c(new Object[]{"x", "y", "z"}, target, 1, 0, 0, 8, null);
        assertArrayEquals(new Object[]{null, "x", "y", "z"}, target);
    }
}
