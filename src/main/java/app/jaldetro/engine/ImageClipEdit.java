package app.jaldetro.engine;

import android.graphics.RectF;

import com.briteto.pdf.edit.EzPdfEditorPage;

import anchors.Anchor;
import blocks.TextBlock;

/**
 * Sets an image block's clip: shape code (0 removes the clip), the clip frame, the anchor's pivot
 * and rotation, and its matrix in the native six-value order. The values are written in the order
 * {@link EzPdfEditorEngine#readImageInfo} reads them back.
 */
public final class ImageClipEdit implements PageEdit {
    public final TextBlock block;
    public final int shapeCode;
    public final Anchor anchor;
    public final float[] transform;

    public ImageClipEdit(TextBlock block, int shapeCode, Anchor anchor, float[] transform) {
        this.block = block;
        this.shapeCode = shapeCode;
        this.anchor = anchor;
        this.transform = transform;
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        RectF f = anchor.frame;
        return page.setImageClip(block.blockIndex, shapeCode, f.left, f.top, f.right, f.bottom,
                anchor.pivotX, anchor.pivotY, anchor.rotation, transform);
    }
}
