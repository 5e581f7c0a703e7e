package consent

/**
 * A request waiting for a yes/no answer. The first answer is kept: [done] is set together with
 * [result] under this object's lock, and later answers are ignored.
 */
class PendingRequest {
    /** The answer, or null while none has come (or when the answer itself was null). */
    @JvmField
    var result: Boolean? = null

    /** True once an answer has been recorded. */
    @JvmField
    var done: Boolean = false
}
