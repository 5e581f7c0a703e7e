package languages

import android.view.View
import app.files.LanguageAdapter

/**
 * Click on a language card: the radio button (kind 0) or the card around it (kind 1). Either one
 * selects the row whose position the clicked view carries as its tag.
 */
class LanguageClickListener(
    private val adapter: LanguageAdapter,
    /** Which view of the card this listens on: 0 the radio button, 1 the card. */
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.selectItem(v)
    }
}
