package viewer

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/** Analytics of the PDF editor screens. */
object EditorHost {
    /**
     * Sends [event] with [action] as its "action" parameter, e.g. ("pdf_edit", "open") when the
     * editing mode opens. A failing analytics call drops the event; it never reaches the editor.
     */
    @JvmStatic
    fun logEvent(event: String, action: String) {
        try {
            val params = Bundle()
            params.putString("action", action)
            Firebase.analytics.logEvent(event, params)
        } catch (e: Exception) {
            // analytics failures are not the editor's concern
        }
    }
}
