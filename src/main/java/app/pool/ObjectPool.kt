/*
 * A fixed-capacity LIFO pool: release pushes onto an array stack, and acquire pops the most
 * recently released instance or returns null when empty.
 */
package app.pool

open class ObjectPool<T : Any> : androidx.core.util.Pools.Pool<T> {
    var count = 0
    val pool: Array<Any?>

    constructor(maxSize: Int) {
        require(maxSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxSize)
    }

    constructor() {
        pool = arrayOfNulls(256)
    }

    override fun acquire(): T? {
        if (count > 0) {
            val index = count - 1
            val v = pool[index] as T
            pool[index] = null
            count--
            return v
        }
        return null
    }

    /**
     * Adds without the duplicate scan, and silently drops the instance when the pool is full.
     */
    fun pushUnchecked(instance: T) {
        if (count < pool.size) {
            pool[count++] = instance
        }
    }

    /**
     * Scans the live slots for the same instance by identity, then returns false if the pool is
     * full.
     */
    override fun release(instance: T): Boolean {
        for (i in 0 until count) {
            if (pool[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        if (count < pool.size) {
            pool[count++] = instance
            return true
        }
        return false
    }
}
