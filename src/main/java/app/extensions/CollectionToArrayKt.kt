package app.extensions

private val EMPTY_ARRAY: Array<Any?> = emptyArray()

/**
 * Returns an array containing all elements of [collection] in iteration order.
 *
 * An empty collection yields a shared empty array.
 */
fun copyToArrayImpl(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // The empty array has length zero, so sharing it across callers is harmless.
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    // The reported size may be stale, so the iterator is checked too.
    if (!iterator.hasNext()) return EMPTY_ARRAY

    var i = 0
    var result = arrayOfNulls<Any>(size)
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // May happen if the collection is concurrently being modified
            if (!iterator.hasNext()) return result
            // Grow and continue the loop
            var newSize = (i * 3 + 1) ushr 1
            // The growth wrapped or stalled, so the length jumps straight to the cap; at the cap
            // nothing can grow.
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) return result.copyOf(i)
    }
}

/**
 * Returns an array with the specified collection's elements, using the provided `array` as a prototype.
 *
 * If the collection fits into the specified array, it is returned therein.
 * Otherwise, a new array is allocated with the runtime type of the specified array and the size of this collection.
 *
 * If this collection has fewer elements than the array, then the element in the array immediately after the end of the
 * collection is set to `null`. This is useful in determining the length of this collection only if
 * the array does not contain any `null` elements.
 */
@Suppress("UNCHECKED_CAST")
fun copyToArrayImpl(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null prototype fails at once, before anything is read or written.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null in the first slot marks the end of an empty collection.
        if (array.size > 0) array[0] = null
        return array
    }

    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }

    var i = 0
    // The new array takes the prototype's component type, so its runtime type matches what the
    // caller passed.
    var result: Array<Any?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // May happen if the collection is concurrently being modified
            if (!iterator.hasNext()) return result
            // Grow and continue the loop
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Reusing the caller's array needs a null terminator after the last element, not a
            // trimmed copy.
            if (result === array) {
                array[i] = null
                return array
            }

            return result.copyOf(i)
        }
    }
}
