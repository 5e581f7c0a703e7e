package com.sysafen.ezteditor.feature.convert

/** Which engine an Office file goes through: documents, spreadsheets or presentations. */
enum class OfficeInputFamily {
    WRITER,
    SHEETS,
    SLIDES,
}
