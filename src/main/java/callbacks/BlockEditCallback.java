package callbacks;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.PageEdit;
import blocks.TextBlock;

/**
 * The "deleteBlock" page edit queued by app.editor.BlockActionTask: removes the block from its
 * page. The kind is the number the task builds it with (27); it is kept only to tell this edit
 * apart in the engine's logs.
 */
public final class BlockEditCallback implements PageEdit {
    public final TextBlock block;
    public final int kind;

    public BlockEditCallback(TextBlock block, int kind) {
        this.block = block;
        this.kind = kind;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.deleteBlock(block.blockIndex);
    }
}
