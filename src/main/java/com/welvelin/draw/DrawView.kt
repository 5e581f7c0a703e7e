package com.welvelin.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.welvelin.draw.draw_option.BaseDrawOptionStrategy
import com.welvelin.draw.draw_option.ChiselTipLineStrategy
import com.welvelin.draw.draw_option.DashedLineStrategy
import com.welvelin.draw.draw_option.DrawOptionStrategy
import com.welvelin.draw.draw_option.EraserLineStrategy
import com.welvelin.draw.draw_option.data.BrushType
import com.welvelin.draw.draw_option.data.DrawPath
import com.welvelin.draw.draw_option.data.PaintOption
import drawing.LineType

/*
 * A finger-drawing canvas (the signature pad): each touch gesture becomes one stroke, drawn with
 * the current line type, colour and size. Strokes can be undone and redone; [drawStateRef] holds
 * them so the toolbar can move strokes between the stacks itself.
 */
class DrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /*
     * The drawing: strokes and the paint each was drawn with, paired by index, plus the strokes
     * taken off by undo. [onChange] runs after every change to the lists.
     */
    class DrawState {
        val pathList = mutableListOf<DrawPath>()
        val paintList = mutableListOf<PaintOption>()
        val undonePathList = mutableListOf<DrawPath>()
        val undonePaintList = mutableListOf<PaintOption>()
        var onChange: (() -> Unit)? = null
    }

    val drawStateRef = DrawState()

    private val baseStrategy = BaseDrawOptionStrategy()
    private var strategy: DrawOptionStrategy = baseStrategy
    private var brushType = BrushType.NORMAL
    private var brushColor = Color.BLACK
    private var brushSize = 15f
    private var currentPath: DrawPath? = null
    private var pressCallback: (() -> Unit)? = null
    private var undoStateCallback: ((Boolean) -> Unit)? = null
    private var redoStateCallback: ((Boolean) -> Unit)? = null

    init {
        // Clearing strokes (the eraser) need a layer of their own, or they punch through the
        // window; a software layer keeps CLEAR working on every device.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        drawStateRef.onChange = { notifyHistoryState() }
    }

    /** Runs [callback] at the start of every stroke, e.g. to hide a "sign here" hint. */
    fun setDrawViewPressCallback(callback: () -> Unit) {
        pressCallback = callback
    }

    /** [callback] hears whether there is a stroke to undo, now and after every change. */
    fun setUndoStateCallback(callback: (Boolean) -> Unit) {
        undoStateCallback = callback
        callback(drawStateRef.pathList.isNotEmpty())
    }

    /** [callback] hears whether there is a stroke to redo, now and after every change. */
    fun setRedoStateCallback(callback: (Boolean) -> Unit) {
        redoStateCallback = callback
        callback(drawStateRef.undonePathList.isNotEmpty())
    }

    /**
     * Picks how the following strokes look. Dashed, chisel-tip and eraser line types get their own
     * strategy; every other type (a pen, the signing line) draws plain strokes.
     */
    fun setLineType(lineType: LineType) {
        val name = lineType.name.uppercase()
        strategy = when {
            "ERASER" in name -> EraserLineStrategy(baseStrategy)
            "DASH" in name -> DashedLineStrategy(baseStrategy)
            "CHISEL" in name -> ChiselTipLineStrategy(baseStrategy)
            else -> baseStrategy
        }
        brushType = if ("ERASER" in name) BrushType.ERASER else BrushType.NORMAL
    }

    /** Colour (ARGB) of the following strokes; strokes already drawn keep theirs. */
    fun setBrushColor(color: Int) {
        brushColor = color
    }

    /** Width in pixels of the following strokes. */
    fun setBrushSize(size: Float) {
        brushSize = size
    }

    /** Same as the Float form, for seek bar progress. */
    fun setBrushSize(size: Int) {
        setBrushSize(size.toFloat())
    }

    /** Moves the last stroke onto the redo stack. Nothing happens on an empty drawing. */
    fun undo() {
        val state = drawStateRef
        val path = state.pathList.removeLastOrNull() ?: return
        state.undonePathList.add(path)
        state.paintList.removeLastOrNull()?.let { state.undonePaintList.add(it) }
        state.onChange?.invoke()
        invalidate()
    }

    /** Puts the last undone stroke back. Nothing happens when nothing was undone. */
    fun redo() {
        val state = drawStateRef
        val path = state.undonePathList.removeLastOrNull() ?: return
        state.pathList.add(path)
        state.undonePaintList.removeLastOrNull()?.let { state.paintList.add(it) }
        state.onChange?.invoke()
        invalidate()
    }

    private fun newPaintOption(): PaintOption {
        val option = PaintOption(Paint())
        strategy.updateStrokeStyle(option)
        strategy.updateBrushColor(option, brushColor)
        strategy.updateAlpha(option)
        strategy.updateBrushSize(option, brushSize)
        strategy.updatePathEffect(option, brushSize)
        strategy.updateXferMode(option, brushSize)
        return option
    }

    private fun notifyHistoryState() {
        undoStateCallback?.invoke(drawStateRef.pathList.isNotEmpty())
        redoStateCallback?.invoke(drawStateRef.undonePathList.isNotEmpty())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val state = drawStateRef
        for (i in state.pathList.indices) {
            val paint = state.paintList.getOrNull(i)?.paint ?: continue
            canvas.drawPath(state.pathList[i], paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                pressCallback?.invoke()
                val path = DrawPath(brushType, x to y)
                path.moveTo(x, y)
                // A dot: a tap with no move still leaves a mark.
                path.lineTo(x + 0.1f, y)
                currentPath = path
                val state = drawStateRef
                state.pathList.add(path)
                state.paintList.add(newPaintOption())
                // A new stroke ends the redo history.
                state.undonePathList.clear()
                state.undonePaintList.clear()
                state.onChange?.invoke()
            }
            MotionEvent.ACTION_MOVE -> {
                val path = currentPath ?: return false
                val (lastX, lastY) = path.coordPair ?: (x to y)
                // Quadratic segments through the midpoints smooth the finger's jagged samples.
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f)
                path.coordPair = x to y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val path = currentPath ?: return false
                path.lineTo(x, y)
                path.coordPair = null
                currentPath = null
            }
            else -> return false
        }
        invalidate()
        return true
    }
}
