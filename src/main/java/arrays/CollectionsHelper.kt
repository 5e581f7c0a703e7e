package arrays

/** Sizing help for building a collection from another iterable. */
object CollectionsHelper {

    /** The size of [items] when it is a Collection, else [default] (its size isn't known). */
    @JvmStatic
    fun collectionSizeOrDefault(items: Iterable<*>, default: Int): Int =
        if (items is Collection<*>) items.size else default
}
