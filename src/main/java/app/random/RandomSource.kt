/*
 * Supplies AbstractRandomSource with the Random taken from a per-thread holder.
 */
package app.random

import app.concurrent.IndexedThreadLocal
import java.util.Random

class RandomSource : AbstractRandomSource() {



    // Holds one Random per thread.
    @JvmField
    val randomHolder = IndexedThreadLocal(6)

    override val random: Random
        get() =  randomHolder.get() as Random
}
