package com.sysafen.ezteditor.feature.convert

import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.engine.OfficePdfJobStage
import com.sysafen.ezteditor.core.engine.OfficePdfOptions

/**
 * What the Office to PDF screen shows: the analysed source, the sheets or slides to export and
 * the export options, the running job's [stage] (queued until a job starts), and its result or [errorMessage].
 */
data class OfficePdfState(
    val status: OfficePdfStatus = OfficePdfStatus.ANALYZING,
    val fileName: String = "",
    val fileSizeBytes: Long = 0L,
    val sourceKind: DocKind? = null,
    val family: OfficeInputFamily? = null,
    val sheets: List<OfficeSheetChoice> = emptyList(),
    val slides: List<OfficeSlideChoice> = emptyList(),
    val includeHiddenSheets: Boolean = false,
    val usePrintAreas: Boolean = true,
    val includeNotes: Boolean = false,
    val stage: OfficePdfJobStage = OfficePdfJobStage.QUEUED,
    val resultPath: String? = null,
    val resultName: String? = null,
    val errorMessage: String? = null,
) {
    /** The failure text to show; the same as [errorMessage]. */
    val error: String? get() = errorMessage

    /** Sheets that will be exported: picked, and visible unless hidden sheets are included. */
    private val exportedSheets: List<OfficeSheetChoice>
        get() = sheets.filter { it.selected && (!it.hidden || includeHiddenSheets) }

    val selectedSheetCount: Int get() = exportedSheets.size
    val selectedSlideCount: Int get() = slides.count { it.selected }

    /**
     * A document always converts; a workbook needs at least one exported sheet and a
     * presentation at least one picked slide.
     */
    val canConvert: Boolean
        get() = when (family) {
            OfficeInputFamily.WRITER -> true
            OfficeInputFamily.SHEETS -> selectedSheetCount > 0
            OfficeInputFamily.SLIDES -> selectedSlideCount > 0
            null -> false
        }

    /** The engine options for this choice, with sheet and slide indices in ascending order. */
    fun toOptions(): OfficePdfOptions = OfficePdfOptions(
        sheets = exportedSheets.map { it.index }.sorted().toIntArray(),
        includeHiddenSheets = includeHiddenSheets,
        usePrintAreas = usePrintAreas,
        slides = slides.filter { it.selected }.map { it.index }.sorted().toIntArray(),
        includeNotes = includeNotes,
    )

    companion object {
        // A sheet's or slide's label and pick, as steps the Java mapping table
        // (ConvertRouteFunction) runs.

        /** A sheet as the lists name it: the workbook's sheet name. */
        @JvmStatic
        fun sheetChoiceName(choice: OfficeSheetChoice): String = choice.name

        /** Whether the user picked [choice] for export. */
        @JvmStatic
        fun isSheetChoiceSelected(choice: OfficeSheetChoice): Boolean = choice.selected

        /** A slide as the lists name it: its 1-based number (a slide has no name of its own). */
        @JvmStatic
        fun slideChoiceName(choice: OfficeSlideChoice): String = (choice.index + 1).toString()
    }
}
