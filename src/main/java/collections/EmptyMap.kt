package collections

import java.io.Serializable

/**
 * The one shared empty, read-only map: handed out where a lookup found nothing, so that callers
 * never get null and no new map is made for each miss.
 */
object EmptyMap : AbstractMap<Any?, Nothing>(), Serializable {

    override val entries: Set<Map.Entry<Any?, Nothing>>
        get() = emptySet()

    /** Keeps the object single after deserialization. */
    private fun readResolve(): Any = EmptyMap
}
