/*
 * Holds a finished conversion's file path, display name and MIME type.
 */
package com.sysafen.ezteditor.feature.formatconvert

data class FormatConvertResult(
    val absolutePath: String,
    val displayName: String,
    val mimeType: String,
)
