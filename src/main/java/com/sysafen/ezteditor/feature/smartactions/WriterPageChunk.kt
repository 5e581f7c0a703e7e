/*
 * Tags a writer search chunk with the page number it belongs to.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.WriterSearchChunk

data class WriterPageChunk(
    val pageNumber: Int,
    val chunk: WriterSearchChunk,
)
