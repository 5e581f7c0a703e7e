package app.files

import android.view.View

/** What a [PdfListAdapter] row's star and menu icons report to the screen that owns the list. */
interface RowIconClickListener {
    /** The star of row [position] of [list] was tapped; [view] is the star. */
    fun onFavoriteClick(view: View?, list: ArrayList<*>, position: Int)

    /** The menu icon of row [item] of [result] was tapped. */
    fun onItemMenuClick(item: Int, result: ArrayList<*>)
}
