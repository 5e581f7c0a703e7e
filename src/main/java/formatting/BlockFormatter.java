package formatting;

import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import annotation.AnnotQuad;
import app.editor.EditState;
import app.pdf.render.EndContentListener;
import app.pdf.render.IntPair;
import app.pdf.render.PdfPageView;
import app.pdf.render.PdfViewBase;
import blocks.TextBlock;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The PDF viewer's text search state, made by DocumentActivity and filled by PdfTextTask's search
 * mode: the matches (page index and hit index on the page, in document order), each page's hit
 * quads, the match shown now, the document searched and the running task. Also describes blocks
 * for the editor's log lines.
 * <p>
 * In the text editor the same class keeps the blocks BlockLoader read per page (posted through
 * {@link #queue}, EditTaskCompletion kind 2), learns the blocks a committed edit changed
 * ({@link #refreshBlock}), brackets the page reload that follows ({@link #beginRefresh} /
 * {@link #endRefresh}) and holds the selection menu's pressed action ({@link #activeAction}).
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

    /** The editor's TextEditQueue; BlockLoader posts each page's blocks back through it. */
    public Object queue;
    /** The text being edited's EditState (EditorController reads it for the selection). */
    public Object editState;
    /** The view the editor draws on (ReaderGestureHandler); redrawn when the menu or a block changes. */
    public Object hostView;
    /** The editor's TextEditOverlay, whose selection menu EditorController hit-tests. */
    public Object overlay;
    /** The TextEditController that applies the selection menu's actions. */
    public Object editController;
    /** The magnifier shown while a selection handle is dragged. */
    public Object dragHandler;
    /** The TaskRunnable run after a selection menu action was applied. */
    public Object onChange;
    /**
     * The selection menu item pressed and not yet released (1 delete the range, 2 close, 3 paste,
     * 4 select all, as EditorController applies them); 0 when none. It fires only on a lift over
     * the same item.
     */
    public int activeAction;
    /** The blocks of each page as the last accepted BlockLoader read them (copies). */
    public final SparseArray<ArrayList<TextBlock>> pageBlocks = new SparseArray<>();
    /** Per page whether the engine could edit it when its blocks were last loaded. */
    public final SparseBooleanArray editablePages = new SparseBooleanArray();
    /** Per page the stamp of the load accepted last; an older load that lands later is dropped. */
    private final SparseArray<Long> loadStamps = new SparseArray<>();
    /** How many refresh brackets are open; the view is redrawn when the outermost one ends. */
    private int refreshDepth;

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
     * Takes the blocks a BlockLoader read for pageIndex (EditTaskCompletion kind 2, on the UI thread): they
     * replace the page's list unless a load with a newer stamp was already taken, so a slow load
     * can't bring back an older page. Returns whether they were taken.
     */
    public boolean acceptBlocks(int pageIndex, long stamp, boolean editable, ArrayList<TextBlock> blocks) {
        Long last = loadStamps.get(pageIndex);
        if (last != null && last > stamp) {
            return false;
        }
        loadStamps.put(pageIndex, stamp);
        pageBlocks.put(pageIndex, blocks);
        editablePages.put(pageIndex, editable);
        return true;
    }

    /**
     * The block list learns a block a committed edit changed: block blockIndex of pageIndex now
     * covers bounds (a copy is kept). When the page's list has no such block yet (a duplicate
     * just made) the list is dropped, so the page's next load reads it from the engine. kind is
     * what the caller refreshes (every caller passes 2); it only goes to the log, as its other
     * meanings aren't known.
     */
    public void refreshBlock(int blockIndex, int pageIndex, int kind, RectF bounds) {
        Logger2.log("refreshBlock page=" + pageIndex + " block=" + blockIndex + " kind=" + kind
                + " bounds=" + bounds);
        ArrayList<TextBlock> blocks = pageBlocks.get(pageIndex);
        if (blocks == null) {
            return;
        }
        for (TextBlock block : blocks) {
            if (block != null && block.blockIndex == blockIndex) {
                if (bounds != null) {
                    block.bounds.set(bounds);
                }
                return;
            }
        }
        pageBlocks.remove(pageIndex);
        loadStamps.remove(pageIndex);
        editablePages.delete(pageIndex);
    }

    /** Opens a bracket around the re-render of a refreshed block's page region. */
    public void beginRefresh() {
        refreshDepth++;
    }

    /**
     * Closes the bracket {@link #beginRefresh} opened; when the outermost one closes the editor's
     * view is redrawn once, with the blocks refreshed inside it.
     */
    public void endRefresh() {
        if (refreshDepth > 0 && --refreshDepth == 0 && hostView instanceof View) {
            ((View) hostView).invalidate();
        }
    }

    /**
     * A new press ends the selection menu action still pending from the last one (its finger
     * never lifted over the item). x and y aren't used. Returns whether an action was pending,
     * so the press counts as taken by ending it.
     */
    public boolean onTouchDown(float x, float y) {
        boolean pending = activeAction != 0;
        activeAction = 0;
        return pending;
    }

    /**
     * Closes the selection menu: its pressed action is dropped, the edit state no longer shows
     * it and the view is redrawn without it.
     */
    public void closeMenu() {
        activeAction = 0;
        if (editState instanceof EditState) {
            ((EditState) editState).menuShown = false;
        }
        if (hostView instanceof View) {
            ((View) hostView).invalidate();
        }
    }

    /**
     * Ends a selection drag the gesture cancelled (ACTION_CANCEL, or a second finger): the pending
     * menu action is dropped and a held selection handle let go, neither applied, and the view is
     * redrawn. Returns whether either was held.
     */
    public boolean cancelSelection() {
        boolean held = activeAction != 0;
        activeAction = 0;
        if (editState instanceof EditState) {
            EditState state = (EditState) editState;
            if (state.selectionState.successor != -1) {
                state.selectionState.successor = -1;
                held = true;
            }
        }
        if (held && hostView instanceof View) {
            ((View) hostView).invalidate();
        }
        return held;
    }

    /**
     * Forgets every page's loaded blocks (after an edit failed to save the document no longer
     * matches them), so each page is read again, and drops the pending menu action.
     */
    public void clear() {
        pageBlocks.clear();
        editablePages.clear();
        loadStamps.clear();
        activeAction = 0;
    }

    /**
     * Called as each touch event starts: a refresh bracket left open (its reload threw before
     * endRefresh) is closed, so the view is redrawn and later brackets redraw again.
     */
    public void reset() {
        if (refreshDepth > 0) {
            refreshDepth = 1;
            endRefresh();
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
