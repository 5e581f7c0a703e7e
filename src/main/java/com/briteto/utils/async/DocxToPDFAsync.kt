/*
 * Converts a document file to a PDF by rendering each of its pages with an office-viewer
 * Application and writing every page into an iText Document as a PNG image. process builds the
 * output path, attaches a host FrameLayout to the given parent, opens the source file and starts
 * the conversion when the open-finish listener fires. If an Application already exists, it starts
 * the conversion at once. convertToPDF writes the PDF on the IO dispatcher, then switches to Main
 * to scan the file, report the result, dispose the Application and detach the host view. Page
 * size, margin and orientation are string fields matched against fixed labels.
 */
package com.briteto.utils.async

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.ViewGroup
import android.widget.FrameLayout
import com.briteto.utils.V5ThumbLoader
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter
import com.wxiwei.office.macro.Application
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocxToPDFAsync(
    private var mContext: Context,
    var srcFile: File,
    var outputName: String,
    private var password: String? = null
) {
    /**
     * Created in process and reused on later calls; convertToPDF dereferences it with !!, so it
     * must be set before conversion starts.
     */
    private var mApplication: Application? = null
    /**
     * Together with viewRoot, this holds the host view added in process and removed on both the
     * success and failure paths.
     */
    private var parentView: ViewGroup? = null
    private var viewRoot: ViewGroup? = null
    /**
     * The default label switches convertToPDF to per-image page sizing; setPageSize only matches
     * the A4 and US Letter labels, so this value leaves the Document's default page size in place.
     */
    private var pageSize: String = "Fit (Same page size as image)"
    /**
     * Maps through setPageMargin to 20 points on every side; a label it does not match keeps the
     * Document defaults.
     */
    private var pageMargin: String = "Small"
    private var pageOrientation: String? = "Portrait"

    private fun convertToPDF(file: File, onSuccess: (String) -> Unit, onFail: (String) -> Unit) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            var outputStream: FileOutputStream? = null
            try {


                val document = Document()

                setPageSize(document)
                setPageMargin(document)
                // The writer must be attached before document.open(). Encryption is only added for
                // a non-empty password, which is used as the user password, with printing allowed
                // and 128-bit standard encryption.
                PdfWriter.getInstance(document, FileOutputStream(file).also { outputStream = it }).apply {
                    password?.takeIf { it.isNotEmpty() }?.let {
                        setEncryption(it.toByteArray(charset("UTF-8")), null, PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128)
                    }
                }
                document.open()


            val pageCount = mApplication!!.pagesCount

            // Source pages are numbered from 1; a count of 0 skips the loop entirely.
            for (i in 1..pageCount) {
                val bitmap = V5ThumbLoader.loadPageAsBitmap(mApplication!!, srcFile.absolutePath, i)
                // A page whose bitmap fails to load is skipped, so the PDF can end up with fewer
                // pages than the source.
                if (bitmap != null) {
                    val bitmapBytes = bitmapToByteArray(bitmap)
                    val image = Image.getInstance(bitmapBytes)
                    image.alignment = Element.ALIGN_CENTER

                    // A new page size only applies to the next page, so newPage follows
                    // setPageSize. For example, a 1080x1527 bitmap gives a page of 1080x1527
                    // points with no margins.
                    if (pageSize == "Fit (Same page size as image)") {
// Set the PDF page size to match the image size exactly
                        document.setPageSize(
                            Rectangle(
                                0f,
                                0f,
                                image.getPlainWidth(),
                                image.getPlainHeight()
                            )
                        )
                        document.setMargins(0f, 0f, 0f, 0f)
                        document.newPage()
                    } else {
                        // Fit within selected A4 or Letter dimensions (can scale down)
                        image.scaleToFit(
                            Rectangle(
                                document.topMargin(),
                                document.leftMargin(),
                                document.pageSize.width - document.topMargin(),
                                document.pageSize.height - document.topMargin()
                            )
                        )
                    }

                    document.add(image)
                }
            }

            document.close()

            // Callbacks and view removal run on the main thread because they touch UI views.
            withContext(Dispatchers.Main) {
                try {
                    // A scan failure is only logged; onSuccess still runs afterwards.
                    MediaScannerConnection.scanFile(
                        mContext,
                        arrayOf<String>(file.absolutePath),
                        null,
                        null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                onSuccess(file.absolutePath)
                mApplication?.dispose()
                mApplication = null
                parentView?.removeView(viewRoot)
            }
            } catch (e : Exception){
                try {
                    outputStream?.close()
                } catch (closeError: Exception) {
                    closeError.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    // A null exception message reaches onFail as the text "null".
                    onFail(e.message.toString())
                    mApplication?.dispose()
                    mApplication = null
                    parentView?.removeView(viewRoot)
                }
            }
            }

        }

    private fun setPageMargin(document: Document) {
        when (pageMargin) {
            "No margin" -> document.setMargins(0f, 0f, 0f, 0f)
            "Small" -> document.setMargins(20f, 20f, 20f, 20f)
            "Big" -> document.setMargins(40f, 40f, 40f, 40f)
        }
    }

    private fun setPageSize(document: Document) {
        when (pageSize) {
            "A4 (297x210 mm)" -> {
                if (pageOrientation == "Landscape") {
                    // rotate() swaps width and height, giving landscape dimensions.
                    document.setPageSize(PageSize.A4.rotate())
                } else {
                    document.setPageSize(PageSize.A4)
                }
            }

            "US Letter (215x279.4 mm)" -> {
                if (pageOrientation == "Landscape") {
                    document.setPageSize(PageSize.LETTER.rotate())
                } else {
                    document.setPageSize(PageSize.LETTER)
                }
            }
        }
    }

    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    fun process(
        parentView: ViewGroup,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        mContext.filesDir
        this.parentView = parentView
        // Output goes to Downloads/All Documents/Converted/<outputName>.pdf; an existing file with
        // that name is deleted so it gets replaced.
        val outputDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Documents")
        if (!outputDir.exists()) outputDir.mkdirs()

        val outputFolder = File(outputDir, "Converted")
        if (!outputFolder.exists()) outputFolder.mkdirs()

        val outputFile = File(outputFolder.absolutePath, "$outputName.pdf")
        if (outputFile.exists()) {
            outputFile.delete()
        }

        if (mApplication == null) {
            viewRoot = FrameLayout(mContext).apply {
                // The fixed 2160x3840 layout params set the viewport the Application renders into.
                layoutParams = ViewGroup.LayoutParams(2160, 3840)
            }
            parentView.addView(viewRoot)

            // The cast requires mContext to be an Activity and throws otherwise.
            mApplication = Application(mContext as Activity, viewRoot)

            mApplication!!.openFile(srcFile.absolutePath)
            // The listener's result code is ignored; conversion starts whatever the open reports.
            mApplication!!.addOpenFileFinishListener { result1: Int ->
                convertToPDF(outputFile, onSuccess, onFail)
            }
        } else {
            convertToPDF(outputFile, onSuccess, onFail)
        }
    }
}
