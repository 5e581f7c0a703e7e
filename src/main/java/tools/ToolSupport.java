package tools;

import annotation.AnnotationType;

/** What the style toolbar offers for each annotation tool. */
public final class ToolSupport {
    private ToolSupport() {
    }

    /**
     * True for the tools whose stroke has a width the user sets: the pen, the three shapes, the
     * freehand highlighter and the two text lines (underline, strike-out, which get the thinner
     * chip set). Area and text highlights fill a region, and the eraser removes whole strokes, so
     * they have no size tab.
     */
    public static boolean hasSize(AnnotationType type) {
        switch (type) {
            case INK:
            case SHAPE_RECT:
            case SHAPE_OVAL:
            case SHAPE_LINE:
            case HIGHLIGHT:
            case UNDERLINE:
            case STRIKE_OUT:
                return true;
            default:
                return false;
        }
    }
}
