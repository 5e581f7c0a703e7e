/*
 * Turns a document into XLSX bytes on the device, choosing a path by document family. Workbooks
 * are reopened in a SheetSession and re-exported. PDFs go through a native handle that reports
 * staged progress. Writer and Slides files are first brought to a package the table parser reads,
 * then their tables are written into a new workbook with one sheet per table. Each session or PDF
 * handle is closed in a finally block, and failures are raised with error(), using the engine's
 * last error message when it is not blank.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context

import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.HeadlessFormatConverter
import com.sysafen.ezteditor.core.engine.PdfProgressListener
import com.sysafen.ezteditor.core.engine.SheetCellPatch
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch
import com.sysafen.ezteditor.core.engine.VdNative

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import kotlin.coroutines.coroutineContext
import kotlin.math.ceil

/**
 * Extracts spreadsheets from PDFs and structured tables already present in Writer/Slides documents.
 * All analysis and workbook construction occur on the device.
 */
class LocalTableExtractor(context: Context) {
    /**
     * The application context, not the caller's, is passed to every engine and converter call, so
     * the caller's context is not retained.
     */
    private val appContext = context.applicationContext

    /**
     * Returns XLSX bytes for every family it handles, reporting progress as a percent and a
     * message through the callback.
     */
    suspend fun extract(
        context: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        progress: (percent: Int, message: String) -> Unit,
    ): ByteArray = when (context.family) {
        SmartDocumentFamily.SHEET -> exportWorkbook(snapshot, bytes, progress)
        SmartDocumentFamily.PDF -> extractPdf(bytes, progress)
        SmartDocumentFamily.WRITER,
        SmartDocumentFamily.SLIDES,
        -> extractStructuredOffice(context, snapshot, bytes, progress)
        // Images always throw here, so callers must send them to a separate workflow.
        SmartDocumentFamily.IMAGE -> error("Image table extraction requires the separate on-device OCR workflow.")
    }

    /**
     * The session is closed in the finally block whether export succeeds, throws or is cancelled.
     */
    private suspend fun exportWorkbook(
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        progress: (Int, String) -> Unit,
    ): ByteArray = withContext(Dispatchers.IO) {
        progress(30, "Reading workbook structure on device…")
        val session = SheetSession.open(appContext, bytes, snapshot.displayName)
            ?: error(SheetSession.lastError().ifBlank { "Cannot open this workbook." })
        try {
            // Checks for cancellation after the workbook is opened, before any further engine
            // work.
            ensureActive()
            val meta = session.refreshMeta()
            // A workbook with no sheets is treated as a failure rather than exported empty.
            if (meta.sheets.isEmpty()) error("The workbook has no sheets to extract.")
            progress(70, "Exporting structured sheets…")
            session.exportXlsx().also {
                if (it.isEmpty()) error("The engine returned an empty workbook.")
            }
        } finally {
            session.close()
        }
    }

    private suspend fun extractPdf(bytes: ByteArray, progress: (Int, String) -> Unit): ByteArray =
        withContext(Dispatchers.IO) {
            progress(20, "Opening PDF locally…")
            val handle = VdNative.pdfOpen(bytes)
            // A zero handle means the open failed; the try block has not started, so there is
            // nothing to close.
            if (handle == 0L) error(VdNative.lastError().ifBlank { "Cannot open this PDF." })
            try {
                val listener = object : PdfProgressListener {
                    override fun onProgress(stage: Int, completed: Int, total: Int) {
                        // Each stage maps to its own band of the progress bar: stage 0 covers
                        // 24–35, stage 1 covers 35–56, stage 2 covers 56–78, and later stages
                        // cover 78–86. For example, stage 1 with 5 of 10 done gives 35 + (21 ×
                        // 0.5).toInt() = 45.
                        val base = when (stage) {
                            0 -> 24
                            1 -> 35
                            2 -> 56
                            else -> 78
                        }
                        val span = when (stage) {
                            0 -> 11
                            1 -> 21
                            2 -> 22
                            else -> 8
                        }
                        // A total of zero or less gives 0 instead of dividing by zero, and the
                        // clamp keeps an over-reported completed count inside the band.
                        val fraction = if (total > 0) completed.toFloat() / total.toFloat() else 0f
                        progress(
                            base + (span * fraction.coerceIn(0f, 1f)).toInt(),
                            when (stage) {
                                0 -> "Analyzing PDF tables on device…"
                                1 -> "Reading table cells…"
                                2 -> "Building the spreadsheet…"
                                else -> "Finalizing the workbook…"
                            },
                        )
                    }
                }
                // An empty result counts as "no tables" unless the engine recorded a more specific
                // error.
                VdNative.pdfToXlsx(handle, listener).also {
                    if (it.isEmpty()) {
                        error(VdNative.lastError().ifBlank {
                            "No structured tables were found in this PDF."
                        })
                    }
                }
            } finally {
                VdNative.pdfClose(handle)
            }
        }

