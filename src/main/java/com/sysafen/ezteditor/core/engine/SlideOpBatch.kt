package com.sysafen.ezteditor.core.engine

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A batch of presentation edits, applied in order and undone as one step by
 * [SlidesSession.apply]. Every op returns the batch, so ops can be chained:
 * `SlideOpBatch().moveSlide(0, 3).setSlide(3)`.
 *
 * Encoded like [OpBatch]: an int32 op count, then per op an opcode byte and its little-endian
 * arguments (ints and floats 4 bytes, EMU longs 8, booleans 1, strings and blobs an int32 length
 * and the bytes). Slides are 0-based indices, shapes the engine's shape ids.
 */
class SlideOpBatch {
    private val out = ByteArrayOutputStream()
    private var count = 0

    fun isEmpty(): Boolean = count == 0

    /** The encoded batch for [VdSlidesNative.applyOps]. */
    fun encode(): ByteArray {
        val body = out.toByteArray()
        return ByteBuffer.allocate(4 + body.size).order(ByteOrder.LITTLE_ENDIAN).putInt(count).put(body).array()
    }

    // ---- Slides ----

    /** Inserts a slide at [at]; a [copyOf] index duplicates that slide instead of adding a blank one. */
    fun addSlide(at: Int, copyOf: Int = -1) = op(ADD_SLIDE) { int(at); int(copyOf) }
    fun deleteSlide(slide: Int) = op(DELETE_SLIDE) { int(slide) }
    fun moveSlide(from: Int, to: Int) = op(MOVE_SLIDE) { int(from); int(to) }
    /** Makes [slide] the current slide once the batch is applied. */
    fun setSlide(slide: Int) = op(SET_SLIDE) { int(slide) }
    fun setNotes(slide: Int, text: String) = op(SET_NOTES) { int(slide); str(text) }
    /** Slide background: [kind] 0 inherited from the layout, 1 none, 2 solid [argb]. */
    fun setBg(slide: Int, kind: Int, argb: Int = 0) = op(SET_BG) { int(slide); int(kind); int(argb) }

    // ---- Shapes ----

    /**
     * Adds a shape to [slideIndex]: [preset] 0 a text box or preset geometry [prst] ("rect", "ellipse" ...),
     * 1 a picture from [imageBytes] of format [imageExt], 2 a line. [fontSize] 0 keeps the default;
     * [align] and [anchor] are the paragraph alignment and vertical anchor codes.
     * The new shape's id comes back at index 3 of the apply result.
     */
    fun addShape(
        slideIndex: Int,
        preset: Int,
        prst: String = "",
        xfrm: SlideXfrm,
        imageBytes: ByteArray? = null,
        imageExt: String = "",
        text: String = "",
        fontSize: Float = 0f,
        align: Int = 0,
        anchor: Int = 0,
    ) = op(ADD_SHAPE) {
        int(slideIndex); int(preset); str(prst); xfrm(xfrm)
        blob(imageBytes ?: ByteArray(0)); str(imageExt); str(text)
        float(fontSize); int(align); int(anchor)
    }

    fun dupShape(slide: Int, shape: Int) = op(DUP_SHAPE) { int(slide); int(shape) }
    fun delShape(slide: Int, shape: Int) = op(DELETE_SHAPE) { int(slide); int(shape) }
    /** Moves a shape in the z-order: ±1 one step, ±2 to the front or back. */
    fun reorderShape(slide: Int, shape: Int, delta: Int) = op(REORDER_SHAPE) { int(slide); int(shape); int(delta) }
    fun setXfrm(slide: Int, shape: Int, xfrm: SlideXfrm) = op(SET_XFRM) { int(slide); int(shape); xfrm(xfrm) }
    fun setShapeText(slide: Int, shape: Int, text: String) = op(SET_TEXT) { int(slide); int(shape); str(text) }
    /** Shape fill: [kind] 0 none, 1 theme default, 2 solid [argb]. */
    fun setFill(slide: Int, shape: Int, kind: Int, argb: Int = 0) = op(SET_FILL) { int(slide); int(shape); int(kind); int(argb) }
    /** Shape outline: off, or on in [argb] at [widthPt] with [dash] pattern (0 solid). */
    fun setLine(slide: Int, shape: Int, on: Boolean, argb: Int = 0, widthPt: Float = 0f, dash: Int = 0) =
        op(SET_LINE) { int(slide); int(shape); bool(on); int(argb); float(widthPt); int(dash) }

    /**
     * Sets the text style fields named in [mask] for the whole shape: the bits of [flags]
     * (bold, italic, underline, strike), colour [argb], [sizePt], [fontName], [align], [bullet].
     */
    fun setTextStyle(
        slide: Int,
        shape: Int,
        mask: Int,
        flags: Int = 0,
        argb: Int = 0,
        sizePt: Float = 0f,
        fontName: String = "",
        align: Int = 0,
        bullet: Int = 0,
    ) = op(TEXT_STYLE) {
        int(slide); int(shape); int(mask); int(flags); int(argb); float(sizePt); str(fontName); int(align); int(bullet)
    }

    // ---- Encoding ----

    private inline fun op(code: Int, args: SlideOpBatch.() -> Unit): SlideOpBatch {
        out.write(code)
        args()
        count++
        return this
    }

    private fun xfrm(x: SlideXfrm) {
        long(x.x); long(x.y); long(x.w); long(x.h); float(x.rotDeg); bool(x.flipH); bool(x.flipV)
    }

    private fun int(v: Int) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array())
    private fun long(v: Long) = out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array())
    private fun float(v: Float) = out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array())
    private fun bool(v: Boolean) = out.write(if (v) 1 else 0)
    private fun blob(bytes: ByteArray) { int(bytes.size); out.write(bytes) }
    private fun str(s: String) = blob(s.toByteArray(Charsets.UTF_8))

    private companion object {
        const val ADD_SLIDE = 1
        const val DELETE_SLIDE = 2
        const val MOVE_SLIDE = 3
        const val SET_SLIDE = 4
        const val SET_NOTES = 5
        const val SET_BG = 6
        const val ADD_SHAPE = 20
        const val DUP_SHAPE = 21
        const val DELETE_SHAPE = 22
        const val REORDER_SHAPE = 23
        const val SET_XFRM = 24
        const val SET_TEXT = 25
        const val SET_FILL = 26
        const val SET_LINE = 27
        const val TEXT_STYLE = 28
    }
}
