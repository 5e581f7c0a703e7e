package app.dispatch;

/**
 * The PDF reader's modes, one per cell of its dock (DockBar) plus VIEW, plain reading, which has
 * no cell. The reader's tools each report the mode they belong to.
 */
public enum ReaderAction {
    VIEW,
    EDIT,
    COMMENT,
    MARKUP,
    DRAW,
    SIGN,
    FORMS,
    PAGES,
    REDACT,
    MORE
}
