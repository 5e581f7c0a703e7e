package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

/** Sets a text block's list style (0 none, then the bullet and numbering styles). */
public final class BlockListEdit implements PageEdit {
    public final int blockIndex;
    public final int listStyle;

    public BlockListEdit(int blockIndex, int listStyle) {
        this.blockIndex = blockIndex;
        this.listStyle = listStyle;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.setBlockList(blockIndex, listStyle);
    }
}
