package app.textgeom;

import annotation.AnnotQuad;

import java.util.ArrayList;

/**
 * Joins the per-run text quads of a selection into one quad per text line, so a highlight,
 * underline or strike-out preview draws as one band per line instead of a row of separate boxes
 * with seams between words.
 */
public final class QuadMerger {
    private QuadMerger() {
    }

    /**
     * Merges runs of consecutive quads that lie on the same line: two quads are on one line when
     * their vertical extents overlap by at least half the lower one's height. Each merged quad is
     * the upright box around its run, corners in QuadPoints order (upper-left, upper-right,
     * lower-left, lower-right). Example: three word quads spanning x 10..30, 34..50 and 55..80 at
     * y 100..112 become one quad from x 10 to 80. Quads keep their order; null or empty input
     * gives an empty result.
     */
    public static AnnotQuad[] mergeLines(AnnotQuad[] quads) {
        if (quads == null || quads.length == 0) {
            return AnnotQuad.EMPTY_QUADS;
        }
        ArrayList<AnnotQuad> lines = new ArrayList<>();
        float left = 0f, top = 0f, right = 0f, bottom = 0f;
        boolean open = false;
        for (AnnotQuad q : quads) {
            if (q == null) {
                continue;
            }
            float qLeft = Math.min(Math.min(q.x0, q.x1), Math.min(q.x2, q.x3));
            float qRight = Math.max(Math.max(q.x0, q.x1), Math.max(q.x2, q.x3));
            float qTop = Math.min(Math.min(q.y0, q.y1), Math.min(q.y2, q.y3));
            float qBottom = Math.max(Math.max(q.y0, q.y1), Math.max(q.y2, q.y3));
            if (open && sameLine(top, bottom, qTop, qBottom)) {
                left = Math.min(left, qLeft);
                right = Math.max(right, qRight);
                top = Math.min(top, qTop);
                bottom = Math.max(bottom, qBottom);
                continue;
            }
            if (open) {
                lines.add(box(left, top, right, bottom));
            }
            left = qLeft;
            top = qTop;
            right = qRight;
            bottom = qBottom;
            open = true;
        }
        if (open) {
            lines.add(box(left, top, right, bottom));
        }
        return lines.toArray(AnnotQuad.EMPTY_QUADS);
    }

    static boolean sameLine(float top, float bottom, float qTop, float qBottom) {
        float overlap = Math.min(bottom, qBottom) - Math.max(top, qTop);
        float lower = Math.min(bottom - top, qBottom - qTop);
        return overlap > 0f && overlap >= lower / 2f;
    }

    static AnnotQuad box(float left, float top, float right, float bottom) {
        return new AnnotQuad(left, top, right, top, left, bottom, right, bottom);
    }
}
