package com.sysafen.ezteditor.core.engine

/** Kết quả phân tích font của tài liệu: font tải được, font thay thế tương thích, font không có. */
data class DocumentFontAnalysis(
    val downloadable: List<String>,
    val compatible: Map<String, String>,
    val unavailable: List<String>,
)
