package app.extensions

/**
 * An [Iterator] over a sequence of elements defined as an array.
 */
internal class JArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun next(): T {
        // Undoing the increment keeps hasNext false, so every later next call throws
        // NoSuchElementException again.
        try {
            return array[index++]
        } catch(e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
