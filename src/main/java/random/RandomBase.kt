package random

import java.io.Serializable

abstract class RandomBase {

    public abstract fun nextInt2(): Int

    public companion object Default : RandomBase(), Serializable {
        /**
         * Resolved once, when the companion is first used; every call to nextInt2 delegates to
         * this instance (a per-thread java.util.Random, as the platform default is on the JVM).
         */
        private val defaultImpl: RandomBase = ThreadLocalRandomSource()

        override fun nextInt2(): Int = defaultImpl.nextInt2()
    }

}
