package edits;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.PageEdit;

/**
 * The "replaceImage" page edit queued by app.editor.ImageReplaceTask: puts new encoded image
 * bytes in place of an image block's picture, keeping the block's frame. The kind is the number
 * the task builds it with (3).
 */
public final class EditAction implements PageEdit {
    public final int blockIndex;
    public final byte[] imageBytes;
    public final int kind;

    public EditAction(int blockIndex, byte[] imageBytes, int kind) {
        this.blockIndex = blockIndex;
        this.imageBytes = imageBytes;
        this.kind = kind;
    }

    /** False without an engine call when the bytes are empty (the page refuses them itself). */
    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.replaceImage(blockIndex, imageBytes);
    }
}
