package annotations;

import app.jaldetro.engine.PageEdit;
import blocks.TextBlock;

import com.briteto.pdf.edit.EzPdfEditorPage;

/**
 * A page edit on two text blocks of one page, told apart by kind. Kind 18 is the block join that
 * androidx.lifecycle.h1_2 runs for TextEditController.joinBlocks(): the second block's text is
 * appended to the first, which keeps its place and style.
 */
public final class BlockOperation implements PageEdit {
    /** Which edit this is; 18 joins {@link #second} into {@link #first}. */
    public final int kind;
    /** The block that stays: the join's destination. */
    public final TextBlock first;
    /** The block that is merged away: the join's source. */
    public final TextBlock second;

    public BlockOperation(int kind, TextBlock first, TextBlock second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        switch (kind) {
            case 18:
                // the native page joins by block index, destination first
                return page.joinBlocks(first.blockIndex, second.blockIndex);
            default:
                return false;
        }
    }
}
