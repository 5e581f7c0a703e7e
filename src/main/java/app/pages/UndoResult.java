package app.pages;

/**
 * What one page-edit undo did: whether the document took it, and the page the view should show
 * afterwards (the page the undone edit was made on).
 */
public final class UndoResult {
    /** True when the document took the undo. */
    public final boolean success;
    /** The page to show after the undo, or -1 when nothing was undone. */
    public final int page;

    public UndoResult(boolean success, int page) {
        this.success = success;
        this.page = page;
    }
}
