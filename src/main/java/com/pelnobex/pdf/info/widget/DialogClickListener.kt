/*
 * Runs the click actions of several dialogs from one listener. The actions are: saving a collage
 * under a typed name once storage access is granted, recording an app rating and routing to the
 * store or to feedback, and running on-device text recognition on a scanned image. onClick casts
 * host, arg and extra according to actionType and works only through those objects. The
 * recognition branch stores the chosen OCR language and reads it back, then loads the image and
 * turns it to match its EXIF orientation. It hands the result to an ML Kit recognizer, whose
 * listeners finish the work asynchronously through ScannerCallback and the activity's progress
 * dialog.
 */
package com.pelnobex.pdf.info.widget

import ads2.ActivityTracker
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.analytics.CallbackDispatcher
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import app.ui.image.RenameTask
import com.synedor.documentreader.wordoffice.CollagePDFActivity
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.mlkit_vision_common.zzms
import com.google.android.gms.internal.mlkit_vision_common.zzmu
import com.google.android.material.bottomsheet.BottomSheetDialog
import exif.ExifReader
import kotlin.jvm.functions.Function1
import docs.scan.ScanProgressDialog
import com.google.mlkit.vision.common.InputImage
import com.google.android.gms.common.internal.GmsLogger
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import app.files.LanguageAdapter
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import app.tasks.ProgressListener
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.text.TextRecognition
import app.widget.ViewDragUtils
import app.files2.AppUtils
import app.scan.ScannerCallback
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * One listener shared by several dialogs. actionType picks the branch and fixes the types of host,
 * arg and extra: 1 BottomSheetDialog/Function1/EditText, 2
 * CollagePDFActivity/EditText/Dialog, 3 MaterialRatingBar/MainActivity/Dialog, any other value
 * Dialog/ScannerActivity/path String. A mismatch throws ClassCastException.
 */
