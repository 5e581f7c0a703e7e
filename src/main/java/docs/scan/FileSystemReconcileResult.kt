package docs.scan

data class FileSystemReconcileResult(
    val changed: Boolean,
    val completed: Boolean,
    val discoveredUnindexed: Int,
    val durationMs: Long,
    val snapshot: List<DocumentModel>
) {
    /**
     * Argument order differs from the primary constructor, and snapshot is always empty.
     */
    constructor(discoveredUnindexed: Int, changed: Boolean, completed: Boolean, durationMs: Long) :
        this(changed, completed, discoveredUnindexed, durationMs, emptyList())
}
