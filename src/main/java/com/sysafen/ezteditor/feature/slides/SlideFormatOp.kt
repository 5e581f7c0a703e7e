package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession

// ─── per-slide format ops ─────────────────────────────────────────────────

/**
 * A queued format mutation, tagged with the [epoch] it was issued in.
 */
internal data class SlideFormatOp(val epoch: Int, val block: suspend (SlidesSession) -> Unit)
