package app.pagenav;

import android.widget.Toast;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.PdfViewBase;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.PdfCore;
import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Page operations for the Pages tab, run against the document open in a {@link DocumentActivity}.
 * Every call is a safe no-op (or a {@code false} / {@code -1} answer) while no document is open.
 */
public final class PageNavigator {

    public final DocumentActivity activity;

    /**
     * Holds the activity for the navigator's lifetime; every call reads its current document and
     * views afresh.
     */
    public PageNavigator(DocumentActivity activity) {
        this.activity = activity;
    }

    /**
     * Inserts a blank page after {@code sourceIndex}, sized like that page (A4 in points when
     * that size is unknown). PdfCore.insertBlankPage puts the page before the index it is given,
     * so the new page goes at {@code sourceIndex + 1}, where PageEditAction's undo removes it.
     * True on success.
     */
    public boolean canRenderPage(int sourceIndex) {
        AnnotationSession session = activity.document;
        if (session != null) {
            // The open session is always treated as an AnnotationEditor; any other session type
            // would fail this cast.
            PdfCore pdfCore = ((AnnotationEditor) session).pdfCore;
            float width = pdfCore.pageWidth(sourceIndex);
            float height = pdfCore.pageHeight(sourceIndex);
            // Any non-positive width or height replaces both, so the blank page never gets a
            // partial size.
            if (width <= 0f || height <= 0f) {
                width = 595.0f;
                height = 842.0f;
            }
            if (pdfCore.insertBlankPage(width, height, sourceIndex + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The open document's page count, or {@code -1} when no document is open.
     */
    public int getPageCount() {
        AnnotationSession session = activity.document;
        if (session != null) {
            return ((AnnotationEditor) session).pageCount();
        }
        return -1;
    }

    /**
     * Jumps the reading view to {@code index} (clamped to the existing pages; skipped while the
     * view has no pages) and refreshes the chrome.
     */
    public void goToPage(int index) {
        DocumentActivity host = activity;
        PdfViewBase view = host.docView;
        if (view != null) {
            // Layout is reset before the count is read, and the end listener runs before the jump.
            view.resetLayout();
            int pageCount = view.pageCount();
            Runnable endListener = view.endContentStateListener;
            if (endListener != null) {
                endListener.run();
            }
            if (pageCount > 0) {
                // Clamp example: with 10 pages, 15 goes to 9 and -3 goes to 0.
                view.setDisplayedViewIndex(Math.max(0, Math.min(index, pageCount - 1)));
            }
        }

        // These steps run even when there is no reading view.
        host.refreshChrome();
        host.updateNativeAdState();

        ChromeLayoutManager chrome = host.chromeHost;
        if (chrome != null) {
            chrome.refreshInsets();
        }
    }

    /**
     * Rotates {@code sourceIndex} by {@code degrees} (a multiple of 90, passed on as quarter
     * turns). True if {@link PdfCore#rotatePage} returns non-null.
     */
    public boolean canRotatePage(int sourceIndex, int degrees) {
        AnnotationSession session = activity.document;
        if (session != null) {
            AnnotationEditor editor = (AnnotationEditor) session;
            // Checked before dividing: 45 is rejected, 180 becomes 2 quarter turns and -90 becomes
            // -1.
            if (degrees % 90 == 0
                    && editor.pdfCore.rotatePage(sourceIndex, degrees / 90) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the "operation failed" toast.
     */
    public void showOperationFailed() {
        int state = DocumentActivity.DEFAULT_MODE;
        DocumentActivity host = activity;
        // Toast.makeText needs a Looper thread, so call this from the main thread.
        Toast.makeText(host, R.string.chrome_pages_operation_failed, Toast.LENGTH_SHORT).show();
    }
}
