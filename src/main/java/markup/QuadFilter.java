package markup;

import annotation.AnnotQuad;

import java.util.ArrayList;

/**
 * Keeps the text quads a markup annotation (highlight, underline, strike-out) can be made of.
 * The engine's text geometry sometimes holds quads of zero size (a space or a control glyph) or
 * with coordinates that are not numbers; written into an annotation, those give an empty or
 * broken appearance, so they are dropped before the annotation is built.
 */
public final class QuadFilter {
    /** Quads narrower or lower than this, in page units, carry no visible text. */
    static final float MIN_SIDE = 0.5f;

    private QuadFilter() {
    }

    /**
     * The usable quads of {@code quads}, in their order; empty when none is usable. A quad is
     * usable when all eight coordinates are finite and both its width (first corner to second)
     * and its height (first corner to third) are at least {@link #MIN_SIDE}.
     */
    public static AnnotQuad[] filter(AnnotQuad[] quads) {
        if (quads == null || quads.length == 0) {
            return AnnotQuad.EMPTY_QUADS;
        }
        ArrayList<AnnotQuad> kept = new ArrayList<>(quads.length);
        for (AnnotQuad q : quads) {
            if (q != null && usable(q)) {
                kept.add(q);
            }
        }
        return kept.toArray(AnnotQuad.EMPTY_QUADS);
    }

    static boolean usable(AnnotQuad q) {
        for (float v : q.toFloatArray()) {
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                return false;
            }
        }
        double width = Math.hypot(q.x1 - q.x0, q.y1 - q.y0);
        double height = Math.hypot(q.x2 - q.x0, q.y2 - q.y0);
        return width >= MIN_SIDE && height >= MIN_SIDE;
    }
}
