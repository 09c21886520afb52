/*
 * Supplies RandomBase's nextInt2 from a private java.util.Random, covering the whole int range.
 */
package randomimpl

import java.util.Random
import random.RandomBase

/**
 * A random source of its own (not shared with other callers), seeded from the clock.
 */
class DefaultRandom : RandomBase() {
    private val random = Random()

    override fun nextInt2(): Int = random.nextInt()
}
