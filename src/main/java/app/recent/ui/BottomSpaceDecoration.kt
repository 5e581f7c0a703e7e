package app.recent.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // An adapter must be attached. Only the last adapter position gets 200 raw pixels below
        // it, not dp.
        val adapter = parent.adapter!!
        // Extra space in pixels below the last item in the list
        if (position == adapter.itemCount - 1) {
            outRect.bottom = 200
        }
    }
}
