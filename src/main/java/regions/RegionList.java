package regions;

import android.graphics.RectF;

import java.util.List;

import blocks.TextBlock;

/**
 * Keeps the PDF editor's block selection (app.editor.EditState): the selected blocks and the
 * rectangle that encloses them, which the overlay uses as the bounds of a move, resize or
 * rotation of the whole selection.
 */
public final class RegionList {
    /** The number EditState builds its tracker with (7); no behaviour depends on it. */
    public final int kind;

    public RegionList(int kind) {
        this.kind = kind;
    }

    /**
     * Replaces the contents of {@code selected} with {@code blocks} (none when null) and sets
     * {@code bounds} to the union of their bounds, or empty when nothing is selected. The list is
     * copied, so later changes to {@code blocks} do not touch the selection.
     */
    public static void update(List selected, List blocks, RectF bounds) {
        selected.clear();
        if (blocks != null) {
            selected.addAll(blocks);
        }
        bounds.setEmpty();
        for (Object item : selected) {
            RectF r = ((TextBlock) item).bounds;
            if (r == null || r.isEmpty()) {
                continue;
            }
            if (bounds.isEmpty()) {
                bounds.set(r);
            } else {
                bounds.union(r);
            }
        }
    }
}
