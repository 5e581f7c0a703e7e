package drawing

/**
 * The outlines whose proportions the shape options' slider sets (app.ads3.SeekBarListener mode
 * 1): a star's inner-point ratio and a rounded rectangle's corner ratio.
 */
enum class ShapeKind {
    STAR,
    ROUND_RECT
}
