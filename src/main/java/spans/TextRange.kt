package spans

/**
 * A half-open span `[start, end)` of the text a [scanning.Scanner] reads. A matching rule moves
 * [start] and [end] to the characters it consumed.
 */
class TextRange(@JvmField var start: Int = 0, @JvmField var end: Int = 0)
