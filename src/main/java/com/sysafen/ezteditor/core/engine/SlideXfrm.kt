package com.sysafen.ezteditor.core.engine

/**
 * Transform of a slide shape.
 *
 *  - [x]/[y]/[w]/[h] are EMU.
 *  - [rotDeg] is the rotation in degrees.
 *  - [flipH]/[flipV] are the horizontal/vertical flip flags.
 */
data class SlideXfrm(
    val x: Long = 0L,
    val y: Long = 0L,
    val w: Long = 0L,
    val h: Long = 0L,
    val rotDeg: Float = 0f,
    val flipH: Boolean = false,
    val flipV: Boolean = false
) {
    /**
     * Pixel values become EMU by multiplying by 9525 and rounding. For example, 100 px gives
     * 952500 EMU, and 1280 px gives 12192000 EMU.
     */
    companion object {
        /** EMU per pixel: 914400 EMU/inch ÷ 96 px/inch. */
        const val EMU_PER_PX = 9525L

        /** Pixel convenience constructor, rounded to the nearest EMU; flips are cleared. */
        fun fromPx(x: Float, y: Float, w: Float, h: Float, rotDeg: Float = 0f) = SlideXfrm(
            x = Math.round(x * EMU_PER_PX.toDouble()),
            y = Math.round(y * EMU_PER_PX.toDouble()),
            w = Math.round(w * EMU_PER_PX.toDouble()),
            h = Math.round(h * EMU_PER_PX.toDouble()),
            rotDeg = rotDeg,
            flipH = false,
            flipV = false
        )
    }
}
