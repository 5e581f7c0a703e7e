package crash

import java.util.concurrent.Callable

/**
 * A crash-reporter step run on a worker, told apart by [kind]:
 * 4 fetches the crash settings for the settings controller held by [target]. There is no
 * settings server in this build, so the fetch yields null and the cached settings stay as they
 * are.
 */
class IndexedCallable(@JvmField val target: Any?, @JvmField val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        return when (kind) {
            4 -> null
            else -> throw IllegalStateException("unknown callable kind $kind")
        }
    }
}
