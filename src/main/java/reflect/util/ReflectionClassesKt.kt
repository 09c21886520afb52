/*
 * Converts between Kotlin and Java class objects, mapping Java primitive classes to their boxed
 * wrapper classes.
 */
package reflect.util

import kotlin.reflect.KClass

@Suppress("unchecked_cast")
fun <T : Any> KClass<T>.toJavaObjectClass(): Class<T> {
    if (!java.isPrimitive) {
        return java as Class<T>
    }

    // For example, Int::class.java is the primitive int, so the "int" branch returns
    // java.lang.Integer; any unmatched name falls back to the original class.
    return when (java.name) {
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.javaObjectType
        else -> java
    } as Class<T>
}

fun <T : Any> Class<T>.toKotlinClassOf(): KClass<T> {
    return this.kotlin
}
