package pooling

import java.lang.ref.SoftReference
import java.util.ArrayDeque
import java.util.function.Supplier

/**
 * A [Supplier] whose product is chosen by [kind], so one class serves several lazily created
 * values (for example the per-thread initial value of a [ThreadLocal]).
 *
 * Kinds:
 * - 3: an empty object pool, `SoftReference(ArrayDeque())`; the soft reference lets the VM
 *   drop an idle thread's pooled items under memory pressure.
 */
class IndexedSupplier(private val kind: Int) : Supplier<Any?> {

    override fun get(): Any? {
        return when (kind) {
            3 -> SoftReference(ArrayDeque<Any?>())
            else -> throw IllegalArgumentException("No supplier for kind $kind")
        }
    }
}
