package overlay

/** Receives the result of an overlay request once it is ready (null when there is none). */
interface ResultListener {
    /** Called with the finished request's [result]. */
    fun onResult(result: Any?)
}
