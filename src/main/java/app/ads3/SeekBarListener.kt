/*
 * Serves five different seek bars through one listener, chosen by mode. The modes set
 * PDFSignatureActivity's brush size (0), a shape's inner or corner ratio (1), StylePanel size or
 * opacity (2), SignBuilderView stroke width (3) and RteDock font size (any other value). target is
 * cast per mode.
 */
package app.ads3

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.widget.SeekBar
import com.synedor.documentreader.wordoffice.common.App
import com.briteto.PDFSignatureActivity
import com.syromex.pdf.editor.ui.features.text.RteDock
import com.welvelin.draw.DrawView
import app.style.StylePanel
import app.pdf.render2.SignBuilderView
import app.galderix.RteDockPresenter
import drawing.ShapeItem
import drawing.ShapeKind
import shape.ShapeEditController
import shape.ShapeOptionsView

class SeekBarListener(private val target:KeyEvent.Callback,private val mode:Int) : SeekBar.OnSeekBarChangeListener {

    /**
     * Mode 1 reacts only to user drags, and only while the options view is not updating and has a
     * listener.
     */
    private fun onSeekValueChanged(progress: Int, fromUser: Boolean) {
        val optionsView = target as ShapeOptionsView
        if (fromUser && !optionsView.isUpdating && optionsView.listener != null) {
            val selected = optionsView.selectedShape ?: return
            val style = ShapeItem.resolveStyle(selected.style)
            val listener = optionsView.listener
            val kind = style.kind
            // A star maps progress 0..100 to 0.15..0.85, so 50 gives 0.5·0.7+0.15 = 0.5; other
            // kinds use progress/200, so 50 gives 0.25.
            val f = if (kind == ShapeKind.STAR) {
                (progress / 100.0f) * 0.7f + 0.15f
            } else {
                progress / 200.0f
            }
            val editController = listener as ShapeEditController
            val shape = editController.activeShape ?: return
            // Kinds other than star and rounded rect change nothing, yet the view is still
            // invalidated.
            if (kind == ShapeKind.STAR) {
                shape.style = shape.style.copy(innerRatio = f)
            } else if (kind == ShapeKind.ROUND_RECT) {
                shape.style = shape.style.copy(cornerRatio = f)
            }
            editController.view.invalidate()
            editController.controller.scheduleRegionUpdate()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Mode 0 ignores live changes; the brush size is applied only when tracking stops.
        if (mode==0) return
        if (mode==1) onSeekValueChanged(progress, fromUser)
        else if(mode==2) {
            val panel = target as StylePanel
            val l = panel.listener
            if (fromUser) {
                if (panel.mode == 1) {
                    val steps = (progress / 10.0f) + 1.0f
                    // Rounds to the nearest 0.5. Example: progress 37 gives 4.7, then round(9.4) =
                    // 9, then 4.5.
                    panel.size = Math.round(steps * 2.0f) / 2.0f
                    panel.refreshSelection()
                    l?.onSizeChanged(panel.size)
                } else {
                    // Opacity takes the raw progress with no scaling.
                    panel.opacity = progress
                    panel.refreshSelection()
                    l?.onOpacityChanged(panel.opacity)
                }
            }
        } else if(mode==3) {
            val safeProgress = progress.coerceIn(0, 30)
            val raw = 2f + (safeProgress * 0.1f)
            // The clamp keeps the width within 2.0..5.0 dp in steps of 0.1. Example: progress 17
            // gives 3.7.
            val newWidth = Math.round(raw * 10f) / 10f
            (target as SignBuilderView).run {
                inkView.setStrokeWidthDp(newWidth)
                updateStrokeLabel(newWidth)
            }
        }
        else {
            if (!fromUser) {
                return
            }
            val dock = target as RteDock
            // Changes are skipped while the dock is applying its own update.
            if (dock.pendingUpdate) {
                return
            }
            val listener = dock.listener ?: return
            // font size follows the bar with an offset of 6, kept within 4..200
            val size = (maxOf(4.0f, minOf(200.0f, (progress + 6).toFloat())))
            val p = (listener as RteDockPresenter).host
            // With no current style the change is dropped.
            val f = p.currentStyle ?: return
            p.applyStyle(f.withFontSize(size))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if(mode==0){
            Log.e("dasdasdas", "onStartTrackingTouch: ")
            val drawView = (target as PDFSignatureActivity).binding.drawView as DrawView
            // Mode 0 applies the size and stores it as a float under "_brush_size" in
            // "Brush_color" only when a drag ends; a null seekBar throws here.
            drawView.setBrushSize(seekBar!!.progress)
            (target.binding.drawView as DrawView).invalidate()
            val size = seekBar.progress.toFloat()
            App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putFloat("_brush_size", size).apply()
        }
        else if (mode==2){
            // Mode 2 only notifies its listener; modes 1, 3 and the rest do nothing on stop.
            val panel = target as StylePanel
            panel.listener?.onTrackingStopped()
        }
    }

}
