package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/**
 * Per-shape type snapshot for the slide editor toolbar. An all-default instance is the
 * safe fallback.
 */
data class SlideShapeInfo(
    val kind: Int = KIND_SP,
    val ph: Boolean = false,
    val editable: Boolean = false,
    val prst: String = "",
    val fillArgb: Int = 0,
    val lineArgb: Int = 0,
    // Text-range attributes of the selection; sz==0 / align==-1 = mixed / unset.
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val strike: Boolean = false,
    val sizePt: Float = 0f,
    val align: Int = -1,
    val font: String = ""
) {
    /** Whether a text-format/size/align control should show (sp or line). */
    val hasText: Boolean get() = kind == KIND_SP || kind == KIND_LINE

    companion object {
        /**
         * These values are matched against the parsed "kind" field, so renumbering them changes
         * how existing input is read. A missing "kind" parses as KIND_SP.
         */
        const val KIND_SP = 0
        const val KIND_PIC = 1
        const val KIND_LINE = 2
        const val KIND_RAW = 3

        /** Parses the shape-info JSON; returns null for empty or malformed input. */
        fun parse(json: String): SlideShapeInfo? = if (json.isEmpty()) null else runCatching {
            // A malformed string makes JSONObject throw; runCatching turns that into null rather
            // than a default instance.
            val o = JSONObject(json)
            // Colours are read as Long and then truncated to their low 32 bits, so an unsigned
            // ARGB such as 4278190080 becomes -16777216. Missing "sz" and "align" keep the 0 and
            // -1 mixed markers.
            SlideShapeInfo(
                kind = o.optInt("kind"),
                ph = o.optBoolean("ph"),
                editable = o.optBoolean("editable"),
                prst = o.optString("prst"),
                fillArgb = o.optLong("fillArgb").toInt(),
                lineArgb = o.optLong("lineArgb").toInt(),
                bold = o.optBoolean("b"),
                italic = o.optBoolean("i"),
                underline = o.optBoolean("u"),
                strike = o.optBoolean("strike"),
                sizePt = o.optDouble("sz", 0.0).toFloat(),
                align = o.optInt("align", -1),
                font = o.optString("font", "")
            )
        }.getOrNull()
    }
}
