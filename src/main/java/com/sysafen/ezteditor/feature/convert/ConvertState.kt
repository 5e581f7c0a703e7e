package com.sysafen.ezteditor.feature.convert

import com.sysafen.ezteditor.core.engine.DocxLayoutMode
import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.PdfTablePreview

/**
 * What the PDF conversion screen shows: the chosen source and output, the options the user set,
 * the table analysis for spreadsheet output, the progress of a run and its result.
 *
 * Progress: [progressStage] is the engine stage (0 reading, 1 OCR, 2 building, 3 writing) and
 * [processedPages] of [progressTotal] the pages done in it. [error] is a refused page range;
 * [failureMessage] why a run failed.
 */
data class ConvertState(
    val status: ConvertStatus = ConvertStatus.READY,
    val fileName: String = "",
    val sourceSize: Long? = null,
    val output: ConvertOutput = ConvertOutput.DOCX,
    val allowedOutputs: Set<ConvertOutput> = ConvertOutput.sanitizeAllowed(null),
    val layoutMode: DocxLayoutMode = DocxLayoutMode.REFLOW,
    val ocrMode: OcrMode = OcrMode.AUTO,
    val contentMode: PdfContentMode = PdfContentMode.ALL,
    val slideMode: SlideConversionMode = SlideConversionMode.EDITABLE,
    val keepHeaderFooter: Boolean = true,
    val keepTables: Boolean = true,
    val rangeStart: String = "",
    val rangeEnd: String = "",
    val error: PageRangeError? = null,
    val totalPages: Int = 0,
    val selectedPages: Int = 0,
    val tableAnalysisStatus: TableAnalysisStatus = TableAnalysisStatus.IDLE,
    val tablePreviews: List<PdfTablePreview> = emptyList(),
    val selectedTableIndices: Set<Int> = emptySet(),
    val analysisError: String? = null,
    val ocrActive: Boolean = false,
    val progressStage: Int = 0,
    val processedPages: Int = 0,
    val progressTotal: Int = 0,
    val scannedPages: Int = 0,
    val recognizedPages: Int = 0,
    val recognizedCharacters: Int = 0,
    val resultPath: String? = null,
    val resultName: String? = null,
    val resultSize: Long? = null,
    val failureMessage: String? = null,
)
