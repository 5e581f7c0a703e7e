package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

import blocks.TextBlock;

/**
 * Sets an image block's placement matrix, given in the native six-value order (scale x, skew y,
 * skew x, scale y, translate x, translate y) that {@link EzPdfEditorEngine#transformImage} builds.
 */
public final class ImageMatrixEdit implements PageEdit {
    public final TextBlock block;
    public final float[] transform;

    public ImageMatrixEdit(TextBlock block, float[] transform) {
        this.block = block;
        this.transform = transform;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        return page.setImageMatrix(block.blockIndex, transform);
    }
}
