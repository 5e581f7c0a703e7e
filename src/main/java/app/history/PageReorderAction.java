package app.history;

import app.pagenav.PageNavigator;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.util.CallbackRef;
import com.briteto.pdf.PdfCore;

import history.PageEntry;

/**
 * One undoable move of a page in the Pages tab, kept as the page order it produced and the
 * inverse order that brings the pages back. An order lists, for each new position, the index the
 * page had before: moving page 1 of 4 to the end gives [0, 2, 3, 1], and its inverse [0, 3, 1, 2].
 */
public final class PageReorderAction implements PageEntry {
    /** Where the moved page went. */
    public final int toIndex;
    /** Where the moved page was before the move; the view shows it there again after undo. */
    public final int page;
    /** The order the move applied. */
    public final int[] order;
    /** The order that undoes the move. */
    public final int[] inverse;

    public PageReorderAction(int toIndex, int page, int[] order, int[] inverse) {
        this.toIndex = toIndex;
        this.page = page;
        this.order = order;
        this.inverse = inverse;
    }

    /** Puts the pages back in their order before the move. False when the engine refuses. */
    public boolean revert(PdfCore core) {
        return core.rearrangePages(inverse);
    }

    /** Redo: applies {@link #order} again to the document of {@code ref}'s navigator. */
    @Override
    public boolean applyTo(CallbackRef ref) {
        AnnotationSession session = ((PageNavigator) ref.target).activity.document;
        return session != null && ((AnnotationEditor) session).pdfCore.rearrangePages(order);
    }

    /** Where the moved page went. */
    @Override
    public int pageIndex() {
        return toIndex;
    }
}
