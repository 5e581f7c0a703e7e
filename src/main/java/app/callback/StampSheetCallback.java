package app.callback;

import app.comment.CommentTextCallback;
import app.dispatch.CallbackDispatcher;
import app.editor.GuardedExecutor;
import app.pdf.render.PdfPageView;
import app.pdf.render.StampRecolorTask;

/**
 * The page view's side of the visual-stamp colour sheet (kind 26, the only kind written): a
 * picked colour is applied to the stamp on the page view's edit queue, and the sheet closing
 * clears the page view's "colour sheet shown" state.
 */
public final class StampSheetCallback {
    public final PdfPageView view;
    public final int kind;

    public StampSheetCallback(PdfPageView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    /**
     * Recolours the stamp that request names. A request the page view no longer shows (another
     * page, selection or session) is dropped; a queue that refuses the edit shows the failure
     * toast. The result is shown by CallbackDispatcher, which checks the request again.
     */
    public void onColorPicked(CommentTextCallback request, int color) {
        PdfPageView pageView = view;
        if (!pageView.isStampRequestCurrent(request)) {
            return;
        }
        GuardedExecutor dispatcher = pageView.documentMutationDispatcher;
        if (dispatcher == null || !dispatcher.submit(new StampRecolorTask(pageView, request, color),
                new CallbackDispatcher(26, pageView, request))) {
            pageView.showColorChangeFailed();
        }
    }

    /** The sheet is gone (picked, cancelled or replaced): the page view shows its handles again. */
    public void onSheetClosed() {
        PdfPageView.hideStampColorSheet(view);
    }
}
