package com.sysafen.ezteditor.core.engine

// ─── Layout snapshot ─────────────────────────────────────────────────────────
// `y` values are the absolute layout offset of a page's top inside the
// paginated strip. Every getter here takes a **page index**, not an offset;
// mapping an offset → page happens via `pageIndexAt`.

/** Page metrics snapshot.
 *
 *  With an empty `pageRects` every page is assumed to be the same size, so the
 *  fixed-pitch fields (pageCount/pageW/pageH/gap) are used. When `pageRects`
 *  holds `[x,y,w,h]` per loaded page, those frames are used for the loaded
 *  pages and the fixed-pitch fields only extrapolate past them. */
data class LayoutInfo(
    val stripHeight: Float = 0f,
    val pageCount: Int = 1,
    val pageW: Float = 794f,
    val pageH: Float = 1123f,
    val gap: Float = 16f,
    val mTop: Float = 96f,
    val mRight: Float = 96f,
    val mBottom: Float = 96f,
    val mLeft: Float = 96f,
    /** `true` when only part of the document is laid out; [totalPages] and
     *  [extentHeight] then take [pagesEst] into account. */
    val partial: Boolean = false,
    /** Estimated page count, used together with [pageCount] when [partial]. */
    val pagesEst: Int = 1,
    /** Height composed so far. */
    val composedHeight: Float = 0f,
    /** Flat `[x, y, w, h, x, y, w, h, …]` of the loaded pages in document
     *  order. `y` is the offset of the page's **top**. */
    val pageRects: FloatArray = FloatArray(0),
) {
    /** Number of pages in the full document: the larger of [pagesEst] and
     *  [pageCount] when [partial], else [pageCount]. */
    val totalPages: Int get() = if (partial) maxOf(pagesEst, pageCount) else pageCount

    /** Number of pages whose frames are held in [pageRects]. */
    val pageGeometryCount: Int get() = pageRects.size / 4

    /** `y` at which page [index]'s top sits. Past the loaded pages it
     *  extrapolates from the last loaded page with the fixed pitch. */
    fun pageTop(index: Int): Float = when {
        // Negative indices are pinned to the strip's top instead of indexing before the first
        // page.
        index < 0 -> 0f
        index < pageGeometryCount -> pageRects[index * 4 + 1]
        pageGeometryCount > 0 -> {
            val last = pageGeometryCount - 1
            val lastBottom = pageRects[last * 4 + 1] + pageRects[last * 4 + 3]
            // The first unloaded page starts one gap below the last loaded page's bottom, then
            // steps by pageH + gap. For example, a last top of 1139 with height 1123 and gap 16
            // puts the next page at 2278 and the one after at 3417.
            lastBottom + gap + (index - pageGeometryCount).toFloat() * (pageH + gap)
        }
        else -> index * (pageH + gap)
    }

    /** Width of page [index] (falls back to `pageW`). */
    fun pageWidth(index: Int): Float = pageValue(index, 2, pageW)

    /** Height of page [index] (falls back to `pageH`). */
    fun pageHeight(index: Int): Float = pageValue(index, 3, pageH)

    /** Left x of page [index]; `0` when the page has no loaded frame. */
    fun pageX(index: Int): Float = pageValue(index, 0, 0f)

    /** Map an absolute `y` to a zero-based page index. Without loaded frames
     *  it uses the fixed pitch; otherwise it searches the loaded rects and
     *  extrapolates past the last loaded page with the fixed pitch. The result
     *  is clamped to `0 until totalPages`. */
    fun pageIndexAt(y: Float): Int {
        if (pageGeometryCount == 0) {
            // Pitch is floored at 1 so a zero or negative pageH + gap cannot divide by zero or
            // flip the sign.
            val pitch = (pageH + gap).let { if (it < 1f) 1f else it }
            // With pitch 1139, y = 2300 gives 2300 / 1139 = 2.02, which truncates to page 2.
            return ((if (y < 0f) 0f else y) / pitch).toInt()
                .coerceIn(0, maxOf(0, totalPages - 1))
        }
        // Binary search the loaded rects by top for the last page whose top
        // is at or above `y`.
        var lo = 0
        var hi = pageGeometryCount
        while (lo < hi) {
            // ushr halves the sum as unsigned, so an overflowing lo + hi still gives the right
            // midpoint.
            val mid = (lo + hi) ushr 1
            // Correct only if the rect tops ascend in document order.
            if (pageRects[mid * 4 + 1] <= y) lo = mid + 1 else hi = mid
        }
        // A y above the first page's top leaves lo at 0, so idx becomes -1 and is pinned to page
        // 0.
        var idx = lo - 1
        if (idx < 0) idx = 0
        // Past the last loaded page: extrapolate by pitch.
        if (idx == pageGeometryCount - 1 && totalPages > pageGeometryCount) {
            // This is the extrapolated top of the first unloaded page. A y inside the gap below
            // the last loaded page therefore still maps to that page.
            val bottom = pageTop(pageGeometryCount)
            if (y >= bottom) {
                val pitch = (pageH + gap).let { if (it < 1f) 1f else it }
                idx = pageGeometryCount + ((y - bottom) / pitch).toInt()
            }
        }
        // When totalPages is 0 or less, the result is 0.
        return idx.coerceIn(0, maxOf(0, totalPages - 1))
    }

    /** Total height: the bottom of the last page when [partial], else
     *  [stripHeight]. */
    val extentHeight: Float
        get() = if (partial && totalPages > 0) pageTop(totalPages - 1) + pageHeight(totalPages - 1) else stripHeight

    /** Read `pageRects[idx * 4 + slot]` if loaded, else `fallback`. */
    private fun pageValue(idx: Int, slot: Int, fallback: Float): Float =
        if (idx in 0 until pageGeometryCount) pageRects[idx * 4 + slot] else fallback

    companion object {
        /** Layout before any document is laid out: one default A4 page at 96 dpi, every
         *  field at its default, so page lookups work before the first layout arrives. */
        @JvmField
        val EMPTY = LayoutInfo()

        /** Parse a flat float array: 12 header values followed by optional
         *  page rects (whole groups of 4 only). A 9-value array fills the
         *  fixed-pitch fields only; shorter arrays give the defaults. */
        fun from(a: FloatArray): LayoutInfo = when {
            a.size >= 12 -> {
                // Trailing values that don't fill a whole group of 4 are dropped. For example, 21
                // values give n = 2 and ignore the last value.
                val n = (a.size - 12) / 4
                // Sizes 12 to 15 yield no rects.
                val rects = if (a.size >= 16) a.copyOfRange(12, 12 + n * 4) else FloatArray(0)
                LayoutInfo(
                    stripHeight = a[0],
                    pageCount = a[1].toInt(),
                    pageW = a[2],
                    pageH = a[3],
                    gap = a[4],
                    mTop = a[5],
                    mRight = a[6],
                    mBottom = a[7],
                    mLeft = a[8],
                    partial = a[9] != 0f,
                    pagesEst = a[10].toInt(),
                    composedHeight = a[11],
                    pageRects = rects,
                )
            }
            // With 9 to 11 values, partial stays false, pagesEst mirrors pageCount, composedHeight
            // mirrors stripHeight, and any values past index 8 are ignored.
            a.size >= 9 -> LayoutInfo(
                stripHeight = a[0],
                pageCount = a[1].toInt(),
                pageW = a[2],
                pageH = a[3],
                gap = a[4],
                mTop = a[5],
                mRight = a[6],
                mBottom = a[7],
                mLeft = a[8],
                pagesEst = a[1].toInt(),
                composedHeight = a[0],
            )
            else -> LayoutInfo()
        }
    }
}
