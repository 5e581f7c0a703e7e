/*
 * Turns a click on a document row, chip or dialog button into one of several actions, chosen by
 * kind and carried out on whichever fragment, list and view the constructor captured. Kind 0
 * selects a chip. Kinds 1, 3 and 5 toggle a file's favorite star on the favorites, sorted and
 * recent screens. Kinds 2, 4 and every other kind delete the file from disk, drop its row and post
 * a "DELETE" Intent on EventBus so other screens can drop it too. Each branch casts target and
 * extra to the types its kind expects, so pairing a kind with the wrong constructor throws
 * ClassCastException.
 */
package com.sysafen.ezteditor.feature.editor

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import databinding.PdfItemBinding
import app.model.PdfList
import app.recent.ui.FavoriteFragment
import app.recent.ui.RecentFilesFragment
import app.recent.ui.SortContext
import com.synedor.documentreader.wordoffice.R
import java.io.File

/**
 * The fields are stored untyped and only cast inside onClick. position is read from items when the
 * click happens, so it must still be a valid index into that list then.
 */
class EditorActionClickListener private constructor(
    val kind: Int,
    val target: Any,
    val items: ArrayList<PdfList>,
    val position: Int,
    val extra: Any
) : View.OnClickListener {

    /**
     * Pairs with the star kinds 1, 3 and 5, which cast extra to PdfItemBinding; target must be the
     * FavoriteFragment, SortContext or RecentFilesFragment those branches expect.
     */
    constructor(
        fragment: Fragment,
        items: ArrayList<PdfList>,
        position: Int,
        pdfBinding: PdfItemBinding,
        kind: Int
    ) : this(kind, fragment, items, position, pdfBinding)

    /**
     * Pairs with the delete kinds 2 and 4, and with any other kind outside 0 to 5, which falls to
     * the else branch; all of these cast extra to Dialog.
     */
    constructor(
        items: ArrayList<PdfList>,
        position: Int,
        fragment: Fragment,
        dialog: Dialog,
        kind: Int
    ) : this(kind, fragment, items, position, dialog)

    /**
     * Always builds kind 0; the IntRef goes in target and the Context in extra.
     */
    constructor(
        selectedIndexRef: kotlin.jvm.internal.Ref.IntRef,
        position: Int,
        items: ArrayList<PdfList>,
        context: Context
    ) : this(0, selectedIndexRef, items, position, context)

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val selectedIndexRef = target as kotlin.jvm.internal.Ref.IntRef
                // Hands the clicked view v to selectChip along with the shared selected-index
                // holder.
                EditorSheets.selectChip(
                    selectedIndexRef,
                    position,
                    items,
                    extra as Context,
                    v
                )
            }
            1 -> {
                val favFragment = target as FavoriteFragment
                val pdfBinding = extra as PdfItemBinding
                // If the fragment has no view, the click does nothing: the flag, the stored
                // favorite and the icon all stay unchanged.
                if (favFragment.view != null) {
                    // Flips isFav, stores the new state through setFavorite keyed by the path
                    // string, and swaps the star icon. refreshAdItem then runs for the row in
                    // either case.
                    if (!items[position].isFav) {
                        items[position].isFav = true
                        favFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), true)
                        pdfBinding.star.setImageResource(R.drawable.ic_fill_star)
                    } else {
                        items[position].isFav = false
                        favFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), false)
                        pdfBinding.star.setImageResource(R.drawable.ic_unfill_star)
                    }
                    favFragment.showPdfAdapter.refreshAdItem(position)
                }
            }
            2 -> {
                val favFragment = target as FavoriteFragment
                val alertDialog = extra as Dialog
                // If the file is already gone, delete returns false but exists is also false, so
                // the row is still removed below.
                val file = File(items[position].absPath.toString())
                // A file that could not be removed from disk stays in the lists.
                if (!file.delete() && file.exists()) {
                    alertDialog.dismiss()
                    return
                }
                // The Intent is only an EventBus payload and is not sent as an Android broadcast.
                // Its path is read from items, but the removal goes to favFragment.files by the
                // same position.
                val broadcastIntent = android.content.Intent("DELETE")
                broadcastIntent.putExtra("path", items[position].absPath)
                favFragment.files!!.removeAt(position)
                favFragment.showPdfAdapter.notifyDataSetChanged()
                alertDialog.dismiss()
                favFragment.updateEmptyView()
                // Posted last, after the list, the adapter and the empty view are updated.
                EventBus.getDefault().post(broadcastIntent)
            }
            3 -> {
                val sortFragment = target as SortContext
                val pdfBinding = extra as PdfItemBinding
                if (sortFragment.view != null) {
                    if (!items[position].isFav) {
                        items[position].isFav = true
                        sortFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), true)
                        pdfBinding.star.setImageResource(R.drawable.ic_fill_star)
                    } else {
                        items[position].isFav = false
                        sortFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), false)
                        pdfBinding.star.setImageResource(R.drawable.ic_unfill_star)
                    }
                    sortFragment.showPdfAdapter.refreshAdItem(position)
                    // The other tabs follow the star through FAVORITE, as they follow a removal through DELETE.
                    EventBus.getDefault().post(android.content.Intent("FAVORITE").putExtra("checkFav", items[position].isFav)
                        .putExtra("checkFavPath", items[position].absPath))
                }
            }
            4 -> {
                val sortFragment = target as SortContext
                val alertDialog = extra as Dialog
                val file = File(items[position].absPath.toString())
                // A file that could not be removed from disk stays in the lists.
                if (!file.delete() && file.exists()) {
                    alertDialog.dismiss()
                    return
                }
                // The comparisons are case-sensitive (ignoreCase is false). The four keys WORD,
                // EXCEL, PPT and TXT all take the same path: removeItem and dismiss, with no
                // DELETE event posted.
                if (sortFragment.sortKey.equals("WORD", false)) {
                    sortFragment.removeItem(position)
                    alertDialog.dismiss()
                } else if (sortFragment.sortKey.equals("EXCEL", false)) {
                    sortFragment.removeItem(position)
                    alertDialog.dismiss()
                } else if (sortFragment.sortKey.equals("PPT", false)) {
                    sortFragment.removeItem(position)
                    alertDialog.dismiss()
                } else if (sortFragment.sortKey.equals("TXT", false)) {
                    sortFragment.removeItem(position)
                    alertDialog.dismiss()
                } else {
                    // When the empty view is already showing, nothing is removed from items. Only
                    // the empty state is refreshed and the event is posted.
                    if (sortFragment.emptyView!!.visibility == View.VISIBLE) {
                        val broadcastIntent = android.content.Intent("DELETE")
                        broadcastIntent.putExtra("path", items[position].absPath)
                        sortFragment.refreshEmptyState()
                        alertDialog.dismiss()
                        EventBus.getDefault().post(broadcastIntent)
                    } else {
                        // The path goes into the Intent before removeAt. After removal,
                        // items[position] would name the next file; for example, deleting index 2
                        // of five would report the old fourth file.
                        val broadcastIntent = android.content.Intent("DELETE")
                        broadcastIntent.putExtra("path", items[position].absPath)
                        items.removeAt(position)
                        sortFragment.showPdfAdapter.notifyDataSetChanged()
                        sortFragment.refreshEmptyState()
                        alertDialog.dismiss()
                        EventBus.getDefault().post(broadcastIntent)
                    }
                }
            }
            5 -> {
                val recentFragment = target as RecentFilesFragment
                val pdfBinding = extra as PdfItemBinding
                if (recentFragment.view != null) {
                    // Same toggle as kinds 1 and 3. Unlike kind 3, no FAVORITE event is posted
                    // here.
                    if (!items[position].isFav) {
                        items[position].isFav = true
                        recentFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), true)
                        pdfBinding.star.setImageResource(R.drawable.ic_fill_star)
                    } else {
                        items[position].isFav = false
                        recentFragment.showPdfAdapter.setFavorite(items[position].absPath.toString(), false)
                        pdfBinding.star.setImageResource(R.drawable.ic_unfill_star)
                    }
                    recentFragment.showPdfAdapter.refreshAdItem(position)
                }
            }
            else -> {
                // Reached by kind 6 and also by any negative kind or any kind above 6.
                val recentFragment = target as RecentFilesFragment
                val alertDialog = extra as Dialog
                val file = File(items[position].absPath.toString())
                // A file that could not be removed from disk stays in the lists.
                if (!file.delete() && file.exists()) {
                    alertDialog.dismiss()
                    return
                }
                val broadcastIntent = android.content.Intent("DELETE")
                broadcastIntent.putExtra("path", items[position].absPath)
                // recentFiles must be non-null here; the !! throws NullPointerException otherwise.
                recentFragment.recentFiles!!.removeAt(position)
                recentFragment.showPdfAdapter.notifyDataSetChanged()
                alertDialog.dismiss()
                recentFragment.updateEmptyView()
                EventBus.getDefault().post(broadcastIntent)
            }
        }
    }
}
