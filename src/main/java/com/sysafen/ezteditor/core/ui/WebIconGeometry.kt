package com.sysafen.ezteditor.core.ui

/** A circle of a prototype icon, in the icon's 24 x 24 space: centre and radius. */
data class WebIconCircle(val cx: Float, val cy: Float, val r: Float)

/** A rounded rectangle of a prototype icon, in the icon's 24 x 24 space, with corner radius [rx]. */
data class WebIconRect(val left: Float, val top: Float, val right: Float, val bottom: Float, val rx: Float)

/**
 * The shapes of one prototype icon, all in a 24 x 24 space: SVG path strings, circles and rounded
 * rectangles, drawn in that order.
 */
data class WebIconGeometry(
    val paths: List<String> = emptyList(),
    val circles: List<WebIconCircle> = emptyList(),
    val rects: List<WebIconRect> = emptyList(),
)
