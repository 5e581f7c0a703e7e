/*
 * Runs a document through a text round trip: it opens the bytes in an EditorSession, extracts text
 * chunks (optionally limited to a page range), turns them into a plan, and posts that plan through
 * the client. processBytes then applies the returned replacements, exports DOCX and checks that
 * the export reopens. analyzeSpellcheckBytes only turns the returned spelling issues into review
 * items. Both use the same open, extract and post steps, and both close their session in a finally
 * block. processToTempFiles wraps processBytes with file reads and writes on Dispatchers.IO.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.engine.EditorSession
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Demo path for source -> extract -> server -> replace -> DOCX. */
class DocxAiExchangeDemo(
    context: Context,
    private val client: DemoDocumentTextClient = DemoDocumentTextClient(),
) {
    /**
     * Sessions are opened with the application context, not with the context passed to the
     * constructor.
     */
    private val appContext = context.applicationContext

    /**
     * Stages are reported in this order: TEXT_EXTRACTED, REQUEST_STARTED, RESPONSE_VALIDATED,
     * REPLACEMENTS_APPLIED, OUTPUT_VERIFIED. Any exception stops the later stages. When jobId is
     * not passed, each call gets a new random UUID.
     */
    suspend fun processBytes(
        sourceBytes: ByteArray,
        sourceFileName: String,
        operation: DocumentTextOperation,
        sourceLanguage: String,
        targetLanguage: String = "",
        sourceRevision: Long = 0L,
        jobId: String = UUID.randomUUID().toString(),
        pageRange: AiPageRange? = null,
        onStage: (DocxAiExchangeStage) -> Unit = {},
    ): DocxAiDemoResult {
        val source = EditorSession.open(appContext, sourceBytes, sourceFileName)
            ?: throw IllegalStateException(lastErrorOr("Cannot open $sourceFileName"))
        try {
            // A null pageRange makes the let yield null, so the elvis falls back to all searchable
            // chunks of the session. Otherwise pages are extracted up to range.toPage and then
            // narrowed by chunksIn(range).
            val runtimeChunks = pageRange?.let { range ->
                DocumentPageTextExtractor.extractWriter(source, range.toPage).chunksIn(range)
            } ?: source.searchChunks()
            // The documentId is the SHA-256 of the exact input bytes, so the same bytes give the
            // same id whatever the file name.
            val sourceHash = ExchangeHash.sha256(sourceBytes)
            val plan = WriterDocumentJsonExtractor.extract(
                chunks = runtimeChunks,
                operation = operation,
                documentId = sourceHash,
                revision = sourceRevision,
                sourceLanguage = sourceLanguage,
                targetLanguage = targetLanguage,
                jobId = jobId,
            )
            onStage(DocxAiExchangeStage.TEXT_EXTRACTED)
            onStage(DocxAiExchangeStage.REQUEST_STARTED)
            val exchange = client.post(plan)
            onStage(DocxAiExchangeStage.RESPONSE_VALIDATED)
            // Batches are applied in order. An empty result, or a first element of 0, aborts the
            // whole call before export, and the finally block still closes the session.
            for (batch in plan.buildApplyBatches(exchange.response)) {
                val result = source.apply(batch)
                if (result.isEmpty() || result[0] == 0) throw IllegalStateException(lastErrorOr("Cannot apply server text response"))
            }
            onStage(DocxAiExchangeStage.REPLACEMENTS_APPLIED)
            // An empty byte array is taken to mean that export failed.
            val output = source.exportDocx()
            if (output.isEmpty()) throw IllegalStateException(lastErrorOr("DOCX export failed"))
            // Only the last extension is stripped: "report.v2.docx" checks as
            // "report.v2-processed.docx", and a name with no dot, such as "notes", becomes
            // "notes-processed.docx".
            verifyReopens(output, "${sourceFileName.substringBeforeLast('.', sourceFileName)}-processed.docx")
            onStage(DocxAiExchangeStage.OUTPUT_VERIFIED)
            // segmentCount counts the plan's bindings. changedSegmentCount counts only
            // replacements whose text differs from their binding's sourceText. The stored response
            // JSON is parsed and written again through DocumentTextResponse rather than kept as
            // the raw string.
            return DocxAiDemoResult(
                operation = operation,
                outputBytes = output,
                requestJson = exchange.requestJson,
                responseJson = DocumentTextResponse.fromJson(exchange.responseJson).toJson(2),
                segmentCount = plan.bindings.size,
                changedSegmentCount = exchange.replacements.count { it.text != it.binding.sourceText },
                spellingIssues = exchange.replacements.flatMap { it.issues },
                server = exchange.response.server,
            )
        } finally {
            source.close()
        }
    }

    suspend fun analyzeSpellcheckBytes(
        sourceBytes: ByteArray,
        sourceFileName: String,
        sourceLanguage: String,
        sourceRevision: Long = 0L,
        jobId: String = UUID.randomUUID().toString(),
        pageRange: AiPageRange? = null,
        onStage: (DocxAiExchangeStage) -> Unit = {},
    ): DocxSpellcheckAnalysis {
        // The hash here is taken before the session opens, but it is the same value that
        // processBytes computes.
        val sourceHash = ExchangeHash.sha256(sourceBytes)
        val source = EditorSession.open(appContext, sourceBytes, sourceFileName)
            ?: throw IllegalStateException(lastErrorOr("Cannot open $sourceFileName"))
        try {
            val runtimeChunks = pageRange?.let { range ->
                DocumentPageTextExtractor.extractWriter(source, range.toPage).chunksIn(range)
            } ?: source.searchChunks()
            // Operation is fixed to SPELL_CHECK and targetLanguage is left to the extractor's
            // default. Nothing is applied, so the session is only read and then closed.
            val plan = WriterDocumentJsonExtractor.extract(
                chunks = runtimeChunks,
                operation = DocumentTextOperation.SPELL_CHECK,
                documentId = sourceHash,
                revision = sourceRevision,
                sourceLanguage = sourceLanguage,
                jobId = jobId,
            )
            onStage(DocxAiExchangeStage.TEXT_EXTRACTED)
            onStage(DocxAiExchangeStage.REQUEST_STARTED)
            val exchange = client.post(plan)
            onStage(DocxAiExchangeStage.RESPONSE_VALIDATED)
            // Each issue position is base.off + binding.startByte + issue offset, with the other
            // base fields copied. For example, base.off 100, startByte 20 and an issue spanning 5
            // to 9 give 125 to 129. The id joins the binding id and the issue id with a colon.
            val reviewIssues = exchange.replacements.flatMap { replacement ->
                replacement.issues.map { issue ->
                    SpellcheckReviewIssue(
                        id = "${replacement.binding.id}:${issue.id}",
                        segmentId = replacement.binding.id,
                        start = replacement.binding.base.copy(off = replacement.binding.base.off + replacement.binding.startByte + issue.startByte),
                        end = replacement.binding.base.copy(off = replacement.binding.base.off + replacement.binding.startByte + issue.endByte),
                        original = issue.original,
                        replacement = issue.replacement,
                        message = issue.message,
                        suggestions = issue.suggestions,
                        context = issue.context,
                        type = issue.type,
                        rule = issue.rule,
                    )
                }
            }
            // No output bytes are produced, so the stages stop at RESPONSE_VALIDATED.
            return DocxSpellcheckAnalysis(
                documentId = sourceHash,
                revision = sourceRevision,
                requestJson = exchange.requestJson,
                responseJson = DocumentTextResponse.fromJson(exchange.responseJson).toJson(2),
                segmentCount = plan.bindings.size,
                server = exchange.response.server,
                issues = reviewIssues,
            )
        } finally {
            source.close()
        }
    }

    suspend fun processToTempFiles(
        sourceFile: File,
        outputDirectory: File,
        operation: DocumentTextOperation,
        sourceLanguage: String,
        targetLanguage: String = "",
        sourceRevision: Long = 0L,
        jobId: String = UUID.randomUUID().toString(),
    ): DocxAiDemoFiles {
        // The require throws IllegalArgumentException when the path is not a regular file.
        // pageRange and onStage are not passed on, so the whole document is processed without
        // stage callbacks.
        require(sourceFile.isFile) { "Source file does not exist: $sourceFile" }
        val result = processBytes(
            sourceBytes = withContext(Dispatchers.IO) { sourceFile.readBytes() },
            sourceFileName = sourceFile.name,
            operation = operation,
            sourceLanguage = sourceLanguage,
            targetLanguage = targetLanguage,
            sourceRevision = sourceRevision,
            jobId = jobId,
        )
        // Each run of characters outside A-Z, a-z, 0-9, '.', '_' and '-' becomes one underscore,
        // so "my report (1)" becomes "my_report_1_". An empty base becomes "document".
        val safeBase = sourceFile.nameWithoutExtension.replace(Regex("""[^A-Za-z0-9._-]+"""), "_").ifBlank { "document" }
        // Any operation other than TRANSLATE gets the "spellchecked" suffix.
        val suffix = if (operation == DocumentTextOperation.TRANSLATE) "translated" else "spellchecked"
        return withContext(Dispatchers.IO) {
            if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                throw IllegalStateException("Cannot create output directory: $outputDirectory")
            }
            // All four names include jobId, so a repeated jobId reuses them and overwrites the
            // earlier request and response files.
            val requestFile = File(outputDirectory, "$safeBase-$suffix-$jobId.request.json")
            val responseFile = File(outputDirectory, "$safeBase-$suffix-$jobId.response.json")
            val tempOut = File(outputDirectory, "$safeBase-$suffix-$jobId.docx.tmp")
            val finalOut = File(outputDirectory, "$safeBase-$suffix-$jobId.docx")
            requestFile.writeText(result.requestJson, Charsets.UTF_8)
            responseFile.writeText(result.responseJson, Charsets.UTF_8)
            // The DOCX is written to a .tmp file first and then moved onto the final name after
            // any existing final file is deleted. If the rename fails, the code copies the file
            // and deletes the temp file, and a failed delete throws even though the final file has
            // already been written.
            tempOut.writeBytes(result.outputBytes)
            if (finalOut.exists() && !finalOut.delete()) throw IllegalStateException("Cannot replace existing output: $finalOut")
            if (!tempOut.renameTo(finalOut)) {
                tempOut.copyTo(finalOut, overwrite = true)
                if (!tempOut.delete()) throw IllegalStateException("Cannot remove temporary output: $tempOut")
            }
            DocxAiDemoFiles(sourceFile, finalOut, requestFile, responseFile, result)
        }
    }

    /**
     * The exported bytes are opened in a fresh session, which must yield at least one searchable
     * chunk. That session is closed whether or not the check passes.
     */
    private suspend fun verifyReopens(output: ByteArray, name: String) {
        val session = EditorSession.open(appContext, output, name) ?: throw IllegalStateException(lastErrorOr("Generated DOCX does not reopen"))
        try {
            if (session.searchChunks().isEmpty()) throw IllegalStateException("Generated DOCX contains no readable text")
        } finally {
            session.close()
        }
    }

    private companion object {
        /**
         * The engine's last error message is used when it is not blank; otherwise the given
         * fallback text is used.
         */
        private fun lastErrorOr(fallback: String) = EditorSession.lastError().takeIf(String::isNotBlank) ?: fallback
    }
}
