package intents

import android.content.Intent
import android.net.Uri
import androidx.annotation.RequiresApi

/** Intent reads that use the typed extras API of Android 13 (the untyped form is deprecated). */
@RequiresApi(33)
object IntentApi33 {
    /** The Uri under Intent.EXTRA_STREAM (a file shared to the app), or null. */
    @JvmStatic
    fun getStreamExtra(intent: Intent): Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
}
