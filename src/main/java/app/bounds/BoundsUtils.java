package app.bounds;

import android.graphics.RectF;

import java.util.List;

import blocks.TextBlock;

/** Bounds snapshots of the editor's blocks, e.g. the "after" side of an undoable group move. */
public final class BoundsUtils {
    private BoundsUtils() {
    }

    /**
     * A copy of each block's bounds, in list order; null where the list holds null. The copies
     * don't follow later changes of the blocks.
     */
    public static RectF[] copyBounds(List<?> blocks) {
        RectF[] out = new RectF[blocks.size()];
        for (int i = 0; i < out.length; i++) {
            TextBlock block = (TextBlock) blocks.get(i);
            out[i] = block != null ? new RectF(block.bounds) : null;
        }
        return out;
    }
}
