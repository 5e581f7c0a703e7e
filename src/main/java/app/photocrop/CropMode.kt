package app.photocrop

/**
 * How a page of the photo editor is cropped: to the corners the detector found (AI), to corners
 * the user moved (MANUAL), or not at all (NO_CROP).
 */
enum class CropMode {
    AI,
    MANUAL,
    NO_CROP
}
