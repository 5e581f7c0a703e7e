package app.history;

import app.pagenav.PageNavigator;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.util.CallbackRef;
import com.briteto.pdf.PdfCore;

import history.PageEntry;

/**
 * One undoable page edit in the Pages tab: a page turned by a quarter or half turn, or a page
 * added next to another (a blank page inserted after it, or a copy of it).
 */
public final class PageEditAction implements PageEntry {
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

    /**
     * Redo: turns the page by {@link #rotation} again, or adds the page again (a blank page of
     * {@link #page}'s size after it for offset 1, a copy of it for offset 0).
     */
    @Override
    public boolean applyTo(CallbackRef ref) {
        AnnotationSession session = ((PageNavigator) ref.target).activity.document;
        if (session == null) {
            return false;
        }
        PdfCore core = ((AnnotationEditor) session).pdfCore;
        if (!added) {
            return core.rotatePage(page, rotation / 90) != null;
        }
        if (offset == 0) {
            return core.duplicatePage(page);
        }
        return core.insertBlankPage(core.pageWidth(page), core.pageHeight(page), page + offset);
    }

    /** The turned page, or for an added page the one after {@link #page}, where it is shown. */
    @Override
    public int pageIndex() {
        return added ? page + 1 : page;
    }
}
