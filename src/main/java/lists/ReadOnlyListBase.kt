package lists

/**
 * Base of the read-only lists the app builds over arrays: everything but [size] and [get] comes
 * from [AbstractList], and [checkElementIndex] gives subclasses the standard bounds check.
 */
abstract class ReadOnlyListBase<E> protected constructor() : AbstractList<E>() {
    companion object {
        /**
         * Throws IndexOutOfBoundsException unless 0 <= index < size, e.g. index 3 of a list of 3.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }
    }
}
