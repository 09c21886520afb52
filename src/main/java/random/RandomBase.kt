package random

import platform.Platform
import java.io.Serializable

abstract class RandomBase {

    public abstract fun nextInt2(): Int

    public companion object Default : RandomBase(), Serializable {
        /**
         * Resolved once, when the companion is first used; every call to nextInt2 delegates to
         * this instance.
         */
        private val defaultImpl: RandomBase = Platform.current.defaultRandom()

        override fun nextInt2(): Int = defaultImpl.nextInt2()
    }

}
