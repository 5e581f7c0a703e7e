package app.files

import android.view.View

/**
 * Click on a row icon of [adapter]: kind 0 the star, kind 1 the menu. [position] is the index in
 * the data list (ad rows already taken off), passed to the adapter's item click listener.
 */
class ItemActionListener(
    private val adapter: PdfListAdapter,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val listener = adapter.itemClickListener ?: return
        when (kind) {
            0 -> listener.onFavoriteClick(v, adapter.pdfList, position)
            else -> listener.onItemMenuClick(position, adapter.pdfList)
        }
    }
}
