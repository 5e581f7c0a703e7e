/*
 * A PageEdit the engine applies to a native page, forwarding the stored offset and the block's
 * index to the page's own translate call.
 */
package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

import blocks.TextBlock;

/** Moves a block by (dx, dy) page units. */
public final class TranslateEdit implements PageEdit {
    public final float dx;
    public final float dy;
    public final TextBlock block;

    public TranslateEdit(float dx, float dy, TextBlock block) {
        this.dx = dx;
        this.dy = dy;
        this.block = block;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        // The native call takes the offsets first and the block index last.
        return page.translateBlock(dx, dy, block.blockIndex);
    }
}
