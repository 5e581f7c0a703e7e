package com.sysafen.ezteditor.core.engine

/** Metadata tài liệu. Mọi trường có giá trị mặc định.
 *  - [skipped]: thành phần tài liệu không mở được. */
data class DocMeta(
    val title: String = "Tài liệu mới",
    val pageCount: Int = 1,
    val partial: Boolean = false,
    val pagesEst: Int = 1,
    val words: Int = 0,
    val chars: Int = 0,
    val charsNS: Int = 0,
    val tableCount: Int = 0,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val header: String = "",
    val footer: String = "",
    val pageSetup: PageSetup = PageSetup(),
    val skipped: List<String> = emptyList(),
    val legacy: Boolean = false,
    val fmt: Int = 0,
    val lossy: Boolean = false,
)
