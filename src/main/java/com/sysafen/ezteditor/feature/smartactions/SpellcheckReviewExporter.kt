/*
 * Turns a spellcheck review session plus the replacements the user accepted into a new DOCX copy
 * of the analysed document. export checks that the accepted changes do not overlap, rereads the
 * source snapshot and compares its SHA-256 with the session's document id, then replays the
 * replacements through an EditorSession in sorted batches and exports the result. The output is
 * reopened to confirm it holds text, then written to a temporary file and renamed to a name that
 * does not collide with existing files. Each editor session opened here is closed in a finally
 * block, and failures surface as exceptions from require or check.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class SpellcheckReviewExporter(context: Context) {

    /**
     * Only the application context is kept, so the exporter does not hold on to the context it was
     * built with.
     */
    private val appContext: Context = context.applicationContext

    suspend fun export(
        session: SpellcheckReviewSession,
        acceptedReplacements: Map<String, String>
    ): SmartActionOutput {
        val changes = acceptedSpellcheckChanges(session, acceptedReplacements)
        // An empty selection fails here with IllegalArgumentException, before any file is read.
        require(changes.isNotEmpty()) { "Accept at least one spelling change first." }
        validateNonOverlapping(changes)

        val source = File(session.sourceSnapshotPath)
        // A missing or zero-length snapshot is rejected on the IO dispatcher before its bytes are
        // read.
        val sourceBytes = withContext(Dispatchers.IO) {
            require(source.isFile && source.length() > 0L) {
                "The spellcheck source snapshot is no longer available."
            }
            source.readBytes()
        }
        // A hash mismatch means the bytes differ from what was analysed, so the stored issue
        // positions may no longer point at the flagged words.
        require(ExchangeHash.sha256(sourceBytes) == session.sourceDocumentId) {
            "The spellcheck source snapshot changed after analysis."
        }
        // A null session is turned into an exception carrying the engine's last error, or the
        // fallback message if that error is blank.
        val editor = EditorSession.open(appContext, sourceBytes, session.sourceDisplayName)
            ?: throw IllegalStateException(EditorSession.lastError().ifBlank {
                "Cannot reopen the spellcheck source."
            })
        val outputBytes = try {
            // Apply changes in reverse document order, in batches of MAX_OPERATIONS.
            changes.sortedWith(compareByChangePosition().reversed())
                .chunked(MAX_OPERATIONS)
                .forEach { chunk ->
                    val batch = OpBatch()
                    // Each chunk holds at most 64 changes, so 150 changes become batches of 64, 64
                    // and 22, and the first batch holds the 64 changes furthest along the
                    // document.
                    chunk.forEach { change ->
                        batch.replaceText(
                            change.issue.start,
                            change.issue.end,
                            change.replacement
                        )
                    }
                    val result = editor.apply(batch)
                    // The batch counts as applied only when the result is non-empty and its first
                    // element is nonzero; otherwise the engine's last error becomes the message.
                    check(result.isNotEmpty() && result[0] != 0) {
                        EditorSession.lastError().ifBlank {
                            "Cannot apply a reviewed spelling change."
                        }
                    }
                }
            editor.exportDocx().also { bytes ->
                if (bytes.isEmpty()) throw IllegalStateException("The reviewed DOCX export is empty.")
            }
        } finally {
            // Runs whether applying or exporting succeeded or threw.
            editor.close()
        }

        // The check runs before publishing, so an output that does not reopen is never written to
        // the output directory.
        verifyReopens(outputBytes, session.outputName)
        val output = publish(session.outputName, outputBytes)
        val acceptedIds = acceptedReplacements.keys
        // The summary follows the order of session.issues, and an accepted id that matches no
        // issue is left out, so getValue below always finds its key.
        val acceptedIssues = session.issues.filter { it.id in acceptedIds }
        return SmartActionOutput(
            absolutePath = output.absolutePath,
            displayName = output.name,
            mimeType = DOCX_MIME,
            actionId = SmartActionId.PROOFREAD,
            resultSummary = SmartCopy(
                "Applied ${changes.size} reviewed spelling change(s) to a new copy.",
                "Đã áp dụng ${changes.size} thay đổi chính tả đã duyệt vào một bản sao mới."
            ).resolve(),
            resultDetails = listOf(
                SmartCopy(
                    "The source document was not modified.",
                    "Tài liệu nguồn không bị thay đổi."
                ).resolve()
            ),
            spellingIssues = acceptedIssues.map { issue ->
                SmartSpellingIssue(
                    original = issue.original,
                    replacement = acceptedReplacements.getValue(issue.id),
                    message = issue.message,
                    suggestions = issue.suggestions,
                    context = issue.context,
                    type = issue.type,
                    rule = issue.rule
                )
            }
        )
    }

    /**
     * Covers every position field except off, so two positions in the same text block differ only
     * in their offset.
     */
    private fun blockIdentity(location: DocPosition): List<Int> =
        listOf(location.area, location.fnId, location.top, location.row, location.col, location.inner)

    /**
     * Compares field by field in the listed order, with the character offset as the final
     * tie-breaker.
     */
    private fun compareByChangePosition(): Comparator<AcceptedSpellcheckChange> =
        compareBy<AcceptedSpellcheckChange>(
            { it.issue.start.area },
            { it.issue.start.fnId },
            { it.issue.start.top },
            { it.issue.start.row },
            { it.issue.start.col },
            { it.issue.start.inner },
            { it.issue.start.off }
        )

    /**
     * Only changes in the same block are compared: after sorting by start offset, each must end at
     * or before the next starts, so 3–7 and 7–10 pass but 3–8 and 7–10 fail.
     */
    private fun validateNonOverlapping(changes: List<AcceptedSpellcheckChange>) {
        changes.groupBy { blockIdentity(it.issue.start) }.values.forEach { blockChanges ->
            blockChanges.sortedBy { it.issue.start.off }.zipWithNext().forEach { (left, right) ->
                require(left.issue.end.off <= right.issue.start.off) {
                    "Reviewed spelling changes overlap in the source document."
                }
            }
        }
    }

    private suspend fun verifyReopens(bytes: ByteArray, fileName: String) {
        val editor = EditorSession.open(appContext, bytes, fileName)
            ?: throw IllegalStateException(EditorSession.lastError().ifBlank {
                "The reviewed DOCX does not reopen."
            })
        try {
            // A document that opens but yields no search chunks is still rejected.
            check(editor.searchChunks().isNotEmpty()) { "The reviewed DOCX contains no readable text." }
        } finally {
            editor.close()
        }
    }

    private suspend fun publish(displayName: String, bytes: ByteArray): File = withContext(Dispatchers.IO) {
        ensureActive()
        val directory = File(appContext.filesDir, "converted/smart-actions").also(File::mkdirs)
        val target = directory.collisionSafeFile(displayName)
        // The leading dot, the nanoTime stamp and the pending suffix keep the temporary file apart
        // from the target and from other runs.
        val temporary = File(directory, ".${target.name}.${System.nanoTime()}.pending")
        try {
            temporary.outputStream().use { output ->
                output.write(bytes)
                // Syncing the descriptor pushes the bytes to storage before the length check and
                // the rename.
                output.fd.sync()
            }
            check(temporary.length() == bytes.size.toLong()) {
                "The reviewed document was not written completely."
            }
            check(temporary.renameTo(target)) { "Cannot publish the reviewed document." }
        } finally {
            // After a successful rename the temporary file no longer exists; on any failure it is
            // deleted.
            if (temporary.exists()) temporary.delete()
        }
        target
    }

    private fun File.collisionSafeFile(displayName: String): File {
        // Characters not allowed in file names become underscores, and a blank name falls back to
        // a default.
        val safeName = displayName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .ifBlank { "document_spellchecked.docx" }
        // For "report.docx" the base is "report"; for "notes" the whole name is the base and the
        // extension defaults to docx.
        val base = safeName.substringBeforeLast('.')
        val extension = safeName.substringAfterLast('.', "docx")
        var candidate = File(this, "$base.$extension")
        var index = 2
        // If "report.docx" exists, "report (2).docx" is tried next, then "report (3).docx", and so
        // on.
        while (candidate.exists()) {
            candidate = File(this, "$base ($index).$extension")
            index++
        }
        return candidate
    }

    internal companion object {
        /** Sort keys of a change's start position, in [compareByChangePosition]'s order. */
        fun areaSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.area

        /**
         * Each key returns the same start-position field used by the matching selector in
         * compareByChangePosition.
         */
        fun fnIdSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.fnId

        fun topSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.top

        fun rowSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.row

        fun columnSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.col

        fun innerSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.inner

        fun offsetSortKey(change: AcceptedSpellcheckChange): Int = change.issue.start.off

        /**
         * Upper bound on replacements per OpBatch passed to editor.apply.
         */
        const val MAX_OPERATIONS = 64
        const val DOCX_MIME =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    }
}
