/*
 * Opens the PDF named by the intent's "filePath" extra with MuPDFCore and shows it one page at a
 * time, scrolling sideways, under a fixed-ratio crop overlay. onCreate must inflate the binding
 * before initPDF, because reloadMuPDF fills the reader view, sets its options and registers the
 * listener that updates the page counter and dims the previous and next buttons. Cropping reads
 * the shown page's bitmap and scales it by the reader's zoom. It offsets that by the pan, cuts out
 * the overlay's rectangle, passes the result to BitmapActivity through a static setter and then
 * starts that activity.
 */
package com.calmevio.pdflibrary

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.artifex.mupdfdemo.Hit
import com.artifex.mupdfdemo.MuPDFCore
import com.artifex.mupdfdemo.MuPDFPageAdapter
import com.artifex.mupdfdemo.MuPDFReaderViewListener
import com.artifex.mupdfdemo.OutlineActivityData
import com.artifex.mupdfdemo.PageView
import com.artifex.mupdfdemo.R
import com.artifex.mupdfdemo.databinding.ActivityExtractPageBinding

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExtractPageActivity : AppCompatActivity() {
    lateinit var binding: ActivityExtractPageBinding
    private var filePath: String? = null
    private lateinit var muPDFCore: MuPDFCore
    private var mPageSliderRes = 0
    /**
     * Index given to setDisplayedViewIndex; the companion's next and previous methods change it,
     * and page moves reported to the listener set it to the shown page.
     */
    private var pageNumber = 0
    lateinit var mProgressDialog: ProgressDialog
    private val cropScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            Log.e("TAG", "cropPageToImage catch:$e")
            runOnUiThread { if (!isDestroyed) mProgressDialog.dismiss() }
        }
    )

    override fun onDestroy() {
        cropScope.cancel()
        mProgressDialog.dismiss()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding =
            ActivityExtractPageBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        initPDF()
        this.initViews()
    }


    /**
     * The work runs on an IO coroutine and returns to Main to dismiss the dialog and start
     * BitmapActivity.
     */
    private fun cropPageToImage() {
        if (binding.muPdfMupdfreaderview.currentChild !is PageView) return
        mProgressDialog.setMessage("Cropping...")
        mProgressDialog.show()
        cropScope.launch {
            val pageView = binding.muPdfMupdfreaderview.currentChild as PageView
            val bmpPage = pageView.mEntireBm
            val cropRatio = cropAspectPoint
            val width = bmpPage.width
            val height = bmpPage.height
            val scale = binding.muPdfMupdfreaderview.scale

            // Pan offsets above zero are clamped to 0, so the negated offsets used below are never
            // negative.
            var xPos = binding.muPdfMupdfreaderview.xPos
            xPos = Math.min(xPos, 0f)
            var yPos = binding.muPdfMupdfreaderview.yPos
            yPos = Math.min(yPos, 0f)

            // Trace: a 1000x1400 page bitmap at scale 2 becomes 2000x2800; with xPos -300 and yPos
            // -500, the next step keeps the 1000x1400 window starting at (300, 500).
            val sacledPageBitmap = Bitmap.createScaledBitmap(
                bmpPage,
                (width * scale).toInt(),
                (height * scale).toInt(),
                false
            )
            val bitmap = Bitmap.createBitmap(
                sacledPageBitmap,
                -xPos.toInt(),
                -yPos.toInt(),
                width,
                height
            )

            // Ratios from cropAspectPoint are scaled by the unscaled page size; ratios (0.1, 0.2,
            // 0.5, 0.25) on 1000x1400 give x 100, y 280, width 500, height 350.
            val cropRect = Bitmap.createBitmap(
                bitmap,
                (cropRatio.left * width).toInt(),
                (cropRatio.top * height).toInt(),
                (cropRatio.right * width).toInt(),
                (cropRatio.bottom * height).toInt()
            )

            // The bitmap is handed over through a static setter and not through the intent, so it
            // must be set before the activity starts.
            BitmapActivity.bitmapCropped = cropRect
            withContext(Dispatchers.Main) {
                mProgressDialog.dismiss()
                val intent = Intent(
                    this@ExtractPageActivity,
                    BitmapActivity::class.java
                )
                startActivity(intent)
            }
        }
    }


    private fun initPDF() {
        this.filePath =
            if (this.getIntent().hasExtra("filePath")) this.getIntent().getStringExtra("filePath") else null
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setTitle("Loading...")
        val openFile = this.openFile(this.filePath)
        // If opening fails, muPDFCore stays uninitialised and no adapter or listener is set up.
        if (openFile == null) return
        this.muPDFCore = openFile
        this.reloadMuPDF()
    }

    private fun initViews() {
        this.binding.imgIconBack.setOnClickListener(
            NavClickListener(
                this,
                0
            )
        )
        this.binding.next.setOnClickListener(
            NavClickListener(
                this,
                1
            )
        )
        this.binding.back.setOnClickListener(
            NavClickListener(
                this,
                2
            )
        )
        this.binding.toImage.setOnClickListener(
            NavClickListener(
                this,
                3
            )
        )

        val overlayView = binding.overlayView
        overlayView.setTargetAspectRatio(2.25f) // impostiamo l'aspect ratio target del crop
        overlayView.setFreestyleCropMode(1)
        val dimmedColor = resources.getColor(R.color.ucrop_color_default_dimmed)
        overlayView.setDimmedColor(dimmedColor)
        overlayView.setCircleDimmedLayer(false)
        overlayView.setShowCropFrame(true)
        val cropFrameColor = resources.getColor(R.color.ucrop_color_default_crop_frame)
        overlayView.setCropFrameColor(cropFrameColor)
        val cropFrameStrokeWidth =
            resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)
        overlayView.setCropFrameStrokeWidth(cropFrameStrokeWidth)
        overlayView.setShowCropGrid(false)
    }

    /**
     * Assigns the field as well as returning it; any Exception or OutOfMemoryError while opening
     * is logged and turned into null.
     */
    private fun openFile(str: String?): MuPDFCore? {
        Log.e("TAG", "Trying to open $str")
        try {
            this.muPDFCore = MuPDFCore(this, str)
            OutlineActivityData.set(null)
        } catch (e: Exception) {
            Log.e("TAG", "openFile catch:$e")
            return null
        } catch (e2: OutOfMemoryError) {
            Log.e("TAG", "openFile catch: OutOfMemoryError $e2")
            return null
        }
        return muPDFCore
    }

    private fun reloadMuPDF() {
        val muPDFReaderView = this.binding.muPdfMupdfreaderview
        muPDFReaderView.setAdapter(MuPDFPageAdapter(this, this.muPDFCore))
        // The value is never below 1: one page gives max(0, 1) = 1, ten pages give 9.
        val seekbarMax = Math.max((this.muPDFCore.countPages() - 1).toDouble(), 1.0).toInt()
        this.mPageSliderRes =
            androidx.exifinterface.media.a_2.D(seekbarMax, 9, seekbarMax, 2)
        // If jumping to the saved index throws, the stack trace is printed and loading carries on,
        // so the listener is still registered.
        try {
            muPDFReaderView.setDisplayedViewIndex(this.pageNumber)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        muPDFReaderView.setBackgroundColor(Color.LTGRAY)
        muPDFReaderView.setHorizontalScrolling(true)
        muPDFReaderView.setPageByPage(true)
        this.setListener()
    }

    /**
     * A disabled button is drawn at 0.34 alpha and an enabled one at full alpha, so the look
     * always matches the enabled state.
     */
    private fun setAlpha(imageButton: ImageButton, enabled: Boolean) {
        imageButton.setAlpha(if (!enabled) 0.34f else 1.0f)
        imageButton.setEnabled(enabled)
    }

    private fun setListener() {
        this.setMuPDFReaderViewListener()
    }

    private fun setMuPDFReaderViewListener() {
        this.binding.muPdfMupdfreaderview.setListener(object : MuPDFReaderViewListener {
            override fun onDocMotion() {}

            override fun onHit(hit: Hit) {}

            // The index i is zero-based; with 5 pages and i = 4 the counter reads "5 / 5",
            // previous stays enabled and next is dimmed.
            override fun onMoveToChild(i: Int) {
                this@ExtractPageActivity.pageNumber = i
                val tvCount = this@ExtractPageActivity.binding.tvCount
                val pageLabel = Integer.valueOf(1 + i)
                val core = this@ExtractPageActivity.muPDFCore
                tvCount.text = String.format(
                    "%d / %d",
                    *arrayOf(pageLabel, Integer.valueOf(core.countPages()))
                )
                this@ExtractPageActivity.setAlpha(
                    this@ExtractPageActivity.binding.back,
                    i > 0
                )
                this@ExtractPageActivity.setAlpha(
                    this@ExtractPageActivity.binding.next, i < this@ExtractPageActivity.muPDFCore.countPages() - 1
                )
            }

            override fun onTapMainDocArea() {

            }
        })
    }

    // Crop area relative to the overlay: left/top are position ratios, right/bottom hold width/height ratios
    val cropAspectPoint: RectF
        get() {
            // Trace: on a 1080x1920 overlay, a crop rect at (108, 384) sized 540x480 gives (0.1,
            // 0.2, 0.5, 0.25).
            val v = binding.overlayView
            val rect = v.cropViewRect
            val ratioX = rect.left / v.width
            val ratioY = rect.top / v.height
            val ratioWidth = rect.width() / v.width
            val ratioHeight = rect.height() / v.height
            return RectF(ratioX, ratioY, ratioWidth, ratioHeight)
        }

    companion object {
        @JvmStatic
        fun onBackClicked(activity: ExtractPageActivity, view: View?) {
            activity.onBackPressed()
        }

        @JvmStatic
        fun onNextClicked(activity: ExtractPageActivity, view: View?) {
            // The index is raised before the call, and nothing here checks it against the page
            // count; the button states come only from the listener.
            activity.pageNumber++
            activity.binding.muPdfMupdfreaderview.setDisplayedViewIndex(activity.pageNumber)
        }

        @JvmStatic
        fun onPreviousClicked(activity: ExtractPageActivity, view: View?) {
            activity.pageNumber--
            activity.binding.muPdfMupdfreaderview.setDisplayedViewIndex(activity.pageNumber)
        }

        @JvmStatic
        fun onCropClicked(activity: ExtractPageActivity, view: View?) {
            activity.cropPageToImage()
        }
    }
}
