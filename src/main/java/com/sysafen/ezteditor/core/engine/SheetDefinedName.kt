/*
 * Immutable named-formula entry; localSheetId defaults to -1 and hidden to false.
 */
package com.sysafen.ezteditor.core.engine

data class SheetDefinedName(
    val name: String,
    val formula: String,
    val localSheetId: Int = -1,
    val hidden: Boolean = false
)
