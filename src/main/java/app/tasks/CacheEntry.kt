package app.tasks

import java.util.concurrent.ConcurrentHashMap

/**
 * The cache slot for one class in a parametrized cache: it maps each list of argument-type keys
 * to the outcome computed for it, so equal argument lists reuse one result.
 */
class CacheEntry {
    /** Argument-type key list to stored outcome; concurrent so racing callers share one entry. */
    @JvmField
    val values = ConcurrentHashMap<Any?, Any?>()
}