    /**
     * Parsing runs on the Default dispatcher, and at least one table is required before any
     * workbook is created.
     */
    private suspend fun extractStructuredOffice(
        context: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        progress: (Int, String) -> Unit,
    ): ByteArray {
        progress(24, "Reading document table structure…")
        val canonical = canonicalPackage(context, snapshot, bytes)
        val tables = withContext(Dispatchers.Default) {
            StructuredTableParser.parse(canonical.first, context.family, canonical.second)
        }
        if (tables.isEmpty()) error("No structured tables were found in this document.")
        // One table gives "Found 1 table…", and three give "Found 3 tables…".
        progress(48, "Found ${tables.size} table${if (tables.size == 1) "" else "s"}…")
        return buildWorkbook(tables, progress)
    }

    /**
     * Returns the bytes to parse, paired with the extension the parser should treat them as.
     */
    private suspend fun canonicalPackage(
        context: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
    ): Pair<ByteArray, String> {
        // An input such as " .DOCX" becomes "docx" before the lookup.
        val extension = snapshot.extension.trim().removePrefix(".").lowercase()
        val directlySupported = when (context.family) {
            SmartDocumentFamily.WRITER -> setOf("docx", "odt", "hwpx")
            SmartDocumentFamily.SLIDES -> setOf("pptx", "odp")
            else -> emptySet()
        }
        // Supported formats pass through unchanged, with no conversion.
        if (extension in directlySupported) return Pair(bytes, extension)

        val target = when (context.family) {
            SmartDocumentFamily.WRITER -> ConversionTarget.DOCX
            SmartDocumentFamily.SLIDES -> ConversionTarget.PPTX
            else -> error("No local Office conversion target for ${context.family}.")
        }
        val converted = HeadlessFormatConverter.convert(
            appContext,
            bytes,
            snapshot.displayName,
            target,
        )
        // The target's extension is used, not the original one, so the parser reads the converted
        // format.
        return Pair(converted.bytes, target.extension)
    }

    /**
     * Relies on the new session having a sheet at index 0, which is renamed. Tables must be
     * non-empty, which the caller checks, or names.first() throws.
     */
    private suspend fun buildWorkbook(
        tables: List<StructuredTable>,
        progress: (Int, String) -> Unit,
    ): ByteArray {
        val session = SheetSession.createEmpty(appContext)
            ?: error(SheetSession.lastError().ifBlank { "Cannot create the table workbook." })
        try {
            val names = uniqueSheetNames(tables.map(StructuredTable::name))
            applyRequired(
                session,
                SheetOpBatch().also { batch ->
                    batch.renameSheet(0, names.first())
                    // Sheets are added at indexes 1 to n−1, so each table index is also its sheet
                    // index.
                    for (index in 1 until names.size) batch.addSheet(index, names[index])
                },
                "Cannot create output sheets.",
            )
            tables.forEachIndexed { sheet, table ->
                coroutineContext.ensureActive()
                // Integer math spreads progress from 52 up to just below 82. With 4 tables it
                // reports 52, 59, 67 and 74.
                progress(52 + sheet * 30 / tables.size.coerceAtLeast(1), "Writing ${names[sheet]}…")
                writeTable(session, sheet, table)
            }
            progress(84, "Saving the local workbook…")
            return session.exportXlsx().also {
                if (it.isEmpty()) error("The engine returned an empty table workbook.")
            }
        } finally {
            session.close()
        }
    }

