/*
 * Resumes editing at a stored tap point once the controller is ready for it.
 */
package app.editor;

import blocks.TextBlock;

public final class DeferredEditTask implements Runnable {
    public final TextEditController owner;
    public final TextBlock block;
    public final float x;
    public final float y;

    public DeferredEditTask(TextEditController owner, TextBlock block, float x, float y) {
        this.owner = owner;
        this.block = block;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // Skips the edit if fonts are still loading, undo is off, or a different block object
        // became active.
        if (!owner.fontLoading && owner.editState.canUndo
            && owner.editState.activeBlock == block) {
            owner.beginEditAt(x, y);
        }
    }
}
