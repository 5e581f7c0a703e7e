package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

import model.TextStyle;

/**
 * Sets the attributes selected by {@code mask} (see {@link BlockStyleEdit#ALL_ATTRIBUTES}) on the
 * characters [start, end) of one text block.
 */
public final class RangeStyleEdit implements PageEdit {
    public final int blockIndex;
    public final int start;
    public final int end;
    public final int mask;
    public final TextStyle style;

    public RangeStyleEdit(int blockIndex, int start, int end, int mask, TextStyle style) {
        this.blockIndex = blockIndex;
        this.start = start;
        this.end = end;
        this.mask = mask;
        this.style = style;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.setRangeStyle(blockIndex, start, end, mask, style.fontSize, style.color,
                style.fontId, EzPdfEditorEngine.styleFlags(style));
    }
}