@SuppressLint("NewApi")
class DialogClickListener(
    val host: KeyEvent.Callback,
    val arg: Any?,
    val extra: Any?,
    val actionType: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionType) {
            // SheetDialogs.prompt's OK: the sheet closes, then the raw text goes to the callback.
            1 -> {
                (host as BottomSheetDialog).dismiss()
                (arg as Function1<Any?, Any?>).invoke((extra as EditText).text.toString())
            }
            // Handles the collage name dialog. Without storage access, a click only asks for that
            // access and returns, so after granting, the user must tap again to actually save.
            2 -> {
                val activity = host as CollagePDFActivity
                val fileNameView = arg as EditText
                val dialog = extra as Dialog
                val sdk = Build.VERSION.SDK_INT
                // On API 30 and above, only all-files access counts. Below that, access counts as
                // missing only when both READ and WRITE are denied (checkSelfPermission returns 0
                // for granted), so either one being granted lets the save go ahead.
                val permissionMissing = if (sdk >= 30) {
                    !Environment.isExternalStorageManager()
                } else {
                    ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) != 0
                            && ContextCompat.checkSelfPermission(
                        activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != 0
                }
                if (permissionMissing) {
                    if (sdk >= 30) {
                        App.logEvent("check_permission_12")
                        if (!Environment.isExternalStorageManager()) {
                            // The flag is raised before either the per-app or the fallback
                            // settings screen is launched.
                            ActivityTracker.skipNextStart = true
                            try {
                                // The per-app settings page is tried first. If starting it throws,
                                // the general all-files access page opens instead, and both use
                                // request code 133, so the outcome comes back to the activity's
                                // result handling.
                                val uri = Uri.parse("package:com.synedor.documentreader.wordoffice")
                                activity.startActivityForResult(
                                    Intent(
                                        "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                                        uri
                                    ),
                                    133
                                )
                            } catch (e: Exception) {
                                val intent = Intent()
                                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
                                activity.startActivityForResult(intent, 133)
                            }
                        }
                    } else if (ContextCompat.checkSelfPermission(
                            activity,
                            "android.permission.READ_EXTERNAL_STORAGE"
                        ) != 0
                        && ContextCompat.checkSelfPermission(
                            activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        ) != 0
                    ) {
                        // The answer to this prompt comes back to the activity under request code
                        // 132.
                        App.logEvent("check_permission_normal")
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            ),
                            132
                        )
                    }
                } else {
                    val fileName = fileNameView.text.toString()
                    // An empty name keeps the dialog open and shows a snackbar anchored to the
                    // clicked view. Any other text, even only spaces, starts the rename and closes
                    // the dialog.
                    if (fileName != "") {
                        RenameTask(0, activity.collageController, fileName).execute(fileName)
                        dialog.dismiss()
                    } else {
                        Snackbar.make(
                            view,
                            view.resources.getText(R.string.please_enter_file_name),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            3 -> {
                val ratingBar: RatingBar = host as MaterialRatingBar
                val activity = arg as MainActivity
                val dialog = extra as Dialog
                // The rating is compared as text. Float.toString gives values such as 0.0, 3.5 or
                // 5.0, so 0.0 fails the 0.5 check and shows a toast, 5.0 opens the store page, and
                // each step from 0.5 to 4.5 opens the feedback email.
                val rating = ratingBar.rating.toString()
                if (rating.compareTo("0.5") >= 0) {
                    if (rating == "5.0") {
                        AppUtils.openStorePage(activity)
                        dialog.dismiss()
                    } else {
                        AppUtils.sendFeedbackEmail(activity)
                        dialog.dismiss()
                    }
                    // Only accepted ratings are saved, as text, under pref_rate in the pdf_reader
                    // preferences. commit writes synchronously before returning.
                    val editor = activity.getSharedPreferences(
                        "pdf_reader",
                        Context.MODE_PRIVATE
                    ).edit()
                    editor.putString("pref_rate", rating)
                    editor.commit()
                } else {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.please_give_ratings),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // Handles the OCR language dialog. It closes first, and the selected key is stored
                // before any work starts; below it is read back and replaced by LA when missing or
                // empty.
                val dialog = host as Dialog
                val activity = arg as ScannerActivity
                val path = extra as String
                dialog.dismiss()
                ViewDragUtils.savePreferenceString(
                    activity,
                    "mlkit_language",
                    LanguageAdapter.selectedKey
                )
                App.logEvent("start_convert_to_docx")
                val progressDialog = ScanProgressDialog(activity)
                activity.progressDialog = progressDialog
                progressDialog.show()
                // A path that Uri.fromFile rejects yields null, and then no recognizer is created.
                val uri: Uri? = try {
                    Uri.fromFile(File(path))
                } catch (e: Exception) {
                    null
                }
                var language = ViewDragUtils.getPreferenceString(activity, "mlkit_language")
                if (language == null || language.isEmpty()) {
                    language = "LA"
                }
                // Script code of the saved OCR language
                val script = when (language) {
                    "LA" -> 21
                    "CN" -> 22
                    "JP" -> 24
                    "KR" -> 25
                    else -> 23
                }
                if (uri != null) {
                    val callback = ScannerCallback(activity, 1)
                    // The script code picks the recognizer. For example, a saved JP gives 24 and
                    // the Japanese options, while any key other than LA, CN, JP and KR gives 23
                    // and the Devanagari recognizer.
                    val recognizer = when (script) {
                        21 -> TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                        22 -> TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
                        23 -> TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build())
                        24 -> TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
                        else -> TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
                    }
                    // Preconditions.checkNotNull throws with the given message on null; neither
                    // value can be null here, since the activity was cast above and the uri was
                    // checked.
                    Preconditions.checkNotNull(activity, "Please provide a valid Context")
                    Preconditions.checkNotNull(uri, "Please provide a valid imageUri")
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val contentResolver = activity.contentResolver
                    val logger = GmsLogger("MLKitImageUtils", "")
                    // A failure to open or read the image is logged, the progress ends and no
                    // recognition starts. A failure to read EXIF is only logged, and orientation
                    // stays 0, meaning no transform.
                    val bitmap = try {
                        // getBitmap decodes the whole image at full size. A null result is turned
                        // into an IOException so that it takes the same failure path as an
                        // unreadable file.
                        var loaded = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                            ?: throw IOException("The image Uri could not be resolved.")
                        var orientation = 0
                        // EXIF data is read only for content and file URIs, from a stream that use
                        // closes once the reader is built.
                        if ("content" == uri.scheme || "file" == uri.scheme) {
                            var exif: ExifReader? = null
                            try {
                                contentResolver.openInputStream(uri)?.use { stream ->
                                    exif = ExifReader(stream)
                                }
                            } catch (e: IOException) {
                                logger.e(
                                    "MLKitImageUtils",
                                    "failed to open file to read rotation meta data: $uri",
                                    e
                                )
                            }
                            exif?.let { orientation = it.orientation() }
                        }
                        // Turn the EXIF orientation into a transform of the bitmap
                        val rotation = Matrix()
                        val width = loaded.width
                        val height = loaded.height
                        // The values follow the EXIF orientation tags. 2 mirrors horizontally, 3
                        // turns 180 degrees, 4 flips vertically, 6 turns 90 degrees and 8 turns
                        // minus 90, while 5 and 7 combine a quarter turn with a mirror. 0, 1 and
                        // any other value give null and leave the bitmap as decoded.
                        val transform: Matrix? = when (orientation) {
                            2 -> Matrix().apply { postScale(-1.0f, 1.0f) }
                            3 -> rotation.apply { postRotate(180.0f) }
                            4 -> rotation.apply { postScale(1.0f, -1.0f) }
                            5 -> rotation.apply {
                                postRotate(90.0f)
                                postScale(-1.0f, 1.0f)
                            }
                            6 -> rotation.apply { postRotate(90.0f) }
                            7 -> rotation.apply {
                                postRotate(-90.0f)
                                postScale(-1.0f, 1.0f)
                            }
                            8 -> rotation.apply { postRotate(-90.0f) }
                            else -> null
                        }
                        if (transform != null) {
                            val transformed =
                                Bitmap.createBitmap(loaded, 0, 0, width, height, transform, true)
                            // createBitmap may return the source itself. The source is recycled
                            // only when a different bitmap came back, so the bitmap kept in loaded
                            // is never a recycled one.
                            if (loaded !== transformed) {
                                loaded.recycle()
                                loaded = transformed
                            }
                        }
                        loaded
                    } catch (e: IOException) {
                        logger.e("MLKitImageUtils", "Could not open file: $uri", e)
                        // The recognizer is closed here because on this path the complete listener
                        // that normally closes it is never attached.
                        recognizer.close()
                        activity.progressDialog?.dismiss()
                        Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Rotation 0 is passed because any EXIF turn has already been applied to the
                    // bitmap's pixels.
                    val image = InputImage.fromBitmap(bitmap, 0)
                    zzmu.zza(
                        zzms.zzb("vision-common"),
                        -1,
                        4,
                        elapsedRealtime,
                        bitmap.height,
                        bitmap.width,
                        bitmap.allocationByteCount,
                        0
                    )
                    // process runs asynchronously, so onClick returns as soon as the listeners are
                    // attached. Recognized text reaches the ProgressListener that wraps the
                    // ScannerCallback built above.
                    val task = recognizer.process(image)
                    val resultHandler = ProgressListener(callback, 16)
                    // On failure, both CallbackDispatcher(28) and the inline listener run. The
                    // complete listener closes the recognizer after success and failure alike.
                    task.addOnSuccessListener(resultHandler)
                        .addOnFailureListener(CallbackDispatcher(28))
                        .addOnFailureListener {
                            // No text could be read: the progress ends and the scanner stays open.
                            activity.progressDialog?.dismiss()
                            Toast.makeText(activity, R.string.something_error, Toast.LENGTH_SHORT)
                                .show()
                        }
                        .addOnCompleteListener { recognizer.close() }
                }
            }
        }
    }
}
