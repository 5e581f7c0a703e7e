package lists

/**
 * Read-only lists for billing queries, built over arrays the caller has already filled and
 * checked for nulls (the query API takes a List).
 */
object BillingLists {

    /**
     * Returns the first [count] items of [items] as a read-only list over the array, without
     * copying, e.g. asList(2, arrayOf(a, b, c)) is [a, b].
     */
    @JvmStatic
    fun asList(count: Int, items: Array<Any?>): List<Any?> {
        if (count < 0 || count > items.size) {
            throw IndexOutOfBoundsException("count: $count, size: ${items.size}")
        }
        return object : ReadOnlyListBase<Any?>() {
            override val size: Int get() = count

            override fun get(index: Int): Any? {
                checkElementIndex(index, count)
                return items[index]
            }
        }
    }
}
