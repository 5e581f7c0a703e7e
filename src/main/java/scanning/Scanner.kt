package scanning

import app.jaldetro.engine.PageEdit
import blocks.TextBlock

/**
 * The editor engine as a block edit uses it: the two calls of
 * app.jaldetro.engine.EzPdfEditorEngine that a queued block edit makes.
 */
interface Scanner {
    /**
     * Runs [action] on the page of [block] under the name [operation] (used in the engine's
     * error text); true when the page applied it.
     */
    fun applyBlockEdit(block: TextBlock, operation: String, action: PageEdit): Boolean

    /** The text of block [blockIndex] on page [pageIndex] as the engine holds it now. */
    fun getBlockText(pageIndex: Int, blockIndex: Int): String
}
