/*
 * Passes picker results to the photo editor: kind 0 expects a single Uri or null and uses request
 * code 2077, while any other kind expects a list of Uris and uses 2023.
 */
package app.scan

import activityresult.ResultCallback
import android.net.Uri
import com.synedor.documentreader.wordoffice.scan.ScannerActivity

class ScannerPickCallback(private val activity: ScannerActivity, private val kind: Int) : ResultCallback {
    override fun onResult(uri: Any?) {
        when (kind) {
            0 -> {
                uri?.let {
                    activity.startPhotoEditor(2077, listOf(it as Uri))
                }
            }

            else -> {
                val uris = uri as List<Uri>
                activity.startPhotoEditor(2023, uris)
            }
        }
    }
}
