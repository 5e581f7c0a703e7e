package operation

/**
 * The tracing hook a traced WorkManager operation runs its block under (ScannerUtils.
 * startTracedOperation hands it, with the operation's label, to the runner on the executor,
 * com.applovin.impl.c9_2 kind 6), as WorkManager's Tracer is.
 */
interface OperationTracer {
    /** True when sections are being recorded; the runner then wraps the block in one. */
    fun isEnabled(): Boolean

    /** Opens a trace section named [label] on the current thread. */
    fun beginSection(label: String)

    /** Closes the section the last [beginSection] on this thread opened. */
    fun endSection()
}
