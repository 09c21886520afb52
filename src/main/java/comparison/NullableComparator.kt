package comparison

class NullableComparator {

    companion object {

        // Orders nulls before any non-null value; identical references compare as equal.
        fun <T : Comparable<*>> compare(first: T?, second: T?): Int {

            if (first === second) return 0
            if (first == null) return -1
            if (second == null) return 1

            // The cast is needed because T is bounded by Comparable<*>; if the two values' types
            // do not match, compareTo can throw ClassCastException.
            @Suppress("UNCHECKED_CAST")
            return (first as Comparable<Any?>).compareTo(second)
        }
    }
}
