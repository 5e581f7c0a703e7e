package app.concurrent

import java.util.Random

/**
 * A per-thread value whose first value on each thread is made according to [kind]: kind 6 gives
 * each thread its own java.util.Random, so threads never contend for one generator.
 */
class IndexedThreadLocal(private val kind: Int) : ThreadLocal<Any?>() {

    override fun initialValue(): Any? = when (kind) {
        6 -> Random()
        else -> throw IllegalStateException("IndexedThreadLocal: no initial value of kind $kind")
    }
}
