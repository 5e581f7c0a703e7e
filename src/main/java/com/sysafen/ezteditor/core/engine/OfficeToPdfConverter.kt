/*
 * Turns a document, given as a content URI or as raw bytes, into PDF bytes by sniffing its format
 * and handing it to a word-processing, spreadsheet or presentation session. The URI entry point
 * reads the name and bytes on the IO dispatcher, then delegates to the byte-array pipeline. That
 * pipeline resolves legacy CFB containers, dispatches to one of three export helpers, and checks
 * the output for a PDF header. Each helper opens its session, validates any sheet or slide
 * selection against the session's metadata, exports, and closes the session in a finally block.
 * Errors surface as OfficeToPdfException tagged with a stage, while coroutine cancellation passes
 * through unchanged.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.sysafen.ezteditor.core.common.DocKind
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Facade that routes an Office/HWP/HWPX/ODF document to its engine session and exports it as PDF.
 *
 * Run it off the main thread ([convert] is a suspend function that hops to a background
 * dispatcher). The source name drives format detection and the suggested output file name.
 */
object OfficeToPdfConverter {

    /** The capabilities reported by this converter. */
    val capabilities: OfficePdfCapabilities = OfficePdfCapabilities()

    /**
     * Converts a document identified by a content [uri]. The name and bytes are read on the IO
     * dispatcher, then passed to the byte-array [convert].
     */
    suspend fun convert(
        context: Context,
        uri: Uri,
        options: OfficePdfOptions = OfficePdfOptions(),
    ): OfficePdfResult {
        val appContext = context.applicationContext
        val source = withContext(Dispatchers.IO) {
            // The name falls back from the provider's display name to the last path segment, then
            // to "document". For example, a segment of "primary:Docs/report.docx" yields
            // "report.docx".
            val name = displayName(appContext, uri) ?: uri.lastPathSegment?.substringAfterLast('/') ?: "document"
            val bytes = try {
                // openInputStream may return null, which the elvis below reports as a READ error.
                // The whole file is read into memory, and use closes the stream.
                appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            } catch (e: Exception) {
                throw OfficeToPdfException(OfficePdfErrorStage.READ, "Cannot read $name: ${e.message ?: "unknown error"}", e)
            } ?: throw OfficeToPdfException(OfficePdfErrorStage.READ, "Cannot read $name or the file is empty.")
            // A stream that opens but yields zero bytes gets the same READ message as a null
            // stream.
            if (bytes.isEmpty()) throw OfficeToPdfException(OfficePdfErrorStage.READ, "Cannot read $name or the file is empty.")
            bytes to name
        }
        // The byte overload re-checks emptiness and moves the work to the Default dispatcher.
        return convert(appContext, source.first, source.second, options)
    }

    /** Whether [kind] can be converted by this build. */
    fun isSupported(kind: DocKind): Boolean = kind in SUPPORTED_KINDS

    /** e.g. `"report.docx"` → `"report.pdf"` (path separators stripped; unsafe chars → `_`). */
    fun outputName(sourceName: String): String {
        val base = sourceName.substringAfterLast('/').substringAfterLast('\\')
        // Without a dot the whole name is kept. A name like ".docx" leaves an empty stem, which
        // becomes "document" below.
        val stem = base.substringBeforeLast('.')
        // Reserved characters become underscores, so "a:b?.xlsx" turns into "a_b_.pdf". Trimming
        // runs before the empty check, so a stem of only spaces also becomes "document".
        val safe = stem.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifEmpty { "document" }
        return "$safe.pdf"
    }

    // ---- Core pipeline (shared by the URI and byte-array entry points) ----

