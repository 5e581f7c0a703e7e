package com.sysafen.ezteditor.core.engine

import android.content.Context
import com.sysafen.ezteditor.core.common.DocKind
import java.util.regex.Pattern
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Converts office files between formats without an editor UI. CSV output is a
 * one-sheet projection, so one call emits exactly one selected sheet.
 */
object HeadlessFormatConverter {
    /**
     * Source kinds are grouped into three families, and each family can only be converted to
     * targets in the matching target set below; PDF and LEGACY_CFB are in no family.
     */
    private val DOCUMENT_KINDS = setOf(DocKind.DOC, DocKind.DOCX, DocKind.TXT, DocKind.ODT, DocKind.HWP, DocKind.HWPX)
    private val SHEET_KINDS = setOf(DocKind.XLS, DocKind.XLSX, DocKind.CSV, DocKind.ODS)
    private val SLIDE_KINDS = setOf(DocKind.PPT, DocKind.PPTX, DocKind.ODP)
    private val DOCUMENT_TARGETS = setOf(ConversionTarget.DOCX, ConversionTarget.HWPX, ConversionTarget.ODT)
    private val SHEET_TARGETS = setOf(ConversionTarget.XLSX, ConversionTarget.CSV, ConversionTarget.ODS)
    private val SLIDE_TARGETS = setOf(ConversionTarget.PPTX, ConversionTarget.ODP)
    /**
     * Upper bound on the rows × columns grid that CSV export will build. For example, 2000 × 1000
     * = 2,000,000 is accepted, while 2001 × 1000 is rejected.
     */
    private const val MAX_CSV_CELLS = 2_000_000L

    suspend fun convert(
        context: Context,
        bytes: ByteArray,
        fileName: String,
        target: ConversionTarget,
        sheetIndex: Int = 0,
    ): HeadlessConversionResult {
        // An empty input fails here with IllegalArgumentException, before any sniffing or engine
        // work.
        require(bytes.isNotEmpty()) { "The source file is empty." }
        currentCoroutineContext().ensureActive()
        val appContext = context.applicationContext
        val sourceKind = detectKind(bytes, fileName)
        // PDF sources are refused even when the target is PDF, so a PDF-to-PDF call fails here
        // rather than reaching OfficeToPdfConverter.
        if (sourceKind == DocKind.PDF) {
            throw FormatConversionException("PDF input must use the PDF conversion pipeline so OCR and cancellation remain available.")
        }
        // A PDF target skips family routing and target validation, so sheetIndex is ignored and
        // selectedSheet stays unset.
        if (target == ConversionTarget.PDF) {
            val pdf = OfficeToPdfConverter.convert(appContext, bytes, fileName)
            return HeadlessConversionResult(pdf.bytes, pdf.fileName, pdf.sourceKind, ConversionTarget.PDF)
        }
        // Each converter checks the target with require, but the lazy message calls incompatible,
        // which throws first. A mismatch such as a DOCX source with an XLSX target therefore
        // surfaces as FormatConversionException, not IllegalArgumentException.
        val outputBytes = when (sourceKind) {
            in DOCUMENT_KINDS -> convertDocument(appContext, bytes, fileName, target)
            in SHEET_KINDS -> convertSheet(appContext, bytes, fileName, sourceKind, target, sheetIndex)
            in SLIDE_KINDS -> convertSlides(appContext, bytes, sourceKind, target)
            else -> throw FormatConversionException("Unsupported source format: $sourceKind")
        }
        currentCoroutineContext().ensureActive()
        // An empty engine result is treated as a failure instead of being returned as a
        // zero-length file.
        if (outputBytes.isEmpty()) {
            throw FormatConversionException("The engine returned an empty ${target.extension} file.")
        }
        return HeadlessConversionResult(
            bytes = outputBytes,
            fileName = outputName(fileName, target),
            sourceKind = sourceKind,
            target = target,
            selectedSheet = sheetIndex.takeIf { target == ConversionTarget.CSV },
        )
    }

    /** Base file name of the source with reserved characters replaced and the target's extension. */
    fun outputName(sourceName: String, target: ConversionTarget): String {
        // Both slash styles are stripped, so "C:\\dir\\a.b.xlsx" becomes "a.b.xlsx".
        val baseName = sourceName.substringAfterLast('/').substringAfterLast('\\')
        // Reserved characters become underscores, so "my:report.docx" with target ODT ends up as
        // "my_report.odt".
        val safeBase = Pattern.compile("[\\\\/:*?\"<>|]").matcher(baseName).replaceAll("_").trim()
        // Only the last extension is dropped: "a.b.xlsx" gives "a.b", a name with no dot is kept
        // whole, and ".xlsx" leaves an empty stem that falls back to "document".
        val stem = safeBase.substringBeforeLast(".", safeBase).ifEmpty { "document" }
        return "$stem.${target.extension}"
    }

    /**
     * Mirrors the routing in convert: any family member may go to PDF, and otherwise the target
     * must belong to the source's own family.
     */
    fun supports(source: DocKind, target: ConversionTarget): Boolean = if (target == ConversionTarget.PDF) {
        source in DOCUMENT_KINDS || source in SHEET_KINDS || source in SLIDE_KINDS
    } else when (source) {
        in DOCUMENT_KINDS -> target in DOCUMENT_TARGETS
        in SHEET_KINDS -> target in SHEET_TARGETS
        in SLIDE_KINDS -> target in SLIDE_TARGETS
        else -> false
    }

    private fun detectKind(bytes: ByteArray, fileName: String): DocKind {
        val kind = DocKind.sniff(bytes.inputStream(), fileName)
        // Legacy compound files are told apart by the sheet engine's probe code.
        return if (kind == DocKind.LEGACY_CFB) when (SheetSession.sniffCfb(bytes)) {
            2 -> DocKind.XLS
            3 -> DocKind.PPT
            4 -> DocKind.HWP
            else -> DocKind.DOC
        } else kind
    }

