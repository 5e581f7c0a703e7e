package com.synedor.documentreader.wordoffice.scan

import activityresult.MediaPickRequest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import app.databinding.CameraBaseBinding
import app.scan.ScannerPickCallback
import app.scan.ui.BaseScannerActivity
import docs.scan.DocumentFileTypes
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.LanguageAdapter
import app.files.OcrLanguage
import app.scan.ScanConvertCallback
import com.pelnobex.pdf.info.widget.DialogClickListener
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.convert.ScanServerConvertApi
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity
import docs.scan.ScanProgressDialog
import java.io.File

/**
 * The document scanner: a camera screen (activity_scandocument, set up by BaseScannerActivity)
 * that collects pages, taken with the shutter or picked from the gallery, and hands them to the
 * page editor (PhotoEditorWBActivity), then the edited pages to the output of the selected tab
 * (see [outputTab]). Opened for a caller (EXTRA_CAPTURE_SINGLE_IMG_FOR_RESULT) it returns the
 * page under the caller's extras; in direct-result mode it returns the editor's result.
 */
class ScannerActivity : BaseScannerActivity() {

    /** Opened by another screen to take one picture for it; the tabs are hidden then. */
    var fromCaller = false

    /** Each page goes to the editor at once and its result back to the caller. */
    val isDirectResult: Boolean by lazy { intent.getBooleanExtra(EXTRA_DIRECT_RESULT, false) }

    /** Whether the camera grid is shown; the grid icon toggles it. */
    val isGridShown = MutableLiveData(false)

    /** Whether the flash is on; the flash icon toggles it. */
    val isFlashOn = MutableLiveData(false)

    /** The pages collected so far, in order: image files of the captures and picked images. */
    val selectedPages = ArrayList<Uri>()

    /** The progress dialog of a running conversion, dismissed when it ends. */
    var progressDialog: Dialog? = null

    /** Picks one image, for a caller or direct result (then edited under request 2077). */
    val pickLauncher: ActivityResultLauncher<MediaPickRequest> =
        registerForActivityResult(PickImages(single = true)) { ScannerPickCallback(this, 0).onResult(it.firstOrNull()) }

    /** Picks any number of images, edited together under request 2023. */
    val cameraLauncher: ActivityResultLauncher<MediaPickRequest> =
        registerForActivityResult(PickImages(single = false)) { if (it.isNotEmpty()) ScannerPickCallback(this, 1).onResult(it) }

    /**
     * While [busy] (a capture in progress) the shutter and gallery are disabled and the spinner
     * shows; afterwards the ready icon returns.
     */
    fun setControlsEnabled(busy: Boolean) {
        val b = binding as CameraBaseBinding
        b.ivTakePicture.isEnabled = !busy
        b.llImportImage.isEnabled = !busy
        b.cameraStateProcessing.visibility = if (busy) View.VISIBLE else View.GONE
        b.ivCameraStateReady.visibility = if (busy) View.GONE else View.VISIBLE
    }

    /**
     * A page was captured and saved as [uri]: it joins [selectedPages] and becomes the thumbnail,
     * and the done button replaces the import button. For a caller or direct result it goes to
     * the editor at once.
     */
    fun addPage(uri: Uri, preview: Bitmap) {
        selectedPages.add(uri)
        val b = binding as CameraBaseBinding
        b.ivCameraRecentImageView.setImageBitmap(preview)
        b.tvCameraRecentText.text = selectedPages.size.toString()
        b.cardThumbnail.visibility = View.VISIBLE
        b.llImportImage.visibility = View.GONE
        b.llDone.visibility = View.VISIBLE
        setControlsEnabled(false)
        if (fromCaller || isDirectResult || outputTab != 0) startPhotoEditor(2077, listOf(uri))
    }

    /**
     * The output the selected tab hands the edited pages on to: 0 a PDF (the image workspace,
     * many pages), 1 a Word file from the on-device text recognition, 2 an Excel file from the
     * converter server. Tabs 1 and 2 take one page, edited as soon as it is taken or picked.
     */
    val outputTab: Int
        get() = (binding as CameraBaseBinding).tabLayout.selectedTabPosition.coerceAtLeast(0)

    /** Back in front: the camera opens again (a first resume leaves it to the view's attach). */
    override fun onResume() {
        super.onResume()
        val camera = (binding as CameraBaseBinding).cameraView
        if (camera.isAttachedToWindow) camera.openCamera()
    }

    /** Out of front: the camera closes, so another screen or app can have it. */
    override fun onPause() {
        (binding as CameraBaseBinding).cameraView.releaseCamera()
        super.onPause()
    }

