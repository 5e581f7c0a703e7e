package com.sysafen.ezteditor.feature.editor

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.text.InputType
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.OverScroller
import com.sysafen.ezteditor.core.engine.LayoutInfo
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The Word editor's document surface (also the read-only PDF reflow view). The document is one
 * vertical "strip" in layout units ([LayoutInfo]: pages one under the other in print view, one
 * reflowed column in reflow view); the view shows it at [zoom] view pixels per unit, with a
 * [TOP_PAD] unit margin above the first page, scrolled by the view's scroll offsets.
 *
 * The engine draws the strip: the view cuts the visible part into square tiles of [TILE_PX]
 * pixels at a raster scale chosen by [DocumentTilePolicy], asks the [Listener] to render each
 * one ([Listener.requestTile]) and draws the tiles it has, falling back to tiles of another scale
 * while new ones arrive. [setDocGeneration] marks tiles of an older document state stale.
 *
 * Over the tiles it draws what the editor reports in strip units as `[x, y, w, h]` groups: the
 * caret, the text selection with its drag handles, the selected image with its resize handle,
 * the table selection, proofreading marks. Touches become strip-unit taps, long presses,
 * double taps, handle drags and image moves or resizes for the listener; pinches zoom (in
 * reflow view they change the reflow text zoom instead); key input goes to the listener through
 * the input connection.
 *
 * An optional [endContentView] (the end-of-document ad slot, a sibling view) is kept just below
 * the document's end and scrolls with it.
 */
class DocumentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** What the document surface asks of the editor. Coordinates are strip units. */
    interface Listener {
        fun onTap(x: Float, y: Float)
        fun onLongPress(x: Float, y: Float)
        fun onDoubleTap(x: Float, y: Float)

        /** A selection handle is dragged: [isStart] for the start handle, to ([x], [y]). */
        fun onHandleDrag(isStart: Boolean, x: Float, y: Float)

        /** The selected image was dragged so its top-left corner is at ([x], [y]). */
        fun onImageMoveTo(x: Float, y: Float)

        /** The selected image was resized to the frame ([x], [y], [w], [h]). */
        fun onImageResize(x: Float, y: Float, w: Float, h: Float)

        fun onTableSelect(scope: TableSelectionScope)

        /** The view scrolled: [dx] is the vertical scroll offset and [dy] the view height, both in pixels. */
        fun onScrolled(dx: Float, dy: Float)

        /** A zoom gesture or animation ended at [factor] view pixels per strip unit. */
        fun onZoomGesture(factor: Float)

        /** In reflow view a pinch changed the text zoom to [zoom]; the strip is to be laid out again. */
        fun onReflowZoomChanged(zoom: Float) {}

        /**
         * Renders the strip rectangle ([docX], [docY], [docW], [docH]) at [targetPx] pixels per
         * unit into [bmp], then runs [onPublished] (from any thread).
         */
        fun requestTile(docX: Float, docY: Float, docW: Float, docH: Float, targetPx: Float, bmp: Bitmap, onPublished: Runnable)

        fun imeCommit(text: String)
        fun imeBackspace()
        fun imeEnter()
        fun imeSetComposing(text: String)
        fun imeFinishComposing()
        fun textBeforeCursor(maxChars: Int): CharSequence
        fun textAfterCursor(maxChars: Int): CharSequence

        /**
         * The keyboard asked for a context-menu action ([android.R.id.selectAll], copy, cut,
         * paste); true when it was handled.
         */
        fun onContextMenuAction(id: Int): Boolean = false
    }

    /** One rendered (or requested) tile. */
    private class Tile(val col: Int, val row: Int, val rasterScale: Float, var generation: Int, val bitmap: Bitmap) {
        var ready = false
        var pending = false
        var lastUsed = 0L
        fun coverage() = TileCoverage(col, row, rasterScale, generation)
    }

    var listener: Listener? = null
        @JvmName("assignListener") set

    /** Whether the document takes text input and shows the caret. */
    var isEditable: Boolean = false
        @JvmName("assignEditable") set(value) {
            if (field == value) return
            field = value
            isFocusableInTouchMode = value
            isFocusable = value
            if (!value) imm()?.hideSoftInputFromWindow(windowToken, 0)
            invalidate()
        }

    /** Print (pages) or reflow (one column fitted to the width). */
    var viewModeValue: DocViewMode = DocViewMode.PRINT
        @JvmName("assignViewModeValue") set(value) {
            if (field == value) return
            field = value
            dropTiles()
            clampScroll()
            invalidate()
        }

    /** In reflow view, whether a pinch changes the reflow text zoom. */
    var reflowZoomEnabled: Boolean = false

    /** The largest reflow text zoom a pinch may reach (the smallest is 1). */
    var reflowZoomMax: Float = 1f

    /** Called as the document scrolls: the vertical change in pixels, and whether a person scrolled it. */
    var onReadingScroll: ((Float, Boolean) -> Unit)? = null
        @JvmName("assignOnReadingScroll") set

    /** Called when a touch on the document starts. */
    var onReadingInteractionStart: (() -> Unit)? = null
        @JvmName("assignOnReadingInteractionStart") set

    /** Called when a touch on the document ends. */
    var onReadingInteractionEnd: (() -> Unit)? = null
        @JvmName("assignOnReadingInteractionEnd") set

    /** Called when the end content comes into or leaves the viewport. */
    var onEndContentVisibilityChanged: ((Boolean) -> Unit)? = null
        @JvmName("assignOnEndContentVisibilityChanged") set

    /** Called when the end content (the end-of-document ad) comes into or leaves the viewport. */
    var onNativeAdInViewportChanged: ((Boolean) -> Unit)? = null

    /** A sibling view kept just below the document's end; its height adds to the scroll range. */
    var endContentView: View? = null
        @JvmName("assignEndContentView") set(value) {
            field = value
            refreshEndContentLayout()
        }

    /** View pixels per strip unit in print view. */
    var zoom: Float = 1f
        private set

    /** Bumped by every zoom animation, so the steps of an older one stop. */
    var zoomAnimGeneration = 0
        private set
    var zoomAnimActive = false
    /** The raster scale an animation started from; 0 when none runs. */
    var zoomAnimRasterScale = 0f

    private var layoutInfo: LayoutInfo = LayoutInfo.EMPTY
    private var generation = 0
    private var reflowZoom = 1f

    private var caretRect: FloatArray? = null
    private var selectionRects: FloatArray? = null
    private var imageRect: FloatArray? = null
    private var tableSel: TableSel? = null
    private var proofreadOverlays: List<ProofreadOverlay> = emptyList()

    private val tiles = HashMap<String, Tile>()
    private val tileLimit = DocumentTilePolicy.cacheTileLimit(Runtime.getRuntime().maxMemory(), TILE_PX)
    private var pendingTiles = 0
    private val renderReadyActions = ArrayList<() -> Unit>()

    /** The frame shown before an undo or redo, drawn under the tiles until the new ones are in. */
    private var historyFrame: Bitmap? = null
    private var historyScrollX = 0
    private var historyScrollY = 0

    /** The zoom before [autoEditZoomToCaret] zoomed in, for [restoreAutoZoom]. */
    private var zoomBeforeEdit: Float? = null
    private var editZoomAnimator: ValueAnimator? = null

    private var endContentVisible = false

    private val scroller = OverScroller(context)
    private val density = resources.displayMetrics.density

    private val canvasPaint = Paint().apply { color = Color.rgb(0xE8, 0xEA, 0xED) }
    private val pagePaint = Paint().apply { color = Color.WHITE }
    private val tilePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val caretPaint = Paint().apply { color = Color.rgb(0x18, 0x5A, 0xBD) }
    private val selectionPaint = Paint().apply { color = Color.argb(0x55, 0x42, 0x85, 0xF4) }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x18, 0x5A, 0xBD) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x18, 0x5A, 0xBD); style = Paint.Style.STROKE; strokeWidth = 2f * resources.displayMetrics.density
    }
    private val proofreadPaint = Paint().apply { color = Color.rgb(0xE6, 0x19, 0x4B) }
    private val activeProofreadPaint = Paint().apply { color = Color.argb(0x44, 0xE6, 0x19, 0x4B) }
    private val srcRect = Rect()
    private val dstRect = RectF()

    /** What a touch that started on an overlay is dragging. */
    private enum class Drag { NONE, START_HANDLE, END_HANDLE, IMAGE_MOVE, IMAGE_RESIZE }
    private var drag = Drag.NONE
    private var dragStartX = 0f
    private var dragStartY = 0f

    private var caretVisible = true
    private val caretBlink = object : Runnable {
        override fun run() {
            caretVisible = !caretVisible
            invalidate()
            postDelayed(this, CARET_BLINK_MS)
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            if (!scroller.isFinished) scroller.forceFinished(true)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onTap(viewToStripX(e.x), viewToStripY(e.y))
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap(viewToStripX(e.x), viewToStripY(e.y))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (drag == Drag.NONE) listener?.onLongPress(viewToStripX(e.x), viewToStripY(e.y))
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (drag != Drag.NONE || scaling) return false
            scrollByUser(distanceX, distanceY)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (drag != Drag.NONE || scaling) return false
            scroller.fling(scrollX, scrollY, -velocityX.toInt(), -velocityY.toInt(), 0, maxScrollX(), 0, maxScrollY())
            postInvalidateOnAnimation()
            return true
        }
    })

    private var scaling = false
    private val scaleGestures = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var reflowStart = 1f
        private var span = 1f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            reflowStart = reflowZoom
            span = 1f
            cancelZoomAnimation()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (viewModeValue == DocViewMode.REFLOW) {
                span *= detector.scaleFactor
            } else {
                applyZoom((zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM), detector.focusX, detector.focusY)
            }
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            if (viewModeValue == DocViewMode.REFLOW) {
                if (!reflowZoomEnabled) return
                val next = (reflowStart * span).coerceIn(1f, max(1f, reflowZoomMax))
                if (abs(next - reflowZoom) > 0.01f) {
                    reflowZoom = next
                    listener?.onReflowZoomChanged(next)
                }
            } else {
                listener?.onZoomGesture(zoom)
            }
        }
    })

    init {
        isFocusable = false
        isFocusableInTouchMode = false
        isHorizontalScrollBarEnabled = true
        isVerticalScrollBarEnabled = true
        setWillNotDraw(false)
    }

    // ─── setters also called in their Java form ─────────────────────────────

    fun setListener(listener: Listener?) { this.listener = listener }
    fun setEditable(editable: Boolean) { isEditable = editable }
    fun setViewModeValue(mode: DocViewMode) { viewModeValue = mode }
    fun setOnReadingScroll(callback: ((Float, Boolean) -> Unit)?) { onReadingScroll = callback }
    fun setOnReadingInteractionStart(callback: (() -> Unit)?) { onReadingInteractionStart = callback }
    fun setOnReadingInteractionEnd(callback: (() -> Unit)?) { onReadingInteractionEnd = callback }
    fun setOnEndContentVisibilityChanged(callback: ((Boolean) -> Unit)?) { onEndContentVisibilityChanged = callback }
    fun setEndContentView(contentView: View) { endContentView = contentView }

    // ─── geometry ───────────────────────────────────────────────────────────

    /** The pixels per strip unit in use: [zoom] in print view, the width-filling scale in reflow view. */
    fun zoomEff(): Float =
        if (viewModeValue == DocViewMode.REFLOW && width > 0 && docWidth() > 0f) width / docWidth() else zoom

    fun currentZoom(): Float = zoom

    fun currentReflowZoom(): Float = reflowZoom

    /** Sets the reflow text zoom the strip is laid out for (the caller lays it out again). */
    fun setReflowZoom(scale: Float) {
        reflowZoom = scale.coerceAtLeast(1f)
    }

    private fun docWidth(): Float {
        var w = layoutInfo.pageW
        val rects = layoutInfo.pageRects
        var i = 0
        while (i + 3 < rects.size) {
            w = max(w, rects[i] + rects[i + 2])
            i += 4
        }
        return w
    }

    private fun docHeight(): Float = max(layoutInfo.extentHeight, layoutInfo.stripHeight)

    /** Horizontal inset that centres a document narrower than the view. */
    private fun insetX(): Float = max(0f, (width - docWidth() * zoomEff()) / 2f)

    private fun endContentHeight(): Int = endContentView?.let { if (it.visibility == GONE) 0 else it.height } ?: 0

    private fun contentHeightPx(): Float = (docHeight() + 2 * TOP_PAD) * zoomEff() + endContentHeight()

    private fun maxScrollX(): Int = max(0, ceil(docWidth() * zoomEff() - width).toInt())

    private fun maxScrollY(): Int = max(0, ceil(contentHeightPx() - height).toInt())

    fun viewToStripX(viewX: Float): Float = (viewX + scrollX - insetX()) / zoomEff()

    fun viewToStripY(viewY: Float): Float = (viewY + scrollY) / zoomEff() - TOP_PAD

    fun stripToViewX(stripX: Float): Float = insetX() + stripX * zoomEff() - scrollX

    fun stripToViewY(stripY: Float): Float = (stripY + TOP_PAD) * zoomEff() - scrollY

    /** The strip y shown at [viewY]. */
    fun stripYAt(viewY: Float): Float = viewToStripY(viewY)

    // ─── scrolling ──────────────────────────────────────────────────────────

    /** Scrolls so strip y [y] sits at view y [viewY]. */
    @JvmOverloads
    fun scrollToStripY(y: Float, viewY: Float = 0f) {
        scrollTo(scrollX, ((y + TOP_PAD) * zoomEff() - viewY).toInt())
    }

    /** Scrolls horizontally so page [pageIndex] (0-based) is centred. */
    fun centerPageHorizontally(pageIndex: Int) {
        val centre = layoutInfo.pageX(pageIndex) + layoutInfo.pageWidth(pageIndex) / 2f
        scrollTo((insetX() + centre * zoomEff() - width / 2f).toInt(), scrollY)
    }

    private fun scrollByUser(dx: Float, dy: Float) {
        val before = scrollY
        scrollTo(scrollX + dx.toInt(), scrollY + dy.toInt())
        onReadingScroll?.invoke((scrollY - before).toFloat(), true)
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x.coerceIn(0, maxScrollX()), y.coerceIn(0, maxScrollY()))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrolled(t.toFloat(), height.toFloat())
        refreshEndContentLayout()
        requestVisibleTiles()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            val before = scrollY
            scrollTo(scroller.currX, scroller.currY)
            onReadingScroll?.invoke((scrollY - before).toFloat(), scroller.isFinished)
            postInvalidateOnAnimation()
        }
    }

    override fun computeVerticalScrollRange(): Int = contentHeightPx().toInt()
    override fun computeHorizontalScrollRange(): Int = (docWidth() * zoomEff()).toInt()

    private fun clampScroll() {
        scrollTo(scrollX, scrollY)
    }

    /** Scrolls by the least amount that brings the first `[x, y, w, h]` of [rects] into view, [topMargin] px below the top. */
    private fun reveal(rects: FloatArray?, topMargin: Float) {
        if (rects == null || rects.size < 4 || width <= 0 || height <= 0) return
        val margin = 24f * density
        val delta = FindRevealPolicy.INSTANCE.delta(
            stripToViewX(rects[0]), stripToViewY(rects[1]),
            stripToViewX(rects[0] + rects[2]), stripToViewY(rects[1] + rects[3]),
            width.toFloat(), height.toFloat(), margin, topMargin, margin,
        )
        if (delta.dx != 0f || delta.dy != 0f) scrollTo(scrollX + delta.dx.toInt(), scrollY + delta.dy.toInt())
    }

    /** Brings the first of the find match [rects] into view. */
    fun ensureFindResultVisible(rects: FloatArray?) = reveal(rects, 24f * density)

    /** Brings the paragraph being read aloud (its [rects]) into view, in the upper part of the screen. */
    fun ensureReadAloudVisible(rects: FloatArray?) = reveal(rects, height / 4f)

    // ─── zoom ───────────────────────────────────────────────────────────────

    /** Sets [z] keeping the strip point under view point ([anchorViewX], [anchorViewY]) in place. */
    fun applyZoom(z: Float, anchorViewX: Float, anchorViewY: Float) {
        val sx = viewToStripX(anchorViewX)
        val sy = viewToStripY(anchorViewY)
        zoom = z
        scrollTo((insetX() + sx * zoomEff() - anchorViewX).toInt(), ((sy + TOP_PAD) * zoomEff() - anchorViewY).toInt())
        invalidate()
        requestVisibleTiles()
    }

    /** The zoom the editor holds, applied around the view's centre without telling the listener back. */
    fun setZoomExternal(z: Float) {
        cancelZoomAnimation()
        applyZoom(z.coerceIn(MIN_ZOOM, MAX_ZOOM), width / 2f, height / 2f)
    }

    /**
     * A zoom animation ends at a new raster scale: the old scale's tiles stay as the fallback
     * until the new ones arrive, and the new ones are asked for now.
     */
    fun captureZoomTransitionIfRasterChanges(fromRasterScale: Float, toRasterScale: Float) {
        if (DocumentTilePolicy.scaleKey(fromRasterScale) != DocumentTilePolicy.scaleKey(toRasterScale)) requestVisibleTiles()
    }

    private fun animateZoom(to: Float, anchorViewX: Float, anchorViewY: Float) {
        zoomAnimGeneration++
        zoomAnimActive = true
        zoomAnimRasterScale = DocumentTilePolicy.rasterScale(zoomEff())
        postOnAnimation(DocumentViewZoomAnimationStep(
            zoomAnimGeneration, this, SystemClock.uptimeMillis(), ZOOM_ANIM_MS, zoom, to, anchorViewX, anchorViewY,
        ))
    }

    private fun cancelZoomAnimation() {
        zoomAnimGeneration++
        zoomAnimActive = false
        zoomAnimRasterScale = 0f
        editZoomAnimator?.cancel()
        editZoomAnimator = null
    }

    /**
     * While editing at a zoom too small to read, zooms in to about one dp per unit and brings the
     * [caret] line to the upper third of the view (see [EditZoomGeometry]); the zoom before is
     * kept for [restoreAutoZoom]. At a readable zoom it only brings the caret into view.
     */
    fun autoEditZoomToCaret(caret: FloatArray?) {
        if (caret == null || caret.size < 4 || width <= 0 || viewModeValue == DocViewMode.REFLOW) return
        val target = min(MAX_ZOOM, density)
        if (zoom >= target * 0.98f) {
            reveal(caret, height / 4f)
            return
        }
        if (zoomBeforeEdit == null) zoomBeforeEdit = zoom
        cancelZoomAnimation()
        val from = zoom
        val startX = caret[0] * from + insetX() - scrollX
        val startY = (caret[1] + TOP_PAD) * from - scrollY
        editZoomAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ZOOM_ANIM_MS
            addUpdateListener { animator ->
                val frame = EditZoomGeometry.frame(
                    from, target, animator.animatedValue as Float,
                    caret[0] + caret[2] / 2f, caret[1] + TOP_PAD, caret[3], docWidth(),
                    width.toFloat(), height.toFloat(), startX, startY,
                )
                zoom = frame.zoom
                scrollTo(frame.scrollX.toInt(), frame.scrollY.toInt())
                invalidate()
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    requestVisibleTiles()
                    listener?.onZoomGesture(zoom)
                }
            })
            start()
        }
    }

    /** Goes back to the zoom [autoEditZoomToCaret] left, around the view's centre. */
    fun restoreAutoZoom() {
        val before = zoomBeforeEdit ?: return
        zoomBeforeEdit = null
        editZoomAnimator?.cancel()
        animateZoom(before, width / 2f, height / 2f)
    }

    // ─── state from the editor ──────────────────────────────────────────────

    fun setLayoutInfoValue(info: LayoutInfo) {
        val resized = info.pageW != layoutInfo.pageW || info.pageRects.size != layoutInfo.pageRects.size
        layoutInfo = info
        if (resized) dropTiles()
        clampScroll()
        refreshEndContentLayout()
        invalidate()
        requestVisibleTiles()
    }

    /** A new layout after the strip was wrapped again: every tile is redrawn. */
    fun applyRelayout(info: LayoutInfo) {
        layoutInfo = info
        dropTiles()
        clampScroll()
        refreshEndContentLayout()
        invalidate()
        requestVisibleTiles()
    }

    /**
     * The document changed to [gen]. Tiles drawn before are stale; when [dirtyRange] gives the
     * changed strip band (top, bottom), tiles outside it are still current.
     */
    @JvmOverloads
    fun setDocGeneration(gen: Int, dirtyRange: FloatArray? = null) {
        if (gen == generation) return
        val previous = generation
        generation = gen
        if (dirtyRange != null && dirtyRange.size >= 2) {
            for (tile in tiles.values) {
                if (tile.generation != previous) continue
                val step = TILE_PX / tile.rasterScale
                val top = tile.row * step
                if (top + step < dirtyRange[0] || top > dirtyRange[1]) tile.generation = gen
            }
        }
        requestVisibleTiles()
        invalidate()
    }

    /** Fonts became available: every tile is drawn again. */
    fun refreshFontTiles() {
        generation++
        requestVisibleTiles()
        invalidate()
    }

    fun setCaretRect(rect: FloatArray?) {
        caretRect = rect
        caretVisible = true
        removeCallbacks(caretBlink)
        if (rect != null && isEditable) postDelayed(caretBlink, CARET_BLINK_MS)
        invalidate()
    }

    fun setSelectionRectsValue(rects: FloatArray?) {
        selectionRects = rects
        invalidate()
    }

    fun setImageSelectionRect(rect: FloatArray?) {
        imageRect = rect
        invalidate()
    }

    fun setTableSelectionValue(selection: TableSel?) {
        tableSel = selection
        invalidate()
    }

    fun setProofreadOverlaysValue(overlays: List<ProofreadOverlay>) {
        proofreadOverlays = overlays
        invalidate()
    }

    fun clearSelection() = setSelectionRectsValue(null)
    fun clearImageSel() = setImageSelectionRect(null)
    fun clearTableSel() = setTableSelectionValue(null)

    /** Another document replaces the shown one: tiles, overlays, zoom memory and scroll start over. */
    fun resetForDocumentReplacement() {
        cancelZoomAnimation()
        dropTiles()
        historyFrame = null
        zoomBeforeEdit = null
        caretRect = null
        selectionRects = null
        imageRect = null
        tableSel = null
        proofreadOverlays = emptyList()
        layoutInfo = LayoutInfo.EMPTY
        scrollTo(0, 0)
        invalidate()
    }

    // ─── frames and readiness ───────────────────────────────────────────────

    /** Runs [block] once every tile of the visible area is drawn (at once when none is pending). */
    fun awaitRenderReady(block: () -> Unit) {
        if (pendingTiles == 0) block() else renderReadyActions.add(block)
    }

    /**
     * Keeps the frame shown now, drawn under the tiles until those of the coming document state
     * (after undo or redo) are all in, so the page does not flash empty.
     */
    fun captureHistoryFrame() {
        if (width <= 0 || height <= 0) return
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
        drawDocument(canvas)
        historyFrame = frame
        historyScrollX = scrollX
        historyScrollY = scrollY
    }

    /** Ends any text being composed, so the selection about to be copied holds what was typed. */
    fun prepareSelectionSnapshot() {
        listener?.imeFinishComposing()
    }

    // ─── end content ────────────────────────────────────────────────────────

    /** The end content changed size: the scroll range and its place follow. */
    fun onEndContentChanged() {
        clampScroll()
        refreshEndContentLayout()
    }

    /** Puts the end content just below the document's end and reports when it enters or leaves the viewport. */
    fun refreshEndContentLayout() {
        val end = endContentView ?: return
        val docBottom = (docHeight() + 2 * TOP_PAD) * zoomEff() - scrollY
        end.translationY = top + docBottom - end.top
        val visible = end.visibility != GONE && docBottom < height && docBottom + end.height > 0
        if (visible != endContentVisible) {
            endContentVisible = visible
            onEndContentVisibilityChanged?.invoke(visible)
            onNativeAdInViewportChanged?.invoke(visible)
        }
    }

    // ─── tiles ──────────────────────────────────────────────────────────────

    private fun targetRasterScale(): Float =
        if (zoomAnimActive && zoomAnimRasterScale > 0f) {
            DocumentTilePolicy.rasterScaleDuringAnimation(zoomEff(), zoomAnimRasterScale)
        } else {
            DocumentTilePolicy.rasterScale(zoomEff())
        }

    /** Asks the listener for every visible tile at the target scale that is missing or stale. */
    private fun requestVisibleTiles() {
        val l = listener ?: return
        if (width <= 0 || height <= 0 || docHeight() <= 0f) return
        val scale = targetRasterScale()
        val step = TILE_PX / scale
        val left = max(0f, viewToStripX(0f))
        val right = min(docWidth(), viewToStripX(width.toFloat()))
        val top = max(0f, viewToStripY(0f))
        val bottom = min(docHeight(), viewToStripY(height.toFloat()))
        if (right <= left || bottom <= top) return
        val now = SystemClock.uptimeMillis()
        for (row in floor(top / step).toInt()..floor((bottom - 0.01f) / step).toInt()) {
            for (col in floor(left / step).toInt()..floor((right - 0.01f) / step).toInt()) {
                val key = DocumentTilePolicy.tileKey(scale, col, row)
                val existing = tiles[key]
                existing?.lastUsed = now
                if (existing != null && (existing.pending || DocumentTilePolicy.isCurrent(existing.generation, generation))) continue
                // A ready tile stays on screen while the fresh render goes into a new bitmap,
                // which takes its place once published.
                val shown = existing?.takeIf { it.ready }?.also { it.pending = true }
                val tile = existing?.takeIf { !it.ready } ?: Tile(col, row, scale, generation, obtainBitmap()).also { if (shown == null) tiles[key] = it }
                tile.generation = generation
                tile.pending = true
                tile.lastUsed = now
                pendingTiles++
                val requested = generation
                l.requestTile(col * step, row * step, step, step, scale, tile.bitmap, Runnable {
                    post { onTilePublished(key, tile, requested, shown) }
                })
            }
        }
        trimTiles()
    }

    private fun onTilePublished(key: String, tile: Tile, requestedGeneration: Int, shown: Tile? = null) {
        tile.pending = false
        shown?.pending = false
        pendingTiles = max(0, pendingTiles - 1)
        if (shown != null && tiles[key] === shown) tiles[key] = tile
        if (tiles[key] === tile) {
            tile.ready = true
            tile.generation = requestedGeneration
        }
        if (pendingTiles == 0) {
            historyFrame = null
            val actions = ArrayList(renderReadyActions)
            renderReadyActions.clear()
            actions.forEach { it() }
        }
        invalidate()
    }

    private fun obtainBitmap(): Bitmap = Bitmap.createBitmap(TILE_PX, TILE_PX, Bitmap.Config.ARGB_8888)

    /** Keeps at most the cache limit of idle tiles, dropping those of other scales and the least recently seen first. */
    private fun trimTiles() {
        if (tiles.size <= tileLimit) return
        val targetKey = DocumentTilePolicy.scaleKey(targetRasterScale())
        val victims = tiles.entries.filter { !it.value.pending }
            .sortedWith(compareBy({ DocumentTilePolicy.scaleKey(it.value.rasterScale) == targetKey }, { it.value.lastUsed }))
        for (entry in victims.take(tiles.size - tileLimit)) tiles.remove(entry.key)
    }

    /** Forgets every tile; one still being drawn is dropped when it arrives. */
    private fun dropTiles() {
        tiles.clear()
    }

    // ─── drawing ────────────────────────────────────────────────────────────

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clampScroll()
        refreshEndContentLayout()
        requestVisibleTiles()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(scrollX.toFloat(), scrollY.toFloat(), (scrollX + width).toFloat(), (scrollY + height).toFloat(), canvasPaint)
        historyFrame?.let { canvas.drawBitmap(it, historyScrollX.toFloat(), historyScrollY.toFloat(), tilePaint) }
        drawDocument(canvas)
        drawOverlays(canvas)
    }

    /** Pages (print view) or the column (reflow view), then the tiles: other scales first, the target scale on top. */
    private fun drawDocument(canvas: Canvas) {
        val z = zoomEff()
        val ox = insetX()
        val oy = TOP_PAD * z
        if (viewModeValue == DocViewMode.REFLOW || layoutInfo.totalPages <= 0) {
            canvas.drawRect(ox, oy, ox + docWidth() * z, oy + docHeight() * z, pagePaint)
        } else {
            val first = layoutInfo.pageIndexAt(viewToStripY(0f))
            val last = layoutInfo.pageIndexAt(viewToStripY(height.toFloat()))
            for (page in first..last) {
                val x = ox + layoutInfo.pageX(page) * z
                val y = oy + layoutInfo.pageTop(page) * z
                canvas.drawRect(x, y, x + layoutInfo.pageWidth(page) * z, y + layoutInfo.pageHeight(page) * z, pagePaint)
            }
        }
        val targetKey = DocumentTilePolicy.scaleKey(targetRasterScale())
        val groups = tiles.values.filter { it.ready }.groupBy { it.rasterScale }.entries
            .sortedWith { a, b ->
                // The target scale is drawn last, over any fallback.
                val aTarget = DocumentTilePolicy.scaleKey(a.key) == targetKey
                val bTarget = DocumentTilePolicy.scaleKey(b.key) == targetKey
                if (aTarget != bTarget) aTarget.compareTo(bTarget) else a.key.compareTo(b.key)
            }
        for ((scale, group) in groups) {
            val step = TILE_PX / scale * z
            for (tile in group) {
                val x = ox + tile.col * step
                val y = oy + tile.row * step
                dstRect.set(x, y, x + step, y + step)
                srcRect.set(0, 0, TILE_PX, TILE_PX)
                canvas.drawBitmap(tile.bitmap, srcRect, dstRect, tilePaint)
            }
        }
    }

    private fun toView(rects: FloatArray, index: Int, out: RectF): RectF {
        val z = zoomEff()
        val x = insetX() + rects[index] * z
        val y = (rects[index + 1] + TOP_PAD) * z
        out.set(x, y, x + rects[index + 2] * z, y + rects[index + 3] * z)
        return out
    }

    private fun drawRects(canvas: Canvas, rects: FloatArray?, paint: Paint) {
        if (rects == null) return
        val r = RectF()
        var i = 0
        while (i + 3 < rects.size) {
            canvas.drawRect(toView(rects, i, r), paint)
            i += 4
        }
    }

    private fun drawOverlays(canvas: Canvas) {
        val r = RectF()
        val handle = HANDLE_DP * density
        proofreadOverlays.forEach { overlay ->
            val rects = overlay.rects
            var i = 0
            while (i + 3 < rects.size) {
                toView(rects, i, r)
                if (overlay.active) canvas.drawRect(r, activeProofreadPaint)
                canvas.drawRect(r.left, r.bottom - 2f * density, r.right, r.bottom, proofreadPaint)
                i += 4
            }
        }
        tableSel?.let { drawRects(canvas, it.scopeRects, selectionPaint) }
        val selection = selectionRects
        if (selection != null && selection.size >= 4) {
            drawRects(canvas, selection, selectionPaint)
            toView(selection, 0, r)
            canvas.drawCircle(r.left, r.bottom + handle, handle, handlePaint)
            toView(selection, selection.size - 4 - selection.size % 4, r)
            canvas.drawCircle(r.right, r.bottom + handle, handle, handlePaint)
        }
        imageRect?.let { image ->
            if (image.size >= 4) {
                toView(image, 0, r)
                canvas.drawRect(r, framePaint)
                canvas.drawCircle(r.right, r.bottom, handle, handlePaint)
            }
        }
        val caret = caretRect
        if (isEditable && caretVisible && caret != null && caret.size >= 4 && (selection == null || selection.size < 4)) {
            toView(caret, 0, r)
            canvas.drawRect(r.left, r.top, r.left + max(2f, density * 1.5f), r.bottom, caretPaint)
        }
    }

    // ─── touch ──────────────────────────────────────────────────────────────

    /** Which overlay a touch at view point ([x], [y]) grabs. */
    private fun dragAt(x: Float, y: Float): Drag {
        val reach = HANDLE_DP * density * 2f
        val r = RectF()
        val selection = selectionRects
        if (selection != null && selection.size >= 4) {
            toView(selection, 0, r)
            if (abs(x - (r.left - scrollX)) < reach && abs(y - (r.bottom - scrollY)) < reach) return Drag.START_HANDLE
            toView(selection, selection.size - 4 - selection.size % 4, r)
            if (abs(x - (r.right - scrollX)) < reach && abs(y - (r.bottom - scrollY)) < reach) return Drag.END_HANDLE
        }
        val image = imageRect
        if (image != null && image.size >= 4) {
            toView(image, 0, r)
            r.offset(-scrollX.toFloat(), -scrollY.toFloat())
            if (abs(x - r.right) < reach && abs(y - r.bottom) < reach) return Drag.IMAGE_RESIZE
            if (r.contains(x, y)) return Drag.IMAGE_MOVE
        }
        return Drag.NONE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onReadingInteractionStart?.invoke()
                drag = if (isEditable) dragAt(event.x, event.y) else Drag.NONE
                dragStartX = event.x
                dragStartY = event.y
                if (drag == Drag.START_HANDLE || drag == Drag.END_HANDLE) {
                    listener?.onHandleDrag(drag == Drag.START_HANDLE, viewToStripX(event.x), viewToStripY(event.y))
                }
            }
            MotionEvent.ACTION_MOVE -> if (drag == Drag.START_HANDLE || drag == Drag.END_HANDLE) {
                listener?.onHandleDrag(drag == Drag.START_HANDLE, viewToStripX(event.x), viewToStripY(event.y))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scaleGestures.onTouchEvent(event)
                gestures.onTouchEvent(event)
                finishDrag(event)
                onReadingInteractionEnd?.invoke()
                return true
            }
        }
        scaleGestures.onTouchEvent(event)
        gestures.onTouchEvent(event)
        return true
    }

    /** An image drag ends with its move or resize, in strip units. */
    private fun finishDrag(event: MotionEvent) {
        val image = imageRect
        val z = zoomEff()
        val dx = (event.x - dragStartX) / z
        val dy = (event.y - dragStartY) / z
        if (event.actionMasked == MotionEvent.ACTION_UP && image != null && image.size >= 4 && (abs(dx) > 1f || abs(dy) > 1f)) {
            when (drag) {
                Drag.IMAGE_MOVE -> listener?.onImageMoveTo(image[0] + dx, image[1] + dy)
                Drag.IMAGE_RESIZE -> listener?.onImageResize(
                    image[0], image[1], max(MIN_IMAGE_UNITS, image[2] + dx), max(MIN_IMAGE_UNITS, image[3] + dy),
                )
                else -> Unit
            }
        }
        drag = Drag.NONE
    }

    // ─── text input ─────────────────────────────────────────────────────────

    private fun imm(): InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    override fun onCheckIsTextEditor(): Boolean = isEditable

    /** Focuses the document and opens the keyboard. */
    fun showKeyboard() {
        if (!isEditable) return
        requestFocus()
        imm()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The caret moved under the keyboard's feet: the keyboard starts its input afresh. */
    fun restartInputConnection() {
        imm()?.restartInput(this)
    }

    /** The text around the caret changed outside typing (undo, redo): the keyboard drops what it composes and reads the text again. */
    fun invalidateInputConnection() {
        imm()?.restartInput(this)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        if (!isEditable) return null
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        return DocumentInputConnection()
    }

    /** Hands the keyboard's edits to the listener; the document itself holds the text. */
    private inner class DocumentInputConnection : BaseInputConnection(this@DocumentView, false) {
        override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
            val l = listener ?: return false
            val value = text.toString()
            // A committed line break is Enter; text around it is committed as usual.
            val parts = value.split('\n')
            parts.forEachIndexed { index, part ->
                if (index > 0) l.imeEnter()
                if (part.isNotEmpty()) l.imeCommit(part)
            }
            if (value.isEmpty()) l.imeFinishComposing()
            return true
        }

        override fun setComposingText(text: CharSequence, newCursorPosition: Int): Boolean {
            listener?.imeSetComposing(text.toString())
            return true
        }

        override fun finishComposingText(): Boolean {
            listener?.imeFinishComposing()
            return true
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            repeat(beforeLength) { listener?.imeBackspace() }
            return true
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DEL -> { listener?.imeBackspace(); return true }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> { listener?.imeEnter(); return true }
                }
                val ch = event.unicodeChar
                if (ch != 0) {
                    listener?.imeCommit(String(Character.toChars(ch)))
                    return true
                }
            }
            return super.sendKeyEvent(event)
        }

        override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence = listener?.textBeforeCursor(n) ?: ""

        override fun getTextAfterCursor(n: Int, flags: Int): CharSequence = listener?.textAfterCursor(n) ?: ""

        override fun performContextMenuAction(id: Int): Boolean =
            listener?.onContextMenuAction(id) == true || super.performContextMenuAction(id)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(caretBlink)
        cancelZoomAnimation()
        super.onDetachedFromWindow()
    }

    companion object {
        /** Edge of a square tile in pixels. */
        const val TILE_PX = 256

        /** Strip units of margin above the first page (and below the last). */
        const val TOP_PAD = 12f

        private const val MIN_ZOOM = 0.35f
        private const val MAX_ZOOM = 4f
        private const val ZOOM_ANIM_MS = 220L
        private const val CARET_BLINK_MS = 500L
        private const val HANDLE_DP = 7f
        private const val MIN_IMAGE_UNITS = 8f
    }
}
