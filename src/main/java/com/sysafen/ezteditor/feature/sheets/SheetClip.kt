package com.sysafen.ezteditor.feature.sheets

/**
 * Cells copied or cut inside the sheet editor: the raw inputs (formulas keep their "="), by row,
 * and the top-left cell they came from, so pasted formulas can be shifted by the distance moved.
 * [cut] is cleared after the first paste, which is the only one that empties the source.
 */
class SheetClip(
    val rows: Array<Array<String>>,
    val srcR: Int,
    val srcC: Int,
    var cut: Boolean,
)
