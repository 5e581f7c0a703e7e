package serialcache

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

/**
 * Looks up the serializer of a class once and hands the same answer back on later calls, so the
 * reflective lookup behind it runs at most once per class.
 */
interface SerializerCache {
    /** The serializer for [delegate], or null when the class has none (a remembered miss too). */
    fun get(delegate: KClass<*>): KSerializer<*>?
}
