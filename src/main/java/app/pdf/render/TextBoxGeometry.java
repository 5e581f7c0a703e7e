package app.pdf.render;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Sizes of free-text boxes while they are dragged on a page, in page units: how many lines the
 * text wraps to at a width, and keeping a box on the page.
 */
public final class TextBoxGeometry {
    /** Average glyph width as a fraction of the font size, for box sizing without a font. */
    public static final float CHAR_WIDTH_EM = 0.6f;

    private TextBoxGeometry() {
    }

    /**
     * Lines {@code text} takes at {@code fontSize} in a box {@code width} wide: each paragraph wraps
     * at about width / (0.6 em) characters, and an empty paragraph still takes a line. Example: 50
     * characters at size 10 in width 120 (20 characters a line) take 3 lines.
     */
    public static int countLines(String text, float fontSize, float width) {
        if (text == null || text.isEmpty()) {
            return 1;
        }
        int perLine = Math.max(1, (int) (width / Math.max(1f, fontSize * CHAR_WIDTH_EM)));
        int lines = 0;
        for (String paragraph : text.split("\n", -1)) {
            int length = paragraph.codePointCount(0, paragraph.length());
            lines += Math.max(1, (length + perLine - 1) / perLine);
        }
        return lines;
    }

    /**
     * Moves {@code rect} (in place) so it lies on a page of {@code pageSize}; a box larger than the
     * page is pinned to its top left.
     */
    public static void clampToPage(RectF rect, PointF pageSize) {
        if (pageSize == null) {
            return;
        }
        float dx = 0f;
        float dy = 0f;
        if (rect.right > pageSize.x) {
            dx = pageSize.x - rect.right;
        }
        if (rect.left + dx < 0f) {
            dx = -rect.left;
        }
        if (rect.bottom > pageSize.y) {
            dy = pageSize.y - rect.bottom;
        }
        if (rect.top + dy < 0f) {
            dy = -rect.top;
        }
        rect.offset(dx, dy);
    }
}
