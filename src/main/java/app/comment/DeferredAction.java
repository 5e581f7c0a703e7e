/*
 * Reacts to a sheet's dismissal by releasing the owning tool's references to it and, for result 1,
 * resetting the tool, but only if the sheet is still the one the tool last opened.
 */
package app.comment;

import app.pdf.render.ViewerActionHandler;
import app.pdf.render2.SignToolController;
import app.pdf.render2.SignPadView;

import chrome.DismissListener;

/**
 * Holds one target and a token, and kind selects how onDismiss treats the target: 0 a comment
 * tool's popup, any other kind a sign tool's sheet.
 */
public final class DeferredAction implements DismissListener {
    public final int kind;
    public final long token;
    public final Object target;

    @Override
    public void onDismiss(int result) {
        switch (this.kind) {
            case 0:
                CommentTool tool = (CommentTool) this.target;
                // A token that no longer equals generation means the popup was replaced or the
                // tool detached, so the dismissal is ignored; otherwise frameCounter moves on so
                // isCurrent rejects the closed frame, and completePending runs any queued action.
                if (this.token == tool.generation) {
                    tool.primaryPopup = null;
                    tool.pendingMenu = null;
                    tool.currentFrame = null;
                    tool.frameCounter++;
                    tool.completePending(result);
                }
                return;
            default:
                SignToolController controller = (SignToolController) this.target;
                // Same check against sheetToken; result 1 also resets the host tool, removes the
                // place bar and leaves no tool selected (-1).
                if (this.token == controller.sheetToken) {
                    controller.frameView = null;
                    controller.frame = null;
                    // Suppression is lifted only if this controller had turned it on.
                    if (controller.menuSuppressed) {
                        controller.menuSuppressed = false;
                        ViewerActionHandler handler = controller.handler;
                        if (handler != null && handler.activity.docView != null) {
                            handler.activity.docView.setAnnotationContextMenuSuppressed(false);
                        }
                    }
                    if (result == 1) {
                        ViewerActionHandler handler2 = controller.handler;
                        if (handler2 != null) {
                            handler2.resetAnnotationTool();
                        }
                        controller.removePlaceBar();
                        SignPadView toolView = controller.toolView;
                        if (toolView != null) {
                            toolView.setActiveTool(-1);
                        }
                    }
                }
                return;
        }
    }

    public DeferredAction(Object target, long token, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }
}
