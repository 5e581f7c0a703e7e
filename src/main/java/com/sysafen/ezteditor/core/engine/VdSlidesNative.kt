package com.sysafen.ezteditor.core.engine

import android.graphics.Bitmap

/**
 * Java face of the native presentation engine (in library "vdengine", with [VdNative]).
 * Handles are native pointers; 0 means failure and [lastError] tells why. Slides and shapes are
 * addressed by 0-based slide index and shape id; geometry is in EMU-based slide coordinates.
 * Calls must run on the owning session's thread (see [SlidesSession]).
 */
object VdSlidesNative {
    init {
        System.loadLibrary("vdengine")
    }

    @JvmStatic external fun lastError(): String

    @JvmStatic external fun createEmpty(): Long
    @JvmStatic external fun openPptx(data: ByteArray): Long
    @JvmStatic external fun openPpt(data: ByteArray): Long
    @JvmStatic external fun openOdp(data: ByteArray): Long
    @JvmStatic external fun destroy(doc: Long)

    /** Presentation meta as JSON, read by [SlidesMeta.parse]. */
    @JvmStatic external fun meta(doc: Long): String
    /** One shape's properties as JSON for [SlideShapeInfo.parse]; "" when there is no such shape. */
    @JvmStatic external fun shapeInfo(doc: Long, slide: Int, shape: Int): String
    @JvmStatic external fun shapeText(doc: Long, slide: Int, shape: Int): String
    @JvmStatic external fun notes(doc: Long, slide: Int): String
    @JvmStatic external fun documentFontNames(doc: Long): Array<String>
    /** The id of the topmost shape under the point, or -1. */
    @JvmStatic external fun hitShape(doc: Long, slide: Int, xEmu: Float, yEmu: Float): Int
    /** The shape's bounds (x, y, width, height), or null when there is no such shape. */
    @JvmStatic external fun shapeRect(doc: Long, slide: Int, shape: Int): FloatArray?

    /**
     * Applies an encoded [SlideOpBatch]. The result holds at least four ints: changed flag,
     * then engine details such as the id of a created shape.
     */
    @JvmStatic external fun applyOps(doc: Long, ops: ByteArray): IntArray
    @JvmStatic external fun undo(doc: Long): IntArray
    @JvmStatic external fun redo(doc: Long): IntArray
    @JvmStatic external fun breakUndoGroup(doc: Long)
    @JvmStatic external fun fontsChanged(doc: Long)

    @JvmStatic external fun renderTile(doc: Long, slide: Int, scale: Float, x: Float, y: Float, width: Float, height: Float, bitmap: Bitmap)
    @JvmStatic external fun renderThumb(doc: Long, slide: Int, bitmap: Bitmap)
    @JvmStatic external fun renderShape(doc: Long, slide: Int, shape: Int, scale: Float, x: Float, y: Float, width: Float, height: Float, bitmap: Bitmap)

    /** Text of every shape and notes page, for [SearchSnapshotCodec.decodeSlides]. */
    @JvmStatic external fun searchSnapshot(doc: Long): ByteArray

    @JvmStatic external fun exportPptx(doc: Long): ByteArray
    @JvmStatic external fun exportOdp(doc: Long): ByteArray
    @JvmStatic external fun exportPdf(doc: Long): ByteArray
    /** PDF of [slides] only; [substituteOle] draws embedded objects from their preview images. */
    @JvmStatic external fun exportPdfOptions(doc: Long, slides: IntArray, substituteOle: Boolean): ByteArray
}
