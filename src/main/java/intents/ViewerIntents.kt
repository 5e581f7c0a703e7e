package intents

import android.content.Context
import android.content.Intent
import com.briteto.pdfreader.photoeditor.data.PageInfo
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity

/** Intents that open the viewer's editors. */
object ViewerIntents {
    /**
     * Opens the photo editor on [pages], in order; the editor reads them from its "extra_pages"
     * extra, as the scanner's launch does.
     */
    @JvmStatic
    fun photoEditorIntent(context: Context, pages: ArrayList<PageInfo>): Intent =
        Intent(context, PhotoEditorWBActivity::class.java).putParcelableArrayListExtra("extra_pages", pages)
}
