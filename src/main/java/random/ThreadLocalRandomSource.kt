/*
 * Gives each thread its own java.util.Random, which is created on that thread's first getRandom
 * call.
 */
package random

import java.util.Random

class ThreadLocalRandomSource : RandomSource() {

    private val storage = RandomStorage()

    private class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }

    }

    override fun getRandom(): Random {
        return storage.get()
    }

}
