package app.blocks;

import android.view.ViewGroup;

import app.callback.StampSheetCallback;
import app.comment.CommentTextCallback;
import app.sheet.SheetFactory;
import app.style.StylePanel;

import chrome.BottomSheetPanel;

/**
 * The colour sheet the viewer chrome opens for a selected visual stamp (a comment or signature
 * stamp). It holds at most one open sheet and the stamp request that sheet answers: PdfPageView
 * fills it in showStampColorSheet and closes it when the request is cancelled or the page view
 * gets another chrome host.
 */
public final class BlockActions {
    /** The chrome's root; the sheet's titles are read from its context. */
    public final ViewGroup container;
    /** Docks the sheet at the bottom of the chrome. */
    public final SheetFactory presenter;
    /** The stamp (page, object id, domain, session) the open sheet recolours; null when none. */
    public CommentTextCallback pendingComment;
    /** The page view's side of the open sheet. */
    public StampSheetCallback pendingCallback;
    /** The open colour panel, told apart from a later one by identity. */
    public StylePanel sheet;
    /** The bottom panel showing {@link #sheet}. */
    public BottomSheetPanel sheetHandle;

    public BlockActions(ViewGroup container, SheetFactory presenter) {
        this.container = container;
        this.presenter = presenter;
    }

    /**
     * Closes the open sheet, if any, and forgets its request. The fields are cleared before the
     * panel closes, so the panel's own dismiss listener finds the sheet replaced and does nothing;
     * the page view is told here instead that no sheet is shown.
     */
    public void dismiss() {
        BottomSheetPanel handle = sheetHandle;
        StampSheetCallback callback = pendingCallback;
        pendingComment = null;
        pendingCallback = null;
        sheet = null;
        sheetHandle = null;
        if (handle != null) {
            // 2: closed because its work is over, not cancelled by the user.
            handle.setState(2);
        }
        if (callback != null) {
            callback.onSheetClosed();
        }
    }
}