    /** Opens the page editor on [pages]; its result comes back under [requestCode]. */
    fun startPhotoEditor(requestCode: Int, pages: List<Uri>) {
        val intent = Intent(this, PhotoEditorWBActivity::class.java)
            .putParcelableArrayListExtra("extra_pages", ArrayList(pages))
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 2023 || requestCode == 2077) && resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val pages: List<Uri> = data?.getParcelableArrayListExtra<Uri>("result_pages").orEmpty()
            when {
                // A caller (ImageToPDFActivity's request 1) reads the pages under its own names.
                fromCaller -> {
                    setResult(Activity.RESULT_OK, pagesResult(pages))
                    finish()
                }
                pages.isNotEmpty() && !isDirectResult && outputTab == 1 -> showOcrLanguages(pages[0])
                pages.isNotEmpty() && !isDirectResult && outputTab == 2 -> convertToXlsx(pages[0])
                pages.isNotEmpty() && !isDirectResult -> {
                    // The PDF tab: the image workspace makes the PDF and opens it in the viewer.
                    startActivity(pagesResult(pages).setClass(this, ImageToPDFActivity::class.java))
                    finish()
                }
                else -> {
                    // The edited document is done: the scanner passes the editor's result on and
                    // closes.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    /**
     * [pages] under the extras ImageToPDFActivity reads: files as "extra_image_paths", other
     * addresses as "extra_uris".
     */
    fun pagesResult(pages: List<Uri>): Intent {
        val (files, others) = pages.partition { it.scheme == "file" && it.path != null }
        val intent = Intent()
        if (files.isNotEmpty()) {
            intent.putStringArrayListExtra("extra_image_paths", ArrayList(files.map { it.path!! }))
        }
        if (others.isNotEmpty()) intent.putParcelableArrayListExtra("extra_uris", ArrayList(others))
        return intent
    }

    /**
     * The Word tab: asks for the script of the page's text; its button (DialogClickListener)
     * recognises the text of [page] and fills a Word file with it (ScannerCallback type 1).
     */
    fun showOcrLanguages(page: Uri) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_ocr_language)
        dialog.findViewById<RecyclerView>(R.id.rv_ocr_languages).apply {
            layoutManager = LinearLayoutManager(this@ScannerActivity)
            adapter = LanguageAdapter(this@ScannerActivity, OCR_LANGUAGES)
        }
        dialog.findViewById<View>(R.id.btn_ocr_convert)
            .setOnClickListener(DialogClickListener(dialog, this, page.path, 0))
        dialog.show()
    }

    /**
     * The Excel tab: uploads [page] to the converter server; ScanConvertCallback downloads the
     * workbook and opens it, or reports the error and closes the scanner.
     */
    fun convertToXlsx(page: Uri) {
        progressDialog = ScanProgressDialog(this).also { it.show() }
        ScanServerConvertApi.convertImageToXls(File(page.path!!), ScanConvertCallback(this))
    }

    /** Shows a document the scan was converted to, in the office editor, and closes the scanner. */
    fun openConvertedFile(file: File) {
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW, uri, this, EztOfficeActivity::class.java).apply {
            setDataAndType(uri, DocumentFileTypes.getMimeType(file.name))
            clipData = ClipData.newRawUri(file.name, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        progressDialog?.dismiss()
        startActivity(intent)
        finish()
    }

    /**
     * The system image picker for a [MediaPickRequest]: the Android photo picker where there is
     * one (limited to the request's maxItems), otherwise the document picker for images.
     */
    private class PickImages(private val single: Boolean) : ActivityResultContract<MediaPickRequest, List<Uri>>() {
        override fun createIntent(context: Context, input: MediaPickRequest): Intent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                    type = "image/*"
                    if (!single && input.maxItems > 1) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, input.maxItems)
                }
            } else {
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single)
                }
            }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            if (resultCode != Activity.RESULT_OK || intent == null) return emptyList()
            val clip = intent.clipData
            if (clip != null) return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            return listOfNotNull(intent.data)
        }
    }

    companion object {
        /** The first tab of the scanner, the document camera. */
        @JvmField
        val initialValue = 0

        const val EXTRA_DIRECT_RESULT = "EXTRA_DIRECT_RESULT"

        /** The scripts the on-device recognition offers, keyed as DialogClickListener reads them. */
        @JvmField
        val OCR_LANGUAGES = listOf(
            OcrLanguage("Latin", "LA"),
            OcrLanguage("Chinese", "CN"),
            OcrLanguage("Devanagari", "HI"),
            OcrLanguage("Japanese", "JP"),
            OcrLanguage("Korean", "KR"),
        )

        /** A new file [name] in the folder scans are saved to (Downloads/All Document Reader). */
        @JvmStatic
        fun createOutputFile(name: String): File {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Document Reader")
            if (!dir.exists()) dir.mkdirs()
            return File(dir, name)
        }
    }
}
