/*
 * Reports the outcome of reconciling the index with the file system, with an optional snapshot of
 * document models.
 */
package docs.scan

import app.model.PdfList as DocumentModel

data class FileSystemReconcileResult(
    val changed: Boolean,
    val completed: Boolean,
    val discoveredUnindexed: Int,
    val durationMs: Long,
    val snapshot: List<DocumentModel> = emptyList()
) {
    /**
     * didLinkPdfPairs becomes changed and success becomes completed, with an empty snapshot.
     */
    constructor(unindexedCount: Int, didLinkPdfPairs: Boolean, success: Boolean, durationMs: Long) :
        this(didLinkPdfPairs, success, unindexedCount, durationMs, emptyList())
}
