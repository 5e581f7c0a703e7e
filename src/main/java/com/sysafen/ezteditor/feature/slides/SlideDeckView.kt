package com.sysafen.ezteditor.feature.slides

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.sysafen.ezteditor.core.engine.SlideXfrm
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The slides editor's deck: every slide one under another at the view's width, drawn from
 * [SlideTileCache] tiles that [renderTile] rasterises, with the selected shape outlined. A tap
 * reports the slide and the point on it in EMU; scrolling reports the slide at the viewport's top;
 * a drag that starts on the selected shape moves it ([onShapeDragEnd]).
 */
internal class SlideDeckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** Rasterises a slide region (slide, x, y, w, h in slide px, scale, target) and runs the callback when done. */
    var renderTile: ((Int, Float, Float, Float, Float, Float, Bitmap, () -> Unit) -> Unit)? = null

    /** A tap on slide (index) at the point (x, y), in EMU. */
    var onTapSlide: ((Int, Float, Float) -> Unit)? = null

    /** The slide shown at the viewport's top changed. */
    var onSlideChanged: ((Int) -> Unit)? = null

    /** Scroll distance of each scroll step, and whether the user's finger drove it. */
    var onReadingScroll: ((Float, Boolean) -> Unit)? = null

    /** A touch began on the deck. */
    var onReadingInteractionStart: (() -> Unit)? = null

    /** The touch that began on the deck ended. */
    var onReadingInteractionEnd: (() -> Unit)? = null

    /** The selected shape was dragged: slide, shape id, its new x, y, width, height (slide px) and rotation. */
    var onShapeDragEnd: ((Int, Int, Float, Float, Float, Float, Float) -> Unit)? = null

    /** A view kept just below the last slide (its translation is set by [refreshEndContentLayout]). */
    var endContentView: View? = null

    private val tiles = SlideTileCache { slide, x, y, w, h, scale, bmp, done ->
        val render = renderTile
        if (render == null) done() else render(slide, x, y, w, h, scale, bmp, done)
    }.also { it.onTileReady = { postInvalidateOnAnimation() } }

    private var count = 0
    private var slideW = 1280f
    private var slideH = 720f
    private var generation = 0
    private var cur = 0
    private var selection: ShapeSel? = null
    private val gap = 12f * resources.displayMetrics.density
    private val selPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.rgb(0x1A, 0x73, 0xE8)
    }
    private val pagePaint = Paint().apply { color = Color.WHITE }
    private val rect = RectF()

    /** Whether the touch began on the selected shape (a drag then moves it), and how far it moved in slide px. */
    private var dragging = false
    private var dragX = 0f
    private var dragY = 0f

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            onReadingInteractionStart?.invoke()
            dragging = onSelection(e.x, e.y)
            dragX = 0f
            dragY = 0f
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (dragging && zoom() > 0f) {
                dragX -= dx / zoom()
                dragY -= dy / zoom()
                invalidate()
            } else {
                scrollDeckBy(dy, true)
            }
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val z = zoom()
            if (z <= 0f) return false
            val docY = e.y + scrollY
            val index = (docY / pitch()).toInt()
            if (index !in 0 until count) return false
            val x = (e.x - gap) / z
            val y = (docY - index * pitch()) / z
            if (x < 0f || x > slideW || y < 0f || y > slideH) return false
            onTapSlide?.invoke(index, x * SlideXfrm.EMU_PER_PX, y * SlideXfrm.EMU_PER_PX)
            return true
        }
    })

    /** Shows [count] slides of [slideW]×[slideH] px; a size of 1 or less keeps the previous one. */
    fun setup(count: Int, slideW: Float, slideH: Float, generation: Int) {
        this.count = count
        if (slideW > 1f) this.slideW = slideW
        if (slideH > 1f) this.slideH = slideH
        this.generation = generation
        tiles.advanceGeneration(generation)
        scrollDeckBy(0f, false)
        invalidate()
    }

    /** Slide [slideIdx] changed in [generation]: the other slides' tiles carry over, its own redraw. */
    fun onSlideDirty(slideIdx: Int, generation: Int) {
        tiles.adopt(generation, slideIdx, this.generation)
        this.generation = generation
        tiles.advanceGeneration(generation)
        invalidate()
    }

    fun setSelection(sel: ShapeSel?) {
        selection = sel
        invalidate()
    }

    /** The slide at the viewport's top. */
    fun current(): Int = cur

    /** Brings slide [index] to the viewport's top. */
    fun scrollToSlide(index: Int) {
        if (index !in 0 until count) return
        scrollDeckBy(index * pitch() - scrollY, false)
    }

    /** Device px per slide px at the current width. */
    fun zoomFactor(): Float = zoom()

    /** [rect] (x, y, width, height in slide px) of slide [slideIdx] as view px, into [out]. */
    fun viewRectOf(slideIdx: Int, rect: FloatArray, out: RectF) {
        val z = zoom()
        val top = slideIdx * pitch() - scrollY
        out.set(gap + rect[0] * z, top + rect[1] * z, gap + (rect[0] + rect[2]) * z, top + (rect[1] + rect[3]) * z)
    }

    /** Fonts became available: every tile is drawn again. */
    fun refreshFontTiles() {
        tiles.clear()
        invalidate()
    }

    /** Puts the end content just below the last slide. */
    fun refreshEndContentLayout() {
        val end = endContentView ?: return
        end.translationY = top + count * pitch() - scrollY - end.top
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = gestures.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP) endDrag()
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragging = false
            onReadingInteractionEnd?.invoke()
        }
        return handled || super.onTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The zoom follows the width, so tiles of the old zoom no longer fit.
        tiles.clear()
        scrollDeckBy(0f, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tiles.clear()
    }

    override fun onDraw(canvas: Canvas) {
        val z = zoom()
        if (z <= 0f || count == 0) return
        val tile = SlideTileCache.TILE_PX
        val first = max(0, (scrollY / pitch()).toInt())
        val last = min(count - 1, ((scrollY + height) / pitch()).toInt())
        val cols = ceil(slideW * z / tile).toInt()
        val rows = ceil(slideH * z / tile).toInt()
        for (i in first..last) {
            val top = i * pitch()
            rect.set(gap, top, gap + slideW * z, top + slideH * z)
            canvas.drawRect(rect, pagePaint)
            canvas.save()
            canvas.clipRect(rect)
            for (row in 0 until rows) for (col in 0 until cols) {
                val y = top + row * tile
                if (y + tile < scrollY || y > scrollY + height) continue
                val t = tiles.request(i, z, col, row, generation, true) ?: continue
                canvas.drawBitmap(t.bmp, gap + col * tile, y, null)
            }
            canvas.restore()
            val sel = selection
            if (sel != null && sel.slideIdx == i && sel.rect.size >= 4) {
                val x = sel.rect[0] + if (dragging) dragX else 0f
                val y = sel.rect[1] + if (dragging) dragY else 0f
                rect.set(gap + x * z, top + y * z, gap + (x + sel.rect[2]) * z, top + (y + sel.rect[3]) * z)
                canvas.drawRect(rect, selPaint)
            }
        }
    }

    /** Whether view point ([x], [y]) lies on the selected shape. */
    private fun onSelection(x: Float, y: Float): Boolean {
        val sel = selection ?: return false
        if (sel.rect.size < 4) return false
        viewRectOf(sel.slideIdx, sel.rect, rect)
        return rect.contains(x, y)
    }

    /** A drag of the selected shape that moved it reports the shape's new place. */
    private fun endDrag() {
        val sel = selection
        if (!dragging || sel == null || (dragX == 0f && dragY == 0f)) return
        onShapeDragEnd?.invoke(sel.slideIdx, sel.shapeId, sel.rect[0] + dragX, sel.rect[1] + dragY, sel.rect[2], sel.rect[3], sel.rotDeg)
    }

    /** Device px per slide px: the slide fills the width less a gap on either side. */
    private fun zoom(): Float = if (width <= 0) 0f else (width - 2 * gap) / slideW

    private fun pitch(): Float = slideH * zoom() + gap

    private fun scrollDeckBy(dy: Float, fromUser: Boolean) {
        val maxScroll = max(0f, count * pitch() + gap - height)
        val target = (scrollY + dy).coerceIn(0f, maxScroll).toInt()
        val moved = target - scrollY
        if (moved != 0) scrollTo(0, target)
        onReadingScroll?.invoke(moved.toFloat(), fromUser)
        refreshEndContentLayout()
        val p = pitch()
        val top = if (p > 0f) (target / p).toInt().coerceIn(0, max(0, count - 1)) else 0
        if (top != cur) {
            cur = top
            onSlideChanged?.invoke(top)
        }
    }
}
