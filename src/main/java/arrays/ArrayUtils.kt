package arrays

/** Array helpers shared by the collection builders, the filter set-up and the colour tables. */
object ArrayUtils {

    /** A fixed-size list view of [elements], e.g. the device's supported ABIs. */
    @JvmStatic
    fun <T> listOf(vararg elements: T): List<T> = elements.asList()

    /** Adds every element of [elements] to [destination], in order, and returns [destination]. */
    @JvmStatic
    fun <T, C : MutableCollection<in T>> toCollection(elements: Array<out T>, destination: C): C {
        for (element in elements) destination.add(element)
        return destination
    }

    /** A new array with the same values as [source]; changing one never changes the other. */
    @JvmStatic
    fun cloneShortArray(source: ShortArray): ShortArray = source.copyOf()
}
