package serialcache

import kotlinx.serialization.KSerializer

/**
 * One slot of a [SerializerCache]. It wraps the lookup result so that a class without a
 * serializer is remembered as a null [serializer] instead of being looked up again.
 */
class CacheEntry(@JvmField val serializer: KSerializer<*>?)
