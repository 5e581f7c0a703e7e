package docs.scan

import ads2.AdLoadedCallback
import android.app.Activity
import viewer.DocsScanListener

/**
 * The ebook viewer's back-press ad flow (EbookViewActivity): when the interstitial flow is over,
 * whatever its outcome, the viewer's listener is told so that the viewer closes for good.
 */
class EbookExitAdCallback(val activity: Activity, val listener: DocsScanListener) : AdLoadedCallback {

    override fun onComplete() {
        listener.onScanFinished(true)
    }
}