    private suspend fun convertDocument(context: Context, bytes: ByteArray, fileName: String, target: ConversionTarget): ByteArray {
        require(target in DOCUMENT_TARGETS) { incompatible("document", target) }
        // A null session is turned into an exception carrying the engine's last error, or a
        // generic message when that error is blank.
        val session = EditorSession.open(context, bytes, fileName)
            ?: throw FormatConversionException(EditorSession.lastError().ifBlank { "Cannot open the source document." })
        return try {
            when (target) {
                ConversionTarget.DOCX -> session.exportDocx()
                ConversionTarget.HWPX -> session.exportHwpx()
                ConversionTarget.ODT -> session.exportOdt()
                else -> error("Validated document target changed unexpectedly")
            }
        } finally {
            // The session is closed in finally, so it is released even when an export call throws.
            session.close()
        }
    }

    private suspend fun convertSheet(
        context: Context,
        bytes: ByteArray,
        fileName: String,
        sourceKind: DocKind,
        target: ConversionTarget,
        sheetIndex: Int,
    ): ByteArray {
        require(target in SHEET_TARGETS) { incompatible("spreadsheet", target) }
        val session = when (sourceKind) {
            DocKind.XLS -> SheetSession.openXls(context, bytes)
            // CSV bytes are decoded as UTF-8 and a leading byte-order mark is removed, so it does
            // not end up in the first cell. Only the CSV and ODS openers receive the file name.
            DocKind.CSV -> SheetSession.openCsv(context, bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"), fileName)
            DocKind.ODS -> SheetSession.openOds(context, bytes, fileName)
            else -> SheetSession.openXlsx(context, bytes)
        } ?: throw FormatConversionException(SheetSession.lastError().ifBlank { "Cannot open the source spreadsheet." })
        return try {
            when (target) {
                ConversionTarget.XLSX -> session.exportXlsx()
                ConversionTarget.ODS -> session.exportOds()
                ConversionTarget.CSV -> exportCsv(session, sheetIndex)
                else -> error("Validated spreadsheet target changed unexpectedly")
            }
        } finally {
            // Closed on both the success and failure paths, as in convertDocument.
            session.close()
        }
    }

    /**
     * The file name is not needed for presentations; the opener is chosen by sourceKind, with PPTX
     * as the fallback.
     */
    private suspend fun convertSlides(context: Context, bytes: ByteArray, sourceKind: DocKind, target: ConversionTarget): ByteArray {
        require(target in SLIDE_TARGETS) { incompatible("presentation", target) }
        val session = when (sourceKind) {
            DocKind.PPT -> SlidesSession.openPpt(context, bytes)
            DocKind.ODP -> SlidesSession.openOdp(context, bytes)
            else -> SlidesSession.openPptx(context, bytes)
        } ?: throw FormatConversionException(SlidesSession.lastError().ifBlank { "Cannot open the source presentation." })
        return try {
            when (target) {
                ConversionTarget.PPTX -> session.exportPptx()
                ConversionTarget.ODP -> session.exportOdp()
                else -> error("Validated presentation target changed unexpectedly")
            }
        } finally {
            session.close()
        }
    }

    private suspend fun exportCsv(session: SheetSession, sheetIndex: Int): ByteArray {
        // Sheet bounds come from freshly refreshed metadata, so the index check and grid size
        // match the open session.
        val meta = session.refreshMeta()
        if (sheetIndex !in meta.sheets.indices) throw FormatConversionException("Selected sheet does not exist.")
        val sheet = meta.sheets[sheetIndex]
        val rows = sheet.maxRow + 1
        val cols = sheet.maxCol + 1
        // Each dimension is raised to at least 1, so a sheet whose maxRow or maxCol is below 0
        // still yields one cell. For example, maxRow 9 and maxCol 3 give 10 × 4 = 40 cells.
        val cells = rows.coerceAtLeast(1).toLong() * cols.coerceAtLeast(1).toLong()
        if (cells > MAX_CSV_CELLS) {
            throw FormatConversionException("The selected sheet is too large to export safely as CSV.")
        }
        // The buffer is presized at eight characters per cell, which is 320 for the 40-cell
        // example.
        val text = buildString(minOf(cells * 8, Int.MAX_VALUE.toLong()).toInt()) {
            for (row in 0 until rows.coerceAtLeast(1)) {
                // Cancellation is checked once per row, so a large sheet can be abandoned partway
                // through.
                currentCoroutineContext().ensureActive()
                for (col in 0 until cols.coerceAtLeast(1)) {
                    if (col > 0) append(',')
                    append(escapeCsv(session.cellInput(sheetIndex, row, col)))
                }
                // Rows are separated by CRLF, with no line break after the last row.
                if (row + 1 < rows.coerceAtLeast(1)) append("\r\n")
            }
        }
        return text.toByteArray(Charsets.UTF_8)
    }

    private fun escapeCsv(value: String): String {
        // Values without a comma, quote, CR or LF are written unquoted.
        if (value.none { it == ',' || it == '"' || it == '\r' || it == '\n' }) return value
        return buildString(value.length + 2) {
            append('"')
            // Embedded quotes are doubled inside the surrounding quotes, so a"b,c becomes
            // "a""b,c".
            value.forEach { ch -> if (ch == '"') append("\"\"") else append(ch) }
            append('"')
        }
    }

    /**
     * Declared as Nothing because it always throws, which lets the require calls use it as their
     * message without returning.
     */
    private fun incompatible(kind: String, target: ConversionTarget): Nothing =
        throw FormatConversionException("Cannot export a $kind as ${target.extension}.")
}
