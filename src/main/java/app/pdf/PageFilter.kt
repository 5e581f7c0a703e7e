package app.pdf

import com.briteto.pdf.edit.EzPdfEditorPage

/**
 * Picks pages of the editing engine by a state they report, e.g. the pages that still hold an
 * edit to save. A null page is the caller's slip and makes the filter throw.
 */
fun interface PageFilter {
    /** True when the page is one the caller wants. */
    fun isPageReady(page: EzPdfEditorPage?): Boolean
}
