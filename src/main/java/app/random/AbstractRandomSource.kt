package app.random

import java.util.Random

/**
 * A Kotlin [kotlin.random.Random] drawing from a java.util.Random that a subclass supplies
 * (for example one per thread), so Kotlin and Java code share one generator.
 */
abstract class AbstractRandomSource : kotlin.random.Random() {

    abstract val random: Random

    /** The upper [bitCount] bits of a random int; 0 for bitCount 0. */
    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = random.nextInt()

    override fun nextInt(until: Int): Int = random.nextInt(until)

    override fun nextLong(): Long = random.nextLong()

    override fun nextBoolean(): Boolean = random.nextBoolean()

    override fun nextDouble(): Double = random.nextDouble()

    override fun nextFloat(): Float = random.nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray {
        random.nextBytes(array)
        return array
    }
}
