package com.sysafen.ezteditor.feature.sheets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.sysafen.ezteditor.core.common.LatestRequestGate
import com.sysafen.ezteditor.core.engine.GridInfo
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The sheet grid: draws the active sheet as tiles that the engine renders (asked for through
 * [Listener.requestTile]), with column/row headers, frozen panes, the selection and its fill
 * handle, and turns touches into selection, editing, resize, fill, scroll and pinch-zoom requests.
 *
 * Geometry comes in grid units (pixels at zoom 1); on screen one grid unit is
 * `zoom * density` view pixels. Column and row edges arrive in windows through [setOffsets]
 * after the grid asks for them with [Listener.onNeedOffsets]; outside those windows sizes fall
 * back to the sheet's defaults from [GridInfo].
 */
class GridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** What the grid asks its host (the sheet screen) to do. */
    interface Listener {
        /** The selection moved; [fromUser] is false when it was set from outside. */
        fun onSelectionChanged(sel: GridSelection, fromUser: Boolean)
        /** A cell was double-tapped in edit mode. */
        fun onRequestEdit(row: Int, col: Int)
        /** A long press without a drag asks for the cell menu of [sel]. */
        fun onContextMenu(sel: GridSelection)
        /** The fill handle was dragged from [src] to cover [dst]. */
        fun onFillDrag(src: GridSelection, dst: GridSelection)
        /** A header edge was dragged: column [index] (or row, when [cols] is false) is now [size] grid units. */
        fun onResizeAxis(cols: Boolean, index: Int, size: Float)
        /** A header edge was double-tapped: fit column (or row) [index] to its content. */
        fun onAutoFitAxis(cols: Boolean, index: Int)
        /** The visible area moved (scroll or zoom), so overlays must follow. */
        fun onScrolled()
        /** Pinch zoom reached [zoom]. */
        fun onZoomGesture(zoom: Float)
        /** Edges of [colCount] columns from [colFrom] and [rowCount] rows from [rowFrom] are needed. */
        fun onNeedOffsets(colFrom: Int, colCount: Int, rowFrom: Int, rowCount: Int)
        /** Render the grid area ([left], [top], [width], [height]) of [sheet] at [zoom] view px per unit into [bmp]; run [done] after. */
        fun requestTile(sheet: Int, left: Float, top: Float, width: Float, height: Float, zoom: Float, bmp: Bitmap, done: Runnable)
    }

    /** One rendered tile: [TILE_PX] square at [scale], column [col] and row [row] of the tile grid. */
    class Tile(val bmp: Bitmap, val sheet: Int, val scale: Float, val col: Int, val row: Int, var gen: Int)

    /**
     * Edges of the columns (or rows) of the sheet: [pos] of index i is its leading edge, in grid
     * units. Known edges come from a window near the viewport and from the start of the sheet
     * (the frozen part); other edges are estimated with the default size.
     */
    class Axis internal constructor(internal var defSize: Float, private val limit: Int) {
        private var head = FloatArray(0)
        private var first = 0
        private var window = FloatArray(0)

        internal fun set(first: Int, window: FloatArray, head: FloatArray) {
            this.first = first
            this.window = window
            this.head = head
        }

        internal fun clear() = set(0, FloatArray(0), FloatArray(0))

        /** Whether edges [from] until [from] + [count] are known from the last window. */
        internal fun covers(from: Int, count: Int): Boolean =
            window.isNotEmpty() && from >= first && from + count <= first + window.size

        /** Leading edge of [index] in grid units; index [limit] is the sheet's far edge. */
        fun pos(index: Int): Float {
            val i = index.coerceIn(0, limit)
            if (i < head.size) return head[i]
            val w = i - first
            if (w >= 0 && w < window.size) return window[w]
            if (window.isNotEmpty() && w >= window.size) return window[window.size - 1] + (w - window.size + 1) * defSize
            if (window.isNotEmpty() && w < 0 && i >= head.size) {
                // Between the head and the window: count back from the window's first edge.
                val back = window[0] + w * defSize
                val fromHead = if (head.isEmpty()) i * defSize else head[head.size - 1] + (i - head.size + 1) * defSize
                return max(back, fromHead)
            }
            return if (head.isEmpty()) i * defSize else head[head.size - 1] + (i - head.size + 1) * defSize
        }

        /** Size of [index] in grid units. */
        fun sizeOf(index: Int): Float = pos(index + 1) - pos(index)

        /** The index whose span holds grid position [g]. */
        fun indexAt(g: Float): Int {
            var lo = 0
            var hi = limit - 1
            while (lo < hi) {
                val mid = (lo + hi + 1) ushr 1
                if (pos(mid) <= g) lo = mid else hi = mid - 1
            }
            return lo
        }
    }

    /** Column edges of the active sheet. */
    val cols = Axis(64f, MAX_COLS)

    /** Row edges of the active sheet. */
    val rows = Axis(20f, MAX_ROWS)

    private var listener: Listener? = null
    private var onReadingTap: (() -> Unit)? = null
    private var onReadingScroll: ((Float, Boolean) -> Unit)? = null
    private var onReadingInteractionStart: (() -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val headerW = 44f * density
    private val headerH = 24f * density
    private val handleR = 7f * density
    private var zoom = 1f
    private val scale: Float get() = zoom * density

    private var sheet = 0
    private var info = GridInfo()
    private var editMode = false
    private var generation = 0
    private var sel = GridSelection()
    private var editingRect: FloatArray? = null

    // Scroll of the unfrozen part, in view pixels.
    private var sx = 0f
    private var sy = 0f

    private val tiles = LinkedHashMap<String, Tile>(32, 0.75f, true)
    private var lastOffsetRequest = LongArray(0)
    private val requests = LatestRequestGate<String>(MAX_PENDING)

    private val gridPaint = Paint().apply { color = Color.rgb(0xE1, 0xE1, 0xE1); strokeWidth = 1f }
    private val headerPaint = Paint().apply { color = Color.rgb(0xF3, 0xF3, 0xF3) }
    private val headerText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x60, 0x60, 0x60)
        textSize = 11f * density
        textAlign = Paint.Align.CENTER
    }
    private val selFill = Paint().apply { color = Color.argb(0x22, 0x21, 0x73, 0x46) }
    private val selStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x21, 0x73, 0x46)
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x21, 0x73, 0x46) }
    private val tileDst = RectF()

    // Touch state.
    private enum class Drag { NONE, SCROLL, RANGE, FILL, RESIZE_COL, RESIZE_ROW }
    private var drag = Drag.NONE
    private var dragIndex = 0
    private var dragStart = 0f
    private var dragOrigin = 0f
    private var fillTarget: GridSelection? = null
    private var longPressed = false
    /** The touch going down is a double tap's second, which auto-fitted an edge: it starts no resize. */
    private var autoFitted = false
    private var lastX = 0f
    private var lastY = 0f

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            tapAt(e.x, e.y)
            if (!editMode) onReadingTap?.invoke()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val edge = headerEdgeAt(e.x, e.y)
            if (edge != null && editMode) {
                listener?.onAutoFitAxis(edge.first, edge.second)
                autoFitted = true
                return true
            }
            if (e.x < headerW || e.y < headerH) return true
            val (r, c) = cellAt(e.x, e.y)
            select(GridSelection(r, c, r, c, r, c), true)
            if (editMode) listener?.onRequestEdit(r, c)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (drag != Drag.NONE || e.x < headerW || e.y < headerH) return
            val (r, c) = cellAt(e.x, e.y)
            if (r !in sel.r1..sel.r2 || c !in sel.c1..sel.c2) select(GridSelection(r, c, r, c, r, c), true)
            longPressed = true
            drag = Drag.RANGE
        }
    })

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val next = (zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            if (next != zoom) {
                zoomAround(next, detector.focusX, detector.focusY)
                listener?.onZoomGesture(next)
            }
            return true
        }
    })

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Tap in read mode (the reading toolbar shows or hides). */
    fun setOnReadingTap(action: () -> Unit) {
        onReadingTap = action
    }

    /** Scroll by dy view pixels, from the user's finger when the flag is set. */
    fun setOnReadingScroll(action: (Float, Boolean) -> Unit) {
        onReadingScroll = action
    }

    /** A touch begins. */
    fun setOnReadingInteractionStart(action: () -> Unit) {
        onReadingInteractionStart = action
    }

    /** Edit mode shows the fill handle and allows editing, resizing and filling. */
    fun setEditMode(edit: Boolean) {
        if (editMode == edit) return
        editMode = edit
        invalidate()
    }

    fun currentZoom(): Float = zoom

    /** Zoom set from outside (toolbar, fit-to-screen), kept around the top-left of the body. */
    fun setZoomExternal(z: Float) {
        zoomAround(z.coerceIn(MIN_ZOOM, MAX_ZOOM), headerW, headerH)
    }

    /**
     * Shows [sheetIndex] with its geometry [gridInfo]. A new sheet, or [reset], drops the tiles
     * and edges of the previous one and scrolls back to A1.
     */
    fun setSheet(sheetIndex: Int, gridInfo: GridInfo, reset: Boolean) {
        val changed = sheetIndex != sheet || reset
        sheet = sheetIndex
        info = gridInfo
        cols.defSize = gridInfo.defColW
        rows.defSize = gridInfo.defRowH
        if (changed) {
            clearTiles()
            cols.clear()
            rows.clear()
            sx = 0f
            sy = 0f
        }
        requestOffsets(force = true)
        invalidate()
    }

    /** Column and row edges from the view model: a window near the viewport and the start of the sheet. */
    fun setOffsets(firstCol: Int, colEdges: FloatArray, firstRow: Int, rowEdges: FloatArray, headCols: FloatArray, headRows: FloatArray) {
        cols.set(firstCol, colEdges, headCols)
        rows.set(firstRow, rowEdges, headRows)
        listener?.onScrolled()
        invalidate()
    }

    /** Shows [value] without telling the listener (the change came from the view model). */
    fun setSelectionValue(value: GridSelection) {
        sel = value
        invalidate()
    }

    /**
     * The workbook reached [gen]. Tiles touching [rectPx] (grid units, x, y, width, height; all
     * tiles when null or [structural]) are rendered again; the rest are kept for the new
     * generation. A structural change also asks for fresh column and row edges.
     */
    fun setGeneration(gen: Int, rectPx: FloatArray?, structural: Boolean) {
        val old = generation
        generation = gen
        requests.invalidate()
        val all = structural || rectPx == null || rectPx.size < 4
        for (t in tiles.values) {
            if (t.gen != old) continue
            if (all || tileTouches(t, rectPx!!)) continue
            t.gen = gen
        }
        if (structural) requestOffsets(force = true)
        invalidate()
    }

    /** Re-renders every tile after the document's fonts changed. */
    fun refreshFontTiles() {
        requests.invalidate()
        for (t in tiles.values) t.gen = -1
        invalidate()
    }

    /** Scrolls the least needed so the grid rect (x, y, width, height) shows in the body. */
    fun ensureVisible(rect: FloatArray) {
        if (rect.size < 4 || width == 0) return
        val fx = frozenW()
        val fy = frozenH()
        val bodyW = width - headerW - fx
        val bodyH = height - headerH - fy
        val left = rect[0] * scale - fx
        val top = rect[1] * scale - fy
        if (rect[0] >= cols.pos(info.freezeC)) {
            if (left < sx) sx = left else if (left + rect[2] * scale > sx + bodyW) sx = left + rect[2] * scale - bodyW
        }
        if (rect[1] >= rows.pos(info.freezeR)) {
            if (top < sy) sy = top else if (top + rect[3] * scale > sy + bodyH) sy = top + rect[3] * scale - bodyH
        }
        clampScroll()
        scrolled()
    }

    /** The in-cell editor's grid rect (x, y, width, height), or null when no cell is edited. */
    fun setEditingRect(rect: FloatArray?) {
        editingRect = rect
        if (rect != null) post(GridViewRunnable(this, 1)) else invalidate()
    }

    fun currentEditingRect(): FloatArray? = editingRect

    /** A grid rect (x, y, width, height) in this view's pixels, with scroll and frozen panes applied. */
    fun gridRectToView(rect: FloatArray): FloatArray {
        if (rect.size < 4) return FloatArray(0)
        return floatArrayOf(toViewX(rect[0]), toViewY(rect[1]), rect[2] * scale, rect[3] * scale)
    }

    // ---- geometry ----

    private fun frozenW(): Float = if (info.freezeC > 0) cols.pos(info.freezeC) * scale else 0f
    private fun frozenH(): Float = if (info.freezeR > 0) rows.pos(info.freezeR) * scale else 0f

    private fun toViewX(gx: Float): Float =
        headerW + gx * scale - if (gx < cols.pos(info.freezeC) && info.freezeC > 0) 0f else sx

    private fun toViewY(gy: Float): Float =
        headerH + gy * scale - if (gy < rows.pos(info.freezeR) && info.freezeR > 0) 0f else sy

    private fun toGridX(vx: Float): Float {
        val x = vx - headerW
        return if (x < frozenW()) x / scale else (x + sx) / scale
    }

    private fun toGridY(vy: Float): Float {
        val y = vy - headerH
        return if (y < frozenH()) y / scale else (y + sy) / scale
    }

    private fun cellAt(vx: Float, vy: Float): Pair<Int, Int> =
        rows.indexAt(toGridY(max(vy, headerH))) to cols.indexAt(toGridX(max(vx, headerW)))

    private fun clampScroll() {
        val maxX = max(0f, cols.pos(MAX_COLS) * scale - (width - headerW))
        val maxY = max(0f, rows.pos(MAX_ROWS) * scale - (height - headerH))
        sx = sx.coerceIn(0f, maxX)
        sy = sy.coerceIn(0f, maxY)
    }

    private fun zoomAround(next: Float, fx: Float, fy: Float) {
        // The grid point under the focus keeps its place in the body; a focus in a frozen pane counts as the body's top-left.
        val bx = max(fx - headerW - frozenW(), 0f)
        val by = max(fy - headerH - frozenH(), 0f)
        val gx = (frozenW() + bx + sx) / scale
        val gy = (frozenH() + by + sy) / scale
        zoom = next
        sx = gx * scale - frozenW() - bx
        sy = gy * scale - frozenH() - by
        clampScroll()
        requests.invalidate()
        scrolled()
    }

    private fun scrolled() {
        requestOffsets(force = false)
        listener?.onScrolled()
        invalidate()
    }

    /** Asks for the edges around the viewport when they are not known yet. */
    private fun requestOffsets(force: Boolean) {
        val l = listener ?: return
        val c0 = cols.indexAt(sx / scale)
        val r0 = rows.indexAt(sy / scale)
        val cN = (max(width, 1) / (max(cols.defSize, 8f) * scale)).toInt() + OFFSET_MARGIN
        val rN = (max(height, 1) / (max(rows.defSize, 8f) * scale)).toInt() + OFFSET_MARGIN
        val cFrom = max(0, c0 - OFFSET_MARGIN / 2)
        val rFrom = max(0, r0 - OFFSET_MARGIN / 2)
        if (!force && cols.covers(cFrom, min(cN, MAX_COLS - cFrom)) && rows.covers(rFrom, min(rN, MAX_ROWS - rFrom))) return
        // While a scroll waits for its window, the same request is not sent again.
        val asked = longArrayOf(cFrom.toLong(), rFrom.toLong(), cN.toLong(), rN.toLong())
        if (!force && asked.contentEquals(lastOffsetRequest)) return
        lastOffsetRequest = asked
        l.onNeedOffsets(cFrom, cN * 2, rFrom, rN * 2)
    }

    // ---- touch ----

    private fun select(value: GridSelection, fromUser: Boolean) {
        sel = value
        listener?.onSelectionChanged(value, fromUser)
        invalidate()
    }

    private fun tapAt(vx: Float, vy: Float) {
        when {
            vx < headerW && vy < headerH -> select(GridSelection(0, 0, MAX_ROWS - 1, MAX_COLS - 1, 0, 0), true)
            vy < headerH -> {
                val c = cols.indexAt(toGridX(vx))
                select(GridSelection(0, c, MAX_ROWS - 1, c, 0, c), true)
            }
            vx < headerW -> {
                val r = rows.indexAt(toGridY(vy))
                select(GridSelection(r, 0, r, MAX_COLS - 1, r, 0), true)
            }
            else -> {
                val (r, c) = cellAt(vx, vy)
                select(GridSelection(r, c, r, c, r, c), true)
            }
        }
    }

    /** A column edge (true, index) or row edge (false, index) under a header touch, within a few dp. */
    private fun headerEdgeAt(vx: Float, vy: Float): Pair<Boolean, Int>? {
        val slop = 8f * density
        if (vy < headerH && vx > headerW) {
            val c = cols.indexAt(toGridX(vx))
            val right = toViewX(cols.pos(c + 1))
            val left = toViewX(cols.pos(c))
            if (abs(vx - right) < slop) return true to c
            if (c > 0 && abs(vx - left) < slop) return true to c - 1
        } else if (vx < headerW && vy > headerH) {
            val r = rows.indexAt(toGridY(vy))
            val bottom = toViewY(rows.pos(r + 1))
            val top = toViewY(rows.pos(r))
            if (abs(vy - bottom) < slop) return false to r
            if (r > 0 && abs(vy - top) < slop) return false to r - 1
        }
        return null
    }

    private fun onFillHandle(vx: Float, vy: Float): Boolean {
        if (!editMode) return false
        val hx = toViewX(cols.pos(sel.c2 + 1))
        val hy = toViewY(rows.pos(sel.r2 + 1))
        return abs(vx - hx) < handleR * 2.5f && abs(vy - hy) < handleR * 2.5f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaler.onTouchEvent(event)
        if (scaler.isInProgress) {
            drag = Drag.NONE
            return true
        }
        gestures.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onReadingInteractionStart?.invoke()
                longPressed = false
                lastX = event.x
                lastY = event.y
                // A resize started here would end by putting back the size the auto-fit changed.
                val edge = if (editMode && !autoFitted) headerEdgeAt(event.x, event.y) else null
                autoFitted = false
                drag = when {
                    edge != null -> {
                        dragIndex = edge.second
                        dragStart = if (edge.first) event.x else event.y
                        dragOrigin = if (edge.first) cols.sizeOf(dragIndex) else rows.sizeOf(dragIndex)
                        if (edge.first) Drag.RESIZE_COL else Drag.RESIZE_ROW
                    }
                    onFillHandle(event.x, event.y) -> Drag.FILL
                    else -> Drag.NONE
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = lastX - event.x
                val dy = lastY - event.y
                when (drag) {
                    Drag.NONE, Drag.SCROLL -> {
                        if (drag == Drag.NONE && abs(dx) + abs(dy) < 6f * density) return true
                        drag = Drag.SCROLL
                        sx += dx
                        sy += dy
                        clampScroll()
                        onReadingScroll?.invoke(dy, true)
                        scrolled()
                    }
                    Drag.RANGE -> {
                        val (r, c) = cellAt(event.x, event.y)
                        longPressed = false
                        val next = GridSelection.of(sel.anchorR, sel.anchorC, r, c)
                            .copy(anchorR = sel.anchorR, anchorC = sel.anchorC)
                        if (next != sel) select(next, true)
                    }
                    Drag.FILL -> {
                        val (r, c) = cellAt(event.x, event.y)
                        fillTarget = fillTargetFor(r, c)
                        invalidate()
                    }
                    Drag.RESIZE_COL, Drag.RESIZE_ROW -> invalidate()
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                when (drag) {
                    Drag.RANGE -> if (longPressed) listener?.onContextMenu(sel)
                    Drag.FILL -> fillTarget?.let { dst -> if (dst != sel) listener?.onFillDrag(sel, dst) }
                    Drag.RESIZE_COL -> listener?.onResizeAxis(true, dragIndex, resized(event.x))
                    Drag.RESIZE_ROW -> listener?.onResizeAxis(false, dragIndex, resized(event.y))
                    else -> {}
                }
                fillTarget = null
                drag = Drag.NONE
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                fillTarget = null
                drag = Drag.NONE
                invalidate()
            }
        }
        return true
    }

    private fun resized(at: Float): Float = max(MIN_AXIS, dragOrigin + (at - dragStart) / scale)

    /** The fill destination: the selection stretched toward (r, c) along the axis it moved most. */
    private fun fillTargetFor(r: Int, c: Int): GridSelection {
        val down = r - sel.r2
        val up = sel.r1 - r
        val right = c - sel.c2
        val left = sel.c1 - c
        val rowsMove = max(down, up)
        val colsMove = max(right, left)
        return when {
            rowsMove <= 0 && colsMove <= 0 -> sel
            rowsMove >= colsMove -> if (down > 0) sel.copy(r2 = r) else sel.copy(r1 = r)
            else -> if (right > 0) sel.copy(c2 = c) else sel.copy(c1 = c)
        }
    }

    // ---- drawing ----

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clampScroll()
        requestOffsets(force = false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        val fx = frozenW()
        val fy = frozenH()
        val w = width.toFloat()
        val h = height.toFloat()
        drawRegion(canvas, headerW + fx, headerH + fy, w, h, sx, sy)
        if (fy > 0f) drawRegion(canvas, headerW + fx, headerH, w, headerH + fy, sx, 0f)
        if (fx > 0f) drawRegion(canvas, headerW, headerH + fy, headerW + fx, h, 0f, sy)
        if (fx > 0f && fy > 0f) drawRegion(canvas, headerW, headerH, headerW + fx, headerH + fy, 0f, 0f)
        drawSelection(canvas)
        drawHeaders(canvas)
        evict()
    }

    /** Draws the tiles under the view area (l, t, r, b), scrolled by (ox, oy) view pixels. */
    private fun drawRegion(canvas: Canvas, l: Float, t: Float, r: Float, b: Float, ox: Float, oy: Float) {
        if (r <= l || b <= t) return
        canvas.save()
        canvas.clipRect(l, t, r, b)
        val s = scale
        val c0 = floor((l - headerW + ox) / TILE_PX).toInt().coerceAtLeast(0)
        val c1 = floor((r - headerW + ox) / TILE_PX).toInt()
        val r0 = floor((t - headerH + oy) / TILE_PX).toInt().coerceAtLeast(0)
        val r1 = floor((b - headerH + oy) / TILE_PX).toInt()
        // Tiles of another zoom stand in, scaled, until the current ones arrive.
        for (tile in tiles.values.toList()) {
            if (isTileOffZoomOnSheet(s, this, tile)) {
                val k = s / tile.scale
                tileDst.set(
                    headerW + tile.col * TILE_PX * k - ox, headerH + tile.row * TILE_PX * k - oy,
                    headerW + (tile.col + 1) * TILE_PX * k - ox, headerH + (tile.row + 1) * TILE_PX * k - oy,
                )
                if (tileDst.right >= l && tileDst.left <= r && tileDst.bottom >= t && tileDst.top <= b) {
                    canvas.drawBitmap(tile.bmp, null, tileDst, null)
                }
            }
        }
        for (row in r0..r1) {
            for (col in c0..c1) {
                val tile = request(col, row, s)
                if (tile != null) {
                    val x = headerW + col * TILE_PX - ox
                    val y = headerH + row * TILE_PX - oy
                    canvas.drawBitmap(tile.bmp, x, y, null)
                }
            }
        }
        canvas.restore()
    }

    private fun drawSelection(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(headerW, headerH, width.toFloat(), height.toFloat())
        val shown = fillTarget ?: sel
        val r = gridRectToView(
            floatArrayOf(
                cols.pos(shown.c1), rows.pos(shown.r1),
                cols.pos(shown.c2 + 1) - cols.pos(shown.c1), rows.pos(shown.r2 + 1) - rows.pos(shown.r1),
            ),
        )
        canvas.drawRect(r[0], r[1], r[0] + r[2], r[1] + r[3], selFill)
        canvas.drawRect(r[0], r[1], r[0] + r[2], r[1] + r[3], selStroke)
        if (editMode && editingRect == null) {
            canvas.drawCircle(r[0] + r[2], r[1] + r[3], handleR, handlePaint)
        }
        canvas.restore()
    }

    private fun drawHeaders(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, headerH, headerPaint)
        canvas.drawRect(0f, 0f, headerW, h, headerPaint)
        val textY = headerH / 2 - (headerText.descent() + headerText.ascent()) / 2
        var c = cols.indexAt(toGridX(headerW + 0.5f))
        val frozenC = info.freezeC
        // Frozen columns first, then the scrolled ones from the first visible.
        var i = 0
        while (i < frozenC) {
            drawColHeader(canvas, i, textY)
            i++
        }
        if (c < frozenC) c = frozenC
        c = max(c, cols.indexAt(toGridX(headerW + frozenW() + 0.5f)))
        while (c < MAX_COLS && toViewX(cols.pos(c)) < w) {
            drawColHeader(canvas, c, textY)
            c++
        }
        var r = 0
        while (r < info.freezeR) {
            drawRowHeader(canvas, r)
            r++
        }
        r = max(info.freezeR, rows.indexAt(toGridY(headerH + frozenH() + 0.5f)))
        while (r < MAX_ROWS && toViewY(rows.pos(r)) < h) {
            drawRowHeader(canvas, r)
            r++
        }
        canvas.drawRect(0f, 0f, headerW, headerH, headerPaint)
    }

    private fun drawColHeader(canvas: Canvas, c: Int, textY: Float) {
        val x = toViewX(cols.pos(c))
        val x2 = toViewX(cols.pos(c + 1))
        if (x2 < headerW) return
        canvas.drawLine(x2, 0f, x2, headerH, gridPaint)
        canvas.drawText(sheetColName(c), (x + x2) / 2, textY, headerText)
    }

    private fun drawRowHeader(canvas: Canvas, r: Int) {
        val y = toViewY(rows.pos(r))
        val y2 = toViewY(rows.pos(r + 1))
        if (y2 < headerH) return
        canvas.drawLine(0f, y2, headerW, y2, gridPaint)
        val mid = (y + y2) / 2 - (headerText.descent() + headerText.ascent()) / 2
        canvas.drawText((r + 1).toString(), headerW / 2, mid, headerText)
    }

    // ---- tiles ----

    private fun key(col: Int, row: Int, s: Float): String = "$sheet:${(s * 100).toInt()}:$col:$row"

    /** The cached tile at (col, row), asking for a render when it is missing or stale. */
    private fun request(col: Int, row: Int, s: Float): Tile? {
        val key = key(col, row, s)
        val cached = tiles[key]
        if (cached != null && cached.gen == generation) return cached
        val l = listener ?: return cached
        val token = requests.begin(key, generation.toLong()) ?: return cached
        val bmp = try {
            Bitmap.createBitmap(TILE_PX, TILE_PX, Bitmap.Config.ARGB_8888)
        } catch (e: Throwable) {
            requests.cancel(token)
            return cached
        }
        val unit = TILE_PX / s
        l.requestTile(sheet, col * unit, row * unit, unit, unit, s, bmp) {
            completeTileRequest(this, token, row, bmp, key, col, s, TILE_PX, TILE_PX)
        }
        return cached
    }

    private fun tileTouches(t: Tile, rect: FloatArray): Boolean {
        val unit = TILE_PX / t.scale
        val l = t.col * unit
        val tp = t.row * unit
        return rect[0] < l + unit && rect[0] + rect[2] > l && rect[1] < tp + unit && rect[1] + rect[3] > tp
    }

    private fun clearTiles() {
        requests.invalidate()
        for (t in tiles.values) t.bmp.recycle()
        tiles.clear()
    }

    /** Drops the tiles beyond [MAX_TILES]: other sheets and zooms and old generations first, then the least recently used. */
    private fun evict() {
        if (tiles.size <= MAX_TILES) return
        val ordered = tiles.entries.sortedByDescending { generationRank(this, it.value) }
        for (entry in ordered) {
            if (tiles.size <= MAX_TILES) break
            tiles.remove(entry.key)?.bmp?.recycle()
        }
    }

    companion object {
        /** Side of a rendered tile, in view pixels. */
        const val TILE_PX = 512
        private const val MAX_TILES = 48
        private const val MAX_PENDING = 6
        private const val MAX_COLS = 16384
        private const val MAX_ROWS = 1048576
        private const val MIN_ZOOM = 0.5f
        private const val MAX_ZOOM = 2.0f
        private const val MIN_AXIS = 4f
        private const val OFFSET_MARGIN = 32

        @JvmStatic
        fun invalidateView(view: GridView) = view.invalidate()

        /** Scrolls the cell being edited into view. */
        @JvmStatic
        fun revealEditingRect(view: GridView) {
            view.editingRect?.let { view.ensureVisible(it) }
            view.invalidate()
        }

        /**
         * A render asked for by [request] finished: the tile is kept when its token is still the
         * latest for [key] and the generation has not moved on, otherwise its bitmap is freed.
         */
        @JvmStatic
        fun completeTileRequest(
            view: GridView,
            token: LatestRequestGate.Token<String>,
            row: Int,
            bmp: Bitmap,
            key: String,
            col: Int,
            scale: Float,
            width: Int,
            height: Int,
        ) {
            when (view.requests.complete(token, view.generation.toLong())) {
                LatestRequestGate.Completion.ACCEPT -> {
                    view.tiles.put(key, Tile(bmp, view.sheet, scale, col, row, view.generation))?.bmp?.recycle()
                    view.invalidate()
                }
                LatestRequestGate.Completion.DISCARD -> bmp.recycle()
                LatestRequestGate.Completion.DUPLICATE -> {}
            }
        }

        /** Eviction rank: 0 for a current tile of the shown sheet and zoom, higher the less it is worth keeping. */
        @JvmStatic
        fun generationRank(view: GridView, tile: Tile): Int = when {
            tile.sheet != view.sheet -> 3
            tile.scale != view.scale -> 2
            tile.gen != view.generation -> 1
            else -> 0
        }

        /** True for a tile of the shown sheet rendered at another scale than [scale]. */
        @JvmStatic
        fun isTileOffZoomOnSheet(scale: Float, view: GridView, tile: Tile): Boolean =
            tile.sheet == view.sheet && tile.scale != scale
    }
}
