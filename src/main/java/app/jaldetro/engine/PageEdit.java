package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

/**
 * One change to a native editor page, run by {@link EzPdfEditorEngine#applyEdit} under the engine
 * lock; it is run a second time when the first try failed for a missing glyph and a fallback font
 * was loaded.
 */
public interface PageEdit {

    /** Applies the change; false when the page refused it (the reason is in page.lastError()). */
    boolean apply(EzPdfEditorPage page);
}
