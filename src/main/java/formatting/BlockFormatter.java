package formatting;

import android.util.SparseArray;
import android.view.View;

import annotation.AnnotQuad;
import app.pdf.render.EndContentListener;
import app.pdf.render.IntPair;
import app.pdf.render.PdfPageView;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The PDF viewer's text search state, made by DocumentActivity and filled by PdfTextTask's search
 * mode: the matches (page index and hit index on the page, in document order), each page's hit
 * quads, the match shown now, the document searched and the running task. Also describes blocks
 * for the editor's log lines.
 */
public final class BlockFormatter {
    /** Every match as (page index, hit index on that page), in document order; at most 5000. */
    public ArrayList<IntPair> matches;
    /** Page index to that page's hits, each hit the quads it covers. */
    public HashMap<Integer, AnnotQuad[][]> resultsByPage;
    /** Index into {@link #matches} of the match shown now; -1 for none. */
    public int currentIndex;
    /** The document searched (AnnotationSession). */
    public Object session;
    /** The running search (PdfTextTask), null when none runs. */
    public Object searchTask;
    /** The keyword of the last finished search. */
    public String query;
    /** The viewer's EndContentListener, through which the results reach the viewer. */
    public Object listener;

    /**
     * The match to show first after a search from page pageIndex: the first match on that page at
     * hit hitIndex or later, else the first on a later page, else (wrapping) the first match of
     * all; -1 when there are none. Example: matches (0,0) (2,0) (2,1) from page 1 gives 1.
     */
    public int computeIndex(int pageIndex, int hitIndex) {
        if (matches == null || matches.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < matches.size(); i++) {
            IntPair match = matches.get(i);
            if (match.x > pageIndex || (match.x == pageIndex && match.y >= hitIndex)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the results on the viewer: every page's hits are highlighted, the page of the current
     * match is shown and its hit marked as current. Does nothing before the viewer has a document
     * view.
     */
    public void refresh() {
        if (!(listener instanceof EndContentListener)) {
            return;
        }
        PdfViewBase view = ((EndContentListener) listener).viewer.docView;
        if (view == null) {
            return;
        }
        SparseArray<AnnotQuad[][]> hits = new SparseArray<>();
        if (resultsByPage != null) {
            for (Map.Entry<Integer, AnnotQuad[][]> entry : resultsByPage.entrySet()) {
                hits.put(entry.getKey(), entry.getValue());
            }
        }
        view.setSearchHighlights(hits);
        if (matches == null || currentIndex < 0 || currentIndex >= matches.size()) {
            return;
        }
        IntPair current = matches.get(currentIndex);
        view.setDisplayedViewIndex(current.x);
        View pageView = view.pageViews.get(current.x);
        if (pageView instanceof PdfPageView) {
            ((PdfPageView) pageView).searchBoxIndex = current.y;
            ((PdfPageView) pageView).invalidateView();
        }
    }

    /**
     * One block for a log line: page, block index, kind and bounds, and for text its length.
     * Example: "page=2 block=5 text len=14 bounds=RectF(10.0, 20.0, 110.0, 40.0)".
     */
    public static String describe(TextBlock block) {
        if (block == null) {
            return "block=null";
        }
        StringBuilder out = new StringBuilder("page=").append(block.pageIndex)
                .append(" block=").append(block.blockIndex)
                .append(block.isImage() ? " image" : " text");
        if (block.isText()) {
            out.append(" len=").append(block.text == null ? 0 : block.text.length());
        }
        if (block.locked) {
            out.append(" locked");
        }
        return out.append(" bounds=").append(block.bounds).toString();
    }
}
