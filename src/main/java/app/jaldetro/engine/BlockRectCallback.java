package app.jaldetro.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.briteto.pdf.edit.EzPdfEditorPage;

import blocks.TextBlock;

/**
 * A block and a rectangle in page units, used three ways as {@link #kind} says: 0 renders the
 * block alone over the rectangle (its preview), 1 renders what lies under the block within the
 * rectangle (the underlay shown while the block is dragged), 2 moves the block to the rectangle.
 * The bitmap the engine passes is already sized to the rectangle at the render scale.
 */
public final class BlockRectCallback implements Decoder, PageEdit {
    public final TextBlock block;
    public final RectF rect;
    public final int kind;

    public BlockRectCallback(TextBlock block, RectF rect, int kind) {
        this.block = block;
        this.rect = rect;
        this.kind = kind;
    }

    @Override
    public boolean render(EzPdfEditorPage page, Bitmap bitmap, float scale) {
        RectF r = rect;
        if (kind == 1) {
            // The underlay covers the rectangle and leaves the block's own content out.
            RectF b = block.bounds;
            return page.renderUnderlay(block.blockIndex, bitmap, r.left, r.top, r.right, r.bottom,
                    b.left, b.top, b.right, b.bottom);
        }
        return page.renderBlock(block.blockIndex, bitmap, r.left, r.top, r.right, r.bottom);
    }

    @Override
    public boolean apply(EzPdfEditorPage page) {
        RectF r = rect;
        return page.setBlockBounds(block.blockIndex, r.left, r.top, r.right, r.bottom);
    }
}
