/*
 * Collects AutoCloseable objects in insertion order under a lock. Once closed is set, a newly
 * registered object is closed at once instead of being kept.
 */
package app.lifecycle

import flags.FlagUtils
import converters.RectUtils

class CloseableRegistry {
    @Volatile
    var closed = false
    val lock = RectUtils(21)
    val entries = LinkedHashMap<Any, AutoCloseable>()
    val closeables = LinkedHashSet<AutoCloseable>()

    fun register(closeable: AutoCloseable) {
        // closed is volatile, so this check reads it without taking the lock.
        if (closed) {
            closeQuietly(closeable)
            return
        }

        synchronized(lock) {
            closeables.add(closeable)
        }
    }

    companion object {
        @JvmStatic
        fun closeQuietly(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    FlagUtils.close(closeable)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
