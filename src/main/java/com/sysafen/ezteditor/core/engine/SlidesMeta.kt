package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/**
 * Slide document metadata: the slide page size in pixels, the slide and table counts,
 * the undo/redo availability flags and the `lossy` flag.
 */
data class SlidesMeta(
    val slideWpx: Float = 1280f,
    val slideHpx: Float = 720f,
    val count: Int = 0,
    val tableCount: Int = 0,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val lossy: Boolean = false
) {
    companion object {
        /**
         * This never throws. Empty or malformed input yields the all-default meta of 1280×720 px
         * with zero counts, which cannot be told apart from an empty document. Keys that are
         * missing fall back one at a time.
         */
        fun parse(json: String): SlidesMeta = runCatching {
            val o = JSONObject(json)
            SlidesMeta(
                slideWpx = o.optDouble("slideWpx", 1280.0).toFloat(),
                slideHpx = o.optDouble("slideHpx", 720.0).toFloat(),
                count = o.optInt("count", 0),
                tableCount = o.optInt("tableCount", 0),
                canUndo = o.optBoolean("canUndo"),
                canRedo = o.optBoolean("canRedo"),
                lossy = o.optBoolean("lossy")
            )
        }.getOrElse { SlidesMeta() }
    }
}
