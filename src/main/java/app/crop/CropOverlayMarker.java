package app.crop;

/**
 * The second role the crop overlay ({@link CropOverlay}) takes besides
 * {@link CropActionTarget}: its callers reach the overlay's fields directly, so it declares
 * nothing.
 */
public interface CropOverlayMarker {
}
