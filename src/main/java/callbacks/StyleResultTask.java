package callbacks;

import app.editor.EditState;
import app.editor.PageEditTask;
import app.editor.TextEditController;
import blocks.TextBlock;
import model.TextStyle;

/**
 * A block style posted back to the UI thread by a worker task; the kind says whose:
 * <ul>
 * <li>11, from PageEditTask after the insert-style override was cleared: the engine's style of
 * the block at the caret. It replaces the block's style only while that block is still the one
 * edited and no style was set locally since the task was queued (the task carries the style
 * count, EditState.lineCount, of that moment); then the editor redraws and tells its host.</li>
 * </ul>
 */
public final class StyleResultTask implements Runnable {
    public final int kind;
    public final Object source;
    public final TextStyle style;

    public StyleResultTask(int kind, Object source, TextStyle style) {
        this.kind = kind;
        this.source = source;
        this.style = style;
    }

    @Override
    public void run() {
        PageEditTask task = (PageEditTask) source;
        TextEditController controller = (TextEditController) task.owner;
        EditState state = controller.editState;
        TextBlock block = (TextBlock) task.block;
        // A newer local style (applyStyle counts them) or another block wins over this result.
        if (state.activeBlock != block || state.lineCount != task.index) {
            return;
        }
        block.style = style;
        controller.editorView.invalidate();
        controller.refreshCallback.run();
    }
}
