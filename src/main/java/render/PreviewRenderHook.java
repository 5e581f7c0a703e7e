package render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.Decoder;
import blocks.TextBlock;

/**
 * Draws the live preview of a block being resized (app.editor.BlockPreviewTask): the page
 * region around it is rendered with the block laid out in its new bounds, so text reflows as the
 * handles move. The kind is the number the task builds it with (14).
 */
public final class PreviewRenderHook implements Decoder {
    public final TextBlock block;
    /** The bounds the block is being resized to, in page units. */
    public final RectF bounds;
    /** The page region the bitmap covers, in page units. */
    public final RectF region;
    public final int kind;

    public PreviewRenderHook(TextBlock block, RectF bounds, RectF region, int kind) {
        this.block = block;
        this.bounds = bounds;
        this.region = region;
        this.kind = kind;
    }

    /**
     * Same argument layout as the underlay render of app.jaldetro.engine.BlockRectCallback: the
     * rendered region first, then the block's rectangle.
     */
    @Override
    public boolean render(EzPdfEditorPage page, Bitmap bitmap, float scale) {
        RectF r = region;
        RectF b = bounds;
        return page.renderBlockResized(block.blockIndex, bitmap, r.left, r.top, r.right, r.bottom,
                b.left, b.top, b.right, b.bottom);
    }
}
