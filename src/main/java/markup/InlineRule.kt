package markup

import scanning.Scanner

/**
 * An edit of one text block that the PDF text editor queues and its worker applies through the
 * editor engine (e.g. the "newline" edit typed in the editor). This is the shape of the
 * editor's app.editor.BlockEditAction, which these callers become once that class builds.
 */
interface InlineRule {
    /** Applies the edit through [doc]; true when the engine applied it. */
    fun apply(doc: Scanner): Boolean
}
