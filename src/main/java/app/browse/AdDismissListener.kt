/*
 * Cleans up when a dialog closes: it frees the native ad held in the shared reference and empties
 * that reference.
 */
package app.browse

import android.app.Dialog
import android.content.DialogInterface
import com.synedor.documentreader.wordoffice.MainActivity
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.internal.Ref

class AdDismissListener(val adHolder: Ref.ObjectRef<NativeAd?>, val activity: MainActivity, val dialog: Dialog?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        adHolder.element?.destroy()
        adHolder.element = null
        // The activity's dialog is cleared only on a match, so a newer dialog already stored there
        // is kept.
        if (activity.dialog == dialog) {
            activity.dialog = null
        }
    }
}
