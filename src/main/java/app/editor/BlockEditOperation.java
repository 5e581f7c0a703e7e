/*
 * Wraps one block edit as an action the edit queue can run later. The mode fixed at construction
 * picks which engine call apply makes, and the single value field feeds that call.
 */
package app.editor;

import app.jaldetro.engine.BlockListEdit;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.engine.BlockStyleEdit;
import blocks.TextBlock;
import hashing.HashCombiner;

/**
 * Engine edit on one block: mode 0 sets its alignment, mode 2 its line height (its style's), any
 * other mode its list style.
 */
public final class BlockEditOperation implements BlockEditAction {
    /**
     * Selects the branch in apply: 0 and 2 go through applyBlockEdit with a BlockStyleEdit, and
     * any other value goes through a page-level list edit.
     */
    public final int mode;
    /**
     * Used as the alignment in mode 0 and as the list style in the default branch; mode 2 does not
     * read it.
     */
    public final int value;
    public final TextBlock block;

    @Override
    public final boolean apply(EzPdfEditorEngine document) {
        switch (this.mode) {
            case 0: {
                TextBlock target = this.block;
                int alignment = this.value;
                return document.applyBlockEdit(target, "setBlockAlignment",
                        new BlockStyleEdit(target, alignment, 1));
            }
            case 2:
                return document.applyBlockEdit(block, "setBlockLineHeight", new BlockStyleEdit(block, 0, 2));
            default: {
                TextBlock target = this.block;
                int pageIndex = target.pageIndex;
                int blockIndex = target.blockIndex;
                int listStyle = this.value;
                boolean applied;
                // Page edits run under the document lock.
                synchronized (document.lock) {
                    applied = document.applyEdit(pageIndex, "setBlockList",
                            new BlockListEdit(blockIndex, listStyle));
                }
                // The log line is built after the lock is released and includes the engine's last
                // error, so a failed list edit can be traced by block, page and style.
                StringBuilder builder = new StringBuilder("EzPdfEditorEngine.setBlockList ok=");
                builder.append(applied);
                builder.append(" block=");
                builder.append(blockIndex);
                builder.append(" page=");
                androidx.room.m_2.appendLogFields(pageIndex, listStyle, " style=", " error=", builder);
                HashCombiner.appendAndLog(builder, document.lastError);
                return applied;
            }
        }
    }

    public BlockEditOperation(TextBlock target, int alignment, int kind) {
        this.mode = kind;
        this.block = target;
        this.value = alignment;
    }
}
