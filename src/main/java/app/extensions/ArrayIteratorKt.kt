package app.extensions

/**
 * Returns an [Iterator] over the elements of the given [array].
 */
fun <T> jIteratorOf(array: Array<out T>): Iterator<T> = JArrayIterator(array)
