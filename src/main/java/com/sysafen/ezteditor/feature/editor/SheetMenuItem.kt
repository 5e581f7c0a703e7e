package com.sysafen.ezteditor.feature.editor

/** One sheet menu row. */
class SheetMenuItem(
    /** Icon resource, or null for a plain row. */
    val iconRes: Int?,
    val label: String,
    /** Optional secondary text. */
    val sub: String? = null,
    val onClick: (() -> Unit)? = null,
)
