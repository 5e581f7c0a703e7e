/*
 * One click handler for several scanner controls, with the action code fixed at construction
 * choosing the behaviour. The codes open the photo editor with the selected pages, cancel and
 * close, flip the grid or flash LiveData values, request a camera capture, or launch an image
 * picker, and any other code forwards the click to the done control. The grid and flash flips only
 * change LiveData; ScannerCallback applies them to the camera view.
 */
package app.scan

import activityresult.MediaPickRequest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import app.camera.CaptureJob
import app.databinding.CameraBaseBinding
import ads2.ActivityTracker
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import com.google.android.gms.common.api.SdkExtensionLevel
import picker.DefaultMimeType
import picker.ImageMediaType
import picker.InitialMediaType

class ScannerClickListener(private val activity: ScannerActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // At least one captured page is needed; otherwise only a toast is shown and
                // nothing is launched.
                if (activity.selectedPages.isEmpty()) {
                    android.widget.Toast.makeText(
                        activity,
                        activity.getString(R.string.please_take_at_least_one_image),
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    val pages = activity.selectedPages
                    val intent = Intent(activity, PhotoEditorWBActivity::class.java).apply {
                        putParcelableArrayListExtra("extra_pages", ArrayList(pages))
                    }
                    // ScannerPickCallback also passes 2023 to startPhotoEditor when several images
                    // are picked.
                    activity.startActivityForResult(intent, 2023)
                }
                return
            }

            1 -> {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
                return
            }

            2 -> {
                val current = activity.isGridShown.value
                // The !! throws if the LiveData holds no value yet, so it must be initialised
                // before these buttons are usable; the same holds for the flash toggle below.
                activity.isGridShown.value = !current!!
                return
            }

            3 -> {
                val current = activity.isFlashOn.value
                activity.isFlashOn.value = !current!!
                return
            }

            4 -> {
                val loc = IntArray(2)
                (activity.binding as CameraBaseBinding).cardThumbnail.getLocationInWindow(loc)
                // The first five assignments are defaults, and the last three override three of
                // them: tap-to-focus is off in direct-result mode, and the point is the centre of
                // the thumbnail card in window coordinates, so a card at (40, 900) sized 120 by
                // 160 gives (100, 980).
                val options = CaptureJob().apply {
                    tapToFocus = true
                    tapToFocusX = -1
                    tapToFocusY = -1
                    pauseDelayMs = null
                    outputFile = null
                    tapToFocus = !activity.isDirectResult
                    tapToFocusX = loc[0] + (activity.binding as CameraBaseBinding).cardThumbnail.width / 2
                    tapToFocusY = loc[1] + (activity.binding as CameraBaseBinding).cardThumbnail.height / 2
                }
                // ScannerPreviewHandler calls setControlsEnabled(false) once the capture result or
                // failure arrives.
                activity.setControlsEnabled(true)
                (activity.binding as CameraBaseBinding).cameraView.requestCapture(options, ScannerPreviewHandler(activity))
                return
            }

            5 -> {
                // The photo picker limit is read only on Android 13 and later, or on Android 11
                // and later when SdkExtensionLevel.current() is at least 2; elsewhere
                // Int.MAX_VALUE leaves the count unbounded.
                val maxCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensionLevel.current() >= 2)
                ) {
                    MediaStore.getPickImagesMaxLimit()
                } else {
                    Int.MAX_VALUE
                }
                // The finished request asks for images only, with the default MIME type, up to
                // maxCount items.
                val request = MediaPickRequest().apply {
                    mediaType = InitialMediaType
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensionLevel.current() >= 2)
                    ) {
                        MediaStore.getPickImagesMaxLimit()
                    }
                    mediaType = ImageMediaType
                    maxItems = maxCount
                    mimeType = DefaultMimeType
                }
                ActivityTracker.skipNextStart = true
                // Callers, direct-result mode and the one-page tabs use the pick launcher.
                // Otherwise the camera launcher is used.
                if (activity.fromCaller || activity.isDirectResult || activity.outputTab != 0) {
                    activity.pickLauncher.launch(request, null)
                } else {
                    activity.cameraLauncher.launch(request, null)
                }
                return
            }

            else -> {
                (activity.binding as CameraBaseBinding).llDone.performClick()
                return
            }
        }
    }
}
