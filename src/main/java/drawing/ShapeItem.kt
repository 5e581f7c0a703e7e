package drawing

/**
 * How a shape is drawn: its [kind], a star's inner points as a share of its outer radius
 * ([innerRatio]) and a rounded rectangle's corner radius as a share of its shorter side
 * ([cornerRatio]).
 */
data class ShapeStyle(
    val kind: ShapeKind,
    val innerRatio: Float = 0.5f,
    val cornerRatio: Float = 0f
)

/** A drawn shape; its [style] is replaced, never changed in place, when an option moves. */
class ShapeItem(@JvmField var style: ShapeStyle) {

    companion object {
        /**
         * The style the options work from: [style] with each ratio brought into the slider's range
         * (a star's 0.15..0.85, a corner's 0..0.5), so a stored out-of-range value shows and edits
         * as the nearest one the slider can reach.
         */
        @JvmStatic
        fun resolveStyle(style: ShapeStyle): ShapeStyle = style.copy(
            innerRatio = style.innerRatio.coerceIn(0.15f, 0.85f),
            cornerRatio = style.cornerRatio.coerceIn(0f, 0.5f)
        )
    }
}
