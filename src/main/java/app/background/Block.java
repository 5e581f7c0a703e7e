package app.background;

import app.editor.BlockEditAction;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import model.TextStyle;

/**
 * A style edit the text editor queues for one block; the kind says which. Kind 14 (from
 * EditorController.applyStyle with no range selected) sets the block's insert-style override:
 * text typed at the caret from now on gets the attributes {@link #mask} selects from
 * {@link #style} (same mask bits as a range style: 1 size, 2 colour, 4 font, 8 bold, 0x10
 * italic, 0x20 underline, 0x40 strikethrough). Like a range style, the font is loaded first, in
 * the same engine lock. PageEditTask clears the override again.
 */
public final class Block implements BlockEditAction {
    public final TextBlock block;
    public final TextStyle style;
    public final int mask;
    public final int kind;

    public Block(TextBlock block, TextStyle style, int mask, int kind) {
        this.block = block;
        this.style = style;
        this.mask = mask;
        this.kind = kind;
    }

    @Override
    public boolean apply(EzPdfEditorEngine doc) {
        synchronized (doc.lock) {
            doc.loadFamilyFont(style.fontId);
            // The page takes (mask, colour, font, flags, size); natively the size comes first
            // after the mask, as in a range style.
            return doc.applyBlockEdit(block, "setInsertStyleOverride",
                    page -> page.setInsertStyleOverride(mask, style.color, style.fontId,
                            EzPdfEditorEngine.styleFlags(style), style.fontSize));
        }
    }
}
