package com.sysafen.ezteditor.core.engine

import com.sysafen.ezteditor.core.common.FontEntry

/**
 * State of the device font catalog.
 */
data class SystemFontState(
    val fonts: List<FontEntry> = emptyList(),
    /** A scan is in progress. */
    val scanning: Boolean = true,
    /** The catalog came from the cache. */
    val cacheHit: Boolean = false,
)
