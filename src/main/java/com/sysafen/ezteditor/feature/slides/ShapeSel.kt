package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlideShapeInfo

/**
 * The one selected shape: its slide, shape id, bounding rect, rotation and the engine's [info] for it.
 *
 * [info] is used directly rather than copied into a separate style-only record.
 */
data class ShapeSel(
    val slideIdx: Int,
    val shapeId: Int,
    val rect: FloatArray,
    val rotDeg: Float,
    val info: SlideShapeInfo,
)
