package annotation;

/**
 * Kind of annotation a drawing or markup tool makes. The order matters: the style toolbar offers
 * opacity for the three highlighters, ordinals 4 to 6.
 */
public enum AnnotationType {
    INK,
    SHAPE_RECT,
    SHAPE_OVAL,
    SHAPE_LINE,
    HIGHLIGHT,
    AREA_HIGHLIGHT,
    TEXT_HIGHLIGHT,
    UNDERLINE,
    STRIKE_OUT,
    ERASER
}
