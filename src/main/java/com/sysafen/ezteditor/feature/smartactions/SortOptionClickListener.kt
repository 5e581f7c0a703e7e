/*
 * Handles clicks for two kinds of option, chosen by variant, and casts the untyped fields to what
 * that variant expects. Variant 0 passes everything to SmartActionsBottomSheet.onActionClick. Any
 * other variant applies a sort choice. It reads the sort field and order from shared ObjectRefs
 * and falls back to date and descending when either is empty. It saves both to preferences,
 * re-sorts sortContext.itemList in place, refreshes the adapter and dismisses the host dialog.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.Context
import android.view.View
import com.synedor.documentreader.wordoffice.R
import sorting.ComparatorFactory
import app.recent.ui.KeySortComparator
import app.recent.ui.SortContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref.ObjectRef
import com.synedor.documentreader.wordoffice.pref.PreferencesManager

class SortOptionClickListener(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val dialog: Dialog,
    @JvmField val variant: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (variant) {
            0 -> SmartActionsBottomSheet.onActionClick(first as AiPremiumAccessController, second as Context, third as SmartActionsBottomSheet, fourth as SmartActionId, dialog, view)
            else -> {
                val sortByRef = first as ObjectRef<*>
                val orderRef = second as ObjectRef<*>
                val sortDialog = third as BottomSheetDialog
                val sortContext = fourth as SortContext
                val hostDialog = dialog as BottomSheetDialog
                // An empty stored field falls back to the localized date label, so a selection
                // nobody touched still sorts by date.
                var sortBy = sortByRef.element as CharSequence
                if (sortBy.length == 0) {
                    sortBy = sortContext.getString(R.string.date)
                }
                // The ref must hold a String here, or this cast throws.
                val sortKey = sortBy as String
                var order = orderRef.element as CharSequence
                if (order.length == 0) {
                    order = sortContext.getString(R.string.descending)
                }
                val orderKey = order as String
                // Both choices are saved before any sorting, so they persist even when the key
                // matches none of the branches below.
                PreferencesManager.setString(sortDialog.context, "pref_sort_list", sortKey)
                PreferencesManager.setString(sortDialog.context, "pref_sort_list_a_d", orderKey)
                // Keys are compared with localized resource labels. A key that matches none of
                // title, type, date or size leaves the list unsorted and the adapter untouched,
                // but the dialog is still dismissed.
                if (sortKey == sortContext.getString(R.string.title)) {
                    if (orderKey == sortContext.getString(R.string.ascending)) {
                        val list = sortContext.itemList
                        if (list != null) {
                            // A null itemList is skipped, and sortWith reorders the existing list
                            // rather than building a new one.
                            list.sortWith(KeySortComparator(ComparatorFactory(25), 2))
                        }
                    } else {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(13), 3))
                        }
                    }
                    // A full data-change notice is needed because any item may have moved to a new
                    // position.
                    sortContext.showPdfAdapter.notifyDataSetChanged()
                } else if (sortKey == sortContext.getString(R.string.type)) {
                    if (orderKey == sortContext.getString(R.string.ascending)) {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(14), 4))
                        }
                    } else {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(15), 5))
                        }
                    }
                    sortContext.showPdfAdapter.notifyDataSetChanged()
                } else if (sortKey == sortContext.getString(R.string.date)) {
                    if (orderKey == sortContext.getString(R.string.ascending)) {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(16), 6))
                        }
                    } else {
                        // Here a null itemList throws NullPointerException, and a list of 0 or 1
                        // items is left as it is.
                        val list = sortContext.itemList!!
                        if (list.size > 1) {
                            // Items with a null pdfDate give a null key, which a descending sort
                            // places after every dated item.
                            list.sortByDescending { it.pdfDate?.time }
                        }
                    }
                    sortContext.showPdfAdapter.notifyDataSetChanged()
                } else if (sortKey == sortContext.getString(R.string.size)) {
                    if (orderKey == sortContext.getString(R.string.ascending)) {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(26), 0))
                        }
                    } else {
                        val list = sortContext.itemList
                        if (list != null) {
                            list.sortWith(KeySortComparator(ComparatorFactory(12), 1))
                        }
                    }
                    sortContext.showPdfAdapter.notifyDataSetChanged()
                }
                // The dialog from the constructor's dialog field is dismissed, not sortDialog,
                // whose context was used only for saving preferences.
                hostDialog.dismiss()
            }
        }
    }
}