    /** Converts the raw document [bytes]; runs on the default dispatcher. */
    suspend fun convert(
        context: Context,
        bytes: ByteArray,
        sourceName: String,
        options: OfficePdfOptions = OfficePdfOptions(),
    ): OfficePdfResult = withContext(Dispatchers.Default) {
        // This overload is public, so it repeats the empty check itself rather than relying on the
        // URI path.
        if (bytes.isEmpty()) throw OfficeToPdfException(OfficePdfErrorStage.READ, "The input file is empty.")
        val appContext = context.applicationContext

        // Detection uses both the content and the name. A generic CFB result is then narrowed to
        // DOC, XLS, PPT or HWP where possible.
        val kind = resolveLegacyKind(bytes, DocKind.sniff(bytes.inputStream(), sourceName))
        // A CFB container that could not be narrowed stays LEGACY_CFB, which is not in
        // SUPPORTED_KINDS and is rejected here.
        if (!isSupported(kind)) {
            throw OfficeToPdfException(OfficePdfErrorStage.UNSUPPORTED, "Unsupported Office/HANCOM/ODF format: $sourceName")
        }

        val pdfBytes = try {
            when (kind) {
                // Word-processing engines (EditorSession).
                DocKind.DOCX, DocKind.DOC, DocKind.TXT, DocKind.ODT,
                DocKind.HWPX, DocKind.HWP -> exportWriterPdf(appContext, bytes, sourceName)

                // Spreadsheet engines (SheetSession).
                DocKind.XLSX, DocKind.XLS, DocKind.CSV, DocKind.ODS ->
                    exportSheetPdf(appContext, bytes, sourceName, kind, options)

                // Presentation engines (SlidesSession).
                DocKind.PPTX, DocKind.PPT, DocKind.ODP ->
                    exportSlidesPdf(appContext, bytes, kind, options)

                else -> throw IllegalStateException("unreachable")
            }
        } catch (e: OfficeToPdfException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw OfficeToPdfException(OfficePdfErrorStage.EXPORT, "Failed to create PDF: ${e.message ?: "unknown error"}", e)
        }

        // Guards against an engine that returns no bytes or non-PDF data without throwing.
        if (!looksLikePdf(pdfBytes)) {
            throw OfficeToPdfException(OfficePdfErrorStage.EXPORT, "The engine returned an empty or invalid PDF.")
        }
        OfficePdfResult(pdfBytes, outputName(sourceName), kind)
    }

    private suspend fun exportWriterPdf(context: Context, bytes: ByteArray, sourceName: String): ByteArray {
        // lastError is read right after the failed open, so the message reflects that attempt.
        val session = EditorSession.open(context, bytes, sourceName)
            ?: throw OfficeToPdfException(OfficePdfErrorStage.OPEN, "Cannot open ${sourceName}: ${EditorSession.lastError()}")
        try {
            return session.exportPdf()
        } finally {
            session.close()
        }
    }

