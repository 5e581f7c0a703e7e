/*
 * Handles three kinds of results for the scanner screen, chosen by the type fixed at construction.
 * Type 0 and any type other than 1 take a Boolean and switch the camera grid or flash, keeping the
 * icon in step with the camera view. Type 1 takes recognised text, writes it into a Word document
 * built from a bundled template in a temporary cache folder, then either indexes and opens the
 * saved file or shows an error and closes the screen.
 */
package app.scan

import android.media.MediaScannerConnection
import app.databinding.CameraBaseBinding
import archive.ZipUtils
import com.google.mlkit.vision.text.Text
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import text.CharsetConstants

class ScannerCallback(private val activity: ScannerActivity, private val type: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                // p1 must be a Boolean here; null or any other value throws on this cast.
                val show = p1 as Boolean
                if (show) {
                    (activity.binding as CameraBaseBinding).ivGrid.setImageResource(R.drawable.ic_grid)
                    (activity.binding as CameraBaseBinding).cameraView.setGridEnabled(true)
                } else {
                    (activity.binding as CameraBaseBinding).ivGrid.setImageResource(R.drawable.ic_grid_off)
                    (activity.binding as CameraBaseBinding).cameraView.setGridEnabled(false)
                }
                return Unit
            }

            1 -> {
                // The recogniser's answer: the text it read, placed in the template below.
                val result = (p1 as Text).text
                activity.progressDialog?.dismiss()

                val uuid = UUID.randomUUID().toString()
                // Only the first six characters of a random UUID name the file, for example
                // Scanned_Docx_1a2b3c.docx, so names stay short but are not guaranteed unique.
                val outDocxFile = ScannerActivity.createOutputFile("Scanned_Docx_${uuid.substring(0, 6)}.docx")
                val localOutPath = outDocxFile.absolutePath

                // Fills the bundled blank.docx template: unpacks it, replaces the placeholder text in
                // word/document.xml with the result and packs it again into the output file.
                var workDir: File? = null
                // The inner try turns any exception into false, while this finally removes the
                // work folder whether the save succeeded, returned false or threw.
                val docxSaved = try {
                    try {
                        // A timestamped folder under the cache keeps each run's unpacked files
                        // apart.
                        val tempDir = File(activity.cacheDir, "docx_temp_${System.currentTimeMillis()}")
                        workDir = tempDir
                        if (!tempDir.exists()) tempDir.mkdirs()

                        val srcFile = File(tempDir, "blank.docx")
                        activity.assets.open("blank.docx").use { inputStream ->
                            FileOutputStream(srcFile).use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                        val zipFile = File(tempDir, "temp.zip")
                        srcFile.renameTo(zipFile)
                        // Extracts the template into the same folder, so word/document.xml ends up
                        // beside the copied archive.
                        ZipUtils.unzip(zipFile, tempDir)

                        val documentXml = File(tempDir, "word/document.xml")
                        if (documentXml.exists()) {
                            val charset = CharsetConstants.DEFAULT
                            // The text is XML-escaped before insertion, with & replaced first so
                            // the ampersands of the later &lt; and &gt; are not escaped again; for
                            // example a<b&c becomes a&lt;b&amp;c. If the placeholder is absent the
                            // document is written back unchanged.
                            documentXml.writeText(
                                documentXml.readText(charset).replace(
                                    "Anh nho em nhieu lam",
                                    result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"),
                                ),
                                charset,
                            )
                            val temZip = File(tempDir, "output.zip")
                            ZipUtils.zip(tempDir, temZip, zipFile.name)
                            val outFile = File(localOutPath)
                            // Creates missing parent folders so copyTo can write the target.
                            outFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
                            try {
                                // overwrite is false, so an existing file at the target makes
                                // copyTo throw and the save count as failed.
                                temZip.copyTo(outFile, false)
                                true
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            // A template without word/document.xml counts as a failed save.
                            false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } finally {
                    // workDir is set right after the folder name is chosen, so cleanup also covers
                    // runs where a later step threw.
                    workDir?.let { if (it.exists()) it.deleteRecursively() }
                }

                if (docxSaved) {
                    try {
                        // Asks the media scanner to index the new file; an exception here is only
                        // printed and does not stop the file from opening.
                        MediaScannerConnection.scanFile(activity, arrayOf(outDocxFile.absolutePath), null, MediaScanCallback(0))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    activity.openConvertedFile(File(localOutPath))
                } else {
                    android.widget.Toast.makeText(activity, activity.getString(R.string.something_error), android.widget.Toast.LENGTH_SHORT).show()
                    activity.progressDialog?.dismiss()
                    activity.finish()
                }
                return Unit
            }

            else -> {
                // Every type other than 0 and 1 is treated as the flash toggle.
                val on = p1 as Boolean
                if (on) {
                    (activity.binding as CameraBaseBinding).ivFlash.setImageResource(R.drawable.ic_flash_on)
                    (activity.binding as CameraBaseBinding).cameraView.setFlashEnabled(true)
                } else {
                    (activity.binding as CameraBaseBinding).ivFlash.setImageResource(R.drawable.ic_flash_off)
                    (activity.binding as CameraBaseBinding).cameraView.setFlashEnabled(false)
                }
                return Unit
            }
        }
    }
}
