package operation

/**
 * The tracing hook a traced WorkManager operation runs its block under (ScannerUtils.
 * startTracedOperation hands it, with the operation's label, to the runner on the executor).
 * The runner that wraps the block in trace sections adds the members it calls.
 */
interface OperationTracer
