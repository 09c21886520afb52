/*
 * Adapts a supplied java.util.Random into the nextInt2 source for subclasses.
 */
package random

import java.util.Random

abstract class RandomSource : RandomBase() {

    public abstract fun getRandom(): Random

    override fun nextInt2(): Int = getRandom().nextInt()

}
