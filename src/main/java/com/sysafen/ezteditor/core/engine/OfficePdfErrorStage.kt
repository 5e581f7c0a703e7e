package com.sysafen.ezteditor.core.engine

/** Where an Office to PDF conversion failed: reading the file, opening it, exporting, or an unsupported format. */
enum class OfficePdfErrorStage {
    READ,
    OPEN,
    EXPORT,
    UNSUPPORTED,
}
