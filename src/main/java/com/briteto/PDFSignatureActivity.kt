/*
 * Runs a full-screen signature pad locked to landscape. It holds a drawing view set to signing
 * lines, a vertical seek bar for brush size, six color swatches, and undo and redo buttons. The
 * drawing view reports through callbacks whether undo and redo are possible. Brush color and size
 * are kept in the "Brush_color" preferences, so the pad reopens with the last choice. Saving sets
 * RESULT_OK and finishes without putting the drawing into the result.
 */
package com.briteto

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import base.BaseActivity
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.databinding.ActivityPdfsignatureBinding
import drawing.LineType

class PDFSignatureActivity : BaseActivity()
{
    lateinit var binding: ActivityPdfsignatureBinding
    /**
     * selectColor uses this to find the swatch whose check it removes, so it must always hold the
     * color applied last.
     */
    private var brushColor = Color.parseColor("#2B2D35")
    /**
     * Filled in onCreate before the first selectColor call. Each card's first child is its check
     * mark.
     */
    private val colorViews = ArrayList<CardView>()

    /**
     * Selects the active drawing color and updates UI checkmarks.
     */
    fun selectColor(color: Int) {
        // Remove check from old color
        colorViews.find { it.cardBackgroundColor.defaultColor == brushColor }?.getChildAt(0)?.visibility = View.GONE

        brushColor = color

        // Add check to new selected color
        colorViews.find { it.cardBackgroundColor.defaultColor == brushColor }?.getChildAt(0)?.visibility = View.VISIBLE

        // Swatches match by exact ARGB int. A stored color that equals no swatch leaves no swatch
        // checked, but the brush still uses that color.
        binding.drawView.setBrushColor(color)
        // Also runs for the initial selection in onCreate, where it writes back the value just
        // read.
        getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putInt("_brush_color", color).apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        binding = ActivityPdfsignatureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Back handling
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // Immersive Mode Setup
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Each assignment replaces the whole flag set, so only this last one applies: sticky
        // immersive, with the status and navigation bars hidden.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        @Suppress("DEPRECATION")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )

            // From API 28 on, the drawing can extend into a display cutout on the short edges,
            // which are the sides in landscape.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // DrawView Initialization
        binding.drawView.apply {
            // The "sign here" hint hides on the first press and is not shown again on this screen.
            setDrawViewPressCallback {
                binding.signHere.visibility = View.GONE
            }
            // A disabled button is dimmed to half alpha, so its state can be seen.
            setUndoStateCallback { enabled ->
                binding.imgUndo.isEnabled = enabled
                binding.imgUndo.alpha = if (enabled) 1.0f else 0.5f
            }
            setRedoStateCallback { enabled ->
                binding.imgRedo.isEnabled = enabled
                binding.imgRedo.alpha = if (enabled) 1.0f else 0.5f
            }


            setLineType(LineType.SIGNING)
            // Color and size come from the same preference file that selectColor and the seek bar
            // write to.
            setBrushColor(App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getInt("_brush_color",Color.parseColor("#2B2D35")))
            setBrushSize(App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getFloat("_brush_size", 15f))
            // The size is stored as a float and the progress is an int, so the default 15f shows
            // as 15.
            binding.verticalSeekbar.setProgress(App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getFloat("_brush_size", 15f).toInt())
        }

        // The listener is attached after the initial setProgress, so restoring the saved size does
        // not call it.
        binding.verticalSeekbar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The brush follows the thumb while it moves.
                binding.drawView.setBrushSize(progress.toFloat())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The size is written once, when the drag ends, not on every step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putFloat("_brush_size",
                        seekBar!!.progress.toFloat()).apply()
            }
        })

        binding.tvSaveEdit.setOnClickListener {
            // The result carries no data, only the OK code.
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Color swatches
        colorViews.addAll(arrayOf(binding.color1, binding.color2, binding.color3, binding.color4, binding.color5, binding.color6))
        for (view in colorViews) {
            // Each swatch passes its own background color, the same value selectColor matches on.
            view.setOnClickListener { selectColor(view.cardBackgroundColor.defaultColor) }
        }

        // Default Selection
        selectColor(App.instance.getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getInt("_brush_color",Color.parseColor("#2B2D35")))

        // Button Listeners
        binding.imgCloseEdit.setOnClickListener { finish() }
        // The drawView callbacks set above enable and disable these buttons.
        binding.imgUndo.setOnClickListener { binding.drawView.undo() }
        binding.imgRedo.setOnClickListener { binding.drawView.redo() }
    }
}
