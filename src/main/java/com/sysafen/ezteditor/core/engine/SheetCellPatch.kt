/*
 * Immutable record of a cell position plus optional typed values; err and s default to -1.
 */
package com.sysafen.ezteditor.core.engine

data class SheetCellPatch(
    val r: Int, val c: Int,
    val hasV: Boolean = false,
    val num: Double? = null,
    val str: String? = null,
    val bool: Boolean? = null,
    val err: Int = -1,
    val f: String? = null,
    val s: Int = -1
)