    private suspend fun writeTable(session: SheetSession, sheet: Int, table: StructuredTable) {
        // Empty cells are skipped, and patches are sent in batches of up to 2,000. For example,
        // 4,500 non-empty cells take three applies: 2,000, 2,000 and 500.
        table.cells.asSequence()
            .filter { it.text.isNotEmpty() }
            .map { toCellPatch(this, it) }
            .toList()
            .chunked(MAX_PATCHES_PER_BATCH)
            .forEach { chunk ->
                applyRequired(
                    session,
                    SheetOpBatch().also { it.setCells(sheet, chunk) },
                    "Cannot write extracted table cells.",
                )
            }

        // Merge ranges are inclusive. A cell at row 2, column 1 with rowSpan 2 and columnSpan 3
        // merges rows 2–3 and columns 1–3.
        table.cells.filter { it.columnSpan > 1 || it.rowSpan > 1 }
            .chunked(MAX_MERGES_PER_BATCH)
            .forEach { chunk ->
                applyRequired(
                    session,
                    SheetOpBatch().also { batch ->
                        chunk.forEach { cell ->
                            batch.merge(
                                sheet,
                                cell.row,
                                cell.column,
                                cell.row + cell.rowSpan - 1,
                                cell.column + cell.columnSpan - 1,
                            )
                        }
                    },
                    "Cannot preserve merged table cells.",
                )
            }

        // An empty dimension would give negative end coordinates for the style range, so
        // formatting is skipped.
        if (table.rowCount > 0 && table.columnCount > 0) {
            // Each column's width is 24 + 7 × the widest share of any cell covering it, clamped to
            // 72–260. A 10-character cell gives 94. A 30-character cell spanning two columns gives
            // 15 per column, so 129. An empty column is clamped up to 72.
            val widths = (0 until table.columnCount).map { column ->
                column to (
                    24f + (table.cells.asSequence()
                        .filter { column < it.column + it.columnSpan && it.column <= column }
                        .map { cell ->
                            // Longest line, spread over the columns the cell spans.
                            val longest = cell.text.lineSequence().maxOfOrNull { it.length } ?: 0
                            // The span is forced to at least 1 so a zero span cannot divide by
                            // zero.
                            ceil(longest.toDouble() / cell.columnSpan.coerceAtLeast(1)).toInt()
                        }
                        .maxOrNull()
                        ?: 0) * 7f
                    ).coerceIn(72f, 260f)
            }
            val style = SheetStylePatch(6656, "", "", 0f, 0, 0, 0, 31, 1, -2564375, 0, 1, true)
            // Widths and the style covering the whole table rectangle go in one batch, so a
            // failure in either reports the same message.
            applyRequired(
                session,
                SheetOpBatch().also { batch ->
                    batch.setColW(sheet, widths)
                    batch.setStyle(sheet, 0, 0, table.rowCount - 1, table.columnCount - 1, style)
                },
                "Cannot format the extracted table.",
            )
        }
    }

    /**
     * Empty batches never reach the engine. An empty result, or a first element of 0, is treated
     * as failure.
     */
    private suspend fun applyRequired(session: SheetSession, batch: SheetOpBatch, fallback: String) {
        if (batch.isEmpty()) return
        val out = session.apply(batch)
        if (out.isEmpty() || out[0] == 0) error(SheetSession.lastError().ifBlank { fallback })
    }

    /**
     * Replaces [ ] : * ? / and \ with underscores, then trims spaces and apostrophes. Blank names
     * fall back to a 1-based "Table n", and the result is cut to 31 characters.
     */
    private fun uniqueSheetNames(raw: List<String>): List<String> {
        val used = HashSet<String>()
        return raw.mapIndexed { index, name ->
            val clean = name.replace(Regex("[\\[\\]:*?/\\\\]"), "_").trim().trim('\'')
                .ifBlank { "Table ${index + 1}" }.take(MAX_SHEET_NAME)
            var candidate = clean
            var suffix = 2
            // Uniqueness ignores case, so "Sales" and "SALES" collide and the second becomes
            // "SALES (2)".
            while (!used.add(candidate.lowercase())) {
                val tag = " ($suffix)"
                // The base is shortened so the tag still fits. A duplicate 31-character name keeps
                // 27 characters plus " (2)".
                candidate = clean.take(MAX_SHEET_NAME - tag.length) + tag
                suffix++
            }
            candidate
        }
    }

    /**
     * Text is capped at 32,767 characters. It is stored as a number only when it matches the plain
     * decimal pattern, has at most 15 digits and parses to a finite double. "-3.50" becomes -3.5,
     * while "007", "1e5" and 16-digit strings stay text.
     */
    private fun cellPatch(cell: StructuredCell): SheetCellPatch {
        val text = cell.text.take(MAX_XLSX_CELL_CHARS)
        val numeric = text.takeIf(::isSafeNumber)?.toDoubleOrNull()?.takeIf(Double::isFinite)
        return if (numeric != null) SheetCellPatch(cell.row, cell.column, true, numeric)
        else SheetCellPatch(cell.row, cell.column, true, null, text)
    }

    private fun isSafeNumber(value: String): Boolean =
        SAFE_NUMBER.matches(value) && value.count { it.isDigit() } <= 15

    private companion object {
        const val MAX_MERGES_PER_BATCH = 256

        /** [extractor]'s patch for [cell], the step its sheet write maps each non-empty cell through. */
        @JvmStatic
        fun toCellPatch(extractor: LocalTableExtractor, cell: StructuredCell): SheetCellPatch = extractor.cellPatch(cell)
        const val MAX_PATCHES_PER_BATCH = 2_000
        const val MAX_SHEET_NAME = 31
        const val MAX_XLSX_CELL_CHARS = 32_767
        /**
         * Allows an optional minus sign, an integer part that is 0 or has no leading zero, and an
         * optional fraction with at least one digit. A plus sign, an exponent, grouping separators
         * and ".5" do not match.
         */
        val SAFE_NUMBER = Regex("-?(?:0|[1-9]\\d*)(?:\\.\\d+)?")
    }
}
