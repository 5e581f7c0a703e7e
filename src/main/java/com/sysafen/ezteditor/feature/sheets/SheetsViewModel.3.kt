package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlin.math.max
import kotlin.math.min

class SheetsViewModel(application: Application) : AndroidViewModel(application) {

    /** Sheet that the cell lookups address. */
    private var si = 0

    /**
     * Screen rectangle, padded by two pixels, that covers the cells at [range] 2..3 and 4..5,
     * or null when no partial repaint is possible.
     */
    private suspend fun dirtyRectForResult(
        session: SheetSession,
        range: IntArray,
        fullRefresh: Boolean,
        sheet: Int = si,
    ): FloatArray? {
        if (fullRefresh) return null
        // A negative start row means no cell range is known, so the caller repaints everything.
        if (range[2] < 0) return null
        val first = session.cellRect(sheet, range[2], range[3])
        val last = session.cellRect(sheet, range[4], range[5])
        // For example, rects (10,20,30,15) and (40,20,30,15) give (8,18,64,19). That is two pixels
        // of padding on each side.
        if (first.size >= 4 && last.size >= 4) {
            val left = min(first[0], last[0])
            val top = min(first[1], last[1])
            return floatArrayOf(
                left - 2f,
                top - 2f,
                max(first[0] + first[2], last[0] + last[2]) - left + 4f,
                max(first[1] + first[3], last[1] + last[3]) - top + 4f,
            )
        }
        return null
    }

    /** Widens [selection] until it fully covers every merged range it touches. */
    private suspend fun expandToMerges(session: SheetSession, selection: GridSelection): GridSelection {
        // Merged area around the cell as [r1, c1, r2, c2], or null when the cell has no visible rect.
        suspend fun mergeBounds(row: Int, col: Int): IntArray? {
            val rect = session.cellRect(si, row, col)
            if (rect.size < 4 || rect[2] <= 0f || rect[3] <= 0f) return null
            // Probes sit half a pixel inside the corners so hitCell returns this cell rather than
            // a neighbour sharing the border. A merged cell's rect spans the whole merge, so the
            // corners give the merge bounds.
            val topLeft = session.hitCell(si, rect[0] + 0.5f, rect[1] + 0.5f)
            val bottomRight = session.hitCell(si, rect[0] + rect[2] - 0.5f, rect[1] + rect[3] - 0.5f)
            if (topLeft.size >= 2 && bottomRight.size >= 2 && topLeft[0] >= 0 && bottomRight[0] >= 0) {
                return intArrayOf(topLeft[0], topLeft[1], bottomRight[0], bottomRight[1])
            }
            return null
        }

        var r1 = selection.r1
        var c1 = selection.c1
        var r2 = selection.r2
        var c2 = selection.c2
        // Large selections are left alone.
        if (r2 - r1 > 300 || c2 - c1 > 100) return selection
        // At most four passes. Widening can expose new merges on the new edges, so a result may
        // still cut a merge once the passes run out.
        repeat(4) {
            var changed = false
            // Top and bottom edge rows.
            for (c in c1..c2) {
                // Cells strictly inside the selection are skipped, since a merge that crosses the
                // selection border must touch an edge cell.
                for (r in if (r1 == r2) intArrayOf(r1) else intArrayOf(r1, r2)) {
                    val bounds = mergeBounds(r, c)
                    if (bounds != null) {
                        if (bounds[0] < r1) { r1 = bounds[0]; changed = true }
                        if (bounds[1] < c1) { c1 = bounds[1]; changed = true }
                        if (bounds[2] > r2) { r2 = bounds[2]; changed = true }
                        if (bounds[3] > c2) { c2 = bounds[3]; changed = true }
                    }
                }
            }
            // Left and right edge columns of the rows in between.
            for (r in r1 + 1 until r2) {
                for (c in if (c1 == c2) intArrayOf(c1) else intArrayOf(c1, c2)) {
                    val bounds = mergeBounds(r, c)
                    if (bounds != null) {
                        if (bounds[0] < r1) { r1 = bounds[0]; changed = true }
                        if (bounds[1] < c1) { c1 = bounds[1]; changed = true }
                        if (bounds[2] > r2) { r2 = bounds[2]; changed = true }
                        if (bounds[3] > c2) { c2 = bounds[3]; changed = true }
                    }
                }
            }
            if (!changed) return GridSelection.of(r1, c1, r2, c2)
        }
        return GridSelection.of(r1, c1, r2, c2)
    }

    companion object
}
