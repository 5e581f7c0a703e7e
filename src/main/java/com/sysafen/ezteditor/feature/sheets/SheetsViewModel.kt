package com.sysafen.ezteditor.feature.sheets

/**
 * Whether a document opened from [source] in [format] can overwrite that path:
 * only a non-null XLSX source that is not read-only qualifies.
 */
internal fun canOverwriteSheetsSource(
    source: String?,
    format: SheetsSourceFormat,
    readOnly: Boolean = false,
): Boolean = source != null && format == SheetsSourceFormat.XLSX && !readOnly
