package dispatch;

import app.pages.PagesListener;
import app.pages.PagesSheet;

/**
 * Passes what happens in the page-thumbnail grid on to the sheet's listener. {@code kind} names
 * the grid it serves (20: the pages sheet).
 */
public final class DispatchCallback {

    public final PagesSheet sheet;
    public final int kind;

    public DispatchCallback(PagesSheet sheet, int kind) {
        this.sheet = sheet;
        this.kind = kind;
    }

    /**
     * A page was dragged from {@code from} to {@code to}; {@code order} lists the page numbers in
     * their new order. Nothing happens while the sheet has no listener.
     */
    public void reorderPages(int from, int to, int[] order) {
        PagesListener listener = sheet.listener;
        if (listener != null) {
            listener.onPagesReordered(from, to, order);
        }
    }

    /**
     * The thumbnail of page {@code page} was tapped: the sheet's listener is told so it can show
     * that page. Nothing happens while the sheet has no listener.
     */
    public void onPageSelected(int page) {
        PagesListener listener = sheet.listener;
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }
}