    private suspend fun exportSheetPdf(
        context: Context,
        bytes: ByteArray,
        sourceName: String,
        kind: DocKind,
        options: OfficePdfOptions,
    ): ByteArray {
        val session = when (kind) {
            // CSV bytes are decoded only as UTF-8, and a leading byte-order mark is removed so it
            // does not end up in the first cell.
            DocKind.CSV -> SheetSession.openCsv(context, bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"), sourceName)
            DocKind.XLS -> SheetSession.openXls(context, bytes)
            DocKind.ODS -> SheetSession.openOds(context, bytes, sourceName)
            else -> SheetSession.openXlsx(context, bytes)
        } ?: throw OfficeToPdfException(OfficePdfErrorStage.OPEN, "Cannot open $sourceName: ${SheetSession.lastError()}")
        try {
            val meta = session.refreshMeta()
            // Indices are checked against the sheet count from refreshed metadata before anything
            // is exported.
            validateSelection("sheet", options.sheets, meta.sheets.size)
            // A selection with nothing printable is reported as an EXPORT error before exportPdf
            // is called.
            if (!session.hasPrintableContent(options.sheets, options.includeHiddenSheets, options.usePrintAreas)) {
                throw OfficeToPdfException(OfficePdfErrorStage.EXPORT, "The spreadsheet has no printable content.")
            }
            return session.exportPdf(options.sheets, options.includeHiddenSheets, options.usePrintAreas)
        } finally {
            session.close()
        }
    }

    /**
     * No source name is passed here, so open failures produce a message that names no file.
     */
    private suspend fun exportSlidesPdf(context: Context, bytes: ByteArray, kind: DocKind, options: OfficePdfOptions): ByteArray {
        val session = when (kind) {
            DocKind.PPT -> SlidesSession.openPpt(context, bytes)
            DocKind.ODP -> SlidesSession.openOdp(context, bytes)
            else -> SlidesSession.openPptx(context, bytes)
        } ?: throw OfficeToPdfException(OfficePdfErrorStage.OPEN, "Cannot open presentation: ${SlidesSession.lastError()}")
        try {
            val meta = session.refreshMeta()
            validateSelection("slide", options.slides, meta.count)
            return session.exportPdf(options.slides, options.includeNotes)
        } finally {
            session.close()
        }
    }

    // ---- Helpers ----

    /** Resolves a legacy CFB container to its real kind via CFB sniffing; leaves other kinds as-is. */
    private fun resolveLegacyKind(bytes: ByteArray, kind: DocKind): DocKind {
        if (kind != DocKind.LEGACY_CFB) return kind
        // Sniff codes 1 to 4 map to concrete kinds. Any other code keeps LEGACY_CFB, which the
        // caller then rejects as unsupported.
        return when (SheetSession.sniffCfb(bytes)) {
            1 -> DocKind.DOC
            2 -> DocKind.XLS
            3 -> DocKind.PPT
            4 -> DocKind.HWP
            else -> kind
        }
    }

    /**
     * Requires strictly increasing indices within 0 until count, and an empty selection passes.
     * With count 3, [0, 2] passes, [2, 1] fails as unsorted, and [3] fails as "Selected sheet 4
     * does not exist" because messages are 1-based.
     */
    private fun validateSelection(itemName: String, indices: IntArray, count: Int) {
        var previous = -1
        for (index in indices) {
            if (index !in 0 until count) {
                throw OfficeToPdfException(OfficePdfErrorStage.EXPORT, "Selected $itemName ${index + 1} does not exist.")
            }
            if (index <= previous) {
                throw OfficeToPdfException(OfficePdfErrorStage.EXPORT, "Selected ${itemName}s must be sorted without duplicates.")
            }
            previous = index
        }
    }

    /** True when the bytes carry the `%PDF-` magic header. */
    private fun looksLikePdf(bytes: ByteArray): Boolean =
        bytes.size >= 5 &&
            bytes[0] == '%'.code.toByte() && bytes[1] == 'P'.code.toByte() &&
            bytes[2] == 'D'.code.toByte() && bytes[3] == 'F'.code.toByte() &&
            bytes[4] == '-'.code.toByte()

    /** The document's display name (SAF column), or null if the provider does not expose one. */
    private fun displayName(context: Context, uri: Uri): String? = runCatching {
        // Any exception from the query is turned into null by runCatching. A cursor without a
        // DISPLAY_NAME column, or with no rows, also yields null.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && cursor.moveToFirst()) cursor.getString(idx) else null
        }
    }.getOrNull()

    /**
     * Must list the same kinds as the when in convert. A kind added here without a branch reaches
     * the "unreachable" IllegalStateException, which is reported as an EXPORT failure.
     */
    private val SUPPORTED_KINDS: Set<DocKind> = setOf(
        DocKind.DOCX, DocKind.DOC, DocKind.TXT, DocKind.ODT, DocKind.HWPX, DocKind.HWP,
        DocKind.XLSX, DocKind.XLS, DocKind.CSV, DocKind.ODS,
        DocKind.PPTX, DocKind.PPT, DocKind.ODP,
    )
}
