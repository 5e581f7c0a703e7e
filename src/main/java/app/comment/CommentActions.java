/*
 * Runs one comment-tool step as a Runnable, with kind choosing the step and every step acting on
 * the owning CommentTool. Kind 0 is the follow-up that finishWhenIdle queues after closing popups:
 * it submits the pending text edit and fails the waiting callback if nothing was sent. Kind 1 only
 * submits, kinds 2 and 3 open the comment menu, and any other kind arms annotation placement and
 * shows a placement hint.
 */
package app.comment;

import com.synedor.documentreader.wordoffice.R;

import dispatch.HideLoadingRunnable;
import app.pdf.storage.TaggedHolder;
import app.pdf.render.AnnotationUtils;
import app.pdf.render.ViewerActionHandler;
import app.pdf.render.AnnotationTool;
import app.support.MultiTaskHelper;

import annotation.AnnotationDomain;

import stamp.StampTarget;

public final class CommentActions implements Runnable {
    public final int kind;
    public final CommentTool owner;

    public CommentActions(CommentTool owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        CommentTool tool = this.owner;
        switch (this.kind) {
            case 0:
                // The callback is taken and cleared before complete(false), so it is completed
                // once and a later finishWhenIdle can register a new one.
                if (!tool.dispatchTextRequest()) {
                    HideLoadingRunnable callback = tool.pendingCallback;
                    tool.pendingCallback = null;
                    if (callback != null) {
                        callback.complete(false);
                    }
                }
                return;
            case 1:
                tool.dispatchTextRequest();
                return;
            case 2:
                tool.showCommentMenu();
                return;
            case 3:
                tool.showCommentMenu();
                // showCommentMenu opens no popup without a container, host or sheet factory, so
                // the stamp sheet is only swapped in when a primary popup exists afterwards.
                if (tool.container != null && tool.primaryPopup != null) {
                    tool.setCurrentFrame(new CommentSheet(tool.container.getContext(), new StampTarget(tool)));
                    return;
                }
                return;
            default:
                tool.clearMenuSuppression();
                ViewerActionHandler host = tool.host;
                TaggedHolder placedCallback = new TaggedHolder(tool, 10);
                MultiTaskHelper placementListener = new MultiTaskHelper(placedCallback, 23);
                // route the next placement to the comment domain
                AnnotationUtils.reset();
                // These fields are set after reset(), so whatever reset() assigns to them is
                // overwritten for this placement.
                AnnotationUtils.active = true;
                AnnotationUtils.toolMode = AnnotationDomain.COMMENT;
                AnnotationUtils.pendingRequest = placementListener;
                host.activity.setToolMode(AnnotationTool.VirtualSignature);
                tool.showNoteHint(R.string.chrome_comment_place_note);
        }
    }
}
