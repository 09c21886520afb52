/*
 * Plain JUnit check of NullableComparator.Companion.compare on nulls and strings. The null cases
 * must return exactly -1 and 1, while two values need only a negative result.
 */
package comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The comparison puts nulls first and otherwise follows the values' own order. */
public class NullableComparatorTest {

    // Null sorts before any value, two nulls are equal, values compare naturally.
    @Test
    public void nullsComeFirst() {
        assertEquals(-1, NullableComparator.Companion.compare(null, "a"));
        assertEquals(1, NullableComparator.Companion.compare("a", null));
        assertEquals(0, NullableComparator.Companion.<String>compare(null, null));
        assertTrue(NullableComparator.Companion.compare("a", "b") < 0);
    }
}
