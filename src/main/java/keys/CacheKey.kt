package keys

/**
 * Names one kind of value cached per serial descriptor (shared.TaggedHolder kind 9's
 * descriptor cache, as kotlinx serialization's schema cache keys it): keys compare by identity,
 * so each CacheKey instance is its own slot.
 */
class CacheKey
