/*
 * Pairs a translation segment with a base document position.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.DocPosition

data class WriterTranslationUnit(
    val base: DocPosition,
    val segment: TranslationSegment,
)
