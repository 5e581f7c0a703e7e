package com.sysafen.ezteditor.core.common

// Một mục trong danh mục font của FontCatalog.
data class FontEntry(
    val name: String,
    // Một trong FontCatalog.FAMILY_*.
    val family: Int,
    // Font có sẵn đúng mặt chữ; mergeSystem không để font hệ thống trùng tên thay thế.
    val exactFace: Boolean,
    val system: Boolean = false,
    val previewPath: String? = null,
    val previewTtcIndex: Int = 0,
)
