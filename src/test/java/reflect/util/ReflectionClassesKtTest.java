/*
 * Checks that toJavaObjectClass turns Kotlin classes of primitives into the boxed Java class and
 * returns any other class unchanged.
 */
package reflect.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

/** A primitive class maps to its boxed class; any other class stays as it is. */
public class ReflectionClassesKtTest {

    // Int becomes Integer, boolean Boolean; String is kept.
    @Test
    public void primitivesMapToTheirBoxedClass() {
        // getKotlinClass(int.class) gives Kotlin's Int class, which maps to Integer rather than to
        // the primitive int.
        assertEquals(Integer.class, ReflectionClassesKtKt.toJavaObjectClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(Boolean.class, ReflectionClassesKtKt.toJavaObjectClass(JvmClassMappingKt.getKotlinClass(boolean.class)));
        // String has no primitive form, so it comes back as String.
        assertEquals(String.class, ReflectionClassesKtKt.toJavaObjectClass(JvmClassMappingKt.getKotlinClass(String.class)));
    }
}
