package arrays

/** Conversions from arrays to read-only collections. */
object ArrayConversions {

    /** A new list with the elements of [array] in order. */
    @JvmStatic
    fun <T> toList(array: Array<out T>): List<T> = array.toList()
}
