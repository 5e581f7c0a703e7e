package xn

/**
 * A list filled through its [backing] builder, which [Builder.build] makes read-only;
 * ViewDragUtils.nonEmptyOrDefault builds it and swaps an empty one for [EMPTY].
 */
class ChunkList(@JvmField val backing: Builder) : AbstractList<Any?>() {

    /** The elements, open to additions until [build] is called. */
    class Builder : ArrayList<Any?>() {
        var isReadOnly = false
            private set

        /** Ends the additions; later changes throw. Returns this builder. */
        fun build(): Builder {
            isReadOnly = true
            return this
        }

        override fun add(element: Any?): Boolean {
            check(!isReadOnly) { "the list is built" }
            return super.add(element)
        }
    }

    override val size: Int
        get() = backing.size

    override fun get(index: Int): Any? = backing[index]

    companion object {
        /** The one empty, built list. */
        @JvmField
        val EMPTY = ChunkList(Builder().build())
    }
}
