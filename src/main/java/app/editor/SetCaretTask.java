/*
 * Places the engine's caret in a text block at a character index, tried under the engine lock. If
 * that fails, and a point was given, the caret is synced at that point instead. The block's
 * rectangle is read only after success. The outcome is posted to the controller's task queue as an
 * EditTaskCompletion.
 */
package app.editor;

import android.graphics.PointF;
import android.graphics.RectF;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

public final class SetCaretTask implements Runnable {
    public final TextEditController owner;
    public final EzPdfEditorEngine session;
    public final TextBlock block;
    public final int charIndex;
    public final PointF point;
    public final int extra;
    public final boolean snapToEnd;

    public SetCaretTask(TextEditController owner, EzPdfEditorEngine session, TextBlock block, int charIndex, PointF point, int extra, boolean snapToEnd) {
        this.owner = owner;
        this.session = session;
        this.block = block;
        this.charIndex = charIndex;
        this.point = point;
        this.extra = extra;
        this.snapToEnd = snapToEnd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EzPdfEditorEngine ezPdfEditorEngine = this.session;
        TextBlock textBlock = this.block;
        int index = this.charIndex;
        boolean success;
        // A missing native page or a non-editable block records an engine error and leaves success
        // false, so the fallback to the point can still run.
        synchronized (ezPdfEditorEngine.lock) {
            success = false;
            if (textBlock != null && textBlock.isEditable()) {
                EzPdfEditorPage page = ezPdfEditorEngine.acquirePage(textBlock.pageIndex);
                if (page == null) {
                    ezPdfEditorEngine.setError("setActiveCaret no native page");
                } else {
                    success = page.setActiveCaret(index);
                    ezPdfEditorEngine.updateError(page, success);
                }
            } else {
                ezPdfEditorEngine.setError("setActiveCaret invalid text block");
            }
        }
        // The point fallback runs outside the lock and only after the index-based attempt has
        // failed; with a null point the task reports failure.
        if (!success) {
            PointF point = this.point;
            if (point != null) {
                success = this.session.syncCaretAtPoint(point.x, point.y, this.block);
            }
        }
        RectF blockRect = success ? this.session.getBlockRect(this.block) : null;
        this.owner.taskQueue.postTask(new androidx.lifecycle.EditTaskCompletion(this, success, blockRect, 15));
    }
}
