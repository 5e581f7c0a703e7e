package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetMeta
import com.sysafen.ezteditor.core.engine.SheetSearchChunk

/**
 * Builds the [FormulaWorkbookIndex] that formula autocomplete ranks against, from the book's
 * metadata and the displayed text of its non-empty cells. Pure: it runs on a background
 * dispatcher and touches no session.
 */
internal object FormulaWorkbookIndexBuilder {

    /**
     * For each sheet: the used range of its cells, its tables, and one column source per column
     * whose top cell is a text header with data below it (e.g. "Price" in B1 over B2:B9 gives
     * "Price" = B2:B9). Columns of a table take the table's header row and data rows and carry
     * its name. Hidden defined names are left out.
     */
    fun build(meta: SheetMeta, chunks: List<SheetSearchChunk>): FormulaWorkbookIndex {
        val bySheet = chunks.groupBy { it.sheet }
        val sheets = meta.sheets.mapIndexed { index, info ->
            val cells = bySheet[index].orEmpty()
            val columns = ArrayList<FormulaColumnSource>()
            val inTable = HashSet<Int>()
            info.tables.forEach { table ->
                val headerRow = table.r1 + table.headerRows - 1
                val dataStart = table.r1 + table.headerRows
                val dataEnd = table.r2 - table.totalRows
                if (table.headerRows <= 0 || dataEnd < dataStart) return@forEach
                for (col in table.c1..table.c2) {
                    inTable += col
                    val header = cells.firstOrNull { it.row == headerRow && it.col == col }?.text
                        ?.takeIf { it.isNotBlank() } ?: sheetColName(col)
                    val data = cells.filter { it.col == col && it.row in dataStart..dataEnd }
                    columns += FormulaColumnSource(index, col, header, dataStart, dataEnd, numericRatio(data), table.name)
                }
            }
            cells.groupBy { it.col }.toSortedMap().forEach { (col, colCells) ->
                if (col in inTable) return@forEach
                val sorted = colCells.sortedBy { it.row }
                val head = sorted.first()
                // A numeric top cell is data, not a header.
                if (head.text.isBlank() || isNumeric(head.text) || sorted.size < 2) return@forEach
                val data = sorted.drop(1)
                columns += FormulaColumnSource(index, col, head.text.trim(), head.row + 1, data.last().row, numericRatio(data))
            }
            if (cells.isEmpty()) {
                FormulaSheetSource(index, info.name, columns, info.tables)
            } else {
                FormulaSheetSource(
                    index, info.name, columns, info.tables,
                    usedR1 = cells.minOf { it.row }, usedC1 = cells.minOf { it.col },
                    usedR2 = cells.maxOf { it.row }, usedC2 = cells.maxOf { it.col },
                )
            }
        }
        val names = meta.definedNames.filter { !it.hidden && it.name.isNotBlank() }
            .map { FormulaNamedRangeSource(it.name, it.formula, it.localSheetId) }
        return FormulaWorkbookIndex(sheets, names)
    }

    /** Share (0..1) of [cells] whose text reads as a number; 0 for none. */
    private fun numericRatio(cells: List<SheetSearchChunk>): Float =
        if (cells.isEmpty()) 0f else cells.count { isNumeric(it.text) }.toFloat() / cells.size

    /** A number as a sheet displays one: "1,234.5", "12%", "$3" and "-7" all count. */
    private fun isNumeric(text: String): Boolean =
        text.trim().replace(",", "").removePrefix("$").removeSuffix("%").toDoubleOrNull() != null
}
