package app.extensions

/**
 * Equality and hashing in KClassImpl depend only on jClass.
 */
interface KClassHolder : x6.c_2 {
    val jClass: Class<*>
}
