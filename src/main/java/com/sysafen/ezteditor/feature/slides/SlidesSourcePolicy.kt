/*
 * Picks the open format for a slides source and allows overwriting only a named, writable PPTX
 * source.
 */
package com.sysafen.ezteditor.feature.slides

fun canOverwriteSlidesSource(
    sourceName: String?,
    sourceFormat: SlidesSourceFormat,
    readOnly: Boolean = false,
) = sourceName != null && sourceFormat == SlidesSourceFormat.PPTX && !readOnly

fun slidesSourceFormatForOpen(
    displayName: String,
    forceLegacy: Boolean,
): SlidesSourceFormat =
    if (forceLegacy || displayName.endsWith(".ppt", ignoreCase = true)) {
        SlidesSourceFormat.LEGACY_PPT
    } else {
        SlidesSourceFormat.PPTX
    }
