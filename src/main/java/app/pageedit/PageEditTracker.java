package app.pageedit;

/**
 * The page-editing state of one open document (insert, delete, rotate, reorder). The reader
 * keeps one per document; the edits themselves are kept in its page edit history.
 */
public final class PageEditTracker {
}
