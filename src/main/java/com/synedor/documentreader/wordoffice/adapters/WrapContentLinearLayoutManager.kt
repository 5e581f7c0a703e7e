package com.synedor.documentreader.wordoffice.adapters

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager for the file lists, whose data can change under RecyclerView between a
 * notify and the next layout (a rescan replacing the list). RecyclerView then throws
 * IndexOutOfBoundsException ("Inconsistency detected"); the layout pass is dropped instead, and
 * the next notify lays the list out again.
 */
class WrapContentLinearLayoutManager(
    context: Context?,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("WrapContentLLM", "layout skipped: list changed during layout", e)
        }
    }
}
