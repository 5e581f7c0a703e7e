package app.office

import android.content.Context
import android.content.Intent
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity

/** Intents that open the office editors. */
object OfficeIntents {

    /**
     * Opens a new, empty document named [name] with extension [extension] ("docx", "xlsx" ...)
     * in the editor of its kind; it is saved under that name.
     */
    @JvmStatic
    fun createIntent(context: Context, name: String, extension: String): Intent =
        Intent(context, EztOfficeActivity::class.java)
            .putExtra(EztOfficeActivity.EXTRA_MODE, EztOfficeActivity.MODE_NEW)
            .putExtra(EztOfficeActivity.EXTRA_NEW_TITLE, name)
            .putExtra(EztOfficeActivity.EXTRA_NEW_EXT, extension)
}
