/*
 * Named table with its dimensions and a list of positioned cells.
 */
package com.sysafen.ezteditor.feature.smartactions

data class StructuredTable(
    val name: String,
    val rowCount: Int,
    val columnCount: Int,
    val cells: List<StructuredCell>,
)
