package actions;

import android.graphics.RectF;
import android.text.Selection;
import android.text.SpannableStringBuilder;

import app.editor.EditState;
import app.editor.state.HistoryStack;
import app.editor.TextEditController;
import app.pages.PageThumbnailLoadTask;
import app.pages.PagesController;
import app.pagenav.PageNavigator;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ViewerActionHandler;
import blocks.TextBlock;

import java.util.ArrayDeque;

/**
 * A step for one owner and one value, told apart by kind. Kind 8 (TextEditController.selectBlock,
 * run inside the input watcher's silent run so it isn't taken for typing): a newly selected text
 * block's text becomes the edit buffer, the caret at its end; a block without text gives an empty
 * buffer. Kind 7 (app.pages.PagesController, the delete dialog's confirm): deletes the page whose
 * index is the value. Kind 9 (app.pages.PageThumbnailLoadTask, posted from the edit worker): the
 * engine's rects of the selected text reach the editor, unless the selection moved while they were
 * computed, in which case the rects are asked for again. Any other kind throws.
 */
public final class IndexedAction implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public IndexedAction(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 7) {
            deletePage();
            return;
        }
        if (kind == 9) {
            showSelectionRects();
            return;
        }
        if (kind != 8) {
            throw new UnsupportedOperationException("IndexedAction kind " + kind);
        }
        EditState state = ((TextEditController) owner).editState;
        TextBlock block = (TextBlock) value;
        SpannableStringBuilder buffer = state.textBuffer;
        buffer.replace(0, buffer.length(), block.text == null ? "" : block.text);
        state.textPosition = buffer.length();
        Selection.setSelection(buffer, buffer.length());
    }

    /**
     * Kind 9: owner is the finished PageThumbnailLoadTask (its owner the TextEditController, its
     * target the block, its width and height the selection ends in code points), value the rects.
     * The controller queues one selection task at a time, so the pending flag is cleared here; a
     * selection that changed meanwhile was not queued and is asked for now.
     */
    private void showSelectionRects() {
        PageThumbnailLoadTask task = (PageThumbnailLoadTask) owner;
        TextEditController controller = (TextEditController) task.owner;
        EditState state = controller.editState;
        controller.selectionScheduled = false;
        // A block left while the rects were computed takes none of them.
        if (state.activeBlock != task.target) {
            return;
        }
        if (controller.selectionStart != task.width || controller.selectionEnd != task.height) {
            controller.selectionScheduled = true;
            controller.scheduleSelectionUpdate();
            return;
        }
        state.charRects = value == null ? new RectF[0] : (RectF[]) value;
        controller.editorView.invalidate();
    }

    /**
     * Kind 7: owner is the PagesController, value the page index. A controller detached while the
     * dialog showed does nothing. The page history records no removed page, and the pages after
     * it move up, so the recorded page edits no longer point at their pages: both stacks are
     * emptied after a delete. The view then shows the page now at the index (the last one when
     * the deleted page was last).
     */
    private void deletePage() {
        PagesController controller = (PagesController) owner;
        int pageIndex = (Integer) value;
        ViewerActionHandler handler = controller.editor;
        if (handler == null) {
            return;
        }
        HistoryStack edits = handler.activity.pageEditHistory;
        AnnotationSession document = ((PageNavigator) edits.primary).activity.document;
        boolean deleted = document != null && ((AnnotationEditor) document).pdfCore.deletePage(pageIndex);
        if (deleted) {
            HistoryStack stacks = (HistoryStack) edits.secondary;
            stacks.clear((ArrayDeque) stacks.primary);
            stacks.clear((ArrayDeque) stacks.secondary);
            edits.commitPageReference(pageIndex);
        } else {
            edits.cancel();
        }
        ViewerActionHandler.logPageResult("delete", deleted);
        controller.refresh();
    }
}
