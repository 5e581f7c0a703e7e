/*
 * Receives the outcome of a server-side scan conversion for the scanner screen. On success it
 * starts a background task on the IO dispatcher with the returned download URL; on error it logs,
 * records an analytics event, shows a generic error toast, dismisses the progress dialog and
 * closes the activity.
 */
package app.scan

import android.util.Log
import app.background.BackgroundTask
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.convert.ScanServerConvertApi
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScanConvertCallback(private val activity: ScannerActivity) : ScanServerConvertApi.ConvertCallback {
    override fun onSuccess(downloadUrl: String) {
        CoroutineScope(Dispatchers.IO).launch { BackgroundTask(activity, downloadUrl, 13).invoke(this) }
    }

    override fun onError(error: String) {
        Log.e("ScanConvert", "convert_xlsx_failed: $error")
        App.logEvent("convert_xlsx_failed")
        android.widget.Toast.makeText(activity, activity.getString(R.string.something_error), android.widget.Toast.LENGTH_SHORT).show()
        activity.progressDialog?.dismiss()
        activity.finish()
    }
}
