package app.history;

import com.briteto.pdf.PdfCore;

/**
 * One undoable page edit in the Pages tab: a page turned by a quarter or half turn, or a page
 * added next to another (a blank page inserted after it, or a copy of it).
 */
public final class PageEditAction {
    /** The page the edit was made on: the turned page, or the page a new one was added beside. */
    public final int page;
    /** Degrees the page was turned by (90, 180 or -90); 0 for an added page. */
    public final int rotation;
    /** For an added page, where it sits relative to {@link #page}: 1 just after it, 0 at it. */
    public final int offset;
    /** True for an added page, false for a turned one. */
    public final boolean added;

    /** A turn of {@code page} by {@code rotation} degrees. */
    public PageEditAction(int page, int rotation) {
        this.page = page;
        this.rotation = rotation;
        this.offset = 0;
        this.added = false;
    }

    /**
     * A page added at {@code page + offset}: an inserted blank page after {@code page} passes 1,
     * a copy of {@code page} passes 0 (original and copy are alike, so removing either undoes it).
     * {@code marker} only tells this form from the turn's.
     */
    public PageEditAction(int page, int offset, byte marker) {
        this.page = page;
        this.rotation = 0;
        this.offset = offset;
        this.added = true;
    }

    /**
     * Undoes the edit on {@code core}: removes the added page, or turns the page back by the same
     * number of quarter turns. False when the engine refuses.
     */
    public boolean revert(PdfCore core) {
        if (added) {
            return core.deletePage(page + offset);
        }
        return core.rotatePage(page, -rotation / 90) != null;
    }
}
