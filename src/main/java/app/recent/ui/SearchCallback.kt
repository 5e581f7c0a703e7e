package app.recent.ui

import android.content.ContentValues
import android.util.Log
import android.view.View
import app.files.PdfListAdapter
import app.files2.AppUtils
import docs.scan.DocumentFileTypes

/**
 * Search callback on a SortContext. Mode 0 handles typed queries; any other mode adds single
 * results.
 */
class SearchCallback(
    private val host: SortContext,
    private val mode: Int
) : (String?) -> Unit {

    override fun invoke(query: String?) {
        when (mode) {
            0 -> { // filter the shown list by the typed text
                Log.d(ContentValues.TAG, "TextttttHH:::: $query")
                // A blank query restores the full host.items list in a new adapter, with emptyView
                // shown only when that list is empty. A non-blank query hides emptyView and filters
                // by the trimmed text.
                if (!AppUtils.isBlank(query)) {
                    host.emptyView!!.visibility = View.GONE
                    host.applyQuery(query.toString().trim())
                } else {
                    host.emptyView!!.visibility = if (host.items.isNullOrEmpty()) View.VISIBLE else View.GONE
                    host.context?.let {
                        host.showPdfAdapter = PdfListAdapter(
                            ArrayList(),
                            host.items!!,
                            it,
                            "home:${host.filterType ?: ""}"
                        )
                        host.recyclerView!!.adapter = host.showPdfAdapter
                        host.placeholderView!!.visibility = View.GONE
                    }
                    // If host.context is null, the listener is set on the previous adapter.
                    host.showPdfAdapter.setItemClickListener(host.itemClickListener)
                }
            }

            else -> { // add a result given as two parts joined by "+"
                try {
                    if (!AppUtils.isBlank(query)) {
                        // Expects "first+second". Input without "+" throws on resultList[1] and is
                        // swallowed by the catch below. The second part runs to the end, so
                        // "x+y+z" adds "x" and "y+z".
                        val resultList = query!!.split("+", limit = 2)
                        val first = resultList[0]
                        val second = resultList[1]
                        // "ALL" (case-sensitive) accepts any result. Otherwise
                        // DocumentFileTypes.getCategory(second) must equal filterType.
                        if (host.filterType.equals("ALL", ignoreCase = false)) {
                            host.addResult(first, second)
                        } else {
                            if (DocumentFileTypes.getCategory(second) == host.filterType) {
                                host.addResult(first, second)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
