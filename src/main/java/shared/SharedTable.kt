package shared

import androidx.core.util.Pools

/**
 * A table of values by key, sized for [capacity] keys, whose list values are borrowed from
 * [pool] (null: lists are made as needed) so that short-lived entries don't allocate.
 */
class SharedTable(@JvmField val pool: Pools.Pool<*>?, capacity: Int) {

    constructor(capacity: Int) : this(null, capacity)

    /** The entries by key. */
    @JvmField
    val entries = HashMap<Any?, Any?>(capacity)
}
