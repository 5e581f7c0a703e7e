package com.sysafen.ezteditor.feature.slides

import functions.BinaryFunction

// ─── per-slide format ops ─────────────────────────────────────────────────

/**
 * A queued format mutation, tagged with the [epoch] it was issued in.
 */
private data class SlideFormatOp(val epoch: Int, val block: BinaryFunction)
