package app.photocrop

/** The colour adjustment the photo editor's slider currently changes. */
enum class AdjustType {
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    WARMTH
}
