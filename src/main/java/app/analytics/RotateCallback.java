package app.analytics;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.PageEdit;
import blocks.TextBlock;

/**
 * The "rotateImage" page edit queued by app.editor.RotateImageTask: turns an image block a
 * quarter turn, clockwise or counter-clockwise.
 */
public final class RotateCallback implements PageEdit {
    public final TextBlock block;
    public final boolean clockwise;

    public RotateCallback(TextBlock block, boolean clockwise) {
        this.block = block;
        this.clockwise = clockwise;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.rotateImage(block.blockIndex, clockwise);
    }
}
