package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

import blocks.TextBlock;
import model.TextStyle;

/**
 * A style change on one whole block. Built with a {@link TextStyle} it sets every attribute of the
 * text from {@code value} (a character offset) to the block's end; built with kind 1 it sets the
 * block's alignment to {@code value}, with kind 2 its line height to its style's.
 */
public final class BlockStyleEdit implements PageEdit {
    /** Attribute mask covering font, size, colour, bold, italic, underline and strikeout. */
    public static final int ALL_ATTRIBUTES = 0x7F;
    /** Past any block's last character, as the engine's replaceText passes it. */
    public static final int TO_END = 1073741823;

    public final TextBlock block;
    public final int value;
    public final TextStyle style;
    public final int kind;

    public BlockStyleEdit(TextBlock block, int offset, TextStyle style) {
        this.block = block;
        this.value = offset;
        this.style = style;
        this.kind = 0;
    }

    public BlockStyleEdit(TextBlock block, int alignment, int kind) {
        this.block = block;
        this.value = alignment;
        this.style = null;
        this.kind = kind;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        if (kind == 1) {
            return page.setBlockAlignment(block.blockIndex, value);
        }
        if (kind == 2) {
            return page.setBlockLineHeight(block.blockIndex, block.style.lineHeight);
        }
        TextStyle s = style;
        return page.setRangeStyle(block.blockIndex, value, TO_END, ALL_ATTRIBUTES, s.fontSize,
                s.color, s.fontId, EzPdfEditorEngine.styleFlags(s));
    }
}
