package documents

import android.content.Intent
import android.net.Uri
import java.io.File

/** Readies the intents that open the PDF viewer. */
object DocumentInputUtils {

    /**
     * The viewer opens only a VIEW intent with a data URI, while the app's screens start it with
     * a URI and/or a "filePath" extra and no action: a missing URI is made from the path, and a
     * missing action becomes ACTION_VIEW. An intent without either is left as it is.
     */
    @JvmStatic
    fun prepareIntent(intent: Intent?) {
        if (intent == null) return
        if (intent.data == null) {
            val path = intent.getStringExtra("filePath")
            if (!path.isNullOrBlank()) intent.data = Uri.fromFile(File(path))
        }
        if (intent.data != null && intent.action == null) intent.action = Intent.ACTION_VIEW
    }
}
