/*
 * Defaults give empty sheet and slide arrays, leave out hidden sheets and notes, and use print
 * areas.
 */
package com.sysafen.ezteditor.core.engine

data class OfficePdfOptions(
    val sheets: IntArray = intArrayOf(),
    val includeHiddenSheets: Boolean = false,
    val usePrintAreas: Boolean = true,
    val slides: IntArray = intArrayOf(),
    val includeNotes: Boolean = false,
)
