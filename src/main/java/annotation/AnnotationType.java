package annotation;

/**
 * Kind of annotation a drawing or markup tool makes. The order matters: the style toolbar offers
 * opacity for the three highlighters, ordinals 4 to 6.
 */
public enum AnnotationType {
    INK(true),
    SHAPE_RECT(true),
    SHAPE_OVAL(true),
    SHAPE_LINE(true),
    HIGHLIGHT(false),
    AREA_HIGHLIGHT(false),
    TEXT_HIGHLIGHT(false),
    UNDERLINE(false),
    STRIKE_OUT(false),
    ERASER(false);

    /**
     * True for the kinds the ink tool draws itself (a freehand path or a shape between two
     * points); the markups and the eraser have tools of their own, so the ink tool is reset
     * instead of armed when handed one of them.
     */
    public final boolean enabled;

    AnnotationType(boolean enabled) {
        this.enabled = enabled;
    }
}
