package app.comment;

import dispatch.ToolController;
import app.pdf.render.ViewerActionHandler;
import app.pdf.render2.SignToolController;
import app.pdf.render2.SignPadView;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import chrome.DismissListener;

import persistence.DatabaseFunction;
import runtime.PriorityTask;
import scheduling.PriorityValues;

/**
 * Holds one target and a token, and kind selects how onDismiss treats the target. kind 2 is set
 * only by the PriorityTask constructor, whose target apply expects.
 */
public final class DeferredAction implements DismissListener, DatabaseFunction {
    public final int kind;
    public final long token;
    public final Object target;

    public DeferredAction(long token, PriorityTask task) {
        this.kind = 2;
        this.token = token;
        this.target = task;
    }

    /**
     * Upserts next_request_ms keyed by backend name and integer priority. It updates first, and
     * only when no row matched does it add the key columns and insert.
     */
    @Override
    public Object apply(Object db) {
        PriorityTask task = (PriorityTask) this.target;
        SQLiteDatabase sqliteDatabase = (SQLiteDatabase) db;
        ContentValues contentValues = new ContentValues();
        contentValues.put("next_request_ms", Long.valueOf(this.token));
        String[] whereArgs = {task.backendName, String.valueOf(PriorityValues.toInt(task.priority))};
        if (sqliteDatabase.update("transport_contexts", contentValues, "backend_name = ? and priority = ?", whereArgs) < 1) {
            contentValues.put("backend_name", task.backendName);
            contentValues.put("priority", Integer.valueOf(PriorityValues.toInt(task.priority)));
            sqliteDatabase.insert("transport_contexts", null, contentValues);
        }
        return null;
    }

    @Override
    public void onDismiss(int result) {
        // A dismissal acts only while its token still equals the owner's counter. Popups replaced
        // or detached since then report a stale token and change nothing.
        switch (this.kind) {
            case 0:
                CommentTool tool = (CommentTool) this.target;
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
                if (this.token == controller.sheetToken) {
                    controller.frameView = null;
                    controller.frame = null;
                    // Restore the context menu only if this controller's flag says it suppressed
                    // it.
                    if (controller.menuSuppressed) {
                        controller.menuSuppressed = false;
                        ViewerActionHandler handler = controller.handler;
                        if (handler != null && handler.activity.docView != null) {
                            handler.activity.docView.setAnnotationContextMenuSuppressed(false);
                        }
                    }
                    // Result 1 also clears the active tool and the hint, beyond dropping the
                    // frame.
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

    public DeferredAction(ToolController target, long token, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }
}
